package com.ixdarel.android.esd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import backend.Backend;

/** What every job test shares: the stubs/ backend reached through the proxy setting, and waiting for the app. */
public final class Jobs {
    /**
     * Zero means the backend has not been started in this JVM yet. Every test class shares the one
     * port.
     */
    private static int port;

    private Jobs() {
    }

    /** Starts the backend once, points the app's traffic at it and gives it fresh seed data. */
    public static void backend() {
        if (port == 0) {
            // The returned port is kept, so later calls reuse the running backend instead of
            // starting another.
            port = Backend.start(0);
        }
        Backend.useAsProxy(port);
        // This runs on every call, so each test starts from seed data rather than from the
        // previous test's edits.
        Backend.reset();
    }

    /** Makes every request fail: the app's traffic goes to a port nothing listens on; online() undoes it. */
    public static void offline() {
        // Binding port 0 takes a free port. The socket closes when the try ends, leaving that port
        // with no listener, so the app's connections are refused.
        try (ServerSocket nothing = new ServerSocket(0)) {
            Backend.useAsProxy(nothing.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's traffic at the backend again, keeping its data and sessions. */
    public static void online() {
        Backend.useAsProxy(port);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads); fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // This uses the wall clock, not the looper's clock, because requests run on real threads
        // that only real time moves forward.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs callbacks that finished requests have posted, so the condition
            // sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no xUtils request runs or waits (screens load the same list more than once), then runs their answers. */
    public static void settle() {
        ThreadPoolExecutor pool = pool();
        // Both the active count and the queue must be zero. A task waiting in the queue is not yet
        // active, so checking only the active count could pass too early.
        waitFor("requests to finish", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // One more idle runs the main-thread answers posted by the last request to finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** xUtils' request pool. */
    public static ThreadPoolExecutor pool() {
        try {
            // This reads a private static field of xUtils by name. If the field is renamed, the
            // read fails as an AssertionError.
            Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
            executor.setAccessible(true);
            return ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another one and brings that one up as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes what it returns, so the first intent seen is kept here
        // and is never read twice.
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            if (started[0] == null) {
                started[0] = shadowOf(from).getNextStartedActivity();
            }
            return started[0] != null;
        });
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Signs in through LoginActivity as the user does (role "1" phone / "2" username, seed password) and waits for MainActivity. */
    public static MainActivity login(String role, String account) {
        Globalvariate.setPassword("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Role "1" picks the coach button; any other value picks the school button.
        login.findViewById("1".equals(role) ? R.id.btn_coach : R.id.btn_school).performClick();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_signin).performClick();
        return next(login, MainActivity.class);
    }

    /** The backend's live rows of a table (accounts, installs, ...): what it now holds, or what its operator changes. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> rows(String table) {
        try {
            // The list returned is the backend's own list, not a snapshot, so adding, removing or
            // editing rows changes what the app is served.
            Method t = Backend.class.getDeclaredMethod("t", String.class);
            t.setAccessible(true);
            return (List<Map<String, String>>) t.invoke(null, table);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds n copies of a backend row, each under its own id (more of what other parties create); returns them. */
    public static List<Map<String, String>> copies(String table, Map<String, String> row, int n) {
        List<Map<String, String>> added = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, String> copy = new HashMap<>(row);
            // For a row with id "112": i=0 gives "90112" and i=10 gives "910112". Prefixes differ
            // for every i, so the new ids never repeat each other.
            copy.put("id", "9" + i + row.get("id"));
            added.add(copy);
        }
        // The copies are added after all are built. The returned maps are the same objects now
        // held by the backend.
        rows(table).addAll(added);
        return added;
    }

    /** The text of a TextView on this screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a TextView under this view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types into a field of this screen. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static View find(View root, String text) {
        // A GONE or INVISIBLE view hides its whole subtree from the search.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // For a non-ViewGroup the loop never runs. Children are searched depth-first in order, so
        // the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a pull-to-refresh list's header down and lets go. */
    public static void pull(ListView list) {
        // All four events share down time t. Event times step by 50 ms, and y moves from 100 to
        // 700, a 600 px drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** A small picture file in the app's cache, as the gallery or the signature screen hands one over. */
    public static File picture(String name) throws IOException {
        // The same name reuses cacheDir/<name>.png and overwrites it.
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png"));
    }

    /** A picture in the gallery: the media store's entry, whose file the gallery holds. */
    public static Uri galleryPicture(String name) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // DATA holds the file path the media store assigned. The PNG is written there so that
        // opening the returned uri yields real image bytes.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            picture(new File(c.getString(0)));
        }
        return uri;
    }

    private static File picture(File f) throws IOException {
        // The directories of a media-store path may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}

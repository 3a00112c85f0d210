/*
 * Robolectric tests of launch, the first-run guide, login, the four main tabs, logout and the
 * install report. Each test starts from a fresh backend and an emptied Globalvariate session.
 * Tests then check the screens together with the state left behind: Globalvariate, the loginData
 * and hasguide SharedPreferences, the chat client's current user, and backend tables read through
 * Jobs.rows. launch builds the splash, advances the looper past its delay and returns the screen
 * it opened. Some tests change account rows through account so the server's answers differ.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.GuideActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.WellcomeActivity;
import com.ixdarel.android.esd.ui.fragment.MainAdmissionsFragment;
import com.ixdarel.android.esd.ui.fragment.MainMyFragment;
import com.ixdarel.android.esd.ui.fragment.MainNewsFragment;
import com.ixdarel.android.esd.ui.fragment.MainStudentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Start, guide, login, tab 我的, logout. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Account names for role "1" and role "2", as the logins below pair them.
     */
    private static final String COACH = "13800000001";
    private static final String SCHOOL = "jx001";

    @Before
    public void setUp() {
        Jobs.backend();
        // a fresh process: no session left in the static state
        Globalvariate.setRole("");
        Globalvariate.setUsername("");
        Globalvariate.setPassword("");
    }

    /** Starts the launcher, lets the splash animation end and brings up the screen it opens. */
    private static <T extends Activity> T launch(Class<T> expected) {
        WellcomeActivity splash = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        // Two seconds of looper time let the splash delay run out before its next screen is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Jobs.next(splash, expected);
    }

    private static View page(GuideActivity guide, int i) {
        // Guide pages are found by FragmentPagerAdapter's tag for the vp_guide pager and the page
        // position.
        return guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_guide + ":" + i)
                .getView();
    }

    private static SharedPreferences sp(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void type(Activity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
    }

    private static void settle() {
        // Waits 1.5 s of real time so that background work started before the call can run to its
        // end.
        long until = System.currentTimeMillis() + 1500;
        Jobs.waitFor("time", () -> System.currentTimeMillis() > until);
    }

    private static Map<String, String> account(String id) {
        // Tests put into the returned map to change the account as the server sees it; an unknown
        // id makes get() throw.
        return Jobs.rows("accounts").stream().filter(a -> id.equals(a.get("id"))).findFirst().get();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseButtonOpensLogin() {
        GuideActivity guide = launch(GuideActivity.class);
        // recreated (a turned screen), the pages keep their pictures and page 2 its button
        GuideActivity turned = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
        for (GuideActivity g : new GuideActivity[]{guide, turned}) {
            assertEquals(View.GONE, page(g, 0).findViewById(R.id.btn_guide).getVisibility());
            assertEquals(View.VISIBLE, page(g, 1).findViewById(R.id.btn_guide).getVisibility());
            Drawable picture = ((ImageView) page(g, 1).findViewById(R.id.img_login)).getDrawable();
            assertEquals(R.drawable.guide_2, shadowOf(picture).getCreatedFromResId());
        }
        page(guide, 1).findViewById(R.id.btn_guide).performClick();
        Jobs.next(guide, LoginActivity.class);
        // The guide closes itself once login opens, so Back cannot return to it.
        assertTrue(guide.isFinishing());
        // the guide shows once; with no saved sign-in the next launch opens login
        launch(LoginActivity.class);
    }

    @Test
    public void coachAndSchoolLogInToTheFourTabs() {
        // The coach login must fill Globalvariate, sign in the chat client and save the username
        // with auto-login on.
        MainActivity coach = Jobs.login("1", COACH);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Globalvariate.getRole());
        assertEquals("1", Globalvariate.getId());
        assertEquals("王建国", Globalvariate.getRealname());
        assertTrue(Globalvariate.getAvatar().endsWith("/etxcweb/etweb/Uploads/head/seed/coach1.png"));
        assertEquals(COACH, EMClient.getInstance().getCurrentUser());
        assertEquals(COACH, sp("loginData").getString("username", ""));
        assertTrue(sp("loginData").getBoolean("isAutoLogin", false));
        int[] tabs = {R.id.tv_tab_admissions, R.id.tv_tab_student, R.id.tv_tab_news, R.id.tv_tab_my};
        Class<?>[] pages = {MainAdmissionsFragment.class, MainStudentFragment.class, MainNewsFragment.class,
                MainMyFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Each tab's label is also the tag of its fragment, which the wait and the type check
            // look up.
            String name = text(coach, tabs[i]);
            coach.findViewById(tabs[i]).performClick();
            Jobs.waitFor(name, () -> {
                Fragment f = coach.getSupportFragmentManager().findFragmentByTag(name);
                return f != null && f.isVisible();
            });
            assertTrue(pages[i].isInstance(coach.getSupportFragmentManager().findFragmentByTag(name)));
        }
        // A second login as the school overwrites the role, id and saved username.
        Jobs.login("2", SCHOOL);
        assertEquals("2", Globalvariate.getRole());
        assertEquals("2", Globalvariate.getId());
        assertEquals(SCHOOL, sp("loginData").getString("username", ""));
    }

    @Test
    public void loginMistakesShowTheirMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_signin).performClick();
        Jobs.toast("请输入手机号/用户名");
        type(login, COACH, "123456");
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(COACH + "9");
        assertEquals("", text(login, R.id.et_login_password));
        login.findViewById(R.id.btn_login_signin).performClick();
        Jobs.toast("请输入密码");
        // The school button switches the first field to a username, shown by its hint.
        login.findViewById(R.id.btn_school).performClick();
        assertEquals("请输入用户名", ((EditText) login.findViewById(R.id.et_login_phone)).getHint().toString());
        type(login, SCHOOL, "654321");
        login.findViewById(R.id.btn_login_signin).performClick();
        Jobs.toast("用户名或密码错误,如果您是第一次使用本系统，请先注册");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login starts nothing and does not turn auto-login on.
        assertFalse(sp("loginData").getBoolean("isAutoLogin", false));
    }

    @Test
    public void nextLaunchSignsInSilently() {
        Jobs.login("2", SCHOOL);
        sp("hasguide").edit().putBoolean("isfirst", false).commit();
        // Clearing the password and id before launch proves the splash restores them from saved
        // data and a new login.
        Globalvariate.setPassword("");
        Globalvariate.setId("");
        launch(MainActivity.class);
        assertEquals("2", Globalvariate.getId());
        assertEquals(SCHOOL, Globalvariate.getUsername());
        assertEquals("123456", Globalvariate.getPassword());
        // no realname: the login name; no head: the first site photo
        assertEquals(SCHOOL, Globalvariate.getRealname());
        assertTrue(Globalvariate.getAvatar().endsWith("/etxcweb/etweb/Uploads/place/seed/s1.png"));
    }

    @Test
    public void launchWithAPasswordChangedElsewhereOpensLogin() {
        Jobs.login("1", COACH);
        sp("hasguide").edit().putBoolean("isfirst", false).commit();
        // The saved password no longer matches the server, so the silent sign-in fails and login
        // opens.
        account("1").put("password", "654321");
        WellcomeActivity splash = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Jobs.toast("用户名或密码错误");
        Jobs.next(splash, LoginActivity.class);
    }

    @Test
    public void myTabShowsTheReviewStateAndVersion() {
        String[] shown = {"待审核", "审核通过", "审核未通过"};
        // Status 1 to 3 index the shown strings at state − 1, with one fresh login per status.
        for (int state = 1; state <= 3; state++) {
            account("1").put("status", String.valueOf(state));
            MainActivity main = Jobs.login("1", COACH);
            main.findViewById(R.id.tv_tab_my).performClick();
            Jobs.waitFor("tab 我的", () -> main.findViewById(R.id.tv_current_state) != null);
            assertEquals(shown[state - 1], text(main, R.id.tv_current_state));
            assertEquals("V1.0", text(main, R.id.tv_verName));
        }
    }

    @Test
    public void logoutReturnsToLoginAndTheNextLaunchDoesNotSignIn() {
        MainActivity main = Jobs.login("1", COACH);
        sp("hasguide").edit().putBoolean("isfirst", false).commit();
        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("tab 我的", () -> main.findViewById(R.id.tv_login_out) != null);
        main.findViewById(R.id.tv_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出？", ((TextView) confirm.findViewById(R.id.w_dlg_message)).getText().toString());
        confirm.findViewById(R.id.w_dlg_positive).performClick();
        LoginActivity login = Jobs.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(COACH, text(login, R.id.et_login_phone));
        // true as the default makes this pass only when isAutoLogin was written as false.
        assertFalse(sp("loginData").getBoolean("isAutoLogin", true));
        assertNull(EMClient.getInstance().getCurrentUser());
        // Waits out any late work so the test can check that nothing starts on its own after
        // logout.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        launch(LoginActivity.class);
    }

    @Test
    public void theInstallIsReportedOnce() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The report is sent in the background; the isInstallApp flag shows it is done.
        Jobs.waitFor("install report", () -> sp("hasguide").getBoolean("isInstallApp", false));
        assertEquals(1, Jobs.rows("installs").size());
        // Sent before any login, the report carries the usertype coach.
        assertEquals("coach", Jobs.rows("installs").get(0).get("usertype"));
        Jobs.login("1", COACH);
        // Logging in afterwards must not add a second report.
        assertEquals(1, Jobs.rows("installs").size());
    }

    @Test
    public void missingLocationPermissionIsAskedFor() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(login.getString(R.string.string_help_text),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the settings intent is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Once both location permissions are granted, a new LoginActivity opens no dialog, so the
        // latest is still the first one.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }
}

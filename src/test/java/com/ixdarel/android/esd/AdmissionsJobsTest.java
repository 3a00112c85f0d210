package com.ixdarel.android.esd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AdmissionStudentOfferActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MyOrderActivity;
import com.ixdarel.android.esd.zxing.ericssonlabs.BarCodeTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tab 招生: J9 share QR code, J10 who viewed me, J11 student bids, J12 accepting a bid. */
@RunWith(RobolectricTestRunner.class)
public class AdmissionsJobsTest {

    @Before
    public void setUp() {
        Jobs.backend();
    }

    @Test
    public void j9_shareQrCodeReadsAsTheAccountsShareUrl() throws Exception {
        String[][] accounts = {{"1", "13800000001", "coachdetails/role_id/1"}, {"2", "jx001", "schooldetails/role_id/2"}};
        for (String[] a : accounts) {
            MainActivity main = login(a[0], a[1]);
            main.findViewById(R.id.right_layout).performClick();
            BarCodeTestActivity qr = Jobs.next(main, BarCodeTestActivity.class);
            assertTrue(shows(qr.getWindow().getDecorView(), "招生详情"));
            Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
            assertEquals("http://portal.example/share/" + a[2], text);
        }
    }

    @Test
    public void j10_visitorsChatAndDelete() {
        MainActivity main = login("1", "13800000001");
        ListView list = page(main, 1).findViewById(R.id.lv_waitsignup);
        Jobs.waitFor("visitors", () -> list.getAdapter().getCount() == 5);
        assertEquals("林小雨", text(row(list, 0), R.id.tv_student_account));
        assertEquals("游客", text(row(list, 1), R.id.tv_student_account));
        assertEquals("2017-06-02 13:25", text(row(list, 1), R.id.tv_consult_date));

        row(list, 1).findViewById(R.id.img_message).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900000530", chat.getStringExtra("userId"));
        assertEquals("游客", chat.getStringExtra("nickName"));

        row(list, 0).findViewById(R.id.img_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "确定删除该学员吗？"));
        ask.findViewById(R.id.w_dlg_positive).performClick();
        Jobs.toast("删除成功");
        Jobs.waitFor("row gone", () -> list.getAdapter().getCount() == 4);
        assertEquals("游客", text(row(list, 0), R.id.tv_student_account));
    }

    @Test
    public void j10_pagesOfTwentyLoadMoreRefreshAndDeleteFromALaterPage() {
        MainActivity main = login("2", "jx001");
        ListView list = page(main, 1).findViewById(R.id.lv_waitsignup);
        View more = list.findViewById(R.id.xlistview_footer_hint);
        Jobs.waitFor("page 1", () -> list.getAdapter().getCount() == 22 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        Jobs.waitFor("page 2", () -> list.getAdapter().getCount() == 25);
        assertEquals("高峰", text(row(list, 22), R.id.tv_student_account));

        row(list, 21).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        Jobs.toast("删除成功");
        Jobs.waitFor("reloaded from page 1", () -> list.getAdapter().getCount() == 22);
        assertEquals("张帆", text(row(list, 0), R.id.tv_student_account));
        more.performClick();
        Jobs.waitFor("page 2 again", () -> list.getAdapter().getCount() == 24);
        assertEquals("游客", text(row(list, 20), R.id.tv_student_account));
        assertEquals("高峰", text(row(list, 21), R.id.tv_student_account));

        more.performClick();
        Jobs.toast("没有更多数据了");
        assertEquals(View.GONE, more.getVisibility());
        pull(list);
        Jobs.waitFor("refreshed", () -> list.getAdapter().getCount() == 22 && more.getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    private static MainActivity login(String role, String account) {
        Globalvariate.setPassword("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById("1".equals(role) ? R.id.btn_coach : R.id.btn_school).performClick();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_signin).performClick();
        return Jobs.next(login, MainActivity.class);
    }

    /** Taps the 招生 sub-tab at this position and gives its page's view once it is there. */
    private static View page(MainActivity main, int position) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("招生");
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.admiss_pager);
        click(tab.getView().findViewById(R.id.admiss_tabstrip), pager.getAdapter().getPageTitle(position).toString());
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        Jobs.waitFor("page " + position, () -> tab.getChildFragmentManager().findFragmentByTag(tag) != null
                && tab.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return tab.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The list's row for item i, as the list draws it (its position 0 is the pull header). */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

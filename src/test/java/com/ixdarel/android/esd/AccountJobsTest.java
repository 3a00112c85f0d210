/*
 * Robolectric tests that drive the account screens as a user would, clicking and typing from the
 * welcome screen through login, registration as coach or school, the hand-signed agreement, the
 * region picker and both password flows. Most tests begin with launch, which opens the login
 * screen and keeps its controller in a shared field, so flows that cover login can pause it and
 * later restart it. New screens are followed with Jobs.next and results handed back with back.
 * Outcomes are checked on screen and also by posting straight to the backend with call, for
 * example logging in with the old or new password.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static com.ixdarel.android.esd.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.AMapActivity;
import com.ixdarel.android.esd.ui.activity.ChangePasswordActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.RegisterChooseAreaActivity;
import com.ixdarel.android.esd.ui.activity.RegisterChooseCityActivity;
import com.ixdarel.android.esd.ui.activity.RegisterChooseIDActivity;
import com.ixdarel.android.esd.ui.activity.RegisterGetcaptchaActivity;
import com.ixdarel.android.esd.ui.activity.RegisterSchoolIntroActivity;
import com.ixdarel.android.esd.ui.activity.RegisterSubmitCoachActivity;
import com.ixdarel.android.esd.ui.activity.RegisterSubmitSchoolActivity;
import com.ixdarel.android.esd.ui.activity.ResetPasswordActivity;
import com.ixdarel.android.esd.ui.activity.WellcomeActivity;
import com.ixdarel.android.esd.ui.handwrite.HvActivity;
import com.ixdarel.android.esd.ui.handwrite.HwActivity;
import com.ixdarel.android.esd.ui.handwrite.HxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/** Registering as coach or school, the signature, the region picker, lost and changed passwords. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AccountJobsTest {
    /**
     * Controller of the login screen built by launch; idForm, registered and
     * resetForgottenPassword pause, stop and restart it so login goes through being covered and
     * coming back.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() {
        Jobs.backend();
        // Empty username, password and role so no test starts with a session left over from
        // another.
        Globalvariate.setUsername("");
        Globalvariate.setPassword("");
        Globalvariate.setRole("");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are read for real, as on a device
    public void registerAsCoach() throws Exception {
        // Registers a number not used before and chooses the coach image, which leads to the coach
        // form.
        Activity form = idForm(launch(), "13900000009", "654321", R.id.img_register_coach,
                RegisterSubmitCoachActivity.class);
        type(form, R.id.ed_coach_name, "王师傅");
        form.findViewById(R.id.tv_choose_sex).performClick();
        // The sex dialog's confirm is pressed without changing anything, so its default choice is
        // kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_sex_ok).performClick();
        type(form, R.id.ed_coach_phone, "13911112222");
        type(form, R.id.ed_coach_id, "430104198001011234");
        type(form, R.id.ed_coach_driveyear, "8");
        // Each region level must appear by name as a row in the cascade lists before it can be
        // tapped.
        pickRegion(form, "湖南省", "长沙市", "岳麓区");
        type(form, R.id.ed_town, "麓山街道");
        // photos first on a fresh install: they go to ExtStorage/esd before the signature screen exists
        for (int slot : new int[]{R.id.img_coach_avatar, R.id.imgBtn_front, R.id.imgBtn_back,
                R.id.imgBtn_driver_license, R.id.imgBtn_coach_card}) {
            gallery(form, slot);
        }
        // The signature comes after the photos, as the comment above explains.
        sign(form);
        form.findViewById(R.id.btn_coach_next).performClick();
        // Waits for the success dialog, closes it, returns to login and expects the new account to
        // reach the main screen.
        registered(form);
        // Reads the account back, showing that the typed name, the region and the signature and
        // photo upload paths were all stored.
        String me = call("CoachAccount/index", "");
        assertTrue(me, me.contains("\"realname\":\"王师傅\"") && me.contains("\"province\":\"湖南省\"")
                && me.contains("\"city\":\"长沙市\"") && me.contains("\"area\":\"岳麓区\"")
                && me.contains("Uploads/sign/") && me.contains("Uploads/coach/"));
        // The new phone and password also log in as role 1.
        assertTrue(call("Base/login", "role=1&phone=13900000009&password=654321").contains("\"code\":\"1\""));
    }

    @Test
    public void registerAsSchool() throws Exception {
        // Same registration path, but the school image leads to the school form.
        Activity form = idForm(launch(), "13900000008", "654321", R.id.img_register_st,
                RegisterSubmitSchoolActivity.class);
        type(form, R.id.ed_schoolname, "jx009");
        // The username check must report this name as free.
        form.findViewById(R.id.btn_check).performClick();
        Jobs.toast("该用户名可以使用");
        type(form, R.id.ed_jxname, "朝阳驾校");
        // A null city skips the city list: for this province the district list follows the
        // province list directly.
        pickRegion(form, "北京市", null, "朝阳区");
        type(form, R.id.ed_sign_address, "朝阳路1号");
        type(form, R.id.ed_phone, "010-88888888");
        // The intro is written on its own screen and delivered to the form with back, as the
        // system would deliver the result.
        form.findViewById(R.id.tv_intro).performClick();
        Activity intro = Jobs.next(form, RegisterSchoolIntroActivity.class);
        type(intro, R.id.et_school_intro, "老牌驾校");
        intro.findViewById(R.id.btn_school_intro).performClick();
        back(intro, form);
        // The map screen returns its address to the form the same way.
        form.findViewById(R.id.btn_amap).performClick();
        Activity map = Jobs.next(form, AMapActivity.class);
        type(map, R.id.et_amap_address, "朝阳区训练场");
        map.findViewById(R.id.btn_amap_ok).performClick();
        back(map, form);
        // Four site photos through the grid's add cell.
        for (int i = 0; i < 4; i++) {
            sitePhoto(form);
        }
        // The school form has two ID sides and a business licence slot, each filled from the
        // gallery.
        for (int slot : new int[]{R.id.imgBtn_front, R.id.imgBtn_back, R.id.imgBtn_business_license}) {
            gallery(form, slot);
        }
        sign(form);
        form.findViewById(R.id.btn_school_register).performClick();
        registered(form);
        String me = call("SchoolAccount/index", "");
        // Splitting on the place path gives one more piece than occurrences, so 5 pieces means
        // four site photo paths.
        assertTrue(me, me.contains("\"jxname\":\"朝阳驾校\"") && me.contains("\"province\":\"北京市\"")
                && me.contains("\"area\":\"朝阳区\"") && me.contains("\"about\":\"老牌驾校\"")
                && me.contains("\"lx_address\":\"朝阳区训练场\"") && me.contains("Uploads/business/")
                && me.split("Uploads/place/").length == 5);
        // Schools log in as role 2 with the username rather than the phone.
        assertTrue(call("Base/login", "role=2&username=jx009&password=654321").contains("\"code\":\"1\""));
    }

    @Test
    public void signTheAgreementByHand() throws Exception {
        Activity form = idForm(launch(), "13900000007", "654321", R.id.img_register_coach,
                RegisterSubmitCoachActivity.class);
        // Signing before an ID number is typed is refused with a toast.
        form.findViewById(R.id.ll_sign).performClick();
        Jobs.toast("请输入身份证号码");
        type(form, R.id.ed_coach_id, "430104198001011234");
        pickRegion(form, "湖南省", "长沙市", "岳麓区");
        type(form, R.id.ed_town, "麓山街道");
        // sign returns the signed-sheet screen; the bitmaps list in its intent holds one entry per
        // written character, two here.
        HxActivity hx = sign(form);
        assertEquals(2, ((List<?>) hx.getIntent().getSerializableExtra("bitmaps")).size());
        Bitmap sheet = ((BitmapDrawable) ((ImageView) hx.findViewById(R.id.img_sign)).getDrawable()).getBitmap();
        // The signed sheet is 600 by 840 pixels.
        assertEquals(600, sheet.getWidth());
        assertEquals(840, sheet.getHeight());
        // The signature image is saved under esd on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "esd/imgsign.jpg").exists());
        // Back on the form, the placeholder text is hidden and the signature image shown in its
        // place.
        assertEquals(View.GONE, form.findViewById(R.id.tv_sign).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.img_sign).getVisibility());
        assertNotNull(((ImageView) form.findViewById(R.id.img_sign)).getDrawable());
    }

    @Test
    public void pickRegion() throws Exception {
        Activity form = idForm(launch(), "13900000006", "654321", R.id.img_register_st,
                RegisterSubmitSchoolActivity.class);
        // A city but no district: the district list is left with back, so area comes back empty
        // and the label joins only province and city.
        Intent picked = pickRegion(form, "广东省", "东莞市", null);
        assertEquals("广东省东莞市", text(form, R.id.tv_choose_area));
        assertEquals("广东省", picked.getStringExtra("province"));
        assertEquals("东莞市", picked.getStringExtra("city"));
        assertEquals("", picked.getStringExtra("area"));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        LoginActivity l = launch();
        // The forgotten-password link starts the reset screen, and login is paused and stopped as
        // it would be when covered.
        l.findViewById(R.id.tv_login_forgotpassword).performClick();
        login.pause().stop();
        Activity reset = Jobs.next(l, ResetPasswordActivity.class);
        type(reset, R.id.et_phone, "13800000001");
        reset.findViewById(R.id.btn_getcode).performClick();
        Jobs.toast("验证码已发送");
        // The code is taken from Backend.sms for the same number the code was sent to.
        type(reset, R.id.et_code, Backend.sms("13800000001"));
        type(reset, R.id.et_password, "abc123");
        type(reset, R.id.et_password_again, "abc123");
        reset.findViewById(R.id.btn_submit).performClick();
        // confirm waits for the success message and presses its positive button; the reset screen
        // should then finish.
        confirm("修改成功");
        assertTrue(reset.isFinishing());
        // Login comes back to the foreground and signs in with the new password.
        login.restart().resume();
        type(l, R.id.et_login_phone, "13800000001");
        type(l, R.id.et_login_password, "abc123");
        l.findViewById(R.id.btn_login_signin).performClick();
        Jobs.next(l, MainActivity.class);
        // The old password 123456 now gets code 0 from the backend.
        assertTrue(call("Base/login", "role=1&phone=13800000001&password=123456").contains("\"code\":\"0\""));
    }

    @Test
    public void changePassword() throws Exception {
        // Jobs.login lands on the main screen signed in as role 1 with this phone.
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("我的", () -> main.findViewById(R.id.tv_change_password) != null);
        main.findViewById(R.id.tv_change_password).performClick();
        Activity change = Jobs.next(main, ChangePasswordActivity.class);
        type(change, R.id.et_oldpass, "123456");
        type(change, R.id.et_password, "abc/123"); // a slash goes into the request path
        type(change, R.id.et_password_again, "abc/123");
        change.findViewById(R.id.btn_submit).performClick();
        confirm("修改成功");
        Jobs.waitFor("re-login", change::isFinishing);
        // After success the new password is held both in Globalvariate and in the loginData
        // preferences.
        assertEquals("abc/123", Globalvariate.getPassword());
        assertEquals("abc/123", change.getSharedPreferences("loginData", Context.MODE_PRIVATE)
                .getString("password", ""));
        // The old password is refused (code 0) and the one with the slash is accepted (code 1).
        assertTrue(call("Base/login", "role=1&phone=13800000001&password=123456").contains("\"code\":\"0\""));
        assertTrue(call("Base/login", "role=1&phone=13800000001&password=abc/123").contains("\"code\":\"1\""));
    }

    @Test
    public void registrationChecks() throws Exception {
        LoginActivity l = launch();
        l.findViewById(R.id.btn_login_register).performClick();
        RegisterGetcaptchaActivity g = Jobs.next(l, RegisterGetcaptchaActivity.class);
        // Submit stays disabled until the agreement box is ticked.
        assertFalse(g.findViewById(R.id.btn_submit).isEnabled());
        ((CheckBox) g.findViewById(R.id.checkBox)).setChecked(true);
        // Typing a number that is already registered is flagged at once and disables the code
        // button.
        type(g, R.id.et_phone, "13800000001");
        Jobs.toast("该手机号已注册");
        assertFalse(g.findViewById(R.id.btn_getcode).isEnabled());
        // A short number is refused on submit with the 11-digit toast.
        type(g, R.id.et_phone, "1390000");
        g.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("请输入11位电话号码");
        // An unregistered number enables the code button again.
        type(g, R.id.et_phone, "13900000005");
        Jobs.waitFor("获取验证码", () -> g.findViewById(R.id.btn_getcode).isEnabled());
        g.findViewById(R.id.btn_getcode).performClick();
        Jobs.toast("验证码已发送");
        type(g, R.id.et_phone, "13800000001"); // a registered number during the countdown stops it
        Jobs.toast("该手机号已注册");
        // Two seconds of main-looper time pass before switching back to the free number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The code button becomes usable again, so the stopped countdown does not keep it
        // disabled.
        type(g, R.id.et_phone, "13900000005");
        Jobs.waitFor("获取验证码 again", () -> g.findViewById(R.id.btn_getcode).isEnabled());
        // An extra digit makes the code wrong, so the last case below gets past the local checks
        // and reaches the code check.
        type(g, R.id.et_code, Backend.sms("13900000005") + "0");
        // Each case is password, repeat and expected toast: too short, not matching, then valid
        // passwords with the wrong code.
        String[][] cases = {{"12345", "12345", "密码不少于6位"}, {"123456", "123457", "密码不一致"},
                {"123456", "123456", "验证码错误"}};
        for (String[] c : cases) {
            type(g, R.id.et_password, c[0]);
            type(g, R.id.et_password_again, c[1]);
            g.findViewById(R.id.btn_submit).performClick();
            Jobs.toast(c[2]);
        }
        // The right code lets submit through to the identity choice.
        type(g, R.id.et_code, Backend.sms("13900000005"));
        g.findViewById(R.id.btn_submit).performClick();
        RegisterChooseIDActivity id = Jobs.next(g, RegisterChooseIDActivity.class);
        id.findViewById(R.id.img_register_st).performClick();
        id.findViewById(R.id.btn_register_next).performClick();
        Activity school = Jobs.next(id, RegisterSubmitSchoolActivity.class);
        // Submitting the empty school form first asks for a username.
        school.findViewById(R.id.btn_school_register).performClick();
        Jobs.toast("请输入用户名");
        // This username already exists, so the check reports it as taken.
        type(school, R.id.ed_schoolname, "jx001");
        school.findViewById(R.id.btn_check).performClick();
        Jobs.toast("该用户名已被使用");
    }

    @Test
    public void passwordChecks() throws Exception {
        LoginActivity l = launch();
        l.findViewById(R.id.tv_login_forgotpassword).performClick();
        Activity reset = Jobs.next(l, ResetPasswordActivity.class);
        // Asking for a code for an unregistered number fails.
        type(reset, R.id.et_phone, "13900000004");
        reset.findViewById(R.id.btn_getcode).performClick();
        Jobs.toast("获取失败");
        type(reset, R.id.et_phone, "13800000001");
        reset.findViewById(R.id.btn_getcode).performClick();
        Jobs.toast("验证码已发送");
        type(reset, R.id.et_code, Backend.sms("13800000001"));
        type(reset, R.id.et_phone, "13900000004"); // changed after the code came: the server refuses
        type(reset, R.id.et_password, "abc123");
        type(reset, R.id.et_password_again, "abc123");
        reset.findViewById(R.id.btn_submit).performClick();
        // The server refuses the reset because the number was changed, and the screen stays open.
        Jobs.toast("该手机号未注册");
        assertFalse(reset.isFinishing());
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("我的", () -> main.findViewById(R.id.tv_change_password) != null);
        main.findViewById(R.id.tv_change_password).performClick();
        Activity change = Jobs.next(main, ChangePasswordActivity.class);
        // Each case is old password, new, repeat and expected toast: old missing, new passwords
        // not matching, new one too short, old one wrong.
        String[][] cases = {{"", "abc123", "abc123", "输入旧密码"},
                {"123456", "abc123", "abc124", "两次输入的新密码不一致"},
                {"123456", "abc12", "abc12", "输入密码少于6位"}, {"654321", "abc123", "abc123", "原密码错误"}};
        for (String[] c : cases) {
            type(change, R.id.et_oldpass, c[0]);
            type(change, R.id.et_password, c[1]);
            type(change, R.id.et_password_again, c[2]);
            change.findViewById(R.id.btn_submit).performClick();
            Jobs.toast(c[3]);
        }
        // None of the refused attempts changed the password: 123456 still logs in.
        assertTrue(call("Base/login", "role=1&phone=13800000001&password=123456").contains("\"code\":\"1\""));
    }

    // ---- the user's steps ----

    /** The launcher, guide already seen and nobody signed in, brings up the login screen. */
    private LoginActivity launch() {
        // Marks the guide as already seen, so the welcome screen goes on to login.
        RuntimeEnvironment.getApplication().getSharedPreferences("hasguide", Context.MODE_PRIVATE).edit()
                .putBoolean("isfirst", false).commit();
        WellcomeActivity w = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        // Two seconds of main-looper time let the welcome screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Login is built from the intent the welcome screen started, and its controller is kept in
        // login for the other steps.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        return login.get();
    }

    /** 注册: phone, SMS code, password twice, agreement; then 选择你的身份 opens the chosen form. */
    private Activity idForm(LoginActivity from, String phone, String password, int choice,
                            Class<? extends Activity> form) {
        from.findViewById(R.id.btn_login_register).performClick();
        // Login is paused and stopped as the register screen covers it; registered restarts it
        // later.
        login.pause().stop();
        RegisterGetcaptchaActivity g = Jobs.next(from, RegisterGetcaptchaActivity.class);
        type(g, R.id.et_phone, phone);
        // The code button is pressed only once it is enabled for this number.
        Jobs.waitFor("获取验证码", () -> g.findViewById(R.id.btn_getcode).isEnabled());
        g.findViewById(R.id.btn_getcode).performClick();
        Jobs.toast("验证码已发送");
        type(g, R.id.et_code, Backend.sms(phone));
        type(g, R.id.et_password, password);
        type(g, R.id.et_password_again, password);
        ((CheckBox) g.findViewById(R.id.checkBox)).setChecked(true);
        g.findViewById(R.id.btn_submit).performClick();
        RegisterChooseIDActivity id = Jobs.next(g, RegisterChooseIDActivity.class);
        // choice is the coach or school image on the identity screen.
        id.findViewById(choice).performClick();
        id.findViewById(R.id.btn_register_next).performClick();
        // The form class is whichever screen that choice and next should open.
        return Jobs.next(id, form);
    }

    /** 结果 / 注册成功, 确定; back on the login screen the new account signs in. */
    private void registered(Activity form) {
        // The dialog must exist and show the success text somewhere in its views.
        Jobs.waitFor("注册成功", () -> ShadowDialog.getLatestDialog() != null
                && Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注册成功") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        assertTrue(form.isFinishing());
        // The identity screen is reached through its static instance; if it is still open, its
        // title bar's back area closes it so login is on top again.
        Activity id = RegisterChooseIDActivity.instance;
        if (!id.isFinishing()) {
            id.findViewById(R.id.chooseid_title_bar).findViewById(R.id.w_title_left_layout).performClick();
        }
        // Login resumes and should start the main screen with the new account signed in.
        login.restart().resume();
        Jobs.next(login.get(), MainActivity.class);
    }

    /**
     * Walks the cascade: the province list, then the city list when a city is given, then the
     * district list, tapping rows by the name they show. Each finished screen then hands its
     * result back, innermost first, down to the form; the province screen's result intent is
     * returned, carrying province, city and area extras.
     */
    private static Intent pickRegion(Activity form, String province, String city, String area) {
        form.findViewById(R.id.tv_choose_area).performClick();
        Activity p = Jobs.next(form, CascadeActivity.class);
        Activity c = p;
        tap(p, R.id.lv_province, province);
        if (city != null) {
            c = Jobs.next(p, RegisterChooseCityActivity.class);
            tap(c, R.id.listView, city);
        }
        Activity a = Jobs.next(c, RegisterChooseAreaActivity.class);
        if (area != null) {
            tap(a, R.id.listView, area);
        }
        // Results go back in reverse order; c equals p when no city screen was opened, and then
        // that step is skipped.
        back(a, c);
        if (c != p) {
            back(c, p);
        }
        back(p, form);
        return shadowOf(p).getResultIntent();
    }

    /** 签署协议: the agreement loads, two characters on the pad, 完成, then 完成 on the signed sheet. */
    private static HxActivity sign(Activity form) {
        form.findViewById(R.id.ll_sign).performClick();
        HvActivity hv = Jobs.next(form, HvActivity.class);
        // The handwrite button is waited for until it is enabled, which happens once the agreement
        // has loaded.
        Jobs.waitFor("agreement", () -> hv.findViewById(R.id.btn_handwrite).isEnabled());
        hv.findViewById(R.id.btn_handwrite).performClick();
        HwActivity hw = Jobs.next(hv, HwActivity.class);
        // The drawing view is the pad frame's first child, and touches go to it directly.
        View pad = ((ViewGroup) hw.findViewById(R.id.fl_pad)).getChildAt(0);
        // Two strokes with next-word between them make two characters.
        stroke(pad, 20, 20, 120, 160);
        hw.findViewById(R.id.btn_next_word).performClick();
        stroke(pad, 120, 20, 20, 160);
        hw.findViewById(R.id.btn_sign_complete).performClick();
        HxActivity hx = Jobs.next(hw, HxActivity.class);
        // Waits until the latest dialog has been dismissed before looking for the finish button on
        // the sheet.
        Jobs.waitFor("signed sheet", () -> shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        // The finish button is found by its text in the sheet's views.
        Jobs.find(hx.getWindow().getDecorView(), "完成").performClick();
        // Finishing the sheet also finishes the pad screen.
        assertTrue(hx.isFinishing() && hw.isFinishing());
        // The agreement screen is the one whose result goes back to the form.
        back(hv, form);
        return hx;
    }

    /**
     * Down at the start, a move straight down to the end's y, then up at the end, 50 ms apart:
     * from (20, 20) to (120, 160) it goes down to (20, 160) and lifts at (120, 160).
     */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x0, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A photo slot, 从相册选择, and the gallery hands back a picture. */
    private static void gallery(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        // The photo slot opens a popup window, taken here as the application's latest one.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.btn_fromphoto).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered OK with a file Uri for a picture from Jobs.picture.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Jobs.picture("photo"))));
        // Some slots start a crop after the pick; when one is started it is answered with a 100 by
        // 100 bitmap in the data extra.
        Intent crop = shadowOf(form).getNextStartedActivity();
        if (crop != null) {
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
        }
    }

    /** A site photo: the grid's add cell, then the gallery hands back a picture from the media store. */
    private static void sitePhoto(Activity form) throws Exception {
        GridView grid = form.findViewById(R.id.id_gridView);
        // Cell 0 of the grid is clicked as the add cell.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The picture comes from the media store rather than from a file.
        Uri uri = Jobs.galleryPicture("site");
        // The form is paused before the result and resumed after it, as when the gallery covers it
        // and returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
    }

    /** The dialog's 确定 after its message. */
    private static void confirm(String message) {
        // Waits until the latest alert's message equals the given text.
        Jobs.waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click finish before the steps that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- small tools ----

    /** A finished screen hands its result to the screen that started it, as the system does. */
    private static void back(Activity done, Activity to) {
        // Waits for the screen to finish, since its result is only complete then.
        Jobs.waitFor(done.getClass().getSimpleName() + " finishing", done::isFinishing);
        // The finished screen's own intent tells the receiver which start this result answers.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void tap(Activity a, int listId, String name) {
        ListView list = a.findViewById(listId);
        // A one-element array because the lambda cannot assign a local; it keeps the index of the
        // row that was found.
        int[] row = {-1};
        // Rows may still be loading, so the search repeats until a row whose city_name equals name
        // turns up.
        Jobs.waitFor(name, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.city_name))) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks the row found above, with its index as both position and id.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
    }

    /** A request to the backend from this device (the app's session), as the app sends it. */
    private static String call(String path, String form) throws Exception {
        // Posts the form-encoded fields to the given backend path and returns the reply body as
        // UTF-8.
        URL url = new URL("http://api.example/etxcweb/etweb/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body with doOutput set makes HttpURLConnection send the request as POST.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the reply in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}

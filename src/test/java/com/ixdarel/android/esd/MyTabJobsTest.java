/*
 * Drives the 我的 tab end to end under Robolectric. Each test signs in through Jobs.login against
 * the stub backend, opens a screen from the tab and acts on it as the user would, then checks both
 * the screens and the backend's live rows. The private helpers at the end carry the shared steps.
 * myTab signs in and shows the tab, and confirm taps through the app's custom dialogs. answer and
 * back stand in for sub-screens that return results, and held reads or changes a live backend row,
 * so a test can alter data before the app loads it.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static com.ixdarel.android.esd.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.nearby.NearbySearch;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.service.UpLocationService;
import com.ixdarel.android.esd.ui.activity.AMapActivity;
import com.ixdarel.android.esd.ui.activity.EditCoachBaseInfoActivity;
import com.ixdarel.android.esd.ui.activity.EditSchoolInfoActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MyAskandAnswerActivity;
import com.ixdarel.android.esd.ui.activity.MyAskandAnswerDetailActivity;
import com.ixdarel.android.esd.ui.activity.MyFeedBackActivity;
import com.ixdarel.android.esd.ui.activity.RegisterSchoolIntroActivity;
import com.ixdarel.android.esd.ui.activity.WebActivity;
import com.ixdarel.android.esd.ui.handwrite.HvActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tab 我的, part 1: edit the profile, coupons and info pages, questions,
 *  feedback, the update check and the background service. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

    /**
     * Runs before each test. Jobs.backend points the app at the backend again and reseeds it,
     * which undoes any Jobs.offline an earlier test left behind and discards rows changed through
     * held.
     */
    @Before
    public void setUp() {
        Jobs.backend();
    }

    @Test
    public void coachEditsProfile() throws Exception {
        // Role "1" signs in a coach by phone number; that account is the backend row with id "1"
        // that is read back at the end.
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.my_profile_image).performClick();
        EditCoachBaseInfoActivity edit = Jobs.next(main, EditCoachBaseInfoActivity.class);
        // The form fills from a request answered on another thread, so the test waits for the
        // loaded name before reading the other fields.
        Jobs.waitFor("profile", () -> "王建国".equals(text(edit, R.id.ed_coach_name)));
        assertEquals("13800000001", text(edit, R.id.ed_coach_phone));
        assertEquals("四川省成都市武侯区", text(edit, R.id.tv_choose_area));

        type(edit, R.id.ed_coach_name, "王建华");
        type(edit, R.id.ed_coach_phone, "13900000009");
        edit.findViewById(R.id.tv_choose_sex).performClick();
        // The sex picker is a plain Dialog, the latest one shown; picking female here is what
        // later shows as sex "2" in the backend.
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.w_sex_female).performClick();
        sex.findViewById(R.id.w_sex_ok).performClick();
        edit.findViewById(R.id.tv_choose_area).performClick();
        // Request code 7 must equal the one the form uses to start CascadeActivity. answer checks
        // the started class, then returns the chosen area as a whole and in its three parts.
        answer(edit, CascadeActivity.class, 7, new Intent().putExtra("result", "四川省成都市锦江区")
                .putExtra("province", "四川省").putExtra("city", "成都市").putExtra("area", "锦江区"));
        edit.findViewById(R.id.img_coach_avatar).performClick();
        // The avatar choice comes up in a PopupWindow, which is found through the application's
        // shadow rather than the activity's.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_fromphoto).performClick();
        // With null as the class, answer takes whatever the form started last for a result, the
        // picker, and returns a file URI to a freshly written PNG.
        answer(edit, null, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Jobs.picture("avatar"))));
        edit.findViewById(R.id.ll_sign).performClick();
        // Request code 16 and the "signurl" extra carry the signature screen's result, which is a
        // path to a local picture that the save then uploads.
        answer(edit, HvActivity.class, 16, new Intent().putExtra("signurl", Jobs.picture("sign").getPath()));

        edit.findViewById(R.id.btn_coach_next).performClick();
        // Two dialogs come in turn: the warning that the account goes back to review, then the
        // success message.
        confirm("修改个人信息后，该账号将进入待审核状态，请谨慎操作!");
        confirm("修改成功");
        Jobs.waitFor("edit closes", edit::isFinishing);
        // comeBack pauses and resumes the main screen, so the tab reloads the state label that the
        // save changed.
        comeBack(main);
        Jobs.waitFor("state on tab 我的", () -> "待审核".equals(text(main, R.id.tv_current_state)));
        Map<String, String> held = held("accounts", "id", "1");
        assertEquals("王建华", held.get("realname"));
        assertEquals("13900000009", held.get("mobile"));
        assertEquals("2", held.get("sex"));
        assertEquals("锦江区", held.get("area"));
        assertEquals("1", held.get("status"));
        // The head and sign paths must move away from their seed values because new files were
        // uploaded. The driver path, which this form never touches, must stay as it was.
        assertNotEquals(".//Uploads/head/seed/coach1.png", held.get("head"));
        assertNotEquals(".//Uploads/sign/seed/coach1.png", held.get("sign"));
        assertEquals(".//Uploads/driver/seed/coach1.png", held.get("driver"));
        // substring(2) drops the leading "./" of the stored path, so the app's avatar value must
        // end with the uploaded path.
        assertTrue(Globalvariate.getAvatar().endsWith(held.get("head").substring(2)));
    }

    /** The contact field shows the stored contact number, and an unchanged save keeps it. */
    @Test
    public void unchangedSaveKeepsContactNumberAndEmptyNameIsRefused() {
        // The row's mobile is changed before sign-in, so the form loads this contact number rather
        // than the login phone.
        held("accounts", "id", "1").put("mobile", "028-66660000");
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.my_profile_image).performClick();
        EditCoachBaseInfoActivity edit = Jobs.next(main, EditCoachBaseInfoActivity.class);
        Jobs.waitFor("profile", () -> "028-66660000".equals(text(edit, R.id.ed_coach_phone)));
        // With an empty name, the first save is refused with a toast after the confirm dialog. The
        // name is then restored, and the second save goes through.
        type(edit, R.id.ed_coach_name, "");
        edit.findViewById(R.id.btn_coach_next).performClick();
        // Here confirm matches the dialog's title, while other tests match its message; the helper
        // accepts either one.
        confirm("修改资料");
        Jobs.toast("请输入真实姓名");
        type(edit, R.id.ed_coach_name, "王建国");
        edit.findViewById(R.id.btn_coach_next).performClick();
        confirm("修改资料");
        confirm("修改成功");
        Map<String, String> held = held("accounts", "id", "1");
        // Both fields are checked. An unchanged save must send back the contact number it loaded
        // and must leave the separate phone field as it was.
        assertEquals("028-66660000", held.get("mobile"));
        assertEquals("13800000001", held.get("phone"));
    }

    /** A failed load closes the form; an unsigned coach signs the blank agreement; a failed upload is told, the next save goes. */
    @Test
    public void failedLoadUnsignedCoachAndFailedUpload() throws Exception {
        // An empty sign makes this coach unsigned, so tapping the signature row later opens the
        // signature screen with the blank agreement image.
        held("accounts", "id", "1").put("sign", "");
        MainActivity main = myTab("1", "13800000001");
        // Going offline before opening the form makes its load fail; the form then finishes itself
        // and shows the network toast.
        Jobs.offline();
        main.findViewById(R.id.my_profile_image).performClick();
        EditCoachBaseInfoActivity lost = Jobs.next(main, EditCoachBaseInfoActivity.class);
        Jobs.waitFor("form closes", lost::isFinishing);
        Jobs.toast("请检查网络连接");
        // online restores the proxy without reseeding, so the same session keeps working for the
        // second form.
        Jobs.online();
        main.findViewById(R.id.my_profile_image).performClick();
        EditCoachBaseInfoActivity edit = Jobs.next(main, EditCoachBaseInfoActivity.class);
        Jobs.waitFor("profile", () -> "王建国".equals(text(edit, R.id.ed_coach_name)));
        edit.findViewById(R.id.ll_sign).performClick();
        // getNextStartedActivityForResult consumes this start, and it is never answered, so the
        // save carries no new signature.
        assertEquals("http://coach.server.example/web/soft/agreement.jpg",
                shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("signimgurl"));
        edit.findViewById(R.id.img_coach_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_fromphoto).performClick();
        answer(edit, null, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Jobs.picture("avatar"))));
        // The app is offline only for the save, so the avatar upload fails and its toast shows.
        // Once online again, the same form saves and the head path changes.
        Jobs.offline();
        edit.findViewById(R.id.btn_coach_next).performClick();
        confirm("修改资料");
        Jobs.toast("上传头像失败");
        Jobs.online();
        edit.findViewById(R.id.btn_coach_next).performClick();
        confirm("修改资料");
        confirm("修改成功");
        assertNotEquals(".//Uploads/head/seed/coach1.png", held("accounts", "id", "1").get("head"));
    }

    @Test
    public void schoolEditsProfile() throws Exception {
        // Role "2" signs in a school by username; that account is the backend row with id "2".
        MainActivity main = myTab("2", "jx001");
        main.findViewById(R.id.my_profile_image).performClick();
        EditSchoolInfoActivity edit = Jobs.next(main, EditSchoolInfoActivity.class);
        GridView grid = edit.findViewById(R.id.gv_schooledit);
        Jobs.waitFor("profile", () -> "成都顺达驾校".equals(text(edit, R.id.ed_school_name)));
        assertEquals("028-85550001", text(edit, R.id.ed_school_mobile));
        assertEquals(5, grid.getAdapter().getCount());

        type(edit, R.id.ed_school_name, "成都顺达驾驶培训学校");
        type(edit, R.id.ed_school_mobile, "028-85550002");
        type(edit, R.id.ed_town, "金泉街道");
        edit.findViewById(R.id.tv_choose_area).performClick();
        answer(edit, CascadeActivity.class, 7, new Intent().putExtra("result", "四川省成都市青羊区")
                .putExtra("province", "四川省").putExtra("city", "成都市").putExtra("area", "青羊区"));
        edit.findViewById(R.id.tv_school_profile).performClick();
        RegisterSchoolIntroActivity intro = Jobs.next(edit, RegisterSchoolIntroActivity.class);
        type(intro, R.id.et_school_intro, "C1、C2全年招生，周末班车接送。");
        intro.findViewById(R.id.btn_school_intro).performClick();
        // The intro screen only finishes, so back passes its result to the form; without this step
        // the about text would not reach the save.
        back(edit, intro);
        edit.findViewById(R.id.btn_amap).performClick();
        AMapActivity map = Jobs.next(edit, AMapActivity.class);
        type(map, R.id.et_amap_address, "金牛区蜀汉路301号");
        map.findViewById(R.id.btn_amap_ok).performClick();
        // The same applies to the map screen: the typed address reaches the form only through the
        // result handed back here.
        back(edit, map);
        // Clicking position 1 asks to remove that photo. Position 0 opens the picker, whose
        // gallery result adds one photo back, which brings the count back to 5.
        grid.performItemClick(null, 1, 1);
        confirm("确认移除已添加图片吗？");
        grid.performItemClick(null, 0, 0);
        // galleryPicture goes through the media store, so the form gets a content URI here, unlike
        // the file URI used for the coach avatar.
        answer(edit, null, Activity.RESULT_OK, new Intent().setData(Jobs.galleryPicture("site")));
        assertEquals(5, grid.getAdapter().getCount());

        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改信息后，该账号将进入待审核状态，请谨慎操作!");
        confirm("成功");
        Jobs.waitFor("edit closes", edit::isFinishing);
        comeBack(main);
        Jobs.waitFor("state on tab 我的", () -> "待审核".equals(text(main, R.id.tv_current_state)));
        Map<String, String> held = held("accounts", "id", "2");
        assertEquals("成都顺达驾驶培训学校", held.get("jxname"));
        assertEquals("028-85550002", held.get("mobile"));
        assertEquals("青羊区", held.get("area"));
        assertEquals("金泉街道", held.get("town"));
        assertEquals("C1、C2全年招生，周末班车接送。", held.get("about"));
        assertEquals("金牛区蜀汉路301号", held.get("lx_address"));
        assertEquals("1", held.get("status"));
        // place is a comma-separated list. After one removal and one addition it holds four
        // entries, and the last is the new upload, outside the seed folder.
        String[] place = held.get("place").split(",");
        assertEquals(4, place.length);
        assertFalse(held.get("place").contains("s1.png"));
        assertTrue(place[3].startsWith(".//Uploads/place/") && !place[3].contains("/seed/"));
    }

    @Test
    public void fewerThanFourSitePhotosAreRefused() {
        MainActivity main = myTab("2", "jx001");
        EditSchoolInfoActivity edit = schoolEdit(main);
        GridView grid = edit.findViewById(R.id.gv_schooledit);
        // Removing the photo at position 4 leaves three photos, under the limit. The save stops at
        // a toast, and the backend still holds four.
        grid.performItemClick(null, 4, 4);
        confirm("确认移除已添加图片吗？");
        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改资料");
        Jobs.toast("场地图片不能少于4张");
        assertEquals(4, held("accounts", "id", "2").get("place").split(",").length);
    }

    @Test
    public void aPhotoPickedThenRemovedStillSaves() throws Exception {
        MainActivity main = myTab("2", "jx001");
        EditSchoolInfoActivity edit = schoolEdit(main);
        GridView grid = edit.findViewById(R.id.gv_schooledit);
        grid.performItemClick(null, 0, 0);
        answer(edit, null, Activity.RESULT_OK, new Intent().setData(Jobs.galleryPicture("site")));
        // The picked photo sits at position 5, after the four loaded ones. Once it is removed, the
        // save must still go through and set the status as a normal save does.
        grid.performItemClick(null, 5, 5);
        confirm("确认移除已添加图片吗？");
        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改信息后，该账号将进入待审核状态，请谨慎操作!");
        confirm("成功");
        Jobs.waitFor("edit closes", edit::isFinishing);
        assertEquals("1", held("accounts", "id", "2").get("status"));
    }

    /** A failed load is told and the form is not sent; failed uploads are told; a refused save can be sent again. */
    @Test
    public void failedLoadFailedUploadAndRefusedSave() throws Exception {
        MainActivity main = myTab("2", "jx001");
        Jobs.offline();
        main.findViewById(R.id.my_profile_image).performClick();
        EditSchoolInfoActivity lost = Jobs.next(main, EditSchoolInfoActivity.class);
        Jobs.toast("请检查网络连接");
        // Resetting clears the last toast, so the check below can only pass if the refused save
        // shows the network toast again.
        ShadowToast.reset();
        // Unlike the coach form, the school form stays open after its load fails, and saving it
        // shows the same toast after the confirm dialog.
        lost.findViewById(R.id.btn_complete).performClick();
        confirm("修改资料");
        // This is read right after confirm's click, without waiting, so the toast must be shown
        // during that click.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        Jobs.online();
        EditSchoolInfoActivity edit = schoolEdit(main);
        GridView grid = edit.findViewById(R.id.gv_schooledit);
        grid.performItemClick(null, 0, 0);
        answer(edit, null, Activity.RESULT_OK, new Intent().setData(Jobs.galleryPicture("site")));
        Jobs.offline();
        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改资料");
        Jobs.toast("上传场地图片失败");
        Jobs.online();
        Map<String, String> school = held("accounts", "id", "2");
        // With the row gone the backend cannot find the account, and the app answers with the
        // re-login toast. Adding the same map object back restores the account with all its
        // fields.
        Jobs.rows("accounts").remove(school); // the account is held back a moment
        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改资料");
        Jobs.toast("请重新登录");
        Jobs.rows("accounts").add(school);
        edit.findViewById(R.id.btn_complete).performClick();
        confirm("修改资料");
        confirm("成功");
        // school is the map object that was put back, so it shows the saved list: four loaded
        // photos plus the new one.
        assertEquals(5, school.get("place").split(",").length);
    }

    @Test
    public void couponsShowAndOneIsShared() throws Exception {
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.tv_my_coupons).performClick();
        WebActivity web = Jobs.next(main, WebActivity.class);
        assertEquals("优惠券", text(web, R.id.w_title_text));
        WebView wb = web.findViewById(R.id.wb);
        String page = shadowOf(wb).getLastLoadedUrl();
        // The page URL carries the signed-in coach's account and role values. fetch then loads the
        // same page through the backend to check what the WebView would show.
        assertTrue(page.endsWith("/etxcweb/etweb/Coupon/index/mobile/1/role_id/1/role/1"));
        String html = fetch(page);
        assertTrue(html.contains("教练专享优惠券 100元"));
        assertFalse(html.contains("驾校报名优惠券"));
        // The first href that contains "detail" is resolved against the page URL, so a relative
        // link becomes a full one.
        Matcher link = Pattern.compile("href=\"([^\"]*detail[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        String detail = new URL(new URL(page), link.group(1)).toString();
        // The share button stays hidden on the list page; it appears only after the WebViewClient
        // has handled a detail URL.
        assertEquals(View.GONE, web.findViewById(R.id.iv_share).getVisibility());

        // Calls the page's WebViewClient directly, as tapping the link would.
        shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, detail);
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_share).getVisibility());
        assertTrue(fetch(detail).contains("分享给好友，好友报名立减50元。"));
        web.findViewById(R.id.iv_share).performClick();
        Jobs.toast("WEIXIN分享成功");
        assertTrue(html.contains("href=\"tada:tel/4000000000\""));
        // The client handles this custom-scheme link by starting the dialer with a tel: URI
        // instead of placing the call.
        shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "tada:tel/4000000000");
        Intent dial = shadowOf(web).getNextStartedActivity(); // the dialer, where the user places the call
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void infoPagesOpen() throws Exception {
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.tv_oneyuan).performClick();
        WebActivity oneyuan = Jobs.next(main, WebActivity.class);
        assertEquals("一元学车", text(oneyuan, R.id.w_title_text));
        // The promo URL has no path, which is why the fetch below asks for "/".
        assertEquals("http://promo.example", shadowOf((WebView) oneyuan.findViewById(R.id.wb)).getLastLoadedUrl());
        assertTrue(fetch("http://promo.example/").contains("一元约课")); // the WebView asks for the empty path as "/"
        // tv_close finishes the web screen without any navigation back inside the page.
        oneyuan.findViewById(R.id.tv_close).performClick();
        assertTrue(oneyuan.isFinishing());

        main.findViewById(R.id.tv_statement).performClick();
        WebActivity statement = Jobs.next(main, WebActivity.class);
        assertEquals("免责声明", text(statement, R.id.w_title_text));
        // The statement's URL is not fixed here; it is read back from the WebView and then fetched
        // through the backend.
        String page = shadowOf((WebView) statement.findViewById(R.id.wb)).getLastLoadedUrl();
        assertTrue(fetch(page).contains("本平台仅提供信息发布与撮合服务"));
    }

    @Test
    public void offlineStatementAndUpdateCheckSayNoNet() {
        MainActivity main = myTab("1", "13800000001");
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Wi-Fi is turned off and the active network cleared, so the app's connectivity check
        // fails and both clicks below show the same toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.tv_statement).performClick();
        Jobs.toast("网络不可用，请检查网络连接");
        // The reset keeps the first toast from satisfying the second wait.
        ShadowToast.reset();
        main.findViewById(R.id.tv_version_upgrade).performClick();
        Jobs.toast("网络不可用，请检查网络连接");
    }

    @Test
    public void coachAnswersAQuestion() {
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.tv_my_askandanswer).performClick();
        MyAskandAnswerActivity list = Jobs.next(main, MyAskandAnswerActivity.class);
        ListView lv = list.findViewById(R.id.lv_myanswer);
        // The count includes the list's header and footer, so 5 means three questions: rows 1 to
        // 3, with position 0 as the header.
        Jobs.waitFor("questions", () -> lv.getAdapter().getCount() == 5);
        assertEquals("报名后多久能考科目一？", row(lv, 1, R.id.tv_ask));
        assertEquals("等待回答", row(lv, 1, R.id.tv_answer));
        assertEquals("可以，周六周日全天都有安排。", row(lv, 3, R.id.tv_answer));

        // The detail screen opens on row 1, the unanswered question checked above.
        lv.performItemClick(null, 1, 1);
        MyAskandAnswerDetailActivity detail = Jobs.next(list, MyAskandAnswerDetailActivity.class);
        assertEquals("报名后多久能考科目一？", text(detail, R.id.tv_ask));
        // An empty answer is refused with a toast before anything is sent.
        detail.findViewById(R.id.btn_complete).performClick();
        Jobs.toast("请输入回答内容");
        type(detail, R.id.et_answer, "报名后约两周可以预约科目一。");
        detail.findViewById(R.id.btn_complete).performClick();
        Jobs.toast("回答成功");
        assertTrue(detail.isFinishing());
        // The list reloads only when its screen resumes, so comeBack is needed before the new
        // answer can show.
        comeBack(list);
        Jobs.waitFor("answer on the list", () -> "报名后约两周可以预约科目一。".equals(row(lv, 1, R.id.tv_answer)));
        assertEquals("报名后约两周可以预约科目一。", held("questions", "id", "112").get("answer"));
        // Eighteen copies, with ids "90112" to "917112", bring the questions to 21. A pull refresh
        // loads a first page of 20, shown as 22 with the header and footer.
        Jobs.copies("questions", held("questions", "id", "112"), 18);
        Jobs.pull(lv);
        Jobs.waitFor("a full page of 20", () -> lv.getAdapter().getCount() == 22);
        // Tapping the footer hint loads the next page, which holds the one remaining question, so
        // the count becomes 23.
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        Jobs.waitFor("second page", () -> lv.getAdapter().getCount() == 23);
    }

    @Test
    public void feedbackIsSent() {
        MainActivity main = myTab("2", "jx001");
        main.findViewById(R.id.tv_feedback).performClick();
        MyFeedBackActivity feed = Jobs.next(main, MyFeedBackActivity.class);
        feed.findViewById(R.id.btn_feedback).performClick();
        Jobs.toast("请输入内容");
        type(feed, R.id.et_feedback, "希望增加科目三预约提醒");
        feed.findViewById(R.id.btn_feedback).performClick();
        // Success here is a dialog rather than a toast, and tapping its button closes the screen.
        confirm("提交成功");
        assertTrue(feed.isFinishing());
        Map<String, String> held = held("feedback", "content", "希望增加科目三预约提醒");
        // Both values come from the signed-in school, not from anything typed on the screen.
        assertEquals("2", held.get("role"));
        assertEquals("2", held.get("role_id"));
    }

    @Test
    public void sameVersionIsCurrentNewerOneIsOffered() {
        MainActivity main = myTab("1", "13800000001");
        main.findViewById(R.id.tv_version_upgrade).performClick();
        // The version row stored under type "1" holds no newer code yet, so the first check
        // reports that the app is current.
        Jobs.toast("当前版本已是最新版,无需更新!");

        // Raising ver_code to "2" makes the next check offer an update whose message is the row's
        // description.
        held("versions", "type", "1").put("ver_code", "2");
        held("versions", "type", "1").put("description", "修复已知问题");
        main.findViewById(R.id.tv_version_upgrade).performClick();
        Jobs.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "修复已知问题".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] download = new Intent[1];
        // Each poll stores what getNextStartedActivity returns, and the wait ends on the first
        // non-null result, the download's view intent.
        Jobs.waitFor("download", () -> (download[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, download[0].getAction());
        assertEquals("http://www.download.example/app/esd.apk", download[0].getDataString());
    }

    @Test
    public void serviceReportsReviewStateAndLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<UpLocationService> controller = Robolectric.buildService(UpLocationService.class).create();
        UpLocationService service = controller.get();
        try {
            // Binding to UpLocationService is routed to the service built here, so the app's
            // bindService reaches this instance's binder.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpLocationService.class),
                    service.onBind(new Intent(app, UpLocationService.class)));
            // The granted permission and a last known GPS fix give the service a location to
            // report.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(30.66);
            here.setLongitude(104.07);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            // as a registration leaves it
            app.getSharedPreferences("loginData", Context.MODE_PRIVATE).edit().putBoolean("uploadLocation", true).commit();
            MainActivity main = myTab("1", "13800000001");
            assertEquals("审核通过", text(main, R.id.tv_current_state));
            // The status changes in the backend while the coach is signed in, so only a later
            // report from the service can bring the new label.
            held("accounts", "id", "1").put("status", "3");

            Jobs.waitFor("review state", () -> "审核未通过".equals(text(main, R.id.tv_current_state)));
            Map<String, String> held = held("accounts", "id", "1");
            assertEquals(30.66, Double.parseDouble(held.get("latitude")), 1e-9);
            assertEquals(104.07, Double.parseDouble(held.get("longitude")), 1e-9);
            // The flag set before sign-in has been cleared by then, after the coordinates reached
            // the backend.
            assertFalse(app.getSharedPreferences("loginData", Context.MODE_PRIVATE).getBoolean("uploadLocation", true));
            Field positions = NearbySearch.class.getDeclaredField("positions");
            positions.setAccessible(true);
            // NearbySearch's private positions map is read by reflection; the entry under "1-1"
            // holds the point the app uploaded.
            LatLonPoint nearby = (LatLonPoint) ((Map<?, ?>) positions.get(NearbySearch.getInstance(main))).get("1-1");
            assertEquals(104.07, nearby.getLongitude(), 1e-9);
        } finally {
            // Destroying the service in finally stops it even when an assertion fails, so it
            // cannot keep reporting into later tests.
            controller.destroy();
        }
    }

    @Test
    public void aStoppedServiceAndAClosedTabReportNoMore() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("loginData", Context.MODE_PRIVATE).edit().putBoolean("uploadLocation", true).commit();
        // The service is created and destroyed at once, so it never reports, and the flag set
        // above must stay true.
        Robolectric.buildService(UpLocationService.class).create().destroy();
        MainActivity main = myTab("1", "13800000001");
        TextView state = (TextView) main.findViewById(R.id.tv_current_state);
        // After MainActivity is destroyed, the state set in Globalvariate must not reach the label
        // view kept from before.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        Globalvariate.setState("3");
        long until = System.currentTimeMillis() + 11000; // past the first report of each
        // waitFor idles the main looper on each pass, so any report scheduled for these 11 s would
        // run during the wait.
        Jobs.waitFor("11 s", () -> System.currentTimeMillis() > until);
        assertEquals("审核通过", state.getText().toString());
        assertTrue(app.getSharedPreferences("loginData", Context.MODE_PRIVATE).getBoolean("uploadLocation", false));
    }

    // ---- helpers ----

    private static MainActivity myTab(String role, String account) {
        MainActivity main = Jobs.login(role, account);
        main.findViewById(R.id.tv_tab_my).performClick();
        // The label exists only once the tab's layout is in place, so the wait checks both that
        // the view exists and that it is shown.
        Jobs.waitFor("tab 我的", () -> main.findViewById(R.id.tv_current_state) != null
                && main.findViewById(R.id.tv_current_state).isShown());
        return main;
    }

    /** The user is back on a screen from one it opened: it is paused and resumed. */
    private static void comeBack(Activity a) {
        // These go through the instrumentation rather than the activity controller, which keeps
        // the activity that Jobs.next built.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** The backend's row of a table whose key has that value. */
    /** 我的 → the school's profile, once its four site photos (and the add cell) have loaded. */
    private static EditSchoolInfoActivity schoolEdit(MainActivity main) {
        main.findViewById(R.id.my_profile_image).performClick();
        EditSchoolInfoActivity edit = Jobs.next(main, EditSchoolInfoActivity.class);
        GridView grid = edit.findViewById(R.id.gv_schooledit);
        Jobs.waitFor("photos", () -> grid.getAdapter().getCount() == 5);
        return edit;
    }

    /**
     * Returns the backend's live map, so a put changes what the app loads next. findFirst().get()
     * throws NoSuchElementException when no row matches.
     */
    private static Map<String, String> held(String table, String key, String value) {
        return Jobs.rows(table).stream().filter(r -> value.equals(r.get(key))).findFirst().get();
    }

    private static String row(ListView lv, int position, int id) {
        // Builds a new row view from the adapter at that position, which counts the header,
        // instead of reading a row on screen.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Answers the screen's last start-for-result (of that screen, or any when null) with this result. */
    private static void answer(Activity from, Class<?> started, int resultCode, Intent data) {
        // Each call consumes the next recorded start-for-result, so a start that was already taken
        // is not seen again.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        if (started != null) {
            assertEquals(started.getName(), r.intent.getComponent().getClassName());
        }
        // Delivers the result to the caller's onActivityResult with the request code of the start
        // it answers.
        shadowOf(from).receiveResult(r.intent, resultCode, data);
    }

    /** Hands the result of a closed sub-screen back to its caller. */
    private static void back(Activity caller, Activity closed) {
        // The sub-screen must have finished itself. Its result code and intent, set by setResult,
        // are then handed to the caller as the system would.
        assertTrue(closed.isFinishing());
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
    }

    /** Waits for the CustomDialog with this title or message and taps its positive button. */
    private static void confirm(String text) {
        Jobs.waitFor("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requiring the positive button picks out the app's custom dialog from other dialogs,
            // such as the sex picker. Both title and message are compared, since the text may sit
            // in either.
            return d != null && d.isShowing() && d.findViewById(R.id.w_dlg_positive) != null
                    && (text.equals(((TextView) d.findViewById(R.id.w_dlg_title)).getText().toString())
                    || text.equals(((TextView) d.findViewById(R.id.w_dlg_message)).getText().toString()));
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
    }

    /** The page at url as the backend serves it to the WebView. */
    private static String fetch(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8, which the Chinese text checks rely on.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

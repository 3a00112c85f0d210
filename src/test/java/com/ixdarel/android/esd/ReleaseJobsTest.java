/*
 * Robolectric tests that drive the release, review and order screens reached from tab 我的 against
 * the backend that setUp starts. Each test logs in through Jobs.login, usually inside the my
 * helper, taps its way to a screen, and polls with Jobs.waitFor until asynchronously loaded rows
 * or texts appear. It then compares one string of space-joined view texts built by texts. Dialogs
 * are checked and answered through answer, which reads ShadowDialog's latest dialog. Screen
 * changes are followed with Jobs.next or with the shadow's next started intent. One school test
 * first adds two offers over HTTP with publish, so its row counts and row order depend on those
 * calls.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AdmissionStudentOfferActivity;
import com.ixdarel.android.esd.ui.activity.EditReleaseCoachOfferActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MoreDetailActivity;
import com.ixdarel.android.esd.ui.activity.MyOrderActivity;
import com.ixdarel.android.esd.ui.activity.MyReleaseActivity;
import com.ixdarel.android.esd.ui.activity.OrderDetailActivity;
import com.ixdarel.android.esd.ui.activity.PingJiaActivity;
import com.ixdarel.android.esd.ui.activity.ReleaseDetailActivity;
import com.ixdarel.android.esd.ui.activity.ReleaseDetailCoachActivity;
import com.ixdarel.android.esd.ui.activity.ReleaseDetailSchoolActivity;
import com.ixdarel.android.esd.ui.activity.ViewPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;


/** My releases, a release's detail, its reviews, my orders: from tab 我的 after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseJobsTest {

    /**
     * Runs before every test; the session-expiry test calls Jobs.backend() a second time partway
     * through.
     */
    @Before
    public void setUp() {
        Jobs.backend();
    }

    @Test
    public void listStopRestartAndBumpMyRelease() {
        // Role "1" with the coach account, then the 我的发布 item of tab 我的.
        MyReleaseActivity list = my("1", "13800000001", R.id.tv_my_release, MyReleaseActivity.class);
        ListView lv = list.findViewById(R.id.lv_myrelease);
        // The list fills in the background, so the test polls; rows leaves out header and footer
        // views, so 1 means one real release.
        Jobs.waitFor("my releases", () -> rows(lv) == 1);
        assertEquals("王建国 活动进行中 C1全日班 ¥3800", texts(row(lv, 0), R.id.tv_schoolname, R.id.tv_orderstate,
                R.id.tv_coursetype, R.id.tv_price));
        // The photo arrives after the text, so it gets its own wait; image only turns true for a
        // loaded bitmap, not one built from a resource.
        Jobs.waitFor("site photo", () -> image(row(lv, 0), R.id.img_schoolavatar));
        row(lv, 0).findViewById(R.id.btn_endactivity).performClick();
        // The first prompt is dismissed with the negative button, so the state must stay unchanged
        // and the next click must raise the same prompt again.
        answer("终止活动 是否终止本次活动？", R.id.w_dlg_negative);
        row(lv, 0).findViewById(R.id.btn_endactivity).performClick();
        answer("终止活动 是否终止本次活动？", R.id.w_dlg_positive);
        Jobs.toast("活动已终止");
        // row inflates a fresh view from the adapter on each call, so re-reading row 0 here sees
        // the new state; the state text and the button label change together, and a stopped row
        // offers 启用活动.
        Jobs.waitFor("stopped", () -> texts(row(lv, 0), R.id.tv_orderstate, R.id.btn_endactivity).equals("活动终止 启用活动"));
        row(lv, 0).findViewById(R.id.btn_endactivity).performClick();
        answer("启用活动 是否启用本次活动？", R.id.w_dlg_positive);
        Jobs.toast("活动已开启");
        Jobs.waitFor("running", () -> texts(row(lv, 0), R.id.tv_orderstate, R.id.btn_endactivity).equals("活动进行中 终止活动"));
        row(lv, 0).findViewById(R.id.btn_refresh).performClick();
        answer("刷新排序 是否刷新?", R.id.w_dlg_positive);
        Jobs.toast("刷新成功");
        // Editing is gated behind a second prompt; only the positive answer starts the edit
        // screen.
        row(lv, 0).findViewById(R.id.btn_edit).performClick();
        answer("温馨提示 修改信息后，需要1~3个工作日审核，是否修改？", R.id.w_dlg_positive);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditReleaseCoachOfferActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen must receive the release under the "coachdetail" extra, not just be
        // started.
        assertTrue(edit.getSerializableExtra("coachdetail") != null);
    }

    @Test
    public void coachAdmissionDetailPhotosNoticeShareAndStop() {
        MyReleaseActivity list = my("1", "13800000001", R.id.tv_my_release, MyReleaseActivity.class);
        ReleaseDetailCoachActivity detail = open(list, ReleaseDetailCoachActivity.class);
        // The picture count is the last field filled in, so "共4张" marks the detail as loaded
        // before the other fields are read.
        Jobs.waitFor("detail", () -> text(detail, R.id.tv_piccount).equals("共4张"));
        // Searching from the decor view finds the title bar's w_title_text and the content fields
        // in one texts call.
        assertEquals("信息详情 王建国 武侯区老教练，耐心细致包教包会 耐心细致,准时守信,不吸烟 报名费,培训费,考试费 补考费 累计已报名人数13人 "
                        + "武侯区二环路西一段88号练车场 地铁3号线红牌楼站 报名需携带身份证原件及一寸照片4张。",
                texts(detail.getWindow().getDecorView(), R.id.w_title_text, R.id.realname, R.id.tv_title, R.id.tv_label,
                        R.id.tv_includ_fee, R.id.tv_uninclud_fee, R.id.tv_count, R.id.tv_address, R.id.tv_bus,
                        R.id.tv_baomingxuzhi));
        // A delta of 0 demands exactly 4.5 stars.
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rb_pingjia)).getRating(), 0);
        // The class rows are read without waiting because they arrive with the detail already
        // awaited above.
        ListView classes = detail.findViewById(R.id.lv_banxininfo);
        assertEquals("C1全日班 ¥3800", texts(row(classes, 0), R.id.tv_course_type, R.id.tv_price));
        assertEquals("C2双休班 ¥4200", texts(row(classes, 1), R.id.tv_course_type, R.id.tv_price));
        ListView reviews = detail.findViewById(R.id.lv_releasedetail);
        // Reviews load on their own after the detail, so they need a separate wait.
        Jobs.waitFor("first reviews", () -> rows(reviews) == 3);
        assertEquals("陈静 态度好，不催促。", texts(row(reviews, 0), R.id.tv_name, R.id.tv_pingjia));
        Jobs.waitFor("avatar", () -> image(detail.getWindow().getDecorView(), R.id.img_avatar));
        detail.findViewById(R.id.ll_morepicture).performClick();
        // Jobs.next returns the activity the detail started, which must be of the given class.
        ViewPagerActivity photos = Jobs.next(detail, ViewPagerActivity.class);
        Jobs.waitFor("site photo", () -> image(photos.getWindow().getDecorView(), R.id.img_view_pager));
        detail.findViewById(R.id.ll_baomingxuzhi).performClick();
        MoreDetailActivity notice = Jobs.next(detail, MoreDetailActivity.class);
        assertEquals("报名须知 报名需携带身份证原件及一寸照片4张。", texts(notice.getWindow().getDecorView(),
                R.id.w_title_text, R.id.tv_baomingxuzhi));
        // The title bar's right area shares the release, and the toast confirms it.
        detail.findViewById(R.id.w_title_right_layout).performClick();
        Jobs.toast("WEIXIN 分享成功");
        detail.findViewById(R.id.btn_endactive).performClick();
        answer("终止活动 是否终止本次活动？", R.id.w_dlg_positive);
        Jobs.toast("终止活动成功");
        // Stopping from the detail closes it, unlike stopping from a list row.
        Jobs.waitFor("detail closed", detail::isFinishing);
        // The list is reloaded by hand so that it shows the stop made on the detail screen.
        list.onRefresh();
        ListView lv = list.findViewById(R.id.lv_myrelease);
        Jobs.waitFor("stopped in the list", () -> text(row(lv, 0), R.id.tv_orderstate).equals("活动终止"));
    }

    @Test
    public void detailThatFailedToLoadTakesTapsWithoutClosing() {
        MyReleaseActivity list = my("1", "13800000001", R.id.tv_my_release, MyReleaseActivity.class);
        Jobs.waitFor("my releases", () -> rows(list.findViewById(R.id.lv_myrelease)) == 1);
        // Going offline after the list loaded makes only the detail's own requests fail.
        Jobs.offline();
        ReleaseDetailCoachActivity detail = open(list, ReleaseDetailCoachActivity.class);
        // Lets the failed requests finish before tapping, so the taps meet a screen without data.
        Jobs.settle();
        detail.findViewById(R.id.w_title_right_layout).performClick();
        detail.findViewById(R.id.ll_baomingxuzhi).performClick();
        detail.findViewById(R.id.ll_morepicture).performClick();
        Jobs.toast("没有场地图片");
        // With no data, share, notice and photos must start nothing and leave the detail open;
        // only the photos tap answers, with the toast.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null && !detail.isFinishing());
    }

    @Test
    public void schoolGroupBuyDetailShowsItsActivity() {
        // Role "2" logs in the school account, whose release is a group buy and whose rows also
        // show a time span.
        MyReleaseActivity list = my("2", "jx001", R.id.tv_my_release, MyReleaseActivity.class);
        ListView lv = list.findViewById(R.id.lv_myrelease);
        Jobs.waitFor("my releases", () -> rows(lv) == 1);
        assertEquals("成都顺达驾校 活动进行中 C1全日班 ¥3600 2017-7-1至2017-8-31", texts(row(lv, 0), R.id.tv_schoolname,
                R.id.tv_orderstate, R.id.tv_coursetype, R.id.tv_price, R.id.tv_time));
        // For this release the first row opens ReleaseDetailActivity instead of the coach detail.
        ReleaseDetailActivity detail = open(list, ReleaseDetailActivity.class);
        Jobs.waitFor("detail", () -> text(detail, R.id.realname).equals("成都顺达驾校"));
        assertEquals("暑期学车团购特惠 查看活动详情 >", texts(detail.getWindow().getDecorView(), R.id.tv_title,
                R.id.tv_schoolname));
        // The 查看活动详情 link opens MoreDetailActivity with the activity text under the title 活动详情.
        detail.findViewById(R.id.tv_schoolname).performClick();
        MoreDetailActivity more = Jobs.next(detail, MoreDetailActivity.class);
        assertEquals("活动详情 7月1日至8月31日报名C1全日班享团购价。", texts(more.getWindow().getDecorView(), R.id.w_title_text,
                R.id.tv_baomingxuzhi));
        detail.findViewById(R.id.w_title_right_layout).performClick();
        Jobs.toast("WEIXIN 分享成功");
    }

    @Test
    public void schoolListsAllThreeTypesAndShowsItsAdmissionDetail() throws Exception {
        MainActivity main = Jobs.login("2", "jx001");
        // Two offers are added before the list opens: order type "1" with course "9" and price
        // 4100, then order type "3" with course "4" and price 5200.
        publish("1", "1", "9", "4100", "顺达计时班抢单");
        publish("3", "2", "4", "5200", "顺达夜间班招生");
        MyReleaseActivity list = my(main, R.id.tv_my_release, MyReleaseActivity.class);
        ListView lv = list.findViewById(R.id.lv_myrelease);
        // The seeded release plus the two publish calls make three rows.
        Jobs.waitFor("my releases", () -> rows(lv) == 3);
        // The list is newest first: row 0 is the second publish call (type "3", 5200, still 待审核)
        // and row 1 is the first (4100).
        assertEquals("待审核 C2夜间班 ¥5200", texts(row(lv, 0), R.id.tv_orderstate, R.id.tv_coursetype, R.id.tv_price));
        assertEquals("C1计时班 ¥4100", texts(row(lv, 1), R.id.tv_coursetype, R.id.tv_price));
        // One icon per row in list order: row 0 is the type "3" offer, row 1 the type "1" offer,
        // row 2 the seeded group buy.
        int[] icons = {R.drawable.esd_img_zhaosheng, R.drawable.esd_img_qiangdan, R.drawable.esd_img_tuangou};
        for (int i = 0; i < 3; i++) {
            ImageView type = row(lv, i).findViewById(R.id.img_ordertype);
            assertEquals(icons[i], shadowOf(type.getDrawable()).getCreatedFromResId());
        }
        // Row 0, the type "3" offer, opens the school detail.
        ReleaseDetailSchoolActivity detail = open(list, ReleaseDetailSchoolActivity.class);
        // "共2张" comes from the two comma-separated paths in publish's place field.
        Jobs.waitFor("detail", () -> text(detail, R.id.tv_piccount).equals("共2张"));
        // A release published moments ago has no reviews, so the empty label must be shown.
        Jobs.waitFor("no reviews", () -> detail.findViewById(R.id.tv_no_pingjia).isShown());
        assertEquals("成都顺达驾校 顺达夜间班招生 查看驾校简介 >", texts(detail.getWindow().getDecorView(), R.id.realname,
                R.id.tv_title, R.id.tv_schoolname));
        detail.findViewById(R.id.tv_schoolname).performClick();
        MoreDetailActivity more = Jobs.next(detail, MoreDetailActivity.class);
        // The link here leads to 驾校简介, whose text is publish's about field.
        assertEquals("驾校简介 顺达驾校简介", texts(more.getWindow().getDecorView(), R.id.w_title_text, R.id.tv_baomingxuzhi));
    }

    @Test
    public void readAllReviewsPageByPage() {
        MyReleaseActivity list = my("1", "13800000001", R.id.tv_my_release, MyReleaseActivity.class);
        ReleaseDetailCoachActivity detail = open(list, ReleaseDetailCoachActivity.class);
        // The reviews link works before the detail finishes loading, so there is no wait ahead of
        // it.
        detail.findViewById(R.id.ll_pingjia).performClick();
        PingJiaActivity all = Jobs.next(detail, PingJiaActivity.class);
        ListView lv = all.findViewById(R.id.lv_pingjia);
        // The first page holds 10 reviews.
        Jobs.waitFor("first page", () -> rows(lv) == 10);
        assertEquals("学员评价 游客 周末也能练。", texts(all.getWindow().getDecorView(), R.id.w_title_text)
                + " " + texts(row(lv, 2), R.id.tv_name, R.id.tv_pingjia));
        Jobs.offline();
        // Offline, the footer tap fails; the footer hint must return to 查看更多 so it can be tapped
        // again.
        all.findViewById(R.id.xlistview_footer_hint).performClick();
        Jobs.waitFor("failed page", () -> text(all, R.id.xlistview_footer_hint).equals("查看更多"));
        Jobs.online();
        all.findViewById(R.id.xlistview_footer_hint).performClick();
        // Back online, the retry fetches the second page, which adds exactly one review: 10 + 1 =
        // 11.
        Jobs.waitFor("second page", () -> rows(lv) == 11);
        assertEquals("李明 王教练讲解很细，科二一次过。", texts(row(lv, 10), R.id.tv_name, R.id.tv_pingjia));
        all.findViewById(R.id.xlistview_footer_hint).performClick();
        // A tap past the last page adds nothing and the footer stays 查看更多; the empty label must
        // stay hidden because reviews exist.
        Jobs.waitFor("past the last page", () -> text(all, R.id.xlistview_footer_hint).equals("查看更多"));
        assertFalse(all.findViewById(R.id.tv_no_pingjia).isShown());
    }

    @Test
    public void myOrdersHoldTheBidJustAcceptedAndOpenItsDetail() {
        MainActivity main = Jobs.login("1", "13800000001");
        ViewPager pager = main.findViewById(R.id.admiss_pager);
        pager.setCurrentItem(2);
        // Pager pages are found by FragmentPagerAdapter's tag "android:switcher:<pager
        // id>:<position>" inside the child fragments of the fragment tagged 招生.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("招生").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.admiss_pager + ":2");
        ListView bids = page.getView().findViewById(R.id.lv_students_offer);
        Jobs.waitFor("student bids", () -> rows(bids) > 0);
        // Item clicks are passed the data index plus one as position (row 0 at 1, row 2 at 3
        // below), the same pairing used throughout.
        bids.performItemClick(row(bids, 0), 1, 0);
        AdmissionStudentOfferActivity bid = Jobs.next(main, AdmissionStudentOfferActivity.class);
        bid.findViewById(R.id.btn_accept).performClick();
        // The first dialog confirms the accept; the success message comes in a later dialog, so
        // the test polls the latest dialog's text.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        Jobs.waitFor("accepted", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.w_dlg_message).equals("成功接受该学员出价!"));
        // The same MainActivity is reused, so the coach is still signed in.
        MyOrderActivity orders = my(main, R.id.tv_my_order, MyOrderActivity.class);
        ListView lv = orders.findViewById(R.id.lv_myorder);
        // Four orders here against three in the paid-order test: the bid just accepted adds one,
        // and it comes first.
        Jobs.waitFor("my orders", () -> rows(lv) == 4);
        assertEquals("高峰 教练接受学员出价 已接受 ¥3000", texts(row(lv, 0), R.id.tv_name, R.id.tv_order_type,
                R.id.tv_order_state, R.id.tv_price));
        lv.performItemClick(row(lv, 0), 1, 0);
        OrderDetailActivity detail = Jobs.next(orders, OrderDetailActivity.class);
        Jobs.waitFor("order detail", () -> text(detail, R.id.tv_name).equals("高峰"));
        // With no discount, the price and the real price are both 3000.
        assertEquals("订单详情 教练接受学员出价 C1 ¥3000 ¥3000 已接受", texts(detail.getWindow().getDecorView(),
                R.id.w_title_text, R.id.tv_order_type, R.id.tv_apply_type, R.id.tv_price, R.id.tv_real_price,
                R.id.tv_pay_state));
        // An order that is only accepted has no pay time, so that block stays hidden.
        assertFalse(detail.findViewById(R.id.ll_paytime).isShown());
        detail.findViewById(R.id.img_phone).performClick();
        // The call is confirmed first; only then does a tel: intent start.
        answer("拨打电话 拨打 13900000523？", R.id.w_dlg_positive);
        assertEquals("tel:13900000523", shadowOf(detail).getNextStartedActivity().getData().toString());
        detail.findViewById(R.id.img_message).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        // The chat screen gets the customer's number as userId and the name as nickName.
        assertEquals(ChatActivity.class.getName() + " 13900000523 高峰", chat.getComponent().getClassName() + " "
                + chat.getStringExtra("userId") + " " + chat.getStringExtra("nickName"));
    }

    @Test
    public void paidOrderShowsItsCouponPayWayAndPayTime() {
        MyOrderActivity orders = my("1", "13800000001", R.id.tv_my_order, MyOrderActivity.class);
        ListView lv = orders.findViewById(R.id.lv_myorder);
        // Without the accept from the previous test there are three orders; the paid one is row 2.
        Jobs.waitFor("my orders", () -> rows(lv) == 3);
        assertEquals("李明 我要出价 已支付 ¥3700", texts(row(lv, 2), R.id.tv_name, R.id.tv_order_type,
                R.id.tv_order_state, R.id.tv_price));
        lv.performItemClick(row(lv, 2), 3, 0);
        OrderDetailActivity detail = Jobs.next(orders, OrderDetailActivity.class);
        Jobs.waitFor("order detail", () -> text(detail, R.id.tv_name).equals("李明"));
        // The real price is the original price less the coach discount: 3800 − 100 = 3700, which
        // matches tv_price and tv_real_price.
        assertEquals("201705031015208765 原价¥3800 ¥3700 教练优惠 100 ¥3700 支付宝 已支付 2017-05-03 10:20",
                texts(detail.getWindow().getDecorView(), R.id.tv_ordernum, R.id.tv_old_price, R.id.tv_price,
                        R.id.tv_coupons, R.id.tv_coupons_money, R.id.tv_real_price, R.id.tv_pay_way,
                        R.id.tv_pay_state, R.id.tv_pay_time));
        assertTrue(((TextView) detail.findViewById(R.id.tv_old_price)).getPaint().isStrikeThruText());
    }

    @Test
    public void sessionExpiredSendsMyReleasesBackToLogin() {
        MyReleaseActivity list = my("1", "13800000001", R.id.tv_my_release, MyReleaseActivity.class);
        Jobs.waitFor("my releases", () -> rows(list.findViewById(R.id.lv_myrelease)) == 1);
        // A second backend() call comes before the refresh, and that refresh must answer with the
        // re-login toast and then open LoginActivity.
        Jobs.backend();
        list.onRefresh();
        Jobs.toast("请重新登录");
        Jobs.next(list, LoginActivity.class);
    }

    // ---- helpers ----

    private static <T extends Activity> T my(String role, String account, int item, Class<T> screen) {
        // Logs in fresh, then goes through tab 我的 as the overload below does.
        return my(Jobs.login(role, account), item, screen);
    }

    /** Tab 我的, then one of its items. */
    private static <T extends Activity> T my(MainActivity main, int item, Class<T> screen) {
        main.findViewById(R.id.tv_tab_my).performClick();
        // The tab's views only exist once its fragment is attached, so the wait checks for null
        // before checking isShown.
        Jobs.waitFor("tab 我的", () -> main.findViewById(item) != null && main.findViewById(item).isShown());
        main.findViewById(item).performClick();
        return Jobs.next(main, screen);
    }

    /** Taps the first row of 我的发布 and brings up the detail it opens. */
    private static <T extends Activity> T open(MyReleaseActivity list, Class<T> detail) {
        ListView lv = list.findViewById(R.id.lv_myrelease);
        Jobs.waitFor("my releases", () -> rows(lv) > 0);
        // Position 1 for data row 0, the pairing the list's item clicks take.
        lv.performItemClick(row(lv, 0), 1, 0);
        return Jobs.next(list, detail);
    }

    private static int rows(ListView lv) {
        // When a ListView has headers or footers, getAdapter() returns the wrapping adapter, which
        // counts them too: 1 header, 10 reviews and 1 footer give 12 − 1 − 1 = 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Skips the headers and passes a null convertView, so every call inflates a new row from
        // the adapter's current data rather than returning the view on screen.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String texts(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Separators are added only after the first non-empty part; an empty text still adds
            // one, so "a" followed by "" gives "a ".
            b.append(b.length() > 0 ? " " : "").append(text(v, id));
        }
        return b.toString();
    }

    private static boolean image(View v, int id) {
        Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
        // -1 means the drawable was not made from a resource, so a resource image set in the
        // layout never counts as loaded.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
    }

    /** Checks the open dialog's title and message, then taps one of its buttons. */
    private static void answer(String titleAndMessage, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is checked before any button is tapped, so a wrong prompt fails here
        // instead of being answered.
        assertEquals(titleAndMessage, texts(d.getWindow().getDecorView(), R.id.w_dlg_title, R.id.w_dlg_message));
        d.findViewById(button).performClick();
    }

    /** Publishes a school offer as the offer screens do (OrderPtc/addorder), on the session the app's login opened. */
    private static void publish(String type, String apply, String course, String price, String title) throws Exception {
        // One class entry holds the apply type, course and price; the user block holds the order
        // type, title, the about text the school detail shows, and two comma-separated site photo
        // paths.
        String info = "{\"classtype\":[{\"apply_type\":\"" + apply + "\",\"course_type\":\"" + course
                + "\",\"hd_price\":\"" + price + "\"}],\"user\":{\"order_type\":\"" + type + "\",\"title\":\""
                + title + "\",\"shuttle\":\"0\",\"province\":\"四川省\",\"city\":\"成都市\",\"area\":\"金牛区\","
                + "\"about\":\"顺达驾校简介\",\"lx_address\":\"金牛区蜀汉路300号\",\"bz\":\"带身份证\","
                + "\"place\":\".//Uploads/place/seed/s1.png,.//Uploads/place/seed/s2.png\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/etxcweb/etweb/OrderPtc/addorder")
                .openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The whole JSON goes URL-encoded as the single form field info.
            out.write(("info=" + URLEncoder.encode(info, "UTF-8")).getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token; the call passes only when
            // the response contains "code":"1".
            assertTrue(in.useDelimiter("\\A").next().contains("\"code\":\"1\""));
        }
    }
}

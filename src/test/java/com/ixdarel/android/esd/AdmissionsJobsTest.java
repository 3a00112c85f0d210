/*
 * Robolectric tests for the main screen's admissions tab: the share QR code, the visitor list, the
 * two lists of student bids and accepting a bid, plus CompanyActivity's bid list. Each test signs
 * in with Jobs.login as a coach (role 1) or a school (role 2), opens a sub-tab through page and
 * reads rows through row, which skips the pull header at adapter position 0. Lists are checked by
 * adapter counts that include the header and footer rows, so 22 means a full page of twenty items.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AdmissionStudentOfferActivity;
import com.ixdarel.android.esd.ui.activity.CompanyActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MyOrderActivity;
import com.ixdarel.android.esd.ui.mode.AdmissStudentOffer;
import com.ixdarel.android.esd.zxing.ericssonlabs.BarCodeTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Tab 招生: share QR code, who viewed me, student bids, accepting a bid. */
@RunWith(RobolectricTestRunner.class)
public class AdmissionsJobsTest {

    @Before
    public void setUp() {
        // Jobs.backend runs before each test.
        Jobs.backend();
    }

    @Test
    public void shareQrCodeReadsAsTheAccountsShareUrl() throws Exception {
        // Each account is role, login name and the tail of its share URL.
        String[][] accounts = {{"1", "13800000001", "coachdetails/role_id/1"}, {"2", "jx001", "schooldetails/role_id/2"}};
        for (String[] a : accounts) {
            MainActivity main = Jobs.login(a[0], a[1]);
            main.findViewById(R.id.right_layout).performClick();
            BarCodeTestActivity qr = Jobs.next(main, BarCodeTestActivity.class);
            assertNotNull(Jobs.find(qr.getWindow().getDecorView(), "招生详情"));
            // The bitmap shown on screen is decoded with ZXing's reader, so the check covers the
            // image itself rather than the text it was made from.
            Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
            assertEquals("http://portal.example/share/" + a[2], text);
        }
    }

    @Test
    public void visitorsChatAndDelete() {
        MainActivity main = Jobs.login("1", "13800000001");
        ListView list = page(main, 1).findViewById(R.id.lv_waitsignup);
        // Five adapter rows are three visitors plus the header and footer.
        Jobs.waitFor("visitors", () -> list.getAdapter().getCount() == 5);
        assertEquals("林小雨", text(row(list, 0), R.id.tv_student_account));
        assertEquals("游客", text(row(list, 1), R.id.tv_student_account));
        assertEquals("2017-06-02 13:25", text(row(list, 1), R.id.tv_consult_date));

        // The second visitor's message icon opens chat, with that visitor's phone as the userId
        // extra.
        row(list, 1).findViewById(R.id.img_message).performClick();
        ChatActivity chat = Jobs.next(main, ChatActivity.class);
        assertEquals("13900000530", chat.getIntent().getStringExtra("userId"));
        assertNotNull(Jobs.find(chat.getWindow().getDecorView(), "游客"));

        // Deleting the first visitor asks for confirmation, then toasts, and the list drops to
        // four rows with the other visitor moved up to the first row.
        row(list, 0).findViewById(R.id.img_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(Jobs.find(ask.getWindow().getDecorView(), "确定删除该学员吗？"));
        ask.findViewById(R.id.w_dlg_positive).performClick();
        Jobs.toast("删除成功");
        Jobs.waitFor("row gone", () -> list.getAdapter().getCount() == 4);
        assertEquals("游客", text(row(list, 0), R.id.tv_student_account));
    }

    @Test
    public void pagesOfTwentyLoadMoreRefreshAndDeleteFromALaterPage() {
        MainActivity main = Jobs.login("2", "jx001");
        ListView list = page(main, 1).findViewById(R.id.lv_waitsignup);
        View more = list.findViewById(R.id.xlistview_footer_hint);
        // 22 rows are a full page of 20 plus header and footer, and a full page shows the
        // load-more footer.
        Jobs.waitFor("page 1", () -> list.getAdapter().getCount() == 22 && more.getVisibility() == View.VISIBLE);
        more.performClick();
        // Page 2 brings three more items, 23 in all.
        Jobs.waitFor("page 2", () -> list.getAdapter().getCount() == 25);
        assertEquals("高峰", text(row(list, 22), R.id.tv_student_account));

        // Row 21 is the last item of page 1; after a delete the list reloads from page 1.
        row(list, 21).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        Jobs.toast("删除成功");
        Jobs.waitFor("reloaded from page 1", () -> list.getAdapter().getCount() == 22);
        assertEquals("张帆", text(row(list, 0), R.id.tv_student_account));
        more.performClick();
        // Page 2 now brings two items, one fewer after the delete: 22 items plus header and footer
        // make 24.
        Jobs.waitFor("page 2 again", () -> list.getAdapter().getCount() == 24);
        assertEquals("游客", text(row(list, 20), R.id.tv_student_account));
        assertEquals("高峰", text(row(list, 21), R.id.tv_student_account));
        // a load-more that fails (refused as the session ran out, or on the network) keeps the rows and
        // asks for the same page next time
        Jobs.pull(list);
        Jobs.waitFor("page 1 again", () -> list.getAdapter().getCount() == 22);
        // Backend.reset ends the session, so the next load-more is refused; the footer goes back
        // to its idle text and the 20 rows stay.
        Backend.reset();
        more.performClick();
        Jobs.waitFor("refused", () -> "查看更多".equals(text(list, R.id.xlistview_footer_hint)));
        assertEquals(22, list.getAdapter().getCount());
        // Signed in again but offline, load-more fails the same way.
        Jobs.login("2", "jx001");
        Jobs.offline();
        more.performClick();
        Jobs.waitFor("failed", () -> "查看更多".equals(text(list, R.id.xlistview_footer_hint)));
        Jobs.online();
        more.performClick();
        // Online again, 25 rows show that page 2 was asked for and appended after the first page's
        // items.
        Jobs.waitFor("page 2 after them", () -> list.getAdapter().getCount() == 25);

        // With every item loaded, load-more toasts that there is no more data and hides the
        // footer.
        more.performClick();
        Jobs.toast("没有更多数据了");
        assertEquals(View.GONE, more.getVisibility());
        // Pulling to refresh reloads page 1 and brings the footer back.
        Jobs.pull(list);
        Jobs.waitFor("refreshed", () -> list.getAdapter().getCount() == 22 && more.getVisibility() == View.VISIBLE);
    }

    @Test
    public void bidsOfEachTypeInTheAccountsCityOpenTheirDetail() {
        MainActivity main = Jobs.login("1", "13800000001");
        // Sub-tab 2 lists the type-1 bids.
        ListView first = page(main, 2).findViewById(R.id.lv_students_offer);
        // the four type-1 bids in 成都市 (the login city), not 方华's in 长沙市; header and footer make 6
        Jobs.waitFor("学员出价", () -> first.getAdapter().getCount() == 6);
        View top = row(first, 0);
        // One row's name, bid type, licence type, price and date joined with spaces.
        assertEquals("高峰 初次领证 C1 ¥3000 2017-06-03 19:45", text(top, R.id.tv_name) + " "
                + text(top, R.id.tv_bid_ytpe) + " " + text(top, R.id.tv_apply_type) + " " + text(top, R.id.tv_price)
                + " " + text(top, R.id.tv_date));
        assertEquals("袁静", text(row(first, 3), R.id.tv_name));
        // Sub-tab 3 lists the other type, with the type word shown after the name.
        ListView other = page(main, 3).findViewById(R.id.lv_students_offer);
        Jobs.waitFor("陪练陪驾", () -> other.getAdapter().getCount() == 6);
        assertEquals("蒋涛陪驾", text(row(other, 0), R.id.tv_name) + text(row(other, 0), R.id.tv_bid_ytpe));
        assertEquals("谢婷陪练", text(row(other, 3), R.id.tv_name) + text(row(other, 3), R.id.tv_bid_ytpe));

        // Opening row 3 shows that bid's name and note on the detail screen.
        AdmissionStudentOfferActivity bid = open(main, other, 3);
        assertEquals("谢婷", text(bid.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("有驾照，陪练10小时。", text(bid.getWindow().getDecorView(), R.id.tv_note));
    }

    /** CompanyActivity, the same job's 陪练陪驾 list: a refresh that finds no bids or an ended session stops spinning. */
    @Test
    public void companyListStopsRefreshingWithoutBidsOrSession() {
        Jobs.login("1", "13800000001");
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        ListView list = company.findViewById(R.id.lv_company);
        // getCount here includes the header and footer, so 6 is four bids.
        Jobs.waitFor("陪练陪驾", () -> list.getCount() == 6);
        // Removing every bid whose type is not 1 leaves this list nothing to show.
        Jobs.rows("bids").removeIf(b -> !"1".equals(b.get("bid_type")));
        // Jobs.backend at the end of each pass sets the backend up again before the next case.
        for (String end : new String[]{"no bids", "no session"}) {
            Jobs.pull(list);
            // Right after the pull, the header shows that it is refreshing.
            assertEquals("正在刷新...", text(company, R.id.xlistview_header_hint));
            // Either way the list ends with only its header and footer and the header hint back at
            // its idle text, so the refresh stopped.
            Jobs.waitFor(end, () -> list.getCount() == 2 && text(company, R.id.xlistview_header_hint).equals("下拉刷新"));
            Jobs.backend();
        }
    }

    /** CompanyActivity pages by 20: load-more opens at a full page, and a failed one asks for the same page again. */
    @Test
    public void companyListRetriesTheSamePageAfterAFailedLoadMore() {
        Jobs.login("1", "13800000001");
        // Twenty copies of the first type-2 bid give more than a full page.
        Jobs.copies("bids", Jobs.rows("bids").stream().filter(b -> "2".equals(b.get("bid_type"))).findFirst().get(), 20);
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
        ListView list = company.findViewById(R.id.lv_company);
        // 22 is a full page of 20 plus header and footer.
        Jobs.waitFor("first page", () -> list.getCount() == 22);
        Jobs.offline();
        company.findViewById(R.id.xlistview_footer_hint).performClick();
        // The failed load-more resets the footer text, ready for another try.
        Jobs.waitFor("failed page", () -> text(company, R.id.xlistview_footer_hint).equals("查看更多"));
        Jobs.online();
        company.findViewById(R.id.xlistview_footer_hint).performClick();
        // 26 rows: the second page brings the rest, 24 items in all, so the same page was asked
        // for again.
        Jobs.waitFor("second page", () -> list.getCount() == 26);
    }

    @Test
    public void acceptABidThenItShowsAcceptedAndIsInMyOrders() {
        MainActivity main = Jobs.login("1", "13800000001");
        ListView list = page(main, 2).findViewById(R.id.lv_students_offer);
        Jobs.waitFor("bids", () -> list.getAdapter().getCount() == 6);
        // Row 2 is the third bid in the list.
        AdmissionStudentOfferActivity bid = open(main, list, 2);
        View v = bid.getWindow().getDecorView();
        assertNotNull(Jobs.find(v, "学员出价"));
        assertEquals("钱多多 ¥3200 C1 初次领证 四川省成都市武侯区", text(v, R.id.tv_name) + " " + text(v, R.id.tv_price)
                + " " + text(v, R.id.tv_apply_type) + " " + text(v, R.id.tv_bid_type) + " " + text(v, R.id.tv_area));
        bid.findViewById(R.id.btn_accept).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The question starts with the bidder's name and price, then a newline.
        assertTrue(text(ask.getWindow().getDecorView(), R.id.w_dlg_message).startsWith("是否接受钱多多的3200出价？\n"));
        ask.findViewById(R.id.w_dlg_positive).performClick();
        // The result is shown in a new dialog, so the wait ends when the latest dialog changes.
        Jobs.waitFor("accepted", () -> ShadowDialog.getLatestDialog() != ask);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("成功接受该学员出价!", text(done.getWindow().getDecorView(), R.id.w_dlg_message));
        done.findViewById(R.id.w_dlg_positive).performClick();
        assertTrue(bid.isFinishing());

        Jobs.pull(list);
        // After a refresh the bid's check field is no longer 0.
        Jobs.waitFor("refreshed", () -> list.getAdapter().getCount() == 6 && !bid(list, 2).getCheck().equals("0"));
        // The same bid opened again shows the accepted label on a disabled button.
        Button accept = (Button) open(main, list, 2).findViewById(R.id.btn_accept);
        assertEquals("已接受", accept.getText().toString());
        assertFalse(accept.isEnabled());

        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("我的", () -> main.findViewById(R.id.tv_my_order) != null);
        main.findViewById(R.id.tv_my_order).performClick();
        MyOrderActivity orders = Jobs.next(main, MyOrderActivity.class);
        ListView ol = orders.findViewById(R.id.lv_myorder);
        // Six adapter rows are four orders plus header and footer; the accepted bid is the first
        // of them.
        Jobs.waitFor("orders", () -> ol.getAdapter().getCount() == 6);
        View order = row(ol, 0);
        assertEquals("钱多多 教练接受学员出价 已接受 ¥3200", text(order, R.id.tv_name) + " "
                + text(order, R.id.tv_order_type) + " " + text(order, R.id.tv_order_state) + " "
                + text(order, R.id.tv_price));
        // The order number is the label followed by exactly 18 digits.
        assertTrue(text(order, R.id.tv_ordernum).matches("订单号：\\d{18}"));
    }

    @Test
    public void cancelKeepsTheBidOpenAndAStaleBidAcceptedMeanwhileIsRefused() {
        MainActivity main = Jobs.login("1", "13800000001");
        ListView list = page(main, 2).findViewById(R.id.lv_students_offer);
        Jobs.waitFor("bids", () -> list.getAdapter().getCount() == 6);
        // Two detail screens on the same bid; the second goes stale once the first accepts.
        AdmissionStudentOfferActivity first = open(main, list, 1);
        AdmissionStudentOfferActivity again = open(main, list, 1);
        first.findViewById(R.id.btn_accept).performClick();
        // The negative button cancels and the detail screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_negative).performClick();
        assertFalse(first.isFinishing());
        first.findViewById(R.id.btn_accept).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.w_dlg_positive).performClick();
        Jobs.waitFor("accepted", () -> ShadowDialog.getLatestDialog() != ask);

        // Accepting the stale screen is refused with a toast and that screen stays open.
        again.findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        Jobs.toast("该出价已被接受");
        assertFalse(again.isFinishing());
    }

    // ---- helpers ----

    /** Taps the 招生 sub-tab at this position and gives its page's view once it is there. */
    private static View page(MainActivity main, int position) {
        // The admissions fragment is found by its tag.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("招生");
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.admiss_pager);
        // The tab is clicked by its title text, which is the pager adapter's title for that
        // position.
        Jobs.find(tab.getView().findViewById(R.id.admiss_tabstrip), pager.getAdapter().getPageTitle(position).toString())
                .performClick();
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>.
        String tag = "android:switcher:" + pager.getId() + ":" + position;
        // The page counts as there only once its fragment has a view.
        Jobs.waitFor("page " + position, () -> tab.getChildFragmentManager().findFragmentByTag(tag) != null
                && tab.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return tab.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the bid list's row i and brings up the bid screen it opens. */
    private static AdmissionStudentOfferActivity open(MainActivity main, ListView list, int i) {
        // Position and id are i + 1 because adapter position 0 is the header.
        list.performItemClick(row(list, i), i + 1, i + 1);
        return Jobs.next(main, AdmissionStudentOfferActivity.class);
    }

    private static AdmissStudentOffer.DataBean bid(ListView list, int i) {
        // The same one-row offset past the header as in row.
        return (AdmissStudentOffer.DataBean) list.getAdapter().getItem(i + 1);
    }

    /** The list's row for item i, as the list draws it (its position 0 is the pull header). */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + 1, null, list);
    }
}

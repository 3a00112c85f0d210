/*
 * Robolectric tests for the 消息 tab's message lists, chats opened from students, bids and orders,
 * customer service, and push-notification taps. Each test logs in with Jobs.login, taps tabs and
 * rows, and picks up each started screen with Jobs.next. It then compares the texts shown with the
 * backend's data. The rows and list helpers find a ListView on one page of a tab's ViewPager by
 * the fragment tag that FragmentPagerAdapter gives its pages. They accept it only when its adapter
 * count equals the expected rows plus a header and a footer. tapPush calls the push agent's click
 * handler directly, and page then checks which tab and pager page ended up on screen.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AdmissionStudentOfferActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MyOrderActivity;
import com.ixdarel.android.esd.ui.activity.NewsDetailActivity;
import com.ixdarel.android.esd.ui.activity.OrderDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** System and push messages, chat, a tapped push, customer service. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Before
    public void setUp() {
        Jobs.backend();
    }

    @Test
    public void systemMessagesOpenInDetail() {
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_news).performClick();
        // Page 0 is the system-message list and must hold two messages (adapter count 4). Position
        // 0 is the header, so row 1 is the first message.
        ListView list = rows(main, 0, 2);
        assertEquals("平台规则更新", text(row(list, 1), R.id.tv_title));
        // The position passed matches the header offset used by row, so the item clicked is the
        // one whose title was just checked.
        list.performItemClick(row(list, 1), 1, 0);
        Activity detail = Jobs.next(main, NewsDetailActivity.class);
        assertEquals("平台规则更新", text(detail, R.id.tv_news_title));
        assertEquals("2017-05-30 10:00", text(detail, R.id.tv_news_time));
        assertEquals("自6月1日起，招生信息需如实填写班型价格。", text(detail, R.id.tv_news_content));
    }

    @Test
    public void pushMessagesLoadMoreAppendsTheNextPage() {
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_news).performClick();
        rows(main, 0, 2);
        click(main, "推送消息");
        // Page 1 holds 20 push messages at first. With the header at 0 they sit at positions 1 to
        // 20, which puts the footer at 21.
        ListView list = rows(main, 1, 20);
        assertEquals("新的学员出价", text(row(list, 1), R.id.tv_title));
        TextView more = (TextView) Jobs.find(row(list, 21), "查看更多"); // the list's footer
        // a load-more that fails on the network stops its spinner; the next one asks for the same page
        Jobs.offline();
        more.performClick();
        // The footer showing 查看更多 again means the failed request has stopped its loading state.
        Jobs.waitFor("failed load-more stopped", () -> "查看更多".equals(more.getText().toString()));
        Jobs.online();
        more.performClick();
        // Two more rows give 22. The retry appended the next page after the first 20, so the
        // failed attempt did not skip a page.
        rows(main, 1, 22);
        assertEquals("2017-05-10 10:13", text(row(list, 22), R.id.tv_time));
        Jobs.pull(list);
        // A pull on the list brings it back to the first 20 rows.
        rows(main, 1, 20);
    }

    @Test
    public void expiredSessionOnPushMessagesLeavesMain() {
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_news).performClick();
        rows(main, 0, 2);
        // The reset comes after page 0 has loaded, so only the push-messages request runs into it.
        // The test expects the re-login toast and a finishing MainActivity.
        Backend.reset();
        click(main, "推送消息");
        Jobs.toast("请重新登录");
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatWithAStudentThenReopenItFromMyChats() {
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_student).performClick();
        // The list view is created only when the student tab's content is inflated, so the
        // condition checks for its existence before reading the adapter.
        Jobs.waitFor("students", () -> main.findViewById(R.id.lv_student) != null
                && ((ListView) main.findViewById(R.id.lv_student)).getAdapter().getCount() == 5);
        ListView students = (ListView) main.findViewById(R.id.lv_student);
        View student = row(students, 1);
        // The student's account text is kept because the chat title must show it.
        String name = text(student, R.id.tv_student_account);
        student.findViewById(R.id.img_message).performClick();
        ChatActivity chat = Jobs.next(main, ChatActivity.class);
        assertEquals(name, text(chat, R.id.w_title_text));
        chat.findViewById(R.id.btn_chat_send).performClick();
        // An empty message is refused with a toast, and the message list stays empty.
        Jobs.toast("请输入内容");
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("明天下午三点练车");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
        // The chat list has no header, so the single sent message is at position 0.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("明天下午三点练车", text(row(messages, 0), R.id.tv_content));
        // The userId extra of the chat is the key that 我的私聊 later shows as the row title.
        String phone = chat.getIntent().getStringExtra("userId");

        main.findViewById(R.id.tv_tab_news).performClick();
        Jobs.waitFor("tab 消息", () -> main.findViewById(R.id.student_news_pager) != null);
        click(main, "我的私聊");
        // Page 2 of the 消息 tab is 我的私聊, expected to list exactly this one conversation.
        ListView chats = rows(main, 2, 1);
        assertEquals(phone, text(row(chats, 1), R.id.tv_title));
        assertEquals("明天下午三点练车", text(row(chats, 1), R.id.tv_content));
        chats.performItemClick(row(chats, 1), 1, 0);
        ChatActivity again = Jobs.next(main, ChatActivity.class);
        assertEquals(phone, again.getIntent().getStringExtra("userId"));
        // The reopened chat shows the earlier message, so the conversation survives leaving and
        // reopening.
        assertEquals("明天下午三点练车", text(row((ListView) again.findViewById(R.id.lv_chat), 0), R.id.tv_content));
    }

    @Test
    public void chatIconsOfBidAndOrderOpenTheChatWithThatPerson() {
        MainActivity main = Jobs.login("1", "13800000001");
        Jobs.waitFor("tab 招生", () -> main.findViewById(R.id.admiss_pager) != null);
        click(main, "学员出价");
        // Page 2 of the 招生 tab's pager holds the student bids, four of them. Row 3 is the third
        // bid.
        ListView bids = list(main, "招生", R.id.admiss_pager, 2, R.id.lv_students_offer, 4);
        bids.performItemClick(row(bids, 3), 3, 0);
        Activity bid = Jobs.next(main, AdmissionStudentOfferActivity.class);
        bid.findViewById(R.id.img_setmessage).performClick();
        chat(Jobs.next(bid, ChatActivity.class), "13900000521", "钱多多");

        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("tab 我的", () -> main.findViewById(R.id.tv_my_order) != null);
        main.findViewById(R.id.tv_my_order).performClick();
        Activity orders = Jobs.next(main, MyOrderActivity.class);
        Jobs.waitFor("orders", () -> ((ListView) orders.findViewById(R.id.lv_myorder)).getAdapter().getCount() == 5);
        ListView orderList = (ListView) orders.findViewById(R.id.lv_myorder);
        orderList.performItemClick(row(orderList, 1), 1, 0);
        Activity order = Jobs.next(orders, OrderDetailActivity.class);
        // The order detail loads asynchronously. The message icon is tapped only after the buyer's
        // name has appeared.
        Jobs.waitFor("order", () -> text(order, R.id.tv_name).equals("袁静"));
        order.findViewById(R.id.img_message).performClick();
        chat(Jobs.next(order, ChatActivity.class), "13900000529", "袁静");
    }

    @Test
    public void customerServiceChatAndPhone() {
        // Role 2 logs in as a school account. Customer service is checked from its 我的 tab.
        MainActivity main = Jobs.login("2", "jx001");
        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("tab 我的", () -> main.findViewById(R.id.tv_customer_service) != null);
        main.findViewById(R.id.tv_customer_service).performClick();
        ChatActivity chat = Jobs.next(main, ChatActivity.class);
        assertEquals("support_agent01", chat.getIntent().getStringExtra("userId"));
        assertEquals("在线客服", text(chat, R.id.w_title_text));

        main.findViewById(R.id.tv_customer_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The phone entry opens the app's confirmation dialog rather than dialing at once.
        assertEquals("拨打 4000000000？", ((TextView) dialog.findViewById(R.id.w_dlg_message)).getText().toString());
        dialog.findViewById(R.id.w_dlg_positive).performClick();
        // Confirming starts an activity whose data is a tel: URI for the shown number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void tappedPushShowsItsPage() {
        MainActivity main = Jobs.login("1", "13800000001");
        main.findViewById(R.id.tv_tab_my).performClick();
        // The push is tapped while the 我的 tab is shown. The message_id then decides both the tab
        // and the pager page: 4 leads to 学员出价 on 招生, 2 to 推送消息 on 消息.
        tapPush("4");
        assertEquals("学员出价", page(main, "招生", R.id.admiss_pager));
        tapPush("2");
        assertEquals("推送消息", page(main, "消息", R.id.student_news_pager));
    }

    /** The user taps a push notification whose extra message_id is this. */
    private static void tapPush(String messageId) {
        UMessage msg = new UMessage();
        msg.extra.put("message_id", messageId);
        Context app = RuntimeEnvironment.getApplication();
        // Calls the handler as a notification tap would, with the application context and a
        // message carrying only the message_id extra.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        // Draining the main looper lets the tab switch and any posted fragment transactions run
        // before page reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the page a main tab's pager shows, once that tab is the only one shown. */
    private static String page(MainActivity main, String tab, int pager) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tab);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every fragment must be visible exactly when it is the one tagged with the tab name.
            // The assertion message names the fragment that breaks this.
            assertEquals(f.getTag() + " shown", f == shown, f.isVisible());
        }
        ViewPager p = (ViewPager) shown.getView().findViewById(pager);
        // The result is the adapter's title for the current item, not the title of the first page.
        return p.getAdapter().getPageTitle(p.getCurrentItem()).toString();
    }

    /** The list on this page of tab 消息, once it holds this many messages. */
    private static ListView rows(MainActivity main, int page, int count) {
        return list(main, "消息", R.id.student_news_pager, page, R.id.lv_my_news, count);
    }

    /** The list on this page of a main tab's pager, once it holds this many rows (besides header and footer). */
    private static ListView list(MainActivity main, String tab, int pager, int page, int id, int count) {
        // A one-slot array lets the condition lambda hand the found list back out.
        ListView[] list = new ListView[1];
        Jobs.waitFor(count + " rows on " + tab + " page " + page, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab)
                    .getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
            // The page fragment, or its view, may not exist yet. That counts as not found, so the
            // condition simply fails this time.
            list[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(id);
            // The +2 accounts for the header and footer the list adapter also counts. Two messages
            // need a count of 4.
            return list[0] != null && list[0].getAdapter().getCount() == count + 2;
        });
        return list[0];
    }

    private static void chat(ChatActivity chat, String userId, String nickName) {
        assertEquals(userId, chat.getIntent().getStringExtra("userId"));
        assertEquals(nickName, text(chat, R.id.w_title_text));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no convertView instead of finding an on-screen
        // child, so it works before the list is laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the shown view with this text. */
    private static void click(Activity a, String text) {
        // The search covers the whole decor view, so any view in the window with this text can
        // match, including tabs and page titles.
        View v = Jobs.find(a.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, v);
        v.performClick();
    }
}

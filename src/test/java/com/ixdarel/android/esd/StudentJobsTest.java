/*
 * Robolectric tests that log in, open MainActivity's 学员 tab and drive it the way a user would:
 * switching learning stages, pulling to refresh, paging, calling, chatting, group SMS and push,
 * adding, importing, editing students and reading mock-exam scores. Each test calls open first,
 * which fills the shared fields main and tab that every helper searches. It then clicks views and
 * uses Jobs.waitFor to poll until the list, the stage labels or a header hint reach the expected
 * text. Results are checked through intents started from an activity's shadow, toasts, finishing
 * activities and backend rows. Helpers build each row fresh from the list's adapter instead of
 * reading laid-out children. The contact import screen reads the Contacts provider, whose static
 * count importScreen sets before the screen opens.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.AddStudentActivity;
import com.ixdarel.android.esd.ui.activity.ImportDirectoryActivity;
import com.ixdarel.android.esd.ui.activity.LoginActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.SendMessageActivity;
import com.ixdarel.android.esd.ui.activity.StudentDetailInfoActivity;
import com.ixdarel.android.esd.ui.activity.StudnetMoniResultActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Tab 学员, from MainActivity's tab after a real login. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {
    /** Long enough for the next frame's layout. */
    private static final Duration FRAME = Duration.ofMillis(50);

    /**
     * Set by open from Jobs.login; intents started by the tab's actions are read from its shadow.
     */
    private MainActivity main;
    /**
     * Root view of the fragment tagged 学员; rows, row, tap, labels and pickFromPopup all search it,
     * so open must run before them.
     */
    private View tab;

    @Before
    public void setUp() {
        // Runs before each test, ahead of the login in open.
        Jobs.backend();
    }

    // ---- browse students by learning stage ----

    @Test
    public void browseStudentsByStage() {
        // Role "1" with this account starts on the first stage, 预报名, with three students.
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().equals(Arrays.asList("孙浩", "张伟", "李明")));
        // Each stage button's text is its name, a newline and its count in brackets, so the counts
        // here are 3, 2, 2, 2, 2 and 1.
        assertEquals("预报名\n(3)|科一\n(2)|科二\n(2)|科三\n(2)|科四\n(2)|退学\n(1)", labels());
        // the pull header takes no room at rest, shows while pulled and hides again on letting go
        ListView list = (ListView) tab.findViewById(R.id.lv_student);
        // The height is read from the header content's parent, and the first check expects it to
        // be 0 before any touch.
        View header = (View) list.findViewById(R.id.xlistview_header_content).getParent();
        assertEquals(0, header.getMeasuredHeight());
        list.getViewRootImpl().touchModeChanged(true); // as the finger puts the window in touch mode
        // Drains the main looper so the touch-mode change is handled before the first touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // All events share down time t; their event times are 25, 50 and 100 ms after it.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // a finger's first move starts the drag (bringing back a header the last layout left out), the next pulls
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 100, 130, 0));
        // This move is 80 px below the down point at y=100, which is what opens the header.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 180, 0));
        // Advancing the looper by FRAME lets the next layout pass measure the header before its
        // height is checked.
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        assertTrue(header.getMeasuredHeight() > 0);
        // The finger lifts where it last moved, and after one more frame the header must be back
        // to zero height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 180, 0));
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        assertEquals(0, header.getMeasuredHeight());
        tab.findViewById(R.id.rb_k1).performClick();
        Jobs.waitFor("科一 rows", () -> rows().equals(Arrays.asList("陈静", "刘洋")));
        // After btn_yljz the list holds a single student and the stage radio group is hidden.
        tab.findViewById(R.id.btn_yljz).performClick();
        Jobs.waitFor("已领驾照 rows", () -> rows().equals(Arrays.asList("马超")));
        assertEquals(View.GONE, tab.findViewById(R.id.radio_group).getVisibility());
        View row = row(0);
        // The date shows month and day without leading zeros.
        assertEquals("C1 2016-11-2", text(row, R.id.btn_apply_type) + " " + text(row, R.id.tv_consult_date));

        // The phone icon first asks in a dialog; only its positive button starts the tel: intent
        // with the row's number.
        row.findViewById(R.id.img_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        assertEquals("tel:13900000516", shadowOf(main).getNextStartedActivity().getData().toString());
        // The message icon starts ChatActivity with the student's phone as userId and the name as
        // nickName.
        row.findViewById(R.id.img_message).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900000516 马超", chat.getStringExtra("userId") + " " + chat.getStringExtra("nickName"));
        // Tapping row 0 opens the detail screen with the student's id as a string extra, here
        // "41".
        tap(0);
        assertEquals("41", Jobs.next(main, StudentDetailInfoActivity.class).getIntent().getStringExtra("id"));
    }

    /** A stage without students empties the list and stops the refresh header. */
    @Test
    public void emptyStageShowsNoRowsAndStopsRefreshing() {
        // Role "2" with this account sees another school's students.
        open("2", "jx001");
        tab.findViewById(R.id.rb_k2).performClick();
        Jobs.waitFor("科二 rows", () -> rows().equals(Arrays.asList("邓亮")));
        tab.findViewById(R.id.rb_k3).performClick();
        // An empty stage yields an empty list from rows, not the "stale" marker, once the list and
        // adapter counts agree.
        Jobs.waitFor("科三 empty", () -> rows().isEmpty());
        // Pulling an empty stage must still end the refresh, which shows as the header hint
        // returning to 下拉刷新.
        Jobs.pull((ListView) tab.findViewById(R.id.lv_student));
        TextView hint = (TextView) tab.findViewById(R.id.xlistview_header_hint);
        Jobs.waitFor("refresh done", () -> hint.getText().toString().equals("下拉刷新"));
        // Popup entry 0 is group SMS; with no students on the stage it toasts 没有学员 instead of
        // opening the send screen.
        pickFromPopup(0);
        Jobs.toast("没有学员");
    }

    @Test
    public void pullRefreshAndLoadMore() {
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().size() == 3);
        // The import screen lists 22 provider contacts, two more than one page of 20.
        ImportDirectoryActivity imp = importScreen(22);
        for (int i = 0; i < 22; i++) {
            choose(imp, i);
        }
        imp.findViewById(R.id.btn_import).performClick();
        Jobs.toast("成功导入22名学员");
        Jobs.pull((ListView) tab.findViewById(R.id.lv_student));
        // After the pull the label counts 3 + 22 = 25 students, while the list shows only the
        // first page of 20.
        Jobs.waitFor("first page", () -> rows().size() == 20 && labels().startsWith("预报名\n(25)"));
        TextView more = (TextView) tab.findViewById(R.id.xlistview_footer_hint);
        assertEquals(View.VISIBLE, more.getVisibility());
        // a load-more that fails on the network stops its spinner; the next one asks for the same page
        Jobs.offline();
        more.performClick();
        Jobs.waitFor("failed load-more stopped", () -> "查看更多".equals(more.getText().toString()));
        Jobs.online();
        more.performClick();
        // Back online, the same click loads rows 21 to 25, and the wait also requires the footer
        // to leave its loading text.
        Jobs.waitFor("second page", () -> rows().size() == 25 && !"正在加载...".equals(more.getText().toString()));
        // The three students that were there before the import are last, so the newly imported
        // ones are listed first.
        assertEquals("李明", rows().get(24));
        // A load-more past the last row hides the footer and adds no rows.
        more.performClick();
        Jobs.waitFor("load-more off at the end", () -> more.getVisibility() == View.GONE);
        assertEquals(25, rows().size());
    }

    @Test
    public void expiredSessionGoesToLogin() {
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().size() == 3);
        // After Backend.reset, the pull that follows is expected to end in the 请重新登录 toast.
        Backend.reset();
        Jobs.pull((ListView) tab.findViewById(R.id.lv_student));
        Jobs.toast("请重新登录");
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Going to login also clears the stored password and finishes MainActivity.
        assertEquals("", Globalvariate.getPassword());
        assertTrue(main.isFinishing());
    }

    // ---- group SMS and group push ----

    @Test
    public void sendGroupSms() {
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().size() == 3);
        // Popup entry 0 opens the send screen in SMS mode for every student on the current stage.
        pickFromPopup(0);
        SendMessageActivity send = Jobs.next(main, SendMessageActivity.class);
        // The names field is prefilled with each name followed by a comma, including the last.
        assertEquals("群发短信 共3人 孙浩,张伟,李明,", title(send) + " " + text(send, R.id.tv_num_of_people) + " "
                + text(send, R.id.et_name));
        send.findViewById(R.id.btn_message_send).performClick();
        // Content is checked before recipients, so with both present only the empty body is
        // reported.
        Jobs.toast("请填写发送内容");
        ((EditText) send.findViewById(R.id.et_message_content)).setText("明天上午八点练车");
        ((EditText) send.findViewById(R.id.et_name)).setText("");
        // With content filled and the names cleared, the empty recipient list is reported.
        send.findViewById(R.id.btn_message_send).performClick();
        Jobs.toast("联系人为空");
        ((EditText) send.findViewById(R.id.et_name)).setText("孙浩,张伟,李明,");
        send.findViewById(R.id.btn_message_send).performClick();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers follow the names' order (孙浩, 张伟, 李明), each ended by a semicolon.
        assertEquals("smsto:13900000511;13900000502;13900000501;", sms.getData().toString());
        assertEquals("明天上午八点练车", sms.getStringExtra("sms_body"));
    }

    @Test
    public void sendGroupPush() throws Exception {
        open("1", "13800000001");
        tab.findViewById(R.id.rb_k4).performClick();
        Jobs.waitFor("科四 rows", () -> rows().equals(Arrays.asList("何雪", "黄丽")));
        // Popup entry 1 opens the same send screen in push mode for the 科四 students.
        pickFromPopup(1);
        SendMessageActivity send = Jobs.next(main, SendMessageActivity.class);
        assertEquals("群发推送消息 共2人", title(send) + " " + text(send, R.id.tv_num_of_people));
        ((EditText) send.findViewById(R.id.et_message_content)).setText("周六模拟考试");
        send.findViewById(R.id.btn_message_send).performClick();
        // A successful push toasts 发送成功 and closes the send screen.
        Jobs.toast("发送成功");
        assertTrue(send.isFinishing());
        // Only stored push rows that carry a student_id are gathered, each as "student sender
        // content".
        List<String> held = new ArrayList<>();
        for (Map<String, String> push : Jobs.rows("pushes")) {
            if (push.containsKey("student_id")) {
                held.add(push.get("student_id") + " " + push.get("sender_id") + " " + push.get("content"));
            }
        }
        // Of the two students on the page only one, 506, gets a stored push row.
        assertEquals(Arrays.asList("506 1 周六模拟考试"), held);
    }

    // ---- add a student by hand ----

    @Test
    public void addStudentByHand() {
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().size() == 3);
        // Popup entry 2 opens the add-student form.
        pickFromPopup(2);
        AddStudentActivity add = Jobs.next(main, AddStudentActivity.class);
        assertEquals("添加新学员", title(add));
        // Answers the gallery and crop screens, so the form holds a cropped bitmap as the avatar.
        avatar(add);
        ((EditText) add.findViewById(R.id.et_student_name)).setText("钱进");
        // The sex dialog needs both the choice and its OK button.
        add.findViewById(R.id.tv_choose_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_sex_female).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_sex_ok).performClick();
        // Sets the area 四川省成都市武侯区 through the region picker's answer.
        region(add);
        ((EditText) add.findViewById(R.id.et_studnet_id)).setText("510104199901010011");
        ((EditText) add.findViewById(R.id.et_student_phone)).setText("13900000601");
        ((EditText) add.findViewById(R.id.et_student_fee)).setText("3900");
        add.findViewById(R.id.tv_choose_progress).performClick();
        pick("科目一");
        add.findViewById(R.id.et_student_type).performClick();
        pick("C2");
        add.findViewById(R.id.tv_student_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June; the list row later shows this date as
        // 2017-6-8.
        date.updateDate(2017, 5, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.btn_complete).performClick();
        Jobs.toast("操作成功");
        assertTrue(add.isFinishing());

        // Replays pause and resume on main; the 科一 count is then expected to go from 2 to 3.
        resumeMain();
        Jobs.waitFor("科一 count", () -> labels().contains("科一\n(3)"));
        tab.findViewById(R.id.rb_k1).performClick();
        // The new student is listed ahead of the two already on 科一.
        Jobs.waitFor("科一 rows", () -> rows().equals(Arrays.asList("钱进", "陈静", "刘洋")));
        assertEquals("C2 2017-6-8", text(row(0), R.id.btn_apply_type) + " " + text(row(0), R.id.tv_consult_date));
        tap(0);
        StudentDetailInfoActivity detail = Jobs.next(main, StudentDetailInfoActivity.class);
        Jobs.waitFor("stored values", () -> text(detail, R.id.et_student_name).equals("钱进"));
        // form joins sex, area, ID number, phone and fee with single spaces.
        assertEquals("女 四川省成都市武侯区 510104199901010011 13900000601 3900", form(detail));
        Jobs.waitFor("avatar", () -> shown(detail));
        // Mock-exam scores of a student without a student app account: no request, so no spinner
        detail.findViewById(R.id.btn_moni).performClick();
        StudnetMoniResultActivity moni = Jobs.next(detail, StudnetMoniResultActivity.class);
        // No loading dialog is left showing, because no score request is made for this student.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(scores(moni).isEmpty());
    }

    @Test
    public void addStudentChecksTheForm() {
        open("1", "13800000001");
        pickFromPopup(2);
        AddStudentActivity add = Jobs.next(main, AddStudentActivity.class);
        View done = add.findViewById(R.id.btn_complete);
        // Checks run in a fixed order, name, phone, progress; each click reports only the first
        // missing field.
        done.performClick();
        Jobs.toast("请填写学员姓名");
        ((EditText) add.findViewById(R.id.et_student_name)).setText("钱进");
        done.performClick();
        Jobs.toast("请填写学员电话号码");
        ((EditText) add.findViewById(R.id.et_student_phone)).setText("13900000601");
        done.performClick();
        Jobs.toast("请选择学员学车进度");
        // None of the failed checks close the form.
        assertTrue(!add.isFinishing());
    }

    // ---- import students from the contacts ----

    @Test
    public void importContacts() {
        open("1", "13800000001");
        Jobs.waitFor("预报名 rows", () -> rows().size() == 3);
        // Three contacts are offered: 联系人0, 联系人1 and 联系人2.
        ImportDirectoryActivity imp = importScreen(3);
        imp.findViewById(R.id.btn_import).performClick();
        // Importing with nothing ticked is refused with a toast and the screen stays open.
        Jobs.toast("请选择要导入的联系人");
        choose(imp, 0);
        choose(imp, 2);
        imp.findViewById(R.id.btn_import).performClick();
        Jobs.toast("成功导入2名学员");
        assertTrue(imp.isFinishing());
        resumeMain();
        // The two imported contacts come before the existing students, with 联系人2 ahead of 联系人0.
        Jobs.waitFor("imported rows", () -> rows().equals(Arrays.asList("联系人2", "联系人0", "孙浩", "张伟", "李明")));
        assertEquals("预报名\n(5)", labels().split("\\|")[0]);
        row(0).findViewById(R.id.img_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dlg_positive).performClick();
        // The provider stores 联系人2 as "139 0000-0702"; the imported number has its spaces and dash
        // removed.
        assertEquals("tel:13900000702", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    // ---- one student and the mock-exam scores ----

    @Test
    public void viewAndEditStudent() {
        open("1", "13800000001");
        tab.findViewById(R.id.rb_k1).performClick();
        Jobs.waitFor("科一 rows", () -> rows().equals(Arrays.asList("陈静", "刘洋")));
        tap(1);
        StudentDetailInfoActivity detail = Jobs.next(main, StudentDetailInfoActivity.class);
        assertEquals("学员详情", title(detail));
        Jobs.waitFor("stored values", () -> text(detail, R.id.et_student_name).equals("刘洋"));
        // The detail form is filled from the backend asynchronously, hence the wait on the name
        // first.
        assertEquals("女 四川省成都市武侯区 510104199703030033 13900000503 4200", form(detail));
        assertEquals("科目一 C2 2017-4-10", text(detail, R.id.tv_choose_progress) + " "
                + text(detail, R.id.et_student_type) + " " + text(detail, R.id.tv_student_time));
        Jobs.waitFor("avatar", () -> shown(detail));
        ((EditText) detail.findViewById(R.id.et_student_fee)).setText("4500");
        detail.findViewById(R.id.tv_choose_progress).performClick();
        pick("科目二");
        detail.findViewById(R.id.btn_complete).performClick();
        Jobs.toast("操作成功");
        assertTrue(detail.isFinishing());

        resumeMain();
        // 刘洋 leaves 科一, so its count drops from 2 to 1 and 科二's rises from 2 to 3.
        Jobs.waitFor("moved to 科二", () -> rows().equals(Arrays.asList("陈静"))
                && labels().contains("科一\n(1)|科二\n(3)"));
        tab.findViewById(R.id.rb_k2).performClick();
        Jobs.waitFor("科二 rows", () -> rows().contains("刘洋"));
        // The row is found by name because 刘洋's place among the 科二 rows is not fixed by this test.
        tap(rows().indexOf("刘洋"));
        StudentDetailInfoActivity again = Jobs.next(main, StudentDetailInfoActivity.class);
        Jobs.waitFor("saved values", () -> text(again, R.id.et_student_fee).equals("4500"));
        assertEquals("科目二 女 C2", text(again, R.id.tv_choose_progress) + " " + text(again, R.id.tv_choose_sex)
                + " " + text(again, R.id.et_student_type));
    }

    @Test
    public void mockExamScores() {
        open("2", "jx001");
        tab.findViewById(R.id.rb_k1).performClick();
        // Role "2" lists 冯涛 second on 科一; this student has stored mock-exam scores.
        Jobs.waitFor("科一 rows", () -> rows().equals(Arrays.asList("许静", "冯涛")));
        tap(1);
        StudentDetailInfoActivity detail = Jobs.next(main, StudentDetailInfoActivity.class);
        Jobs.waitFor("stored values", () -> text(detail, R.id.et_student_name).equals("冯涛"));
        detail.findViewById(R.id.btn_moni).performClick();
        StudnetMoniResultActivity moni = Jobs.next(detail, StudnetMoniResultActivity.class);
        assertEquals("模拟考试成绩", title(moni));
        // Each score row reads "score start-time time-used", newest first.
        Jobs.waitFor("科目一", () -> scores(moni).equals(Arrays.asList("92 2017-06-08 18:20 35分10秒",
                "80 2017-06-05 18:00 41分30秒")));
        moni.findViewById(R.id.btn_km4).performClick();
        // Switching subject clears the list at once, before any answer; 科目四 then answers 暂无成绩.
        assertTrue(scores(moni).isEmpty());
        Jobs.toast("暂无成绩");
        Jobs.waitFor("科目四 empty", () -> scores(moni).isEmpty());
        Jobs.offline();
        Jobs.pull((ListView) moni.findViewById(R.id.lv_moni));
        // Right after the pull the header shows it is refreshing; the network failure then toasts
        // and puts the hint back to 下拉刷新.
        assertEquals("正在刷新...", text(moni, R.id.xlistview_header_hint));
        Jobs.toast("请检查网络连接");
        Jobs.waitFor("refresh stopped", () -> text(moni, R.id.xlistview_header_hint).equals("下拉刷新"));
        Jobs.online();
        // Takes 冯涛's first stored score row as the model for the copies below.
        Map<String, String> score = Jobs.rows("scores").stream().filter(x -> "冯涛".equals(x.get("realname")))
                .findFirst().get();
        Jobs.copies("scores", score, 20).get(0).put("learning", "4"); // 21 for 科目一, one for 科目四
        moni.findViewById(R.id.btn_km1).performClick();
        // One page holds 20 rows, so 21 科目一 scores need a second, load-more request.
        Jobs.waitFor("科目一 page 1", () -> scores(moni).size() == 20);
        moni.findViewById(R.id.xlistview_footer_hint).performClick();
        Jobs.waitFor("科目一 page 2", () -> scores(moni).size() == 21);
        // Switching to 科目四 after paging shows its one score, which must come from page 1 again and
        // not page 2.
        moni.findViewById(R.id.btn_km4).performClick();
        Jobs.waitFor("科目四 from page 1", () -> scores(moni).size() == 1);
    }

    @Test
    public void studentThatFailedToLoadIsNotSaved() {
        open("1", "13800000001");
        // Going offline before the tap makes the detail load fail.
        Jobs.offline();
        tap(0);
        StudentDetailInfoActivity detail = Jobs.next(main, StudentDetailInfoActivity.class);
        Jobs.toast("请检查网络连接");
        detail.findViewById(R.id.btn_moni).performClick();
        Jobs.type(detail, R.id.et_student_name, "孙浩");
        Jobs.type(detail, R.id.et_student_phone, "13900000501");
        detail.findViewById(R.id.tv_choose_progress).performClick();
        pick("科目一");
        detail.findViewById(R.id.btn_complete).performClick();
        // A student whose load failed is neither saved nor followed by another screen, and the
        // form stays open.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null && !detail.isFinishing());
    }

    // ---- helpers ----

    private void open(String role, String account) {
        // Logs in and leaves MainActivity on its default tab before switching to 学员.
        main = Jobs.login(role, account);
        main.findViewById(R.id.tv_tab_student).performClick();
        // The fragment is looked up again on each poll; its getView is null until the fragment's
        // view has been created.
        Jobs.waitFor("tab 学员", () -> main.getSupportFragmentManager().findFragmentByTag("学员") != null
                && main.getSupportFragmentManager().findFragmentByTag("学员").getView() != null);
        tab = main.getSupportFragmentManager().findFragmentByTag("学员").getView();
        // Waiting for rows also guarantees the first stage has loaded before a test starts
        // clicking.
        Jobs.waitFor("the first stage's rows", () -> !rows().isEmpty());
        Jobs.settle();
    }

    /** Names of the rows the tab's list shows. */
    private List<String> rows() {
        // The text of tv_student_account is what the tests compare as the student's name.
        return rows((ListView) tab.findViewById(R.id.lv_student), R.id.tv_student_account);
    }

    /** The texts of each row the list shows ("stale" while it shows rows its adapter no longer has). */
    private static List<String> rows(ListView list, int... ids) {
        // A mismatch means the list has not yet laid out its adapter's latest rows; the
        // one-element marker makes equality, size and isEmpty waits keep polling.
        if (list.getCount() != list.getAdapter().getCount()) {
            return Arrays.asList("stale");
        }
        List<String> out = new ArrayList<>();
        // Positions count header views first, so with one header, three students and one footer
        // the loop visits positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the texts do not depend
            // on what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                texts.append(texts.length() == 0 ? "" : " ").append(text(row, id));
            }
            out.add(texts.toString());
        }
        return out;
    }

    private View row(int i) {
        ListView list = (ListView) tab.findViewById(R.id.lv_student);
        // The adapter's positions include the header views, so i is shifted by their count.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private void tap(int i) {
        ListView list = (ListView) tab.findViewById(R.id.lv_student);
        // The row's own index is passed as the item id.
        list.performItemClick(row(i), i + list.getHeaderViewsCount(), i);
    }

    private String labels() {
        // Same order as the stage buttons on screen, so the joined label string can be matched
        // piece by piece.
        int[] ids = {R.id.rb_wbm, R.id.rb_k1, R.id.rb_k2, R.id.rb_k3, R.id.rb_k4, R.id.rb_tx};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() == 0 ? "" : "|").append(text(tab, id));
        }
        return out.toString();
    }

    private void pickFromPopup(int item) {
        // Entries in the popup's content view are used by index: 0 group SMS, 1 group push, 2 add
        // student, 3 import contacts.
        tab.findViewById(R.id.right_layout).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        items.getChildAt(item).performClick();
    }

    /** Ticks the named option of the open ApplyTypeDlg and confirms (the adapter ignores taps within 500 ms). */
    private static void pick(String name) {
        try {
            // Waiting 600 ms gets past the 500 ms in which the adapter ignores taps.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.w_apply_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View option = list.getAdapter().getView(i, null, list);
            // Every option whose text equals the name is ticked before the dialog's OK confirms
            // it.
            if (text(option, R.id.dlg_apply_type_tv_type).equals(name)) {
                option.findViewById(R.id.dlg_apply_type_lay).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.w_apply_ok).performClick();
    }

    /** Gallery pick and crop, as the system screens answer them. */
    private static void avatar(Activity form) {
        // The avatar opens a popup whose btn_fromphoto starts the gallery pick.
        form.findViewById(R.id.img_studnet_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_fromphoto).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with an image content URI, after which the form starts the crop
        // screen.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap face = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xff3366cc);
        // The crop answers with a 100 by 100 bitmap filled with one colour under the "data" extra.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
    }

    /** The region picker answers with its result code 7. */
    private static void region(Activity form) {
        form.findViewById(R.id.tv_choose_area).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CascadeActivity.class.getName(), picker.getComponent().getClassName());
        // Besides the full string, the province, city and area are sent as separate extras.
        shadowOf(form).receiveResult(picker, 7, new Intent().putExtra("result", "四川省成都市武侯区")
                .putExtra("province", "四川省").putExtra("city", "成都市").putExtra("area", "武侯区"));
    }

    private static String form(Activity f) {
        return text(f, R.id.tv_choose_sex) + " " + text(f, R.id.tv_choose_area) + " " + text(f, R.id.et_studnet_id)
                + " " + text(f, R.id.et_student_phone) + " " + text(f, R.id.et_student_fee);
    }

    /** The avatar view shows a picture loaded from the backend, not the layout's default. */
    private static boolean shown(Activity f) {
        Drawable d = ((ImageView) f.findViewById(R.id.img_studnet_avatar)).getDrawable();
        // Robolectric reports -1 for a bitmap not decoded from a resource, which tells a loaded
        // picture from the layout's default drawable.
        return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() == -1;
    }

    private ImportDirectoryActivity importScreen(int contacts) {
        // Registers Contacts under the contacts authority so the import screen's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The count is set before the screen opens, since each query reads it.
        Contacts.count = contacts;
        // The permission is granted up front so the screen can read contacts without a system
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        pickFromPopup(3);
        ImportDirectoryActivity imp = Jobs.next(main, ImportDirectoryActivity.class);
        // The import screen must list every provided contact.
        assertEquals(contacts, ((ListView) imp.findViewById(R.id.lv_directory)).getAdapter().getCount());
        return imp;
    }

    private static void choose(ImportDirectoryActivity imp, int i) {
        ListView list = (ListView) imp.findViewById(R.id.lv_directory);
        // Both position and id are the contact's index, as the list has no header views here.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private void resumeMain() {
        // Pauses then resumes main through instrumentation, then lets Jobs.settle run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Jobs.settle();
    }

    private static List<String> scores(StudnetMoniResultActivity moni) {
        // Each score row joins the score, the start time and the time used.
        return rows((ListView) moni.findViewById(R.id.lv_moni), R.id.tv_scores, R.id.tv_start_time, R.id.tv_use_time);
    }

    private static String title(Activity a) {
        return text(a, R.id.w_title_text);
    }

    /** The phone's contacts: 联系人0.. with numbers written the way phones store them. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared with importScreen, which sets it; every query returns this many rows.
         */
        static int count;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and MatrixCursor rejects a row of a
            // different width, so two columns are expected: name then number.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < count; i++) {
                // Numbers are zero-padded to two digits, so contact 2 has "139 0000-0702".
                c.addRow(new Object[]{"联系人" + i, String.format("139 0000-07%02d", i)});
            }
            return c;
        }

        /**
         * The screen only reads contacts; type, insert, delete and update report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

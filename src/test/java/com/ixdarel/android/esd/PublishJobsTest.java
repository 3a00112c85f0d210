/*
 * Robolectric tests that publish offers of three order types and edit them: order_type 1 for grab
 * orders, 2 for group buys and 3 for admission offers. They drive the publish screens from 我要招生
 * and 我的发布, and the helper screens these open. Each helper's result is handed back to its opener
 * by hand through result. Stored records are then read from the Jobs.rows tables and compared as
 * values joined with |. Pictures come from the nested Gallery provider, which serves files that
 * gallery writes. Failures are placed at chosen steps with Jobs.offline and Jobs.online, and
 * submit and answered count tasks on Jobs.pool so a set number of requests finish before the
 * network drops.
 */
package com.ixdarel.android.esd;

import static com.ixdarel.android.esd.Jobs.text;
import static com.ixdarel.android.esd.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps2d.MapView;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.ui.activity.AMapActivity;
import com.ixdarel.android.esd.ui.activity.ActiveDetailActivity;
import com.ixdarel.android.esd.ui.activity.AddClassTypeActivity;
import com.ixdarel.android.esd.ui.activity.BaoMingFeeActivity;
import com.ixdarel.android.esd.ui.activity.BaoMingXuzhiActivity;
import com.ixdarel.android.esd.ui.activity.ClassTypeActivity;
import com.ixdarel.android.esd.ui.activity.CoachGroupbuyingActivity;
import com.ixdarel.android.esd.ui.activity.CoachLableActivity;
import com.ixdarel.android.esd.ui.activity.CoachOffrActivity;
import com.ixdarel.android.esd.ui.activity.EditReleaseCoachOfferActivity;
import com.ixdarel.android.esd.ui.activity.EditReleaseSchoolOfferActivity;
import com.ixdarel.android.esd.ui.activity.EditReleseDetailActivity;
import com.ixdarel.android.esd.ui.activity.ExampleActivity;
import com.ixdarel.android.esd.ui.activity.ExampleDetailActivity;
import com.ixdarel.android.esd.ui.activity.MainActivity;
import com.ixdarel.android.esd.ui.activity.MyReleaseActivity;
import com.ixdarel.android.esd.ui.activity.RegisterChooseAreaActivity;
import com.ixdarel.android.esd.ui.activity.RegisterChooseCityActivity;
import com.ixdarel.android.esd.ui.activity.RegisterSchoolIntroActivity;
import com.ixdarel.android.esd.ui.activity.SchoolGrabsingleActivity;
import com.ixdarel.android.esd.ui.activity.SchoolGroupbuyingActivity;
import com.ixdarel.android.esd.ui.activity.SchoolOfferActivity;
import com.ixdarel.android.esd.ui.activity.TitleActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/** Publishing offers from 我要招生 through their helper screens; editing them from 我的发布. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
    /**
     * Login names for the school (role 2) and the coach (role 1) accounts used by most tests.
     */
    private static final String SCHOOL = "jx001";
    private static final String COACH = "13800000001";
    /**
     * Three show-picture paths joined by commas. They are seeded by schoolOffer and expected
     * unchanged after a school edits its offer.
     */
    private static final String ZS = ".//Uploads/upzsimg/seed/z1.png,.//Uploads/upzsimg/seed/z2.png,"
            + ".//Uploads/upzsimg/seed/z3.png";

    @Before
    public void setUp() {
        Jobs.backend();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    // ---- publish an admission offer ----

    @Test
    public void schoolPublishesAdmissionOffer() throws Exception {
        MainActivity main = Jobs.login("2", SCHOOL);
        SchoolOfferActivity offer = open(main, R.id.btn_offer, SchoolOfferActivity.class);
        Jobs.waitFor("prefill", () -> text(offer, R.id.tv_coach_name).equals("成都顺达驾校"));
        TitleActivity title = helper(offer, R.id.btn_title, TitleActivity.class);
        type(title, R.id.et_offer_title, "顺达驾校秋季招生");
        back(title, R.id.btn_offer_title, offer);
        // Course row 0 and apply row 0 are stored as course_type 1 and apply_type 1, with 4200 as
        // the activity price hd_price, as checked below.
        classType(offer, 0, 0, "4200");
        AMapActivity map = helper(offer, R.id.btn_amap, AMapActivity.class);
        type(map, R.id.et_amap_address, "四川省成都市金牛区蜀汉路300号");
        back(map, R.id.btn_amap_ok, offer);
        RegisterSchoolIntroActivity intro = helper(offer, R.id.tv_school_intro, RegisterSchoolIntroActivity.class);
        type(intro, R.id.et_school_intro, "三十台新车");
        back(intro, R.id.btn_school_intro, offer);
        BaoMingXuzhiActivity xuzhi = helper(offer, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        assertEquals("报名需携带身份证原件。", text(xuzhi, R.id.et_baoming));
        // A single space is rejected with the same toast as an empty notice.
        type(xuzhi, R.id.et_baoming, " ");
        says(xuzhi, R.id.btn_baoming, "请填写报名须知");
        // The chosen sample replaces the typed text. The stored bz below is that sample's text.
        sample(xuzhi, "报名须知范例二");
        back(xuzhi, R.id.btn_baoming, offer);
        photo(offer, R.id.gv_offer);
        submit(offer); // the photo is stored, then the network drops before the order: sent again, it goes through
        // Exactly one request, the photo upload, completes before the network is dropped, so the
        // order request that follows fails.
        answered(1);
        Jobs.offline();
        Jobs.toast("请检查网络连接");
        Jobs.online();
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        // The newest admission offer in the table is the one just published.
        Map<String, String> o = offer("3");
        assertEquals("顺达驾校秋季招生|三十台新车|四川省成都市金牛区蜀汉路300号|30.69|104.05|年满18周岁、身体健康即可报名；报名费一次交清，含首次考试费用。",
                values(o, "title", "about", "lx_address", "latitude", "longitude", "bz"));
        // The place field is a comma-joined list of site photo paths, here five of them.
        assertEquals(5, o.get("place").split(",").length);
        assertEquals("[1|1|4200]", classes(o).toString());
        // The new offer must show up in 我的发布 as awaiting review, with C1全日班 at 4200.
        listed(main, R.drawable.esd_img_zhaosheng, "C1全日班", "4200", o);
    }

    @Test
    public void coachPublishesAdmissionOffer() throws Exception {
        // A new coach account with id 90 is added, so role_id 90 on the stored offer proves the
        // offer belongs to it.
        Jobs.rows("accounts").add(rec("id", "90", "role", "1", "phone", "13900000011", "password", "123456",
                "realname", "李新", "province", "四川省", "city", "成都市", "area", "武侯区", "town", "玉林街道"));
        MainActivity main = Jobs.login("1", "13900000011");
        Jobs.offline();
        CoachOffrActivity lost = open(main, R.id.btn_offer, CoachOffrActivity.class);
        // With the network down, the screen shows the app's dialog with the network message;
        // confirming it must close the screen.
        Jobs.waitFor("请检查网络连接", () -> ShadowDialog.getLatestDialog() != null
                && Jobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请检查网络连接") != null);
        confirm();
        assertTrue(lost.isFinishing());
        Jobs.online();
        CoachOffrActivity offer = open(main, R.id.btn_offer, CoachOffrActivity.class);
        Jobs.waitFor("prefill", () -> text(offer, R.id.tv_coach_name).equals("李新"));
        // The toasts come in the order the form checks its fields: title first, then class type.
        says(offer, R.id.btn_submit, "请输入标题");
        type(offer, R.id.et_coach_title, "新教练带你拿证");
        says(offer, R.id.btn_submit, "请选择班型信息");
        classType(offer, 3, 1, "3900");
        region(offer, "四川省", "成都市", "锦江区");
        type(offer, R.id.et_practice_address, "锦江区东大街1号");
        CoachLableActivity label = helper(offer, R.id.tv_label, CoachLableActivity.class);
        says(label, R.id.btn_ok, "当前未选中任何标签");
        says(label, R.id.btn_label_add, "请输入需要添加的标签");
        type(label, R.id.et_label, "会说英语");
        label.findViewById(R.id.btn_label_add).performClick();
        // Cell 2 is 不吸烟 and cell 10 is the label just added, as the joined text checked after
        // returning shows.
        cell((GridView) label.findViewById(R.id.gv_label), 2).setChecked(true);
        cell((GridView) label.findViewById(R.id.gv_label), 10).setChecked(true);
        back(label, R.id.btn_ok, offer);
        assertEquals("不吸烟,会说英语", text(offer, R.id.tv_includ_label));
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("请输入报名须知");
        BaoMingXuzhiActivity xuzhi = helper(offer, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        type(xuzhi, R.id.et_baoming, "带身份证");
        back(xuzhi, R.id.btn_baoming, offer);
        // Three photos are refused before the fourth is added. Four is the smallest number that
        // passes.
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                offer.findViewById(R.id.btn_submit).performClick();
                Jobs.toast("场地图片不能少于4张");
            }
            photo(offer, R.id.gv_offer);
        }
        // An address that cannot be resolved stops the submit before any upload.
        type(offer, R.id.et_practice_address, "火星基地1号");
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("地址解析失败，请检查练车地点");
        type(offer, R.id.et_practice_address, "锦江区东大街1号");
        Jobs.offline();
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("上传场地图片失败，请重新上传或检查存储权限是否开启");
        Jobs.online();
        // A record with the same role_id and order_type makes the backend refuse a second offer of
        // that type. It is removed again right after.
        Map<String, String> earlier = rec("id", "93", "role", "1", "role_id", "90", "order_type", "3");
        Jobs.rows("offers").add(earlier);
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("您已发布过该类信息，请在我的发布中修改");
        Jobs.rows("offers").remove(earlier);
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        Map<String, String> o = offer("3");
        assertEquals("90|新教练带你拿证|四川省|成都市|锦江区|玉林街道|30.66|不吸烟,会说英语|带身份证",
                values(o, "role_id", "title", "province", "city", "area", "town", "latitude", "instro", "bz"));
        // Exactly the four photos added here are stored.
        assertEquals(4, o.get("place").split(",").length);
        // Course row 3 and apply row 1 are stored as 3 and 2.
        assertEquals("[3|2|3900]", classes(o).toString());
    }

    /** Without network the screen says so (and closes if it could not load); a school without site photos publishes. */
    @Test
    public void admissionOfferOffline() throws Exception {
        // A second school account whose title, address, notice and intro prefill the form, so only
        // a class type is needed.
        Jobs.rows("accounts").add(rec("id", "90", "role", "2", "username", "jx009", "password", "123456",
                "jxname", "新华驾校", "province", "四川省", "city", "成都市", "area", "青羊区", "title", "新华招生",
                "lx_address", "青羊区光华大道5号", "bz", "带照片", "about", "老牌驾校"));
        MainActivity main = Jobs.login("2", "jx009");
        Jobs.offline();
        SchoolOfferActivity offer = open(main, R.id.btn_offer, SchoolOfferActivity.class);
        tip("请检查网络连接");
        confirm();
        // Confirming the network dialog closes the screen that could not load its defaults.
        assertTrue(offer.isFinishing());
        Jobs.online();
        SchoolOfferActivity again = open(main, R.id.btn_offer, SchoolOfferActivity.class);
        Jobs.waitFor("prefill", () -> text(again, R.id.et_school_title).equals("新华招生"));
        classType(again, 0, 0, "3000");
        Jobs.offline();
        again.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("请检查网络连接");
        Jobs.online();
        again.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        // The stored place is an empty string, not absent; an absent key would print as null. So
        // the offer went through with no site photos.
        assertEquals("青羊区光华大道5号|", values(offer("3"), "lx_address", "place"));
    }

    // ---- publish a group buy ----

    @Test
    public void coachPublishesGroupBuy() throws Exception {
        MainActivity main = Jobs.login("1", COACH);
        CoachGroupbuyingActivity buy = open(main, R.id.btn_groupbuying, CoachGroupbuyingActivity.class);
        // The 1元体验 text appears once the coach's defaults have loaded.
        Jobs.waitFor("prefill", () -> text(buy, R.id.tv_yiyuantiyan).equals("1元体验"));
        type(buy, R.id.et_coach_title, "双休团购");
        choose(buy.findViewById(R.id.tv_course_type), 3);
        choose(buy.findViewById(R.id.tv_apply_type), 1);
        type(buy, R.id.et_price, "4800");
        type(buy, R.id.et_activity_price, "3999");
        // The chosen start and end dates are kept in the form the field shows, to compare with the
        // stored start_time and deadline_time.
        String dates = date(buy, R.id.et_starttime, 1) + "|" + date(buy, R.id.et_endtime, 30);
        type(buy, R.id.et_number, "20");
        type(buy, R.id.et_practice_address, "武侯区二环路西一段88号");
        ActiveDetailActivity detail = helper(buy, R.id.tv_active_detail, ActiveDetailActivity.class);
        says(detail, R.id.btn_active, "请填写活动详情");
        sample(detail, "活动详情范例一");
        back(detail, R.id.btn_active, buy);
        BaoMingXuzhiActivity xuzhi = helper(buy, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        type(xuzhi, R.id.et_baoming, "带身份证");
        back(xuzhi, R.id.btn_baoming, buy);
        // Fills all three show-picture slots before the site photos.
        shows(buy);
        for (int i = 0; i < 5; i++) {
            photo(buy, R.id.gv_groupbuying);
        }
        // the show pictures, the site photos and the order each meet a dropped network once; then a photo goes
        uploadsMeetADroppedNetwork(buy);
        submit(buy);
        // Three and then five more requests are allowed to finish before the network goes down, so
        // the failure lands on the request after them.
        answered(3);
        answered(5);
        Jobs.offline();
        failed("请检查网络连接");
        ((AdapterView<?>) buy.findViewById(R.id.gv_groupbuying)).performItemClick(null, 5, 0);
        confirm();
        Jobs.online();
        buy.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        Map<String, String> o = offer("2");
        assertEquals("1|双休团购|王建国|4800|1|" + dates + "|20|带身份证|活动期间报名C1全日班立减500元，名额有限，报满即止。",
                values(o, "role_id", "title", "realname", "price", "ty_price", "start_time", "deadline_time",
                        "places", "bz", "content"));
        // The class type's hd_price is the activity price 3999, not the original 4800.
        assertEquals("[3|2|3999]", classes(o).toString());
        assertEquals(3, o.get("zs_img").split(",").length);
        assertEquals(4, o.get("place").split(",").length);
        listed(main, R.drawable.esd_img_tuangou, "C2双休班", "3999", o);
    }

    @Test
    public void schoolPublishesGroupBuy() throws Exception {
        // price and onoff on the account show up in the stored offer as ty_price 1 and ty_exp 1.
        Jobs.rows("accounts").add(rec("id", "90", "role", "2", "username", "jx009", "password", "123456",
                "jxname", "新华驾校", "province", "四川省", "city", "成都市", "area", "青羊区", "price", "1",
                "onoff", "1"));
        SchoolGroupbuyingActivity buy = open(Jobs.login("2", "jx009"), R.id.btn_groupbuying,
                SchoolGroupbuyingActivity.class);
        Jobs.waitFor("prefill", () -> text(buy, R.id.tv_school_name).equals("新华驾校"));
        type(buy, R.id.et_school_title, "青羊团购");
        choose(buy.findViewById(R.id.tv_course_type), 0);
        choose(buy.findViewById(R.id.tv_apply_type), 0);
        type(buy, R.id.et_price, "5000");
        type(buy, R.id.et_activity_price, "4500");
        date(buy, R.id.et_starttime, 0);
        date(buy, R.id.et_endtime, 10);
        type(buy, R.id.et_number, "8");
        // A school group buy also needs a school intro. The check fires once the fields before it
        // are filled.
        says(buy, R.id.btn_submit, "请输入驾校简介");
        RegisterSchoolIntroActivity intro = helper(buy, R.id.tv_school_intro, RegisterSchoolIntroActivity.class);
        type(intro, R.id.et_school_intro, "老牌驾校");
        back(intro, R.id.btn_school_intro, buy);
        type(buy, R.id.et_practice_address, "青羊区光华大道5号");
        BaoMingXuzhiActivity xuzhi = helper(buy, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        type(xuzhi, R.id.et_baoming, "带照片");
        back(xuzhi, R.id.btn_baoming, buy);
        shows(buy);
        for (int i = 0; i < 4; i++) {
            photo(buy, R.id.gv_groupbuying);
        }
        ((CheckBox) buy.findViewById(R.id.cb_shuttleservice)).setChecked(true);
        uploadsMeetADroppedNetwork(buy);
        buy.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        Map<String, String> o = offer("2");
        assertEquals("90|1|老牌驾校|1|1", values(o, "role_id", "ty_price", "about", "shuttle", "ty_exp"));
        assertEquals(4, o.get("place").split(",").length);
        assertEquals(3, o.get("zs_img").split(",").length);
        assertEquals("[1|1|4500]", classes(o).toString());
    }

    // ---- publish a grab order ----

    @Test
    public void schoolPublishesGrabOrder() throws Exception {
        MainActivity main = Jobs.login("2", SCHOOL);
        SchoolGrabsingleActivity grab = open(main, R.id.btn_grabsingle, SchoolGrabsingleActivity.class);
        MapView map = (MapView) grab.findViewById(R.id.a_map);
        // The grab-order screen turns on the map's my-location layer and scale control when it is
        // created.
        assertTrue(map.getMap().isMyLocationEnabled() && map.getMap().getUiSettings().isScaleControlsEnabled());
        Jobs.waitFor("prefill", () -> text(grab, R.id.tv_school_name).equals("成都顺达驾校"));
        type(grab, R.id.et_school_title, "抢单优惠");
        choose(grab.findViewById(R.id.tv_course_type), 1);
        choose(grab.findViewById(R.id.tv_apply_type), 0);
        type(grab, R.id.et_price, "5200");
        type(grab, R.id.et_activity_price, "4999");
        date(grab, R.id.et_starttime, 2);
        date(grab, R.id.et_endtime, 9);
        type(grab, R.id.et_number, "15");
        type(grab, R.id.et_bus, "地铁1号线");
        BaoMingFeeActivity fee = helper(grab, R.id.tv_baoming_fee, BaoMingFeeActivity.class);
        // Adds 补考费 at 200 as a fee that is not included. It is shown as 补考费(200).
        type(fee, R.id.et_un, "补考费");
        type(fee, R.id.et_price, "200");
        fee.findViewById(R.id.btn_un_add).performClick();
        // Included cells 0 and 2 give the stored fee 体检费,照相费. Cell 7 of the other grid is the fee
        // just added.
        cell((GridView) fee.findViewById(R.id.gv_include_fee), 0).setChecked(true);
        cell((GridView) fee.findViewById(R.id.gv_include_fee), 2).setChecked(true);
        cell((GridView) fee.findViewById(R.id.gv_uninclude_fee), 7).setChecked(true);
        back(fee, R.id.btn_ok, grab);
        photo(grab, R.id.gv_grabsingle);
        Jobs.offline(); // the new site photo meets a dropped network
        grab.findViewById(R.id.btn_submit).performClick();
        failed("上传场地图片失败");
        Jobs.online();
        show(grab, R.id.img_showone);
        grab.findViewById(R.id.btn_submit).performClick();
        // One show picture is not enough; all three slots must be filled.
        Jobs.toast("请选择3张展示图片");
        show(grab, R.id.img_showtwo);
        show(grab, R.id.img_showthree);
        grab.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        Map<String, String> o = offer("1");
        assertEquals("抢单优惠|体检费,照相费|补考费(200)|地铁1号线|30.69|报名需携带身份证原件。|15",
                values(o, "title", "fee", "unfee", "bus_line", "latitude", "bz", "places"));
        assertEquals(3, o.get("zs_img").split(",").length);
        // The school's first seeded site photo stays first, and the new upload makes five photos
        // in all.
        assertEquals(".//Uploads/place/seed/s1.png", o.get("place").split(",")[0]);
        assertEquals(5, o.get("place").split(",").length);
        listed(main, R.drawable.esd_img_qiangdan, "C1平时班", "4999", o);
    }

    // ---- class types and fee items ----

    @Test
    public void classTypeList() {
        SchoolOfferActivity offer = open(Jobs.login("2", SCHOOL), R.id.btn_offer, SchoolOfferActivity.class);
        ClassTypeActivity list = helper(offer, R.id.tv_class_type, ClassTypeActivity.class);
        // With no class types yet, the list shows its empty tip, and tapping that tip also opens
        // the add screen.
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_empty_tip).getVisibility());
        AddClassTypeActivity add = helper(list, R.id.img_empty_tip, AddClassTypeActivity.class);
        says(add, R.id.btn_add, "请选择课程类型");
        choose(add.findViewById(R.id.tv_course_type), 12);
        says(add, R.id.btn_add, "请选择报考类型");
        choose(add.findViewById(R.id.tv_apply_type), 1);
        says(add, R.id.btn_add, "请输入价格");
        type(add, R.id.et_price, "3000");
        back(add, R.id.btn_add, list);
        add = helper(list, R.id.btn_add, AddClassTypeActivity.class);
        choose(add.findViewById(R.id.tv_course_type), 12);
        choose(add.findViewById(R.id.tv_apply_type), 1);
        type(add, R.id.et_price, "3100");
        // The same course and apply pair cannot be added twice, even at another price. Switching
        // apply to row 0 makes it a new pair.
        says(add, R.id.btn_add, "该班型已经选择，请选择其他班型");
        choose(add.findViewById(R.id.tv_apply_type), 0);
        back(add, R.id.btn_add, list);
        ListView rows = (ListView) list.findViewById(R.id.lv_classtype);
        // Position 1 is the first class type. It reads apply type, course type and price joined,
        // here C2其他¥3000.
        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("C2其他¥3000", text(first, R.id.tv_apply_type) + text(first, R.id.tv_course_type)
                + text(first, R.id.tv_price));
        first.findViewById(R.id.img_delete).performClick();
        // Deleting asks for confirmation. After it only the C1 entry is left.
        confirm();
        assertEquals(3, rows.getAdapter().getCount());
        back(list, R.id.btn_next, offer);
        // Once class types are chosen, the offer field shows this text in place of the empty
        // prompt.
        assertEquals("已选班型，点击查看", text(offer, R.id.tv_class_type));
        list = helper(offer, R.id.tv_class_type, ClassTypeActivity.class);
        View left = ((ListView) list.findViewById(R.id.lv_classtype)).getAdapter().getView(1, null, rows);
        assertEquals("C1其他", text(left, R.id.tv_apply_type) + text(left, R.id.tv_course_type));
        list.findViewById(R.id.btn_clean).performClick();
        // Clearing also asks first. Afterwards the list is empty and shows its tip again.
        confirm();
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_empty_tip).getVisibility());
    }

    @Test
    public void feeItems() {
        SchoolOfferActivity offer = open(Jobs.login("2", SCHOOL), R.id.btn_offer, SchoolOfferActivity.class);
        BaoMingFeeActivity fee = helper(offer, R.id.tv_baoming_fee, BaoMingFeeActivity.class);
        says(fee, R.id.btn_ok, "当前未选中任何标签");
        says(fee, R.id.btn_in_add, "请输入需要添加的标签");
        type(fee, R.id.et_in, "接送费");
        fee.findViewById(R.id.btn_in_add).performClick();
        type(fee, R.id.et_un, "补考费");
        // An un-included fee needs both a label and a price. A label alone gives this toast.
        says(fee, R.id.btn_un_add, "请输入需要添加的标签和价格");
        type(fee, R.id.et_un, "补考费");
        type(fee, R.id.et_price, "200");
        fee.findViewById(R.id.btn_un_add).performClick();
        GridView in = (GridView) fee.findViewById(R.id.gv_include_fee);
        cell(in, 0).setChecked(true);
        ((View) cell(in, 0).getParent()).findViewById(R.id.iv_delete).performClick();
        // After the deletion the grid is rebuilt and 保险卡 moves into cell 0. The condition waits
        // for that.
        Jobs.waitFor("relaid", () -> cell(in, 0).getText().toString().equals("保险卡"));
        assertFalse("a deleted label's check stays on the next one", cell(in, 0).isChecked());
        // After the shift, cell 6 holds the added 接送费, as the expected text below shows.
        cell(in, 6).setChecked(true);
        GridView un = (GridView) fee.findViewById(R.id.gv_uninclude_fee);
        assertEquals("补考费(200)", cell(un, 7).getText().toString());
        cell(un, 7).setChecked(true);
        back(fee, R.id.btn_ok, offer);
        // Choosing fees makes the fee section of the offer visible.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ll_baoming_fee).getVisibility());
        assertEquals("接送费|补考费(200)", text(offer, R.id.tv_includ_fee) + "|" + text(offer, R.id.tv_uninclud_fee));
    }

    // ---- form checks ----

    @Test
    public void admissionOfferChecks() throws Exception {
        SchoolOfferActivity offer = open(Jobs.login("2", SCHOOL), R.id.btn_offer, SchoolOfferActivity.class);
        Jobs.waitFor("prefill", () -> text(offer, R.id.et_practice_address).length() > 0);
        says(offer, R.id.btn_submit, "请输入标题");
        type(offer, R.id.et_school_title, "招生");
        says(offer, R.id.btn_submit, "请选择班型信息");
        classType(offer, 0, 0, "4000");
        type(offer, R.id.et_practice_address, "火星基地1号");
        // No toast comes at the moment of the tap. The address failure toast arrives later, so it
        // is awaited separately.
        says(offer, R.id.btn_submit, null);
        Jobs.toast("地址解析失败，请检查练车地点");
        type(offer, R.id.et_practice_address, "金牛区蜀汉路300号");
        photo(offer, R.id.gv_offer);
        ((AdapterView<?>) offer.findViewById(R.id.gv_offer)).performItemClick(null, 5, 0);
        confirm();
        offer.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("发布成功，请等待审核");
        assertEquals(4, offer("3").get("place").split(",").length);
    }

    @Test
    public void groupBuyChecks() throws Exception {
        MainActivity main = Jobs.login("1", COACH);
        Jobs.offline(); // the coach's defaults cannot load: the form is checked, but not sent
        CoachGroupbuyingActivity buy = open(main, R.id.btn_groupbuying, CoachGroupbuyingActivity.class);
        Jobs.toast("请检查网络连接");
        Jobs.online();
        says(buy, R.id.btn_submit, "请输入标题");
        type(buy, R.id.et_coach_title, "团购");
        says(buy, R.id.btn_submit, "请选择课程类型");
        choose(buy.findViewById(R.id.tv_course_type), 0);
        says(buy, R.id.btn_submit, "请选择报考类型");
        choose(buy.findViewById(R.id.tv_apply_type), 0);
        says(buy, R.id.btn_submit, "请输入原价");
        type(buy, R.id.et_price, "4000");
        says(buy, R.id.btn_submit, "请输入活动价格");
        type(buy, R.id.et_activity_price, "3500");
        says(buy, R.id.btn_submit, "请输入开始时间");
        buy.findViewById(R.id.et_starttime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2017, 0, 1);
        confirm();
        assertEquals("时间不能早于当前日期", ShadowToast.getTextOfLatestToast());
        date(buy, R.id.et_starttime, 5);
        says(buy, R.id.btn_submit, "请输入结束时间");
        // An end date 3 days out comes before the start date set 5 days out.
        date(buy, R.id.et_endtime, 3);
        says(buy, R.id.btn_submit, "结束时间不能小于开始时间");
        date(buy, R.id.et_endtime, 6);
        says(buy, R.id.btn_submit, "请输入名额");
        type(buy, R.id.et_number, "10");
        says(buy, R.id.btn_submit, "请选择地区");
        region(buy, "四川省", "成都市", "武侯区");
        says(buy, R.id.btn_submit, "请输入练车地点");
        type(buy, R.id.et_practice_address, "武侯区");
        says(buy, R.id.btn_submit, "请输入报名须知");
        BaoMingXuzhiActivity xuzhi = helper(buy, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        type(xuzhi, R.id.et_baoming, "带身份证");
        back(xuzhi, R.id.btn_baoming, buy);
        show(buy, R.id.img_showone);
        says(buy, R.id.btn_submit, "请选择3张展示图片");
        show(buy, R.id.img_showtwo);
        show(buy, R.id.img_showthree);
        // Once every field check passes, the defaults that never loaded give this message instead
        // of a submit.
        says(buy, R.id.btn_submit, "请检查网络连接");
    }

    // ---- edit a published offer ----

    @Test
    public void coachEditsAdmissionOffer() throws Exception {
        MainActivity main = Jobs.login("1", COACH);
        // The edit button asks for confirmation first. Going offline before confirming makes the
        // edit screen start without its stored values.
        View row = row(main, R.drawable.esd_img_zhaosheng);
        row.findViewById(R.id.btn_edit).performClick();
        Jobs.offline();
        confirm();
        // The row was inflated with the release list as parent, so its context is the 我的发布
        // activity that starts the edit screen.
        EditReleaseCoachOfferActivity lost = Jobs.next((Activity) row.getContext(), EditReleaseCoachOfferActivity.class);
        Jobs.settle();
        // Settling first lets the failed load finish before the submit is tried.
        says(lost, R.id.btn_submit, "请检查网络连接");
        Jobs.online();
        EditReleaseCoachOfferActivity edit = edit(main, R.drawable.esd_img_zhaosheng, EditReleaseCoachOfferActivity.class);
        assertEquals("武侯区老教练，耐心细致包教包会", text(edit, R.id.et_coach_title));
        BaoMingXuzhiActivity xuzhi = helper(edit, R.id.tv_admiss_notice, BaoMingXuzhiActivity.class);
        assertEquals("报名需携带身份证原件及一寸照片4张。", text(xuzhi, R.id.et_baoming));
        type(xuzhi, R.id.et_baoming, "报名需携带身份证原件。");
        back(xuzhi, R.id.btn_baoming, edit);
        type(edit, R.id.et_coach_title, "武侯区老教练");
        // The real address is kept to restore it after the geocoding failure.
        String address = text(edit, R.id.et_practice_address);
        type(edit, R.id.et_practice_address, "火星基地1号");
        edit.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("地址解析失败，请检查练车地点");
        type(edit, R.id.et_practice_address, address);
        photo(edit, R.id.gv_offer);
        Jobs.offline();
        edit.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("上传场地图片失败");
        Jobs.online();
        Map<String, String> stored = offer("3");
        // While the stored record is out of the table, the save request is refused as missing.
        Jobs.rows("offers").remove(stored); // the offer is held back a moment
        edit.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("该发布信息不存在");
        Jobs.rows("offers").add(stored);
        saved(edit);
        Map<String, String> o = offer("3");
        assertEquals("武侯区老教练|报名需携带身份证原件。|报名费,培训费,考试费|补考费|耐心细致,准时守信,不吸烟|地铁3号线红牌楼站|1",
                values(o, "title", "bz", "fee", "unfee", "instro", "bus_line", "shuttle"));
        // Both of the coach's existing class types are kept unchanged by the edit.
        assertEquals("[1|1|3800, 3|2|4200]", classes(o).toString());
    }

    @Test
    public void schoolEditsAdmissionOffer() throws Exception {
        // Seeds the school's admission offer with a one-class-type record and the title 周末班招生.
        schoolOffer("3", "title", "周末班招生");
        EditReleaseSchoolOfferActivity edit = edit(Jobs.login("2", SCHOOL), R.drawable.esd_img_zhaosheng,
                EditReleaseSchoolOfferActivity.class);
        assertEquals("周末班招生|老校", text(edit, R.id.et_school_title) + "|" + text(edit, R.id.tv_school_intro));
        ((AdapterView<?>) edit.findViewById(R.id.gv_offer)).performItemClick(null, 1, 0);
        confirm();
        edit.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("场地图片不能少于4张");
        photo(edit, R.id.gv_offer);
        type(edit, R.id.et_practice_address, "火星基地1号");
        edit.findViewById(R.id.btn_submit).performClick();
        Jobs.toast("地址解析失败，请检查练车地点");
        type(edit, R.id.et_practice_address, "金牛区蜀汉路300号");
        submit(edit); // the photo is stored, then the network drops before the edit: sent again, it is saved
        answered(1);
        Jobs.offline();
        Jobs.toast("请检查网络连接");
        Jobs.online();
        type(edit, R.id.et_bus, "3路公交");
        saved(edit);
        Map<String, String> o = offer("3");
        assertEquals("3路公交|周末班招生|体检费|老校|30.69", values(o, "bus_line", "title", "fee", "about", "latitude"));
        String[] places = o.get("place").split(",");
        // Position 1 removed seed s1, so s2 is now first. The fourth path is the new upload, not a
        // seed file.
        assertEquals(".//Uploads/place/seed/s2.png", places[0]);
        assertFalse(places[3].contains("seed"));
        // The seeded class type (course 2, apply 2, hd_price 4100) survives the edit.
        assertEquals("[2|2|4100]", classes(o).toString());
    }

    @Test
    public void schoolEditsGrabOrder() {
        // Future start and end dates and 9 places are seeded, so the grab order can be saved after
        // changing only the bus line.
        schoolOffer("1", "title", "抢单", "start_time", "2030-1-1", "deadline_time", "2030-2-1", "places", "9");
        EditReleseDetailActivity edit = edit(Jobs.login("2", SCHOOL), R.drawable.esd_img_qiangdan,
                EditReleseDetailActivity.class);
        assertEquals("体检费|平时班|5000", text(edit, R.id.tv_includ_fee) + "|" + text(edit, R.id.tv_course_type)
                + "|" + text(edit, R.id.et_price));
        type(edit, R.id.et_bus, "2路");
        saved(edit);
        // The show pictures are stored unchanged, as ZS.
        assertEquals("2路|体检费|30.69|抢单|9|" + ZS, values(offer("1"), "bus_line", "fee", "latitude", "title",
                "places", "zs_img"));
    }

    @Test
    public void schoolEditsGroupBuy() {
        EditReleseDetailActivity edit = edit(Jobs.login("2", SCHOOL), R.drawable.esd_img_tuangou,
                EditReleseDetailActivity.class);
        // These values come from the group buy already in the backend, since this test seeds none.
        assertEquals("暑期学车团购特惠|全日班|C1|3600|30", text(edit, R.id.et_school_title) + "|"
                + text(edit, R.id.tv_course_type) + "|" + text(edit, R.id.tv_apply_type) + "|"
                + text(edit, R.id.et_activity_price) + "|" + text(edit, R.id.et_number));
        type(edit, R.id.et_number, "");
        // An emptied places field is refused like a missing one.
        says(edit, R.id.btn_submit, "请输入名额");
        type(edit, R.id.et_number, "40");
        type(edit, R.id.et_activity_price, "3500");
        saved(edit);
        Map<String, String> o = offer("2");
        assertEquals("40|暑期学车团购特惠|7月1日至8月31日报名C1全日班享团购价。|2017-7-1|1|" + ZS,
                values(o, "places", "title", "content", "start_time", "ty_exp", "zs_img"));
        assertEquals("[1|1|3500]", classes(o).toString());
    }

    // ---- driving ----

    /** Taps a button of 我要招生 (page 0 of the 招生 tab): the publish screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        // The 我要招生 buttons exist only after the 招生 tab's first page has been inflated.
        Jobs.waitFor("我要招生", () -> main.findViewById(button) != null);
        return helper(main, button, screen);
    }

    /** 我的 → 我的发布 → the row with this type icon → 编辑 → 确定: the edit screen, loaded. */
    private static <T extends Activity> T edit(MainActivity main, int icon, Class<T> screen) {
        View row = row(main, icon);
        row.findViewById(R.id.btn_edit).performClick();
        confirm();
        T edit = Jobs.next((Activity) row.getContext(), screen);
        // A non-empty practice address marks the edit screen as filled from the stored offer.
        Jobs.waitFor("stored values", () -> text(edit, R.id.et_practice_address).length() > 0);
        return edit;
    }

    private static View row(MainActivity main, int icon) {
        // Each call goes through 我的 and opens a new 我的发布 screen, so the list reflects the current
        // backend rows.
        main.findViewById(R.id.tv_tab_my).performClick();
        Jobs.waitFor("我的", () -> main.findViewById(R.id.tv_my_release) != null);
        ListView list = (ListView) helper(main, R.id.tv_my_release, MyReleaseActivity.class)
                .findViewById(R.id.lv_myrelease);
        View[] found = new View[1];
        Jobs.waitFor("row", () -> {
            for (int i = 0; i < list.getAdapter().getCount() && found[0] == null; i++) {
                View row = list.getAdapter().getView(i, null, list);
                ImageView type = (ImageView) row.findViewById(R.id.img_ordertype);
                // A row matches when its type icon was created from the given drawable resource.
                // The loop stops at the first match.
                found[0] = type != null && shadowOf(type.getDrawable()).getCreatedFromResId() == icon ? row : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The new offer's row in 我的发布: state, course, price; its first site photo loads. */
    private static void listed(MainActivity main, int icon, String course, String price, Map<String, String> o) {
        // Emptying the memory cache makes the wait below succeed only if this row's photo is
        // loaded again.
        ImageLoader.getInstance().clearMemoryCache();
        View row = row(main, icon);
        assertEquals("待审核|" + course + "|¥" + price, text(row, R.id.tv_orderstate) + "|"
                + text(row, R.id.tv_coursetype) + "|" + text(row, R.id.tv_price));
        // The stored path starts with a dot and a slash. Dropping those two characters turns
        // .//Uploads/... into /Uploads/..., which is added to the fixed host prefix.
        String photo = "http://app.example/etxcweb/etweb" + o.get("place").split(",")[0].substring(2);
        // The condition holds once the image loader's memory cache has a key for that URI.
        Jobs.waitFor("first photo", () -> !MemoryCacheUtils.findCacheKeysForImageUri(photo,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    /** Taps a view that opens a screen and brings that screen up. */
    private static <T extends Activity> T helper(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return Jobs.next(from, screen);
    }

    /** Taps the helper screen's button and hands its result to the screen that opened it. */
    private static void back(Activity helper, int button, Activity to) {
        helper.findViewById(button).performClick();
        result(helper, to);
    }

    private static void result(Activity from, Activity to) {
        assertTrue(from.getClass().getSimpleName() + " finished", from.isFinishing());
        // Delivers the finished screen's result code and data to its opener, using the finished
        // screen's own intent to match the request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Submits an edit screen: 结果 / 操作成功 → 确定 closes it. */
    private static void saved(Activity edit) {
        edit.findViewById(R.id.btn_submit).performClick();
        // The save answer comes as the app's prompt dialog, not a toast, and confirming it closes
        // the edit screen.
        tip("操作成功");
        confirm();
        assertTrue(edit.isFinishing());
    }

    /** Waits for the app's prompt dialog with this message. */
    private static void tip(String message) {
        Jobs.waitFor(message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // getLatestDialog may be null before any dialog opens, and dialogs without the app's
            // message view are skipped.
            View m = d == null ? null : d.findViewById(R.id.w_dlg_message);
            return m != null && ((TextView) m).getText().toString().equals(message);
        });
    }

    /** A step of the publishing chain fails: the screen says so and closes its progress dialog. */
    private static void failed(String message) {
        Jobs.toast(message);
        Jobs.settle();
        // Any progress dialog still shown after the failure would mean the screen left its spinner
        // open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(message, d instanceof ProgressDialog && d.isShowing());
        }
    }

    /**
     * The pool task count that answered waits for. submit sets it, and each call to answered
     * raises it.
     */
    private static long requests;

    /** Taps 提交; answered counts the requests the screen sends from here. */
    private static void submit(Activity a) {
        // The count is taken before the tap, so only requests caused by this tap are counted
        // afterwards.
        requests = Jobs.pool().getTaskCount();
        a.findViewById(R.id.btn_submit).performClick();
    }

    /** Runs the screen a task at a time until it has sent n more requests; they answer, the screen is not told yet. */
    private static void answered(int n) {
        ThreadPoolExecutor pool = Jobs.pool();
        // For example, 10 tasks at submit and answered(1) give a target of 11. A later answered(3)
        // raises it to 14.
        requests += n;
        long end = System.currentTimeMillis() + 15000;
        while (pool.getCompletedTaskCount() < requests) {
            assertTrue("requests answered", System.currentTimeMillis() < end);
            // The main looper runs one task at a time, and only while fewer tasks than the target
            // have been queued. So the screen cannot send more than the allowed number before the
            // network is dropped.
            if (pool.getTaskCount() < requests && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // Once the target is queued, or the looper is idle, this sleeps 20 ms so pool
                // threads can finish. The loop fails after 15 seconds.
                LockSupport.parkNanos(20_000_000L);
            }
        }
    }

    private static void says(Activity a, int button, String message) {
        // After a reset, a null latest toast means the tap produced none, which lets says expect
        // no toast.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : d.findViewById(R.id.w_dlg_positive)).performClick();
        // Idling the main looper runs whatever the confirm posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The CheckBox of a label cell, as the laid-out grid shows it. */
    private static CheckBox cell(GridView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is measured and laid out at 720 by 2000 pixels, so its cells exist as children.
        // The position indexes laid-out children, not adapter items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return (CheckBox) grid.getChildAt(position).findViewById(R.id.cb);
    }

    /** Adds one class type (班型) through ClassTypeActivity and AddClassTypeActivity. */
    private static void classType(Activity offer, int course, int apply, String price) {
        ClassTypeActivity list = helper(offer, R.id.tv_class_type, ClassTypeActivity.class);
        AddClassTypeActivity add = helper(list, R.id.btn_add, AddClassTypeActivity.class);
        choose(add.findViewById(R.id.tv_course_type), course);
        choose(add.findViewById(R.id.tv_apply_type), apply);
        type(add, R.id.et_price, price);
        back(add, R.id.btn_add, list);
        back(list, R.id.btn_next, offer);
    }

    /** Picks a row in the ApplyTypeDlg the view opens, and confirms. */
    private static void choose(View opens, int row) {
        opens.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dlg.findViewById(R.id.w_apply_list);
        View item = list.getAdapter().getView(row, null, list);
        // The existing delay also covers the tap on the dialog's list item that follows.
        LockSupport.parkNanos(550_000_000L); // the list ignores a tap within 500 ms of the one before
        item.findViewById(R.id.dlg_apply_type_lay).performClick();
        dlg.findViewById(R.id.w_apply_ok).performClick();
    }

    /** Sets a date `days` from today in the date picker; returns the text the field shows. */
    private static String date(Activity a, int field, int days) {
        a.findViewById(field).performClick();
        Calendar day = Calendar.getInstance();
        // The offset is in days from today. A negative value would pick a past date.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm();
        // Calendar months start at 0, so 1 is added, and there is no zero padding. January 5 of
        // the current year shows as the year-1-5.
        String text = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(text, text(a, field));
        return text;
    }

    /** Picks a region through CascadeActivity (province, city and district lists). */
    private static void region(Activity form, String province, String city, String area) {
        CascadeActivity provinces = helper(form, R.id.tv_choose_area, CascadeActivity.class);
        tap(provinces, R.id.lv_province, R.id.city_name, province);
        RegisterChooseCityActivity cities = Jobs.next(provinces, RegisterChooseCityActivity.class);
        tap(cities, R.id.listView, R.id.city_name, city);
        RegisterChooseAreaActivity areas = Jobs.next(cities, RegisterChooseAreaActivity.class);
        tap(areas, R.id.listView, R.id.city_name, area);
        // Results are handed back innermost first: the area screen to the city screen, the city
        // screen to the provinces screen, then that screen to the form.
        result(areas, cities);
        result(cities, provinces);
        result(provinces, form);
        assertEquals(province + city + area, text(form, R.id.tv_choose_area));
    }

    /** Taps the list row whose `id` view shows this text, once the list has it. */
    private static void tap(Activity a, int list, int id, String text) {
        ListView l = (ListView) a.findViewById(list);
        int[] at = {-1};
        Jobs.waitFor(text, () -> {
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                // If more than one row shows the text, the last match wins. The index stays -1
                // until a match appears.
                at[0] = text.equals(text(l.getAdapter().getView(i, null, l), id)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // The click passes a null view, which the list activities accept, since only the position
        // is used here.
        l.performItemClick(null, at[0], 0);
    }

    /** 范例 → the sample with this title (ExampleActivity) → its detail (ExampleDetailActivity) → 使用. */
    private static void sample(Activity editor, String title) {
        ExampleActivity examples = helper(editor, R.id.btn_example, ExampleActivity.class);
        tap(examples, R.id.example_list, R.id.tv_item_example, title);
        ExampleDetailActivity detail = Jobs.next(examples, ExampleDetailActivity.class);
        detail.findViewById(R.id.btn_use_example).performClick();
        // Tapping 使用 closes the detail screen. The chosen text then reaches the editor through the
        // examples screen's result.
        assertTrue(detail.isFinishing());
        result(examples, editor);
    }

    /**
     * Counts pictures across all tests, so each file name and first pixel is new.
     */
    private static int pictures;

    /** Taps the add cell of the site-photo grid and picks a new picture in the gallery. */
    private static void photo(Activity a, int grid) throws Exception {
        ((AdapterView<?>) a.findViewById(grid)).performItemClick(null, 0, 0);
        gallery(a);
    }

    /** Picks a new picture in the gallery for a show-picture slot. */
    private static void show(Activity a, int slot) throws Exception {
        a.findViewById(slot).performClick();
        gallery(a);
    }

    /** A group buy's 提交: its show pictures, then (once they are up) its site photos meet a dropped network. */
    private static void uploadsMeetADroppedNetwork(Activity buy) {
        Jobs.offline();
        // The first submit with the network down fails on the show-picture uploads.
        buy.findViewById(R.id.btn_submit).performClick();
        failed("上传图片失败");
        Jobs.online();
        submit(buy);
        // The second submit lets the three show-picture uploads finish, so its drop lands on the
        // site photos.
        answered(3);
        Jobs.offline();
        failed("上传场地图片失败");
        Jobs.online();
    }

    private static void shows(Activity a) throws Exception {
        for (int slot : new int[]{R.id.img_showone, R.id.img_showtwo, R.id.img_showthree}) {
            show(a, slot);
        }
    }

    /** The gallery returns a new small picture (the screen pauses meanwhile). */
    private static void gallery(Activity a) throws Exception {
        // The picker intent must be ACTION_PICK. It is also passed back as the request when the
        // result is delivered.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File file = new File(a.getCacheDir(), "pic" + (++pictures) + ".png");
        BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        // Pixel (0,0) holds the picture counter, so each generated PNG differs in content as well
        // as name.
        image.setRGB(0, 0, pictures);
        ImageIO.write(image, "png", file);
        // Pausing before and resuming after the result matches the lifecycle a screen goes through
        // around a real picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery" + file.getAbsolutePath())));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    // ---- the backend ----

    private static Map<String, String> rec(String... pairs) {
        Map<String, String> r = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            r.put(pairs[i], pairs[i + 1]);
        }
        return r;
    }

    /** A school offer of this type with one class type (C2 平时班). */
    private static void schoolOffer(String type, String... more) {
        // The record has id 91 and role_id 2, with four seed site photos and ZS as show pictures.
        Map<String, String> o = rec("id", "91", "role", "2", "role_id", "2", "order_type", type, "province", "四川省",
                "city", "成都市", "area", "金牛区", "lx_address", "金牛区蜀汉路300号", "bz", "带身份证", "about", "老校",
                "fee", "体检费", "unfee", "", "shuttle", "0", "ty_price", "1", "status", "1", "sh_status", "2",
                "zs_img", ZS, "place", ".//Uploads/place/seed/s1.png,.//Uploads/place/seed/s2.png,"
                        + ".//Uploads/place/seed/s3.png,.//Uploads/place/seed/s4.png");
        // Extra pairs are put after the defaults, so they override fields such as title or dates.
        o.putAll(rec(more));
        Jobs.rows("offers").add(o);
        // One class type is linked by offer_id 91: apply 2, course 2, price 5000, activity price
        // 4100.
        Jobs.rows("classes").add(rec("id", "92", "offer_id", "91", "apply_type", "2", "course_type", "2",
                "price", "5000", "hd_price", "4100"));
    }

    /** The newest offer of this order_type the backend holds. */
    private static Map<String, String> offer(String type) {
        Map<String, String> last = null;
        for (Map<String, String> o : Jobs.rows("offers")) {
            // Keeps the last matching record in table order. The result is null if none matches.
            last = type.equals(o.get("order_type")) ? o : last;
        }
        return last;
    }

    private static String values(Map<String, String> rec, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            // A missing key is appended as null, so an absent field shows as the text null.
            s.append(s.length() > 0 ? "|" : "").append(rec.get(k));
        }
        return s.toString();
    }

    /** The offer's class types as course|apply|activity price. */
    private static List<String> classes(Map<String, String> offer) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : Jobs.rows("classes")) {
            // Class rows are matched to the offer by its id. A row's order in the list follows the
            // table.
            if (offer.get("id").equals(c.get("offer_id"))) {
                out.add(values(c, "course_type", "apply_type", "hd_price"));
            }
        }
        return out;
    }

    /** The gallery: content://gallery/<file path> is that picture, with its path in the DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // One row whose DATA column holds the URI path, which is the file's absolute path,
            // whatever projection was asked for.
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file is opened read-only from the same path. A missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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

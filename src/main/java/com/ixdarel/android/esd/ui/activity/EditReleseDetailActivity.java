/*
 * Edits an offer that has already been published. onCreate picks the layout from order_type and
 * role: grab orders get the school layout with a map and geocoder, and group buys get the school
 * or coach layout. initView wires whichever views that layout has, and initValue loads the details
 * that fill the form. Picker screens and dialogs report back through onActivityResult and
 * chooseType. submit validates the form and, for grab orders, geocodes the practice address.
 * upload then sends newly picked images one request at a time and records their server paths, and
 * uploadArgument finally posts the whole form as JSON.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.adapter.PlaceImageAdapter;
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.ui.mode.MyReleaseCoachDetail;
import com.ixdarel.android.esd.ui.mode.MyReleaseDetailData;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DateUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑已发布的派发抢单（order_type 1，驾校）或团购（order_type 2，教练或驾校）：
 * 用发布时的页面布局，载入发布的详情，修改后上传新选的图片并提交
 */
public class EditReleseDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * This is the base for every API call. With a stored path's first two characters dropped, it
     * is also the base for image URLs.
     */
    private static final String HOST = "http://server.example/etxcweb/etweb";
    /**
     * The request codes for a show-image pick and a place-image pick; onActivityResult handles
     * both in one branch and then tells them apart.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int IMAGE_OPEN = 10;
    private String TAG = getClass().getCanonicalName();
    /**
     * Intent extras that identify the offer; they are sent back unchanged in the load request, and
     * role, role_id and order_type again in the edit request.
     */
    private String mId, mRoleId, mRole, mOrderType;
    /** 派发抢单（只有驾校发布） */
    private boolean isGrab;
    /**
     * True for grab orders and for role "2". It selects the school layouts and view ids, and the
     * school name rather than the real name.
     */
    private boolean isSchool;
    private MapView mMapView;
    private GeocodeSearch geocoderSearch;
    /**
     * Set by onGeocodeSearched just before upload; only grab orders send them.
     */
    private double mLatitude, mLongitude;
    private TextView tvName, tvCourseType, tvApplyType, tvChooseArea, tvSchoolIntro, tvActiveDetail, tvAdmissNotice;
    private TextView tvYiyuan, tvIn, tvUn;
    private EditText etTitle, etPrice, etActivityPrice, etStartime, etEndtime, etNumber, etPracticeAddress, etBus;
    private CheckBox cbShuttle, cbYiyuan;
    private ImageView[] mShowViews = new ImageView[3];
    /** 展示图片：服务器上的路径，新选的本地路径 */
    private String[] mShowService = new String[3];
    /**
     * A non-null local path marks a slot to upload. After a successful upload the slot keeps only
     * its server path, and the local entry is set back to null.
     */
    private String[] mShowLocal = new String[3];
    /**
     * The slot index 0-2 of the show image last tapped; onActivityResult reads it when the picker
     * returns.
     */
    private int showpic;
    /** 场地图片，下标0为添加按钮 */
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<>();
    /**
     * The adapter over imageInfos; every change to that list is followed by notifyDataSetChanged.
     */
    private PlaceImageAdapter placeImageAdapter;
    /**
     * Null until the load succeeds; submit returns without doing anything while it is null.
     */
    private MyReleaseCoachDetail.UserBean mUserInfo;
    /**
     * Values sent on submit. They are set first from the loaded row and user, and later by the
     * pickers; fee and unfee come from the loaded data or from the fee screen.
     */
    private String coursetype, applytype, province, city, area, fee, unfee;
    /**
     * One date dialog serves both date fields; mDateText records which field the picked date goes
     * into.
     */
    private DatePickerDialog dpd;
    private EditText mDateText;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getStringExtra("id");
        mRoleId = getIntent().getStringExtra("role_id");
        mRole = getIntent().getStringExtra("role");
        mOrderType = getIntent().getStringExtra("order_type");
        isGrab = "1".equals(mOrderType);
        isSchool = isGrab || "2".equals(mRole);
        // Grab orders always use the school grab layout; otherwise role "2" gets the school
        // group-buy layout and any other role gets the coach one.
        setContentView(isGrab ? R.layout.activity_school_grabsingle
                : isSchool ? R.layout.activity_school_groupbuying : R.layout.activity_coach_groupbuying);
        if (isGrab) {
            mMapView = (MapView) findViewById(R.id.a_map);
            // Only the grab layout has a map, so mMapView and geocoderSearch stay null for group
            // buys, and onDestroy checks for that.
            mMapView.onCreate(savedInstanceState);
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        dialog = new ProgressDialog(this);
        // One progress dialog is shared by loading and submitting; a touch outside it does not
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(isGrab ? R.id.school_grabsingle_title
                : isSchool ? R.id.school_groupbuying_title : R.id.groupbuying_title);
        title.setTitle("编辑出价");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The name and title views have different ids in the school and coach layouts, so isSchool
        // picks the id.
        tvName = (TextView) findViewById(isSchool ? R.id.tv_school_name : R.id.tv_coach_name);
        etTitle = (EditText) findViewById(isSchool ? R.id.et_school_title : R.id.et_coach_title);
        tvCourseType = (TextView) findViewById(R.id.tv_course_type);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        tvActiveDetail = (TextView) findViewById(R.id.tv_active_detail);
        tvAdmissNotice = (TextView) findViewById(R.id.tv_admiss_notice);
        etPrice = (EditText) findViewById(R.id.et_price);
        etActivityPrice = (EditText) findViewById(R.id.et_activity_price);
        etStartime = (EditText) findViewById(R.id.et_starttime);
        etEndtime = (EditText) findViewById(R.id.et_endtime);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);
        cbShuttle = (CheckBox) findViewById(R.id.cb_shuttleservice);
        mShowViews[0] = (ImageView) findViewById(R.id.img_showone);
        mShowViews[1] = (ImageView) findViewById(R.id.img_showtwo);
        mShowViews[2] = (ImageView) findViewById(R.id.img_showthree);
        // 以下控件只在部分布局里有：驾校简介（驾校），班车、报名费用（抢单），一元体验（团购）
        tvSchoolIntro = (TextView) findViewById(R.id.tv_school_intro);
        etBus = (EditText) findViewById(R.id.et_bus);
        tvIn = (TextView) findViewById(R.id.tv_includ_fee);
        tvUn = (TextView) findViewById(R.id.tv_uninclud_fee);
        cbYiyuan = (CheckBox) findViewById(R.id.cb_yiyuan);
        tvYiyuan = (TextView) findViewById(R.id.tv_yiyuantiyan);
        // Ids missing from the current layout give null and are skipped, so this one list serves
        // all three layouts.
        int[] clicks = {R.id.tv_course_type, R.id.tv_apply_type, R.id.tv_choose_area, R.id.tv_active_detail,
                R.id.tv_admiss_notice, R.id.et_starttime, R.id.et_endtime, R.id.img_showone, R.id.img_showtwo,
                R.id.img_showthree, R.id.btn_submit, R.id.tv_school_intro, R.id.btn_title, R.id.btn_amap,
                R.id.tv_baoming_fee};
        for (int id : clicks) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        GridView gridView = (GridView) findViewById(isGrab ? R.id.gv_grabsingle : R.id.gv_groupbuying);
        placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
        gridView.setAdapter(placeImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 acts as the add button; tapping any other cell asks whether to remove
                // that image.
                if (position != 0) {
                    removePicture(position);
                } else if (imageInfos.size() == 9) { //第一张为默认图片
                    Toast.makeText(EditReleseDetailActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                } else {
                    // The pick returns under IMAGE_OPEN and is appended as a local entry marked
                    // for upload.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE_OPEN);
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based, hence the +1. No zero padding is added: month
                // index 0 and day 5 give Y-1-5.
                String date = year + "-" + (month + 1) + "-" + day;
                // A date before today clears the field rather than keeping the earlier value.
                // Today itself is accepted.
                if (DateUtils.getStringToDate(date) < DateUtils.getStringToDate(DateUtils.getCurrentDate())) {
                    Toast.makeText(EditReleseDetailActivity.this, "时间不能早于当前日期", Toast.LENGTH_SHORT).show();
                    mDateText.setText("");
                } else {
                    mDateText.setText(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void removePicture(final int position) {
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认移除已添加图片吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The grid position indexes imageInfos directly, because the adapter is
                        // built over that same list.
                        imageInfos.remove(position);
                        placeImageAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    private void initValue() {
        // Loads the published detail; the body parameters identify the offer by id, role and order
        // type.
        RequestParams params = new RequestParams(HOST + "/Details/show");
        params.addBodyParameter("role_id", mRoleId);
        params.addBodyParameter("role", mRole);
        params.addBodyParameter("order_type", mOrderType);
        params.addBodyParameter("id", mId);
        dialog.setMessage("加载中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                dialog.dismiss();
                MyReleaseCoachDetail detail = GsonUtils.parseJSON(result, MyReleaseCoachDetail.class);
                // Code 1 with user data fills the form. Code -1 shows the message, clears the
                // saved password and restarts at login. Any other code only shows the server
                // message.
                if (detail.getCode().equals("1") && detail.getUser() != null) {
                    mUserInfo = detail.getUser();
                    fill(detail.getData());
                } else if (detail.getCode().equals("-1")) {
                    Toast.makeText(EditReleseDetailActivity.this, detail.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(EditReleseDetailActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // back does not lead here again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(EditReleseDetailActivity.this, detail.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                dialog.dismiss();
                HTTPUtils.onHttpErrorTip(EditReleseDetailActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void fill(List<MyReleaseDetailData> rows) {
        // School offers show the school name, and coach offers show the real name.
        tvName.setText(isSchool ? mUserInfo.getJxname() : mUserInfo.getRealname());
        etTitle.setText(mUserInfo.getTitle());
        // Only the first class row is shown and edited, and uploadArgument sends back that single
        // row.
        if (rows != null && !rows.isEmpty()) {
            MyReleaseDetailData row = rows.get(0);
            coursetype = row.getCourse_type();
            applytype = row.getApply_type();
            showName(tvCourseType, ApplyUtils.getCurseType(), coursetype);
            showName(tvApplyType, ApplyUtils.getApplyTypes(), applytype);
            etPrice.setText(row.getPrice());
            etActivityPrice.setText(row.getHd_price());
            if (cbYiyuan != null) {
                // This checkbox exists only in the group-buy layouts; "1" means checked.
                cbYiyuan.setChecked("1".equals(row.getTy_exp()));
            }
        }
        etStartime.setText(mUserInfo.getStart_time());
        etEndtime.setText(mUserInfo.getDeadline_time());
        etNumber.setText(mUserInfo.getPlaces());
        province = mUserInfo.getProvince();
        city = mUserInfo.getCity();
        area = mUserInfo.getArea();
        // The parts are joined with no separator, so province A, city B and area C show as ABC.
        // submit compares this text with the area placeholder.
        tvChooseArea.setText(province + city + area);
        etPracticeAddress.setText(mUserInfo.getLx_address());
        tvAdmissNotice.setText(mUserInfo.getBz());
        tvActiveDetail.setText(mUserInfo.getContent());
        cbShuttle.setChecked("1".equals(mUserInfo.getShuttle()));
        if (tvSchoolIntro != null) {
            tvSchoolIntro.setText(mUserInfo.getAbout());
        }
        if (tvYiyuan != null) {
            tvYiyuan.setText(mUserInfo.getTy_price() + "元体验");
        }
        // etBus exists only in the grab layout, so fees are loaded and shown only there.
        if (etBus != null) {
            etBus.setText(mUserInfo.getBus_line());
            showFee(mUserInfo.getFee(), mUserInfo.getUnfee());
        }
        // Show-image paths are comma-separated, and at most the first three fill the slots.
        if (StringUtils.isNotEmpty(mUserInfo.getZs_img())) {
            String[] zs = mUserInfo.getZs_img().split(",");
            for (int i = 0; i < zs.length && i < 3; i++) {
                mShowService[i] = zs[i];
                // substring(2) drops two leading characters before the path is joined to HOST; for
                // example, xyabc becomes HOST + abc.
                UILUtils.displayImage(HOST + zs[i].substring(2), mShowViews[i]);
            }
        }
        if (StringUtils.isNotEmpty(mUserInfo.getPlace())) {
            // Each loaded place image becomes a server entry that is not marked for upload.
            for (String place : mUserInfo.getPlace().split(",")) {
                ImageUrlInfo info = new ImageUrlInfo();
                info.serviceUrl = place;
                info.isChangeUrl = false;
                imageInfos.add(info);
            }
            placeImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按编号显示选项的名称；找不到时保留布局的提示文字
     */
    private void showName(TextView view, ApplySearchInfo[] items, String id) {
        // Calls equals on item.ID, so a null id matches nothing and leaves the text as it was.
        for (ApplySearchInfo item : items) {
            if (item.ID.equals(id)) {
                view.setText(item.name);
            }
        }
    }

    private void showFee(String in, String un) {
        // The values are saved even when both are empty, and submit sends whatever was set last.
        fee = in;
        unfee = un;
        // The fee row is shown when either value is non-empty; this method only ever makes it
        // visible, never hides it.
        if (StringUtils.isNotEmpty(in) || StringUtils.isNotEmpty(un)) {
            findViewById(R.id.ll_baoming_fee).setVisibility(View.VISIBLE);
            tvIn.setText(in);
            tvUn.setText(un);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_course_type:
                chooseType(tvCourseType, ApplyUtils.getCurseType(), true);
                break;
            case R.id.tv_apply_type:
                chooseType(tvApplyType, ApplyUtils.getApplyTypes(), false);
                break;
            case R.id.tv_choose_area:
                startActivityForResult(new Intent(this, CascadeActivity.class), Constant.KEY.AREA_REQUEST_CODE);
                break;
            case R.id.tv_active_detail:
                startActivityForResult(new Intent(this, ActiveDetailActivity.class)
                        .putExtra(Constant.VAL.ACTIVE_DETAIL, tvActiveDetail.getText().toString()), Constant.KEY.RESULT_ACTIVE_DETAIL);
                break;
            case R.id.tv_admiss_notice:
                startActivityForResult(new Intent(this, BaoMingXuzhiActivity.class)
                        .putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString()), Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.tv_school_intro:
                startActivityForResult(new Intent(this, RegisterSchoolIntroActivity.class)
                        .putExtra("about", tvSchoolIntro.getText().toString()), Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
            case R.id.btn_title:
                startActivityForResult(new Intent(this, TitleActivity.class), Constant.KEY.REQUEST_TITLE);
                break;
            case R.id.btn_amap:
                startActivityForResult(new Intent(this, AMapActivity.class), Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.tv_baoming_fee:
                startActivityForResult(new Intent(this, BaoMingFeeActivity.class), Constant.KEY.REQUEST_BAOMING_FEE);
                break;
            case R.id.et_starttime:
            case R.id.et_endtime:
                // Records which date field opened the dialog; the dialog's callback writes the
                // date there.
                mDateText = (EditText) v;
                dpd.show();
                break;
            case R.id.img_showone:
            case R.id.img_showtwo:
            case R.id.img_showthree:
                // Maps the tapped view to slot 0, 1 or 2 for onActivityResult to fill.
                showpic = v.getId() == R.id.img_showone ? 0 : v.getId() == R.id.img_showtwo ? 1 : 2;
                // Show images use PHOTO_REQUEST_GALLERY, so the result replaces a slot instead of
                // adding a place image.
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PHOTO_REQUEST_GALLERY);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void chooseType(final TextView view, ApplySearchInfo[] items, final boolean course) {
        // Only the course dialog gets a new title; the apply-type dialog keeps its default.
        ApplyTypeDlg dlg = new ApplyTypeDlg(this, items);
        if (course) {
            dlg.mTvTitle.setText("课程类型");
        }
        dlg.show();
        // A null result from the dialog leaves both the text and the stored id unchanged.
        dlg.setListener(new OnDlgFinishListener() {
            @Override
            public void OnDlgFinish(Boolean finishFlag, Object obj) {
                ApplySearchInfo info = (ApplySearchInfo) obj;
                if (info != null) {
                    view.setText(info.name);
                    if (course) {
                        coursetype = info.ID;
                    } else {
                        applytype = info.ID;
                    }
                }
            }
        });
    }

    private void submit() {
        // Nothing has loaded yet, so there is no status or ty_price to send.
        if (mUserInfo == null) {
            return;
        }
        String places = etNumber.getText().toString();
        String message = null;
        // The checks run in order, and only the first failing one sets the message.
        if (etTitle.getText().toString().trim().equals("")) {
            message = "请输入标题";
        } else if (tvCourseType.getText().toString().equals(getString(R.string.selector_course_type))) {
            message = getString(R.string.selector_course_type);
        } else if (tvApplyType.getText().toString().equals(getString(R.string.selector_apply_type))) {
            message = getString(R.string.selector_apply_type);
        } else if (etPrice.getText().toString().equals("")) {
            message = "请输入原价";
        } else if (etActivityPrice.getText().toString().equals("")) {
            message = "请输入活动价格";
        } else if (etStartime.getText().toString().equals("")) {
            message = "请输入开始时间";
        } else if (etEndtime.getText().toString().equals("")) {
            message = "请输入结束时间";
        } else if (DateUtils.getStringToDate(etEndtime.getText().toString()) < DateUtils.getStringToDate(etStartime.getText().toString())) {
            message = "结束时间不能小于开始时间";
        } else if (!places.matches("\\d+") || Integer.parseInt(places) <= 0) {
            message = "请输入名额";
        } else if (tvSchoolIntro != null && tvSchoolIntro.getText().toString().equals("")) {
            message = "请输入驾校简介";
        } else if (tvChooseArea.getText().toString().equals("请选择地区")) {
            message = "请选择地区";
        } else if (etPracticeAddress.getText().toString().trim().equals("")) {
            message = "请输入练车地点";
        } else if (tvAdmissNotice.getText().toString().equals("")) {
            message = "请输入报名须知";
        } else if (!hasShowPictures()) {
            message = "请选择3张展示图片";
        } else if (imageInfos.size() < 5) {
            message = "场地图片不能少于4张";
        } else if (imageInfos.size() > 9) {
            message = "场地图片不能超过8张";
        }
        // The first failing check shows a toast. Otherwise grab orders geocode the practice
        // address with no city given, and the result arrives in onGeocodeSearched; group buys
        // upload directly.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else if (isGrab) {
            // 抢单带练车地点的坐标，先解析地址
            geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(etPracticeAddress.getText().toString().trim(), ""));
        } else {
            upload();
        }
    }

    private boolean hasShowPictures() {
        for (int i = 0; i < 3; i++) {
            // A slot passes with either a new local pick or a non-empty server path, so a mix of
            // loaded and newly picked slots is accepted.
            if (mShowLocal[i] == null && StringUtils.isEmpty(mShowService[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverse geocoding is never requested, so this callback is left empty.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only code 1000 with at least one match goes on to upload, and the first match gives the
        // coordinates.
        if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
            GeocodeAddress address = result.getGeocodeAddressList().get(0);
            mLatitude = address.getLatLonPoint().getLatitude();
            mLongitude = address.getLatLonPoint().getLongitude();
            upload();
        } else {
            Toast.makeText(this, "找不到练车地点，请检查地址", Toast.LENGTH_SHORT).show();
        }
    }

    private void upload() {
        dialog.setMessage("提交中...");
        // The dialog stays up across all image uploads and the final post; each failure path and
        // the final reply dismiss it.
        dialog.show();
        uploadNext(0);
    }

    /**
     * 依次上传新选的图片再提交：序号0-2为展示图片，3起为场地图片（imageInfos下标为序号-2）
     */
    private void uploadNext(int index) {
        // Indices 0-2 are the show slots, and 3 to end-1 map to imageInfos[index-2], so
        // imageInfos[0] is never visited. For example, 6 entries give end 8, and indices 3 to 7
        // cover imageInfos 1 to 5.
        int end = 2 + imageInfos.size();
        // Skips what has nothing new: show slots without a local path, and place images not marked
        // isChangeUrl.
        while (index < end && !(index < 3 ? mShowLocal[index] != null : imageInfos.get(index - 2).isChangeUrl)) {
            index++;
        }
        // Nothing is left to upload, which includes the case where no image changed, so the form
        // itself is posted.
        if (index == end) {
            uploadArgument();
            return;
        }
        final int i = index;
        final boolean show = i < 3;
        // The image is compressed to a numbered file under SAVE_PATH; index 4 writes /place4.png
        // and index 1 writes /show1.png. onSuccess deletes that file whatever code the server
        // returns.
        final String file = BitmapUtils.compressImage(show ? mShowLocal[i] : imageInfos.get(i - 2).clientUrl,
                Constant.VAL.SAVE_PATH + (show ? "/show" : "/place") + i + ".png");
        // Show images and place images go to different endpoints under different field names.
        RequestParams params = new RequestParams(HOST + (show ? "/OrderPtc/upzsimg" : "/Base/place"));
        params.setMultipart(true);
        params.addBodyParameter(show ? "zs_img" : "place", new File(file));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "upload onSuccess: " + result);
                DeleteServiceImage.deleFile(file);
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (!up.getCode().equals("1")) {
                    dialog.dismiss();
                    Toast.makeText(EditReleseDetailActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 已上传的图片记下服务器路径，再次提交时不再上传
                if (show) {
                    mShowService[i] = up.getData();
                    mShowLocal[i] = null;
                } else {
                    imageInfos.get(i - 2).serviceUrl = up.getData();
                    imageInfos.get(i - 2).isChangeUrl = false;
                }
                // The next index starts only after this one succeeds, which keeps the uploads one
                // at a time. A failure ends the chain.
                uploadNext(i + 1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "upload onError: " + ex);
                dialog.dismiss();
                // Server paths recorded before the failure are kept, so a second submit uploads
                // only the images still pending.
                HTTPUtils.onHttpErrorTip(EditReleseDetailActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void uploadArgument() {
        // Builds {classtype:[row], user:{...}} and posts it as the info form field.
        JSONObject json = new JSONObject();
        try {
            JSONObject row = new JSONObject();
            row.put("apply_type", applytype);
            row.put("course_type", coursetype);
            row.put("price", etPrice.getText().toString());
            row.put("hd_price", etActivityPrice.getText().toString());
            json.put("classtype", new JSONArray().put(row));

            StringBuilder place = new StringBuilder();
            // Starts at 1 to leave out entry 0; for example, entries [add, p1, p2] give "p1,p2".
            for (int i = 1; i < imageInfos.size(); i++) {
                place.append(i > 1 ? "," : "").append(imageInfos.get(i).serviceUrl);
            }
            JSONObject user = new JSONObject();
            user.put("order_type", mOrderType);
            user.put("role", mRole);
            user.put("role_id", mRoleId);
            // status and ty_price are sent unchanged from the loaded data; the form does not edit
            // them.
            user.put("status", mUserInfo.getStatus());
            user.put("title", etTitle.getText().toString().trim());
            user.put("province", province);
            user.put("city", city);
            user.put("area", area);
            user.put("lx_address", etPracticeAddress.getText().toString().trim());
            user.put("bz", tvAdmissNotice.getText().toString());
            user.put("content", tvActiveDetail.getText().toString());
            user.put("shuttle", cbShuttle.isChecked() ? "1" : "0");
            user.put("ty_price", mUserInfo.getTy_price());
            user.put("start_time", etStartime.getText().toString());
            user.put("deadline_time", etEndtime.getText().toString());
            user.put("places", etNumber.getText().toString());
            // The three server paths are joined in slot order. By now upload has replaced every
            // local pick with its server path.
            user.put("zs_img", mShowService[0] + "," + mShowService[1] + "," + mShowService[2]);
            user.put("place", place.toString());
            if (tvSchoolIntro != null) {
                user.put("about", tvSchoolIntro.getText().toString());
            }
            if (cbYiyuan != null) {
                user.put("ty_exp", cbYiyuan.isChecked() ? "1" : "0");
            }
            // Fields for grab orders only; latitude and longitude are the values set in
            // onGeocodeSearched.
            if (isGrab) {
                user.put("bus_line", etBus.getText().toString());
                user.put("fee", fee);
                user.put("unfee", unfee);
                user.put("latitude", "" + mLatitude);
                user.put("longitude", "" + mLongitude);
            }
            json.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(HOST + "/OrderPtc/editorder");
        params.addBodyParameter("info", json.toString());
        LogUtils.e(TAG, "uploadArgument: " + json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                dialog.dismiss();
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // On success the screen closes only after the user confirms the result dialog.
                if (tipData.getCode().equals("1")) {
                    new CustomDialog.Builder(EditReleseDetailActivity.this)
                            .setTitle("结果")
                            .setMessage("操作成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            }).create().show();
                } else {
                    Toast.makeText(EditReleseDetailActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                dialog.dismiss();
                HTTPUtils.onHttpErrorTip(EditReleseDetailActivity.this, ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens that return without data, including cancelled pickers, change nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case IMAGE_OPEN:
            case PHOTO_REQUEST_GALLERY:
                // A non-OK result, a missing uri or an empty cursor all give a null path, and the
                // result is ignored.
                String path = resultCode == RESULT_OK ? pathOf(data.getData()) : null;
                if (path == null) {
                    break;
                }
                // Place picks append a new local entry marked for upload; show picks replace slot
                // showpic and display the file at once.
                if (requestCode == IMAGE_OPEN) {
                    ImageUrlInfo info = new ImageUrlInfo();
                    info.clientUrl = path;
                    info.isChangeUrl = true;
                    imageInfos.add(info);
                    placeImageAdapter.notifyDataSetChanged();
                } else {
                    mShowLocal[showpic] = path;
                    UILUtils.displayImage("file://" + path, mShowViews[showpic]);
                }
                break;
            case Constant.KEY.AREA_REQUEST_CODE:
                // The region parts are kept for submit, and the label shows the picker's combined
                // result text.
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                area = data.getStringExtra("area");
                tvChooseArea.setText(data.getStringExtra("result"));
                break;
            case Constant.KEY.XUZHI_REQUEST_CODE:
                tvAdmissNotice.setText(data.getStringExtra("xuzhi"));
                break;
            case Constant.KEY.RESULT_ACTIVE_DETAIL:
                tvActiveDetail.setText(data.getStringExtra("activedetail"));
                break;
            case Constant.KEY.ACTIVITY_REQUEST_INTRO:
                // This request is only launched from the school layouts, where tvSchoolIntro
                // exists.
                tvSchoolIntro.setText(data.getStringExtra("intro"));
                break;
            case Constant.KEY.AMAP_REQUEST:
                etPracticeAddress.setText(data.getStringExtra(Constant.VAL.AMAP_ADDRESS));
                break;
            case Constant.KEY.REQUEST_TITLE:
                etTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                break;
            case Constant.KEY.REQUEST_BAOMING_FEE:
                // The fee screen returns the included and excluded fee text under IN and UN.
                showFee(data.getStringExtra(Constant.VAL.IN), data.getStringExtra(Constant.VAL.UN));
                break;
            default:
                break;
        }
    }

    private String pathOf(Uri uri) {
        // Reads the DATA column for a media-store uri; gives null when the uri or cursor is null
        // or the cursor has no row.
        Cursor cursor = uri == null ? null : getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only grab orders created a map, so group buys skip this step.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}

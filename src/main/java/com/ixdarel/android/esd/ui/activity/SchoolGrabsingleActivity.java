/*
 * Loads an existing order record from the server, fills a form with it, and lets the user edit and
 * publish it again. On submit, control runs as a chain of asynchronous steps. submitData validates
 * the form, then getLatlon geocodes the practice address, and onGeocodeSearched hands the
 * coordinates to doNext. doNext uploads the three show pictures when they were changed and then
 * calls upPlace, which uploads changed field pictures; only the last reply of each batch moves on,
 * and uploadArgument finally posts the whole order. The shared ProgressDialog stays up across that
 * chain, and the fields written by onActivityResult and the pickers carry the user's changes into
 * uploadArgument.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.adapter.PlaceImageAdapter;
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.ui.mode.SchoolGrabsingle;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.BitmapTools;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DateUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the geocode listener so address lookups report back to onGeocodeSearched; initView
 * registers this activity as the click listener for its views, and those clicks are routed through
 * onClick.
 */
public class SchoolGrabsingleActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{

    private String TAG = getClass().getCanonicalName();

    private DatePickerDialog dpd;
    private TextView tvSchoolName, tvCourseType, tvApplyType, tvChooseArea, tvSchoolIntro, tvActiveDetail;
    private EditText etSchoolTitle, etPrice, etActivityPrice, etStartime, etEndtime, etNumber, etPracticeAddress;
    private TextView tvAdmissNotice;
    private CheckBox cbShuttleservice;
    private EditText etBusLine;
    /**
     * Set from the load reply before its code is checked. submitData refuses to go on while it is
     * null, and uploadArgument reads the price, default area, town and previous show pictures from
     * it.
     */
    private SchoolGrabsingle.DataBean mInfo;
    /**
     * Tells the shared picker which date field to fill: 1 for start, 2 for end. onClick sets it
     * right before showing dpd, and Datelistener reads it.
     */
    private int WHICH_EDITTEXT;
    /**
     * Holds the last item picked in either type dialog; both dialogs share it, so only coursetype
     * and applytype keep the separate IDs that uploadArgument sends.
     */
    private ApplySearchInfo mSelectApplyType;
    private String coursetype;
    private String applytype;
    /**
     * Form values copied by submitData at submit time and read later by uploadArgument, once the
     * geocode and the uploads have finished.
     */
    private String mTitle;
    private String mPrice;
    private String mHd_price;
    private String mStart_time;
    private String mDeadline_time;
    private String mPlaces;
    private String mArea;
    /**
     * One progress dialog shared by the initial load and the whole submit chain; each failure
     * branch and the final reply dismiss it.
     */
    private ProgressDialog dialog;
    private String mLx_address;
    private String mBz;
    private String about;
    /**
     * Filled by onGeocodeSearched from the first geocode match and sent as strings by
     * uploadArgument; doNext is only reached after such a match has set them.
     */
    private double mLatitude;
    private double mLongitude;
    private GeocodeSearch geocoderSearch;

    /**
     * Last date chosen in the picker, seeded with today in initView. The month is zero-based as in
     * Calendar and DatePicker, so it is written out as month + 1.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Request code for the show-picture gallery pick; IMAGE_OPEN is the separate code used for
     * field pictures.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private String pathImage;
    private GridView mGridView;
    private PlaceImageAdapter placeImageAdapter;
    /**
     * 场地图片的集合
     */
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<>();
    /**
     * 更改过的场地图片数量
     */
    private int changeImageNum = 0;
    /**
     * Request code for adding a field picture from the media store; onActivityResult handles its
     * result before the requestCode switch.
     */
    private final int IMAGE_OPEN = 10;
    /**
     * Shuttle flag sent as the string "1" or "0"; initEven keeps it in step with the checkbox.
     */
    private String shuttle = "0";
    /**
     * 报考费用
     */
    private LinearLayout mLlBaomingFee;
    private TextView mTxIn;
    private TextView mTxUn;
    /**
     * Fee texts returned by BaoMingFeeActivity; they stay null until that screen returns, and
     * uploadArgument sends them as fee and unfee.
     */
    private String mIn;
    private String mUn;

    /**
     * Local file paths of the three chosen show pictures, indexed by slot. Once any of them is
     * picked, doNext requires all three, and it starts their uploads in index order.
     */
    private String[] mShowPictureUrl = new String[3];
    private ImageView[] mImageView = new ImageView[3];
    /**
     * Slot of the show picture being replaced, from 1 to 3. onClick sets it before the gallery
     * opens, and setBitmap reads it when the result returns.
     */
    private int showpic = 0;
    private MapView mMapView;
    /**
     * Set once a field picture is added from the media store; it decides whether upPlace uploads
     * changed pictures or only resends the server URLs.
     */
    private boolean isLocal;
    /**
     * Comma-joined field picture URLs built by upPlace: unchanged URLs are appended during the
     * loop, and uploaded ones are appended as their replies arrive.
     */
    private StringBuffer place;
    /**
     * Show picture URLs returned by the three uploads, joined by commas with no trailing comma, in
     * the order the replies arrive.
     */
    private StringBuffer zsimg;
    /**
     * Set when any show picture is picked; while it is false, no show upload happens and
     * uploadArgument resends the zs_img value from mInfo.
     */
    private boolean isChangShowPic;
    /**
     * Comma-joined server URLs of the field pictures, used in place of place when isLocal is
     * false.
     */
    private StringBuffer placeFromService;

    /**
     * The map view must receive onCreate with the saved state before intiMap reads its map.
     * initView must run before initdata, whose reply writes into the views and the adapter, and
     * before initEven, which wires listeners onto views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_grabsingle);
        mMapView = (MapView)findViewById(R.id.a_map);
        mMapView.onCreate(savedInstanceState);

        intiMap();
        initView();
        initdata();
        initEven();
    }
    /**
     * Turns on the map's my-location layer and scale control, and creates the geocoder that
     * getLatlon uses, with this activity as its listener.
     */
    private void intiMap() {
        if (mMapView != null) {
            AMap mAMap = mMapView.getMap();
            UiSettings mUiSettings = mAMap.getUiSettings();
            mAMap.setMyLocationEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
    /**
     * Shows the progress dialog and fetches the record with a GET. Code "1" fills the form; code
     * "-1" clears the stored password and restarts at LoginActivity in a fresh task; any other
     * code shows the tip dialog. A network error only shows a toast, which leaves mInfo null.
     */
    private void initdata() {
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String url = "http://server.example/etxcweb/etweb/OrderPtc/ordertype/taste_type/1/order_type/1";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                SchoolGrabsingle grabsingle = GsonUtils.parseJSON(result, SchoolGrabsingle.class);
                mInfo = grabsingle.getData();
                if (grabsingle.getCode().equals("1")) {
                    tvSchoolName.setText(grabsingle.getData().getUsername());
                    tvChooseArea.setText(grabsingle.getData().getProvince() + grabsingle.getData().getCity() + grabsingle.getData().getArea());
                    tvActiveDetail.setText(grabsingle.getData().getContent());
                    etSchoolTitle.setText(grabsingle.getData().getTitle());
                    etPracticeAddress.setText(grabsingle.getData().getLx_address());
                    tvAdmissNotice.setText(grabsingle.getData().getBz());
                    tvSchoolIntro.setText(grabsingle.getData().getAbout());

                    // Each comma-separated entry loses its first two characters, is appended to
                    // the server base path and loads into the slot with the same index.
                    // mShowPictureUrl stays empty, so these pictures are resent unchanged unless
                    // the user replaces them.
                    String zs_img = grabsingle.getData().getZs_img();
                    if (StringUtils.isNotEmpty(zs_img)) {
                        String[] split = zs_img.split(",");
                        for (int i = 0; i < split.length; i++) {
                            String s = "http://server.example/etxcweb/etweb" + split[i].substring(2);
                            UILUtils.displayImage(s, mImageView[i]);
                        }

                    }
                    // Server field pictures enter imageInfos with isChangeUrl false, so upPlace
                    // sends their URLs back without uploading them again.
                    String places = mInfo.getPlace();
                    if (StringUtils.isNotEmpty(places)) {
                        String[] place = places.split(",");
                        for (int i = 0; i < place.length; i++) {
                            ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                            imageUrlInfo.serviceUrl = place[i];
                            imageUrlInfo.isChangeUrl = false;
                            imageInfos.add(imageUrlInfo);
                        }
                    }
                    // The adapter was built over imageInfos itself, so filling the list only needs
                    // a notify for the grid to show the new entries.
                    placeImageAdapter.notifyDataSetChanged();
                } else if (grabsingle.getCode().equals("-1")){
                    Toast.makeText(SchoolGrabsingleActivity.this, grabsingle.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(SchoolGrabsingleActivity.this, LoginActivity.class);
                    // NEW_TASK combined with CLEAR_TASK drops this activity's task, so Back cannot
                    // return here after the session is cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showTipDialog(grabsingle.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(SchoolGrabsingleActivity.this, "连接超时", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "请检查网络连接", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }
    /**
     * Shows a fixed notice whose button finishes the activity, so the form closes after a load
     * reply with an unexpected code.
     */
    public void showTipDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您已发布派单抢单，请发布其他！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Finds the views, routes their clicks to onClick and binds the adapter to imageInfos. It also
     * creates one DatePickerDialog, seeded with today, that both date fields share.
     */
    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.school_grabsingle_title);
        title.setTitle("派发抢单");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        tvCourseType = (TextView) findViewById(R.id.tv_course_type);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        tvSchoolIntro = (TextView) findViewById(R.id.tv_school_intro);
        tvActiveDetail = (TextView) findViewById(R.id.tv_active_detail);
        tvActiveDetail.setOnClickListener(this);
        tvCourseType.setOnClickListener(this);
        tvApplyType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        tvSchoolIntro.setOnClickListener(this);

        TextView tvBaomingFee = (TextView) findViewById(R.id.tv_baoming_fee);
        tvBaomingFee.setOnClickListener(this);
        mLlBaomingFee = (LinearLayout) findViewById(R.id.ll_baoming_fee);
        mTxIn = (TextView) findViewById(R.id.tv_includ_fee);
        mTxUn = (TextView) findViewById(R.id.tv_uninclud_fee);

        etSchoolTitle = (EditText) findViewById(R.id.et_school_title);
        etPrice = (EditText) findViewById(R.id.et_price);
        etActivityPrice = (EditText) findViewById(R.id.et_activity_price);
        etStartime = (EditText) findViewById(R.id.et_starttime);
        etEndtime = (EditText) findViewById(R.id.et_endtime);
        etStartime.setOnClickListener(this);
        etEndtime.setOnClickListener(this);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);
        Button btnTitle = (Button) findViewById(R.id.btn_title);
        btnTitle.setOnClickListener(this);
        Button btnAmap = (Button) findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
        tvAdmissNotice = (TextView) findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);
        etBusLine = (EditText) findViewById(R.id.et_bus);
        mImageView[0] = (ImageView) findViewById(R.id.img_showone);
        mImageView[1] = (ImageView) findViewById(R.id.img_showtwo);
        mImageView[2] = (ImageView) findViewById(R.id.img_showthree);
        mImageView[0].setOnClickListener(this);
        mImageView[1].setOnClickListener(this);
        mImageView[2].setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        cbShuttleservice = (CheckBox) findViewById(R.id.cb_shuttleservice);
        mGridView = (GridView) findViewById(R.id.gv_grabsingle);
        placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
        mGridView.setAdapter(placeImageAdapter);
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        Locale locale = getResources().getConfiguration().locale;
        Locale.setDefault(locale);
        dpd = new DatePickerDialog(this, Datelistener, year, month, day);
    }
    /**
     * Asks before removing the grid entry at position, which maps straight to the imageInfos
     * index. A removed server picture simply drops out of the list, so its URL is not sent on the
     * next submit.
     */
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                imageInfos.remove(position);
                placeImageAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps shuttle in step with the checkbox and wires the grid. Grid position 0 opens the media
     * picker and any other position asks to remove that entry.
     */
    private void initEven() {
        cbShuttleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    shuttle = "1";
                } else {
                    shuttle = "0";
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    // Nine entries is the cap. The message counts eight pictures, which matches
                    // the limits doNext checks: 5 to 9 entries for 4 to 8 pictures.
                    if (imageInfos.size() == 9) {
                        Toast.makeText(SchoolGrabsingleActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    }
                } else {
                    dialog(position);
                }
            }
        });
    }
    /**
     * Each clickable view does one of three things: it opens a chooser dialog that writes into a
     * field, starts a screen whose reply onActivityResult matches by request code, or starts the
     * submit chain.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_course_type:
                // The dialog's listener is set after show(). The picked item's ID goes into
                // coursetype, which uploadArgument sends as course_type.
                final ApplyTypeDlg dlg1 = new ApplyTypeDlg(this, ApplyUtils.getCurseType());
                dlg1.mTvTitle.setText("课程类型");
                dlg1.show();
                dlg1.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的报考类型：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
                            tvCourseType.setText(mSelectApplyType.name);
                            coursetype = mSelectApplyType.ID;
                        }
                    }
                });
                break;

            case R.id.tv_apply_type:
                final ApplyTypeDlg dlg = new ApplyTypeDlg(this, ApplyUtils.getApplyTypes());
                dlg.show();
                dlg.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的报考类型：" + mSelectApplyType.name+ ":" + mSelectApplyType.ID);
                            tvApplyType.setText(mSelectApplyType.name);
                            applytype = mSelectApplyType.ID;
                        }
                    }
                });
                break;

            case R.id.tv_choose_area:
                Intent intent = new Intent(this, CascadeActivity.class);
                startActivityForResult(intent, Constant.KEY.AREA_REQUEST_CODE);
                break;

            case R.id.btn_submit:
                submitData();
                break;

            case R.id.btn_title:
                Intent title = new Intent(this, TitleActivity.class);
                startActivityForResult(title, Constant.KEY.REQUEST_TITLE);
                break;
            // Both date fields share dpd, so WHICH_EDITTEXT has to be set before showing it;
            // Datelistener reads it to know which field to fill.
            case R.id.et_starttime:
                WHICH_EDITTEXT = 1;
                dpd.show();
                break;
            case R.id.et_endtime:
                WHICH_EDITTEXT = 2;
                dpd.show();
                break;
            case R.id.btn_amap:
                startActivityForResult(new Intent(this, AMapActivity.class), Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.tv_active_detail:
                Intent intent_active_detail = new Intent(SchoolGrabsingleActivity.this, ActiveDetailActivity.class);
                intent_active_detail.putExtra(Constant.VAL.ACTIVE_DETAIL, tvActiveDetail.getText().toString());
                startActivityForResult(intent_active_detail, Constant.KEY.RESULT_ACTIVE_DETAIL);
                break;
            case R.id.tv_admiss_notice:
                Intent intent_xuzhi = new Intent(SchoolGrabsingleActivity.this, BaoMingXuzhiActivity.class);
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            // showpic records the slot before the gallery opens, because the pick result carries
            // no slot of its own.
            case R.id.img_showone:
                showpic = 1;
                choosePicture();
                break;
            case R.id.img_showtwo:
                showpic = 2;
                choosePicture();
                break;
            case R.id.img_showthree:
                showpic = 3;
                choosePicture();
                break;
            case R.id.tv_school_intro:
                Intent intent_intro = new Intent(SchoolGrabsingleActivity.this, RegisterSchoolIntroActivity.class);
                intent_intro.putExtra("about", tvSchoolIntro.getText().toString());
                startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
            case R.id.tv_baoming_fee:
                Intent baoming_fee = new Intent(SchoolGrabsingleActivity.this, BaoMingFeeActivity.class);
                startActivityForResult(baoming_fee,Constant.KEY.REQUEST_BAOMING_FEE);
                break;

            default:
                break;
        }
    }
    /**
     * Opens a gallery pick for any image type. The result comes back under PHOTO_REQUEST_GALLERY
     * and lands in the slot held by showpic.
     */
    private void choosePicture() {
        Intent photointent = new Intent(Intent.ACTION_PICK);
        photointent.setType("image/*");
        startActivityForResult(photointent, PHOTO_REQUEST_GALLERY);
    }
    /**
     * Copies the form into fields and checks them in a fixed order, stopping at the first failure
     * with a toast. Only when every check passes does it start geocoding, whose callback continues
     * with doNext.
     */
    private void submitData() {
        String course_type = tvCourseType.getText().toString();
        String apply_type = tvApplyType.getText().toString();
        String intro = tvSchoolIntro.getText().toString();
        mTitle = etSchoolTitle.getText().toString().trim();
        mPrice = etPrice.getText().toString();
        mHd_price = etActivityPrice.getText().toString();
        mStart_time = etStartime.getText().toString();
        mDeadline_time = etEndtime.getText().toString();
        mPlaces = etNumber.getText().toString();
        mArea = tvChooseArea.getText().toString();
        mLx_address = etPracticeAddress.getText().toString();
        mBz = tvAdmissNotice.getText().toString();
        if (mTitle.equals("")) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
        }else if (course_type.equals(getString(R.string.selector_course_type))) {
            Toast.makeText(this, R.string.selector_course_type, Toast.LENGTH_LONG).show();
        } else if (apply_type.equals(getString(R.string.selector_apply_type))) {
            Toast.makeText(this, R.string.selector_apply_type, Toast.LENGTH_LONG).show();
        } else if (mPrice.equals("")) {
            Toast.makeText(this, "请输入原价", Toast.LENGTH_SHORT).show();
        } else if (mHd_price.equals("")) {
            Toast.makeText(this, "请输入活动价格", Toast.LENGTH_SHORT).show();
        } else if (mStart_time.equals("")) {
            Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show();
        } else if (mDeadline_time.equals("")) {
            Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show();
        } else {
            // Both dates are turned into values by DateUtils and compared; an end before the start
            // is rejected, and equal dates pass.
            long start = DateUtils.getStringToDate(mStart_time);
            long end = DateUtils.getStringToDate(mDeadline_time);
            if (end < start) {
                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            } else if (mPlaces.equals("") || Integer.parseInt(mPlaces) <= 0) {
                Toast.makeText(this, "请输入名额", Toast.LENGTH_SHORT).show();
            } else {
                if (intro.equals("")) {
                    Toast.makeText(this, "请输入驾校简介", Toast.LENGTH_SHORT).show();
                } else if (mArea.equals("请选择地区")) {
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
                } else if (mLx_address.equals("")) {
                    Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
                } else if (mInfo == null) {
                    Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
                } else {
                    getLatlon(mLx_address);
                }
            }
        }
    }
    /**
     * Runs after a successful geocode and checks the notice, the show pictures and the number of
     * field pictures. It then shows the progress dialog and either uploads the three show
     * pictures, whose last reply calls upPlace, or goes straight to upPlace.
     */
    private void doNext() {
        if (mBz.equals("")) {
            Toast.makeText(this, "请输入报名须知", Toast.LENGTH_LONG).show();
        } else if (isChangShowPic && Arrays.asList(mShowPictureUrl).contains(null)) {
            Toast.makeText(this, "请选择3张展示图片", Toast.LENGTH_SHORT).show();
        } else if (imageInfos.size() < 5) {
            Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
        } else if (9 < imageInfos.size()) {
            Toast.makeText(this, "场地图片不能超过8张", Toast.LENGTH_SHORT).show();
        } else {
            dialog.setMessage("发布中...");
            dialog.show();
            if (isChangShowPic) {
                // zsimg and the counter are reset so that each submit starts a fresh batch. Each
                // picture is compressed to show0 to show2 under SAVE_PATH before it is posted.
                zsimg = new StringBuffer();
                uploadshowpicNum = 0;
                for (int i = 0; i < mShowPictureUrl.length; i++) {
                    String s = BitmapUtils.compressImage(mShowPictureUrl[i], Constant.VAL.SAVE_PATH + "/show" + i + ".png");
                    File file = new File(s);
                    uploadShowPicture(file);
                }
            } else {
                upPlace();
            }
        }
    }

    /**
     * Builds the field picture list for uploadArgument. With isLocal set, it uploads each changed
     * entry and keeps each unchanged URL; otherwise it collects the server URLs and posts the
     * order at once.
     */
    private void upPlace() {
        if(isLocal) {
            // changeImageNum counts the changed entries first so uploadplaceImage knows how many
            // replies to wait for. For example, three new pictures start three uploads, and the
            // third success calls uploadArgument.
            changeImageNum = 0;
            uploadNum = 0;
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageUrlInfo image = imageInfos.get(i);
                if (image.isChangeUrl) {
                    changeImageNum ++;
                }
            }
            place = new StringBuffer();
            if (imageInfos != null) {
                for (int i = 1; i < imageInfos.size(); i++) {

                    ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                    if (imageUrlInfo.isChangeUrl) {//更改或添加后的地址的压缩和上传

                        // Each compressed copy is named by its list index, so the files of one
                        // batch do not overwrite each other and each reply can delete its own
                        // file.
                        String s = BitmapUtils.compressImage(imageUrlInfo.clientUrl, Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                        File file = new File(s);
                        uploadplaceImage(file, i, imageUrlInfo.serviceUrl);
                    } else {//未改变服务器上的地址
                        place.append(imageUrlInfo.serviceUrl).append(",");
                    }

                }
            } else {
                Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
            }
            // With no uploads started, no reply would ever call uploadArgument, so it is called
            // here with only the kept URLs.
            if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
                uploadArgument();
            }
        } else {
            // isLocal is only set when a picture is added, so on this path every entry holds a
            // server URL. Entries removed through the grid are already gone from the list.
            placeFromService = new StringBuffer();
            for (int i = 1; i < imageInfos.size(); i++) {
                ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                if (!imageUrlInfo.isChangeUrl) {//未改变服务器上的地址
                    String serviceUrl = imageUrlInfo.serviceUrl;
                    placeFromService.append(serviceUrl).append(",");
                }
            }

            uploadArgument();
        }
    }

    /**
     * Counts show-picture upload replies across the three parallel posts. It is reset at each submit,
     * after the third and on a failure.
     */
    private int uploadshowpicNum = 0;
    /**
     * Posts one compressed show picture as the multipart field zs_img. doNext starts three of
     * these at once, and the shared counter decides which reply finishes the batch.
     */
    private void uploadShowPicture(File file) {
        RequestParams params = new RequestParams("http://server.example/etxcweb/etweb/OrderPtc/upzsimg");
        params.setMultipart(true);
        params.addBodyParameter("zs_img", file);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // This is counted before the code is checked; a failed upload resets the count, so
                // the rest of its batch never reaches three.
                uploadshowpicNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    // The third successful reply appends its URL without a comma, so replies a, b
                    // and c give "a,b,c". Then the local copies are deleted, the field pictures
                    // follow, and the record's previous zs_img is passed to
                    // DeleteServiceImage.deleServiceImg.
                    if (uploadshowpicNum == mShowPictureUrl.length) {
                        zsimg.append(up.getData());
                        uploadshowpicNum = 0;
                        LogUtils.e(TAG, "showImage*********onSuccess: " + zsimg.toString());
                        for (int i = 0; i < mShowPictureUrl.length; i++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/show" + i + ".png");
                        }

                        upPlace();
                        DeleteServiceImage.deleServiceImg(mInfo.getZs_img());
                    } else {
                        zsimg.append(up.getData()).append(",");
                    }
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    uploadshowpicNum = 0;
                    dialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "showImage*********onError: " + ex);
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(SchoolGrabsingleActivity.this, "连接超时", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                }
                uploadshowpicNum = 0;
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Counts field picture upload replies. It is reset at each submit, on completion, on a failed
     * code or on a network error.
     */
    private int uploadNum = 0;
    /**
     * Posts one compressed field picture as the multipart field place. After a successful reply, i
     * names the local copy to delete, and serviceurl is passed to
     * DeleteServiceImage.deleServiceImgone.
     */
    private void uploadplaceImage(File file, final int i, final String serviceurl) {
        RequestParams params = new RequestParams("http://server.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "uploadplaceImage*********onSuccess: " + result+uploadNum);
                LogUtils.e("uploadNum",""+uploadNum);
                uploadNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    place.append(up.getData()).append(",");
                    DeleteServiceImage.deleServiceImgone(serviceurl);
                    DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    // uploadNum reaching a multiple of changeImageNum marks the last reply of the
                    // batch. With changeImageNum 3, replies 1 and 2 only append, and reply 3
                    // resets the count and posts the order. The > 0 guard avoids a modulo by zero
                    // once a failure has reset changeImageNum.
                    if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
                        LogUtils.e(TAG, "onSuccess: " + place.toString());
                        uploadNum = 0;
                        uploadArgument();
                    }
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    changeImageNum = 0;
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(SchoolGrabsingleActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                }
                changeImageNum = 0;
                uploadNum = 0;
                dialog.dismiss();
                LogUtils.e(TAG, "uploadplaceImage*********onError: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Posts the order as one JSON string in the form field info. The JSON holds a classtype array
     * with a single entry for the chosen types and prices, and a user object with the rest of the
     * form, the coordinates and the picture lists. A "1" reply finishes the activity; any other
     * code keeps the form open.
     */
    private void uploadArgument() {
        JSONObject json = new JSONObject();
        JSONArray classtype = new JSONArray();
        JSONObject ctl = new JSONObject();
        try {
            // JSONObject.put declares JSONException, so each group of puts is wrapped; a failure
            // is only logged, and the order is still posted.
            ctl.put("apply_type", applytype);
            ctl.put("course_type", coursetype);
            ctl.put("price", mPrice);
            ctl.put("hd_price", mHd_price);
            classtype.put(ctl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("classtype", classtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject user = new JSONObject();
        try {
            user.put("taste_type","1");
            user.put("order_type", "1");
            // ty_price comes from the loaded record, while price and hd_price above come from the
            // form.
            user.put("ty_price", mInfo.getPrice());
            user.put("shuttle", shuttle);
            user.put("title", mTitle);
            // The area parts come from CascadeActivity once the user has picked an area, otherwise
            // from the loaded record. The text shown in tvChooseArea is never sent.
            if (isChangeArea) {
                user.put("province", province);
                user.put("city", city);
                user.put("area", area);
            } else {
                user.put("province", mInfo.getProvince());
                user.put("city", mInfo.getCity());
                user.put("area", mInfo.getArea());
            }
            user.put("bus_line", etBusLine.getText().toString());
            user.put("town", mInfo.getTown());
            user.put("lx_address", mLx_address);
            user.put("latitude", "" + mLatitude);
            user.put("longitude", "" + mLongitude);
            user.put("bz", mBz);
            user.put("fee", mIn);
            user.put("unfee", mUn);

            user.put("about", tvSchoolIntro.getText().toString());
            user.put("content", tvActiveDetail.getText().toString());
            user.put("start_time", mStart_time);
            user.put("deadline_time", mDeadline_time);
            user.put("places", mPlaces);
            if (isChangShowPic) {
                user.put("zs_img", zsimg.toString());
            } else {
                user.put("zs_img", mInfo.getZs_img());
            }
            // The substring drops the trailing comma. doNext's minimum of five entries means at
            // least four URLs are appended from index 1 on, so the buffer is never empty here.
            if (isLocal) {
                user.put("place", place.toString().substring(0, place.toString().length() - 1));
            } else {
                user.put("place", placeFromService.toString().substring(0, placeFromService.toString().length() - 1));
            }
            json.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://server.example/etxcweb/etweb/OrderPtc/addorder";
        RequestParams params = new RequestParams(url);
        // The JSON travels as a string body parameter named info, not as a JSON request body.
        params.addBodyParameter("info", "" + json);
        LogUtils.e(TAG, "uploadArgument: " + json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                if(tipData.getCode().equals("1")){
                    Toast.makeText(SchoolGrabsingleActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, tipData.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(SchoolGrabsingleActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SchoolGrabsingleActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Stores the chosen date in year, month and day, then fills the field that WHICH_EDITTEXT
     * names. Any other value of WHICH_EDITTEXT leaves both fields as they are.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int myyear, int monthOfYear, int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            if (WHICH_EDITTEXT == 1) {
                updateDate(etStartime);
            } else if (WHICH_EDITTEXT == 2) {
                updateDate(etEndtime);
            }
        }

        // Compares the picked day with today, both parsed by DateUtils.getStringToDate, and clears
        // the field for a past day. The text is year-month-day with the month shifted by one, so
        // month 0 is written as 1 and single digits are not padded.
        private void updateDate(EditText text) {
            String currentDate = DateUtils.getCurrentDate();
            long currentToDate = DateUtils.getStringToDate(currentDate);
            long stringToDate = DateUtils.getStringToDate(year + "-" + (month + 1) + "-" + day);
            if (stringToDate < currentToDate) {
                Toast.makeText(SchoolGrabsingleActivity.this, "时间不能早于当前日期", Toast.LENGTH_SHORT).show();
                text.setText("");
            } else {
                text.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    };

    /**
     * Area parts returned by CascadeActivity; isChangeArea tells uploadArgument to send these
     * instead of the loaded record's values.
     */
    private String province, city, area;
    private boolean isChangeArea;
    /**
     * Handles replies from the pickers and sub-screens. A field picture result needs RESULT_OK,
     * but the switch below only needs non-null data, so a screen that returns data with any result
     * code still updates its field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            isLocal = true;
            Uri uri = data.getData();
            // Only URIs with an authority are looked up. The DATA column gives the local file path
            // that upPlace later compresses.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                imageUrlInfo.clientUrl = pathImage;
                imageUrlInfo.isChangeUrl = true;
                // The new entry is marked changed and holds only a client path, so upPlace uploads
                // it instead of reusing a server URL.
                imageInfos.add(imageUrlInfo);
                placeImageAdapter.notifyDataSetChanged();
            }
        }
        if (data != null) {
            switch (requestCode) {
                case Constant.KEY.AREA_REQUEST_CODE:
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // The flag is set before the bitmap loads, so even a failed load counts as a
                    // change, and doNext then requires all three paths.
                    isChangShowPic = true;
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    Bitmap originalBitmap = null;
                    try {
                        originalBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // managedQuery returns a cursor tied to the activity. Its DATA column
                        // gives the local path that doNext later compresses.
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        setBitmap(originalBitmap,path);
                    } catch (IOException e) {
                        LogUtils.e(TAG, e.toString());
                    }
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    String xuzhi = data.getStringExtra("xuzhi");
                    tvAdmissNotice.setText(xuzhi);
                    break;
                case Constant.KEY.ACTIVITY_REQUEST_INTRO:
                    String intro = data.getStringExtra("intro");
                    about = data.getStringExtra("intro");
                    tvSchoolIntro.setText(intro);
                    break;
                case Constant.KEY.RESULT_ACTIVE_DETAIL:
                    String activedetail = data.getStringExtra("activedetail");
                    tvActiveDetail.setText(activedetail);
                    break;
                case Constant.KEY.AMAP_REQUEST:
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    etPracticeAddress.setText(address);
                    break;
                case Constant.KEY.REQUEST_TITLE:
                    etSchoolTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                    break;
                case Constant.KEY.REQUEST_BAOMING_FEE:
                    // The fee block stays hidden until this screen returns; the values also go
                    // into mIn and mUn for uploadArgument.
                    mLlBaomingFee.setVisibility(View.VISIBLE);
                    String in = data.getStringExtra(Constant.VAL.IN);
                    String un = data.getStringExtra(Constant.VAL.UN);
                    mTxIn.setText(in);
                    mTxUn.setText(un);
                    mIn = in;
                    mUn = un;
                    break;
            }
        }
    }

    /**
     * Puts the result of BitmapTools.matrixBitmap with 80 and 80 into the slot that showpic names,
     * mapping 1 to 3 onto indexes 0 to 2, and records the picture's path. Any other showpic value
     * changes nothing.
     */
    private void setBitmap(Bitmap bitmap,String path) {
        try {
            switch (showpic) {
                case 1:
                    mImageView[0].setImageBitmap(BitmapTools.matrixBitmap(bitmap,80,80));
                    mShowPictureUrl[0] = path;
                    break;
                case 2:
                    mImageView[1].setImageBitmap(BitmapTools.matrixBitmap(bitmap,80,80));
                    mShowPictureUrl[1] = path;
                    break;
                case 3:
                    mImageView[2].setImageBitmap(BitmapTools.matrixBitmap(bitmap,80,80));
                    mShowPictureUrl[2] = path;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards destroy to the map view, which depends on the hosting activity for its lifecycle
     * calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        System.gc();
    }

    /**
     * Starts an asynchronous geocode of the address with an empty city; the result arrives in
     * onGeocodeSearched.
     */
    public void getLatlon(String name) {
        GeocodeQuery query = new GeocodeQuery(name, "");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /**
     * 1000 is the geocode search's success code. Only on that code, and with at least one match,
     * do the first match's coordinates go on to doNext; every other case ends the submit with a
     * toast.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        //解析result获取坐标信息
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                mLatitude = address.getLatLonPoint().getLatitude();
                mLongitude = address.getLatLonPoint().getLongitude();
                doNext();
                return;
            }
        }
        Toast.makeText(this, "地址解析失败，请检查练车地点", Toast.LENGTH_SHORT).show();
    }

}

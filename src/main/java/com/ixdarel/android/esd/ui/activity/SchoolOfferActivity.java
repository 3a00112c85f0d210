/*
 * Loads the current recruitment offer (taste type 3, order type 3) from the server into an edit
 * form, lets the user change fields through child screens whose results arrive in
 * onActivityResult, and posts the edited offer back. Submitting runs as a chain of asynchronous
 * steps: submitData validates and starts an address geocode, onGeocodeSearched stores the
 * coordinates and calls doNext, doNext either uploads each newly picked site photo or goes
 * straight on, and uploadArgument builds the JSON and posts it. The imageInfos list is shared by
 * the grid adapter, the gallery result, the removal dialog and the upload code. mInfo from the
 * first load must be present before a submit can proceed.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.ClassType;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.ui.mode.SchoolGrabsingle;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the geocode listener so that address lookups started in getLatlon report back to
 * onGeocodeSearched on this instance.
 */
public class SchoolOfferActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private EditText etSchoolTitle;
    private EditText etPracticeAddress;
    private TextView tvCoachName;
    private TextView tvClassType;
    private TextView tvChooseArea;
    private TextView tvSchoolIntro;
    private TextView tvAdmissNotice;
    private EditText etBusLine;
    private CheckBox cbShuttleservice;
    private GridView mGridView;
    private LinearLayout mLlBaomingFee;
    private TextView mTxIn;
    private TextView mTxUn;
    /**
     * 地图控件
     */
    private MapView mMapView;

    /**
     * Built over imageInfos; the rest of the class changes that list and then calls
     * notifyDataSetChanged so the grid redraws.
     */
    private PlaceImageAdapter placeImageAdapter;

    /**
     * Request code for the cascading area picker, matched in onActivityResult.
     */
    private static final int AREA_REQUEST_CODE = 0;

    /**
     * Counted in doNext from entries flagged isChangeUrl; uploadplaceImage compares its success
     * count against it to detect the last upload.
     */
    private int changeImageNum = 0;       // 需要修改服务器图片数量

    /**
     * Site photos: entries loaded from the server hold serviceUrl with isChangeUrl false, picked
     * ones hold clientUrl with isChangeUrl true.
     */
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<ImageUrlInfo>();
    /**
     * Filesystem path of the last picked gallery image, read from the media DATA column.
     */
    private String pathImage;
    /**
     * Request code for the gallery pick, handled only when the result is RESULT_OK.
     */
    private final int IMAGE_OPEN = 10;

    private GeocodeSearch geocoderSearch;
    /**
     * Apply types parsed from the server's comma-separated apply_type text, one ApplyUtils lookup
     * per item.
     */
    private ApplySearchInfo[] mApplyTypes;
    /**
     * mIn and mUn hold the fee texts returned by the fee screen and are sent as fee and unfee;
     * they stay null until that screen returns.
     */
    private String mIn;
    private String mUn;

    private String TAG = this.getClass().getCanonicalName();
    /**
     * Sent as the shuttle field: "1" while the shuttle checkbox is checked, "0" otherwise.
     */
    private String shuttle = "0";
    /**
     * Created in doNext and dismissed when an upload fails or the final post returns.
     */
    private ProgressDialog dialog;
    /**
     * Assigned on every parsed load response before its code is checked; submitData refuses to go
     * on while it is null because uploadArgument reads price, region and zs_img from it.
     */
    private SchoolGrabsingle.DataBean mInfo;    // 从服务器上获取的招生信息
    /**
     * Comma-terminated list of photo URLs built during an upload round; uploadArgument cuts off
     * the trailing comma.
     */
    private StringBuffer place;
    private boolean isLocal;        // 是否有新上传的图片
    /**
     * Same role as place, but for submits without newly picked photos.
     */
    private StringBuffer placeFromService;
    /**
     * Filled from the geocode result just before doNext runs, then sent as strings.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * mArea, mLx_address, mBz and about are snapshots of the form taken in submitData and read
     * later by doNext and uploadArgument.
     */
    private String mArea;
    private String mLx_address;
    private String mBz;
    private String about;
    /**
     * Set only from the area picker result.
     */
    private String province;    //    选择的地区
    private String city;
    private String area;
    /**
     * When false, uploadArgument sends the region stored in mInfo instead of province, city and
     * area.
     */
    private boolean isChangeArea; //  判断是否选择了地区
    /**
     * Successful uploads so far in the current round.
     */
    private int uploadNum = 0;
    /**
     * Class types returned by ClassTypeActivity; at least one is required to submit, and each
     * becomes one entry of the classtype array.
     */
    private ArrayList<ClassType> classtypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_offer);
        mMapView = (MapView) findViewById(R.id.a_map);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        // Order matters: views are bound in initView before initData so the response callback can
        // fill them, and initEven attaches listeners to views found in initView.
        intiMap();
        initView();
        initData();
        initEven();
    }

    private void intiMap() {
        // 初始化地图类
        if (mMapView != null) {
            AMap mAMap = mMapView.getMap();
            UiSettings mUiSettings = mAMap.getUiSettings();
            mAMap.setMyLocationEnabled(true);// 手动开启显示按钮，定位当前位置
            mUiSettings.setScaleControlsEnabled(true);// 设置显示比例尺
        }
        // The geocoder reports through this activity's onGeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void initData() {
        // Fixed query for the offer of taste type 3 and order type 3, the same values posted back
        // in uploadArgument.
        String url = "http://api.drivingschool.example/etxcweb/etweb/OrderPtc/ordertype/taste_type/3/order_type/3";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                SchoolGrabsingle grabsingle = GsonUtils.parseJSON(result, SchoolGrabsingle.class);
                // Stored before the code check below.
                mInfo = grabsingle.getData();
                // Code "1" fills the form, "-1" sends the user to login, anything else shows a
                // dialog that closes this screen.
                if (grabsingle.getCode().equals("1")) {
                    tvCoachName.setText(grabsingle.getData().getUsername());

                    // Province, city and area are joined with no separator, so parts A, B and C
                    // show as ABC.
                    tvChooseArea.setText(grabsingle.getData().getProvince() + grabsingle.getData().getCity() + grabsingle.getData().getArea());
                    etSchoolTitle.setText(grabsingle.getData().getTitle());
                    etPracticeAddress.setText(grabsingle.getData().getLx_address());
                    tvSchoolIntro.setText(grabsingle.getData().getAbout());
                    tvAdmissNotice.setText(grabsingle.getData().getBz());

                    /**
                     * 照片相关
                     */
                    String places = mInfo.getPlace();
                    // An empty place string adds nothing; otherwise each comma-separated URL
                    // becomes an unchanged server entry appended to imageInfos.
                    if (!places.equals("")) {
                        String[] place = places.split(",");
                        for (int i = 0; i < place.length; i++) {
                            ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                            imageUrlInfo.serviceUrl = place[i];
                            imageUrlInfo.isChangeUrl = false;
                            imageInfos.add(imageUrlInfo);
                        }
                    }
                    // The array gets one slot per comma-separated item, so "a,b" gives two
                    // lookups.
                    if (StringUtils.isNotEmpty(mInfo.getApply_type())) {
                        String[] applys = mInfo.getApply_type().split(",");
                        mApplyTypes = new ApplySearchInfo[applys.length];
                        for (int i = 0; i < applys.length; i++) {
                            mApplyTypes[i] = ApplyUtils.getApplyType(applys[i]);
                        }
                    }
                    // The grid is refreshed once, after all server images are added.
                    placeImageAdapter.notifyDataSetChanged();
                } else if (grabsingle.getCode().equals("-1")) {
                    Toast.makeText(SchoolOfferActivity.this, grabsingle.getMessage(), Toast.LENGTH_SHORT).show();
                    // Clearing the stored password and starting LoginActivity with NEW_TASK and
                    // CLEAR_TASK removes this screen and the rest of the back stack.
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(SchoolOfferActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    finish();
                } else {
                    showTipDialog(grabsingle.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // A timeout shows an extra toast; every error then ends in the tip dialog, which
                // closes the screen.
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(SchoolOfferActivity.this, "连接超时", Toast.LENGTH_LONG).show();
                }
                showTipDialog("请检查网络连接");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Modal tip whose only button finishes the activity, so it is shown where the screen cannot
     * continue.
     */
    public void showTipDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initView() {
        EsdTitleBar titleBar = (EsdTitleBar) findViewById(R.id.school_offer_title);
        titleBar.setTitle("招生信息");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     finish();
                                                 }
                                             }
        );

        ScrollView svScroll = (ScrollView) findViewById(R.id.sv_schooloffer);
        // Start the form at its top.
        svScroll.smoothScrollTo(0, 0);


        tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
        tvClassType = (TextView) findViewById(R.id.tv_class_type);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        tvSchoolIntro = (TextView) findViewById(R.id.tv_school_intro);

        // These views and the buttons below route their clicks to onClick by view id.
        tvClassType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        tvSchoolIntro.setOnClickListener(this);

        etSchoolTitle = (EditText) findViewById(R.id.et_school_title);
        etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);
        Button btnTitle = (Button) findViewById(R.id.btn_title);
        btnTitle.setOnClickListener(this);
        Button btnAmap = (Button) findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
        tvAdmissNotice = (TextView) findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);
        TextView tvBaomingFee = (TextView) findViewById(R.id.tv_baoming_fee);
        tvBaomingFee.setOnClickListener(this);
        mLlBaomingFee = (LinearLayout) findViewById(R.id.ll_baoming_fee);
        mTxIn = (TextView) findViewById(R.id.tv_includ_fee);
        mTxUn = (TextView) findViewById(R.id.tv_uninclud_fee);
        etBusLine = (EditText) findViewById(R.id.et_bus);
        cbShuttleservice = (CheckBox) findViewById(R.id.cb_shuttleservice);

        // 保存
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // 图片GRIDVIEW相关
        mGridView = (GridView) findViewById(R.id.gv_offer);
        placeImageAdapter = new PlaceImageAdapter(SchoolOfferActivity.this, imageInfos);
        mGridView.setAdapter(placeImageAdapter);
    }

    /**
     * Asks before removing the imageInfos entry at the tapped grid position; cancelling leaves the
     * list unchanged.
     */
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SchoolOfferActivity.this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removal shifts every later entry down one index.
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

    private void initEven() {
        cbShuttleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    shuttle = "1";
                } else {
                    shuttle = "0";
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid position 0 opens the gallery; any other position offers removal of the
                // entry at that index.
                if (position == 0) {
                    // Picking is refused when the list holds exactly nine entries.
                    if (imageInfos.size() == 9) {
                        Toast.makeText(SchoolOfferActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The picked image comes back in onActivityResult under IMAGE_OPEN.
                        startActivityForResult(intent, IMAGE_OPEN);// 打开系统相册
                    }
                } else {
                    dialog(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each child screen is started for a result, and its reply is applied in onActivityResult
        // under the same request code.
        switch (v.getId()) {
            case R.id.tv_choose_area:
                Intent intent = new Intent(this, CascadeActivity.class);
                startActivityForResult(intent, AREA_REQUEST_CODE);
                break;
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.btn_title:
                Intent title = new Intent(this, TitleActivity.class);
                startActivityForResult(title, Constant.KEY.REQUEST_TITLE);
                break;
            case R.id.btn_amap:
                startActivityForResult(new Intent(this, AMapActivity.class), Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.tv_admiss_notice:
                Intent intent_xuzhi = new Intent(this, BaoMingXuzhiActivity.class);
                // The current notice text, and below it the intro text and class type list, are
                // passed in so those screens start from what is shown.
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.tv_class_type:
                Intent intent_add = new Intent(this, ClassTypeActivity.class);
                intent_add.putExtra("classtypelist", classtypeList);
                startActivityForResult(intent_add, Constant.KEY.CLASS_TYPE_REQUEST);
                break;
            case R.id.tv_school_intro:
                Intent intent_intro = new Intent(this, RegisterSchoolIntroActivity.class);
                intent_intro.putExtra("about", tvSchoolIntro.getText().toString());
                startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
            case R.id.tv_baoming_fee:
                Intent baoming_fee = new Intent(this, BaoMingFeeActivity.class);
                startActivityForResult(baoming_fee, Constant.KEY.REQUEST_BAOMING_FEE);
                break;
        }
    }

    /**
     * Snapshots the form, checks required fields in order and toasts the first one missing; only
     * when all pass does it start the geocode, whose result continues in onGeocodeSearched.
     */
    private void submitData() {
        String title = etSchoolTitle.getText().toString().trim();
        mArea = tvChooseArea.getText().toString();
        mLx_address = etPracticeAddress.getText().toString();
        mBz = tvAdmissNotice.getText().toString();
        about = tvSchoolIntro.getText().toString();
        if (title.equals("")) {
            Toast.makeText(SchoolOfferActivity.this, "请输入标题", Toast.LENGTH_LONG).show();
        } else if (classtypeList.size() == 0) {
            Toast.makeText(SchoolOfferActivity.this, "请选择班型信息", Toast.LENGTH_LONG).show();
        } else if (mArea.equals("请选择地区")) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
        } else if (mLx_address.equals("")) {
            Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
        } else if (mInfo == null) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
        } else {
            // Geocoding the practice address supplies the coordinates sent with the offer.
            getLatlon(mLx_address);
        }
    }

    /**
     * Runs after a successful geocode: checks the notice text and, when photos were picked, the
     * four-photo minimum, then shows a progress dialog and either uploads changed photos first or
     * posts at once.
     */
    private void doNext() {
        // 判断是否填写相应信息再上传图片，费用可以不填
        if (about.equals("")) {
            Toast.makeText(SchoolOfferActivity.this, "请输入驾校简介", Toast.LENGTH_SHORT).show();
        }
        if (mBz.equals("")) {
            Toast.makeText(SchoolOfferActivity.this, "请输入报名须知", Toast.LENGTH_LONG).show();
        } else if (imageInfos.size() < 4 && isLocal) {
            Toast.makeText(SchoolOfferActivity.this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
        } else {
            dialog = new ProgressDialog(SchoolOfferActivity.this);
            dialog.setMessage("上传中...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // With picked photos, each changed entry is uploaded and the post waits for the last
            // upload; without them, unchanged URLs are joined and posted right away.
            if (isLocal) {
                // 统计所需上传的图片数量
                changeImageNum = 0;
                // Both counters are reset so a new round does not mix with an earlier one.
                uploadNum = 0;
                // changeImageNum becomes the number of entries flagged isChangeUrl, e.g. two
                // picked photos give 2.
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageUrlInfo image = imageInfos.get(i);
                    if (image.isChangeUrl) {
                        changeImageNum++;
                    }
                }

                /**
                 * 开始上传图片
                 */
                place = new StringBuffer();
                if (imageInfos != null) {
                    // The walk starts at index 1; changed entries are compressed and uploaded in
                    // one request each, unchanged ones add their server URL to place.
                    for (int i = 1; i < imageInfos.size(); i++) {
                        ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                        if (imageUrlInfo.isChangeUrl) {
                            // The index in the file name keeps the compressed copies apart and
                            // lets the upload callback delete the matching file.
                            String s = BitmapUtils.compressImage(imageUrlInfo.clientUrl, Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                            File file = new File(s);
                            uploadplaceImage(file, i, imageUrlInfo.serviceUrl);
                        } else {
                            place.append(imageUrlInfo.serviceUrl).append(",");
                        }
                    }
                } else {
                    Toast.makeText(SchoolOfferActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
                }
                // When every picked photo was removed again no upload callback fires, so the post
                // has to be started here.
                if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
                    uploadArgument();
                }
            } else {
                placeFromService = new StringBuffer();
                // Same walk from index 1 as the upload branch, collecting only unchanged server
                // URLs.
                for (int i = 1; i < imageInfos.size(); i++) {
                    ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                    if (!imageUrlInfo.isChangeUrl) {
                        String serviceUrl = imageUrlInfo.serviceUrl;
                        placeFromService.append(serviceUrl).append(",");
                    }
                }
                uploadArgument();
            }
        }
    }

    /**
     * Posts one compressed photo as the multipart field place; on success appends the returned URL
     * to place, deletes the replaced server image and the local copy, and when the success count
     * reaches changeImageNum starts the final post.
     */
    private void uploadplaceImage(File file, final int i, final String serviceurl) {
        RequestParams params = new RequestParams("http://api.drivingschool.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "uploadplaceImage*********onSuccess: " + result + uploadNum);
                uploadNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    place.append(up.getData()).append(",");
                    DeleteServiceImage.deleServiceImgone(serviceurl);
                    DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    // With changeImageNum 3, the third success gives 3 % 3 == 0 and triggers
                    // uploadArgument once; the changeImageNum > 0 test keeps the modulo from
                    // dividing by zero after a failure reset it.
                    if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
                        LogUtils.e(TAG, "onSuccess: " + place.toString());
                        uploadNum = 0;
                        uploadArgument();
                    }
                } else {
                    Toast.makeText(SchoolOfferActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    changeImageNum = 0;
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SchoolOfferActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                changeImageNum = 0;
                uploadNum = 0;
                LogUtils.e(TAG, "uploadplaceImage*********onError: " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds {"classtype":[...],"user":{...}} from the form snapshots, class types, coordinates
     * and mInfo, and posts it; on code "1" the screen closes.
     */
    private void uploadArgument() {
        JSONObject json = new JSONObject();

        JSONArray classtype = new JSONArray();
        // Each class type becomes an object with apply_type, course_type and hd_price; an entry
        // whose put throws is left out of the array.
        for (int i = 0; i < classtypeList.size(); i++) {
            JSONObject ctl = new JSONObject();
            ClassType classType = classtypeList.get(i);
            try {
                ctl.put("apply_type", classType.applytype);
                ctl.put("course_type", classType.coursetype);
                ctl.put("hd_price", classType.price);
                classtype.put(ctl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            json.put("classtype", classtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject user = new JSONObject();
        try {
            // Same type values as the load query in initData.
            user.put("taste_type", "3");
            user.put("order_type", "3");
            user.put("ty_price", mInfo.getPrice());
            user.put("shuttle", shuttle);
            // The region comes from the picker when one was chosen, otherwise from the loaded
            // offer.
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
            user.put("about", about);
            user.put("lx_address", mLx_address);
            // Coordinates are sent as strings, so 39.9 becomes "39.9".
            user.put("latitude", "" + mLatitude);
            user.put("longitude", "" + mLongitude);
            user.put("bz", mBz);
            user.put("fee", mIn);
            user.put("unfee", mUn);
            user.put("title", etSchoolTitle.getText().toString());
            user.put("zs_img", mInfo.getZs_img());
            if (isLocal) {
                // Drops the trailing comma, so "a.png,b.png," becomes "a.png,b.png".
                user.put("place", place.toString().substring(0, place.toString().length() - 1));
            } else {
                // Math.max keeps the end index at 0 when no URL was collected, which gives an
                // empty string.
                user.put("place", placeFromService.toString().substring(0, Math.max(0, placeFromService.toString().length() - 1)));
            }
            json.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "http://api.drivingschool.example/etxcweb/etweb/OrderPtc/addorder/";
        RequestParams params = new RequestParams(url);
        // The whole JSON text travels in the single body parameter info.
        params.addBodyParameter("info", json + "");
        LogUtils.e(TAG, "uploadArgument: " + json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                if (tipData.getCode().equals("1")) {
                    Toast.makeText(SchoolOfferActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SchoolOfferActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The progress dialog closes after either outcome.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                Toast.makeText(SchoolOfferActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Gallery picks are handled only with RESULT_OK; every other result is applied whenever data
     * is present, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IMAGE_OPEN:
                    // Marks that this submit has picked photos, which switches doNext to the
                    // upload branch.
                    isLocal = true;
                    Uri uri = data.getData();
                    // Only URIs with an authority are resolved; the file path comes from the DATA
                    // column of the first cursor row.
                    if (!TextUtils.isEmpty(uri.getAuthority())) { // 通过content方式打开图片
                        // 查询选择图片
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        // 返回 没找到选择图片
                        if (null == cursor) {
                            return;
                        }
                        // 光标移动至开头 获取图片路径
                        cursor.moveToFirst();
                        pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        // New entries carry the local path and isChangeUrl true, so doNext uploads
                        // them.
                        ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                        imageUrlInfo.clientUrl = pathImage;
                        imageUrlInfo.isChangeUrl = true;
                        imageInfos.add(imageUrlInfo);
                        placeImageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        if (data != null) {
            switch (requestCode) {
                case AREA_REQUEST_CODE:
                    // From here on uploadArgument sends these three fields instead of the region
                    // in mInfo.
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    String xuzhi = data.getStringExtra("xuzhi");
                    tvAdmissNotice.setText(xuzhi);
                    break;
                case Constant.KEY.ACTIVITY_REQUEST_INTRO:
                    if (data != null) {
                        about = data.getStringExtra("intro");
                        tvSchoolIntro.setText(about);

                    }
                    break;
                case Constant.KEY.CLASS_TYPE_REQUEST:
                    tvClassType.setText("已选班型，点击查看");
                    // The returned list replaces the current one rather than being merged into it.
                    ArrayList<ClassType> ct = (ArrayList<ClassType>) data.getSerializableExtra("classtypelist");
                    classtypeList.clear();
                    classtypeList.addAll(ct);
                    break;
                case Constant.KEY.AMAP_REQUEST:
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    etPracticeAddress.setText(address);
                    break;
                case Constant.KEY.REQUEST_TITLE:
                    etSchoolTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                    break;
                case Constant.KEY.REQUEST_BAOMING_FEE:    // 费用回调
                    // The fee block becomes visible once fees come back; the values are also kept
                    // for uploadArgument.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed together with the activity to release its resources.
        mMapView.onDestroy();
        System.gc();
    }

    /**
     * Reverse geocoding is not used.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /**
     * Takes the first match of the geocode started in getLatlon, treating code 1000 as success;
     * with coordinates stored it continues the submit in doNext, and any other outcome stops with
     * a toast.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                mLatitude = address.getLatLonPoint().getLatitude();
                mLongitude = address.getLatLonPoint().getLongitude();
                doNext();
                return;
            }
        }
        Toast.makeText(this, "地址解析失败，请检查练车地点", Toast.LENGTH_SHORT).show();
    }

    //    拿到经纬度
    public void getLatlon(final String name) {
        // Runs after submitData's checks pass; the match is delivered to onGeocodeSearched, which
        // continues the submit.
        GeocodeQuery query = new GeocodeQuery(name, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

}

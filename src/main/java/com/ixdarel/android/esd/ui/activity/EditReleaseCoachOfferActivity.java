/*
 * Loads an offer that has already been placed, fills an edit form with it and posts the edited
 * offer back to the server. onCreate reads the offer passed in the intent and requests its
 * details, then initData copies the reply into the views, the venue-image list and the class-type
 * list. Sub-screens started from onClick return title, area, fees, label, notes, class types and
 * picked images through onActivityResult. Submitting runs a fixed chain: submitData validates,
 * getLatlon geocodes the practice address with AMap, onGeocodeSearched stores the coordinates and
 * calls doNext, which uploads any newly picked images before uploadArgument builds the JSON and
 * sends it.
 */
package com.ixdarel.android.esd.ui.activity;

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
import com.ixdarel.android.esd.ui.adapter.PlaceImageAdapter;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.ClassType;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.ui.mode.MyRelease;
import com.ixdarel.android.esd.ui.mode.MyReleaseCoachDetail;
import com.ixdarel.android.esd.ui.mode.MyReleaseDetailData;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 编辑出价（已出价）（详情）
 */

public class EditReleaseCoachOfferActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Request code for the area picker; onActivityResult matches it in the same switch as the
     * Constant.KEY codes, so it must not equal any of them.
     */
    private static final int AREA_REQUEST_CODE = 0;// 地区请求码
    private TextView tvCoachName; // 教练名
    /**
     * Set the first time the shuttle checkbox listener fires; uploadArgument then sends shuttle
     * instead of the server's value.
     */
    private boolean isChangeShuttle;
    /**
     * "1" while the shuttle box is checked, "0" otherwise.
     */
    private String shuttle = "0";
    private TextView tvAdmissNotice; // 报名须知（备注）
    private TextView tvChooseArea; // 选择地区
    private EditText etPracticeAddress; // 练车地点
    private EditText etBusLine; // 公交线路
    private EditText etCoachTitle; // 教练标题
    /**
     * Venue images backing the grid. Server entries carry serviceUrl with isChangeUrl false, and
     * picked entries carry clientUrl with isChangeUrl true. Grid position equals list index, and
     * index 0 is skipped when URLs are uploaded or joined.
     */
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<ImageUrlInfo>(); // 场地图片
    private GridView mGridView;
    private PlaceImageAdapter placeImageAdapter;
    /**
     * Class types sent with the offer; filled from the loaded detail, replaced by the class-type
     * screen result, and required to be non-empty on submit.
     */
    private ArrayList<ClassType> classTypeList = new ArrayList<ClassType>(); // 招生班型
    /**
     * One progress dialog shared by loading, image upload and the final post.
     */
    private ProgressDialog dialog;
    private MapView mMapView;
    private LinearLayout mLlLabel;
    private TextView mTxLabel;
    private String mArea;
    private String mLx_address; // 练车地点
    private TextView mTxIn;
    private String mBz;
    private TextView mTxUn;
    private CheckBox cbShuttleservice;
    /**
     * Becomes true once a gallery image is picked and is never reset; it chooses the upload path
     * in doNext and which buffer uploadArgument reads for place.
     */
    private boolean isLocal;
    /**
     * Number of picked images in the current submit; uploadplaceImage compares uploadNum against
     * it to detect that all uploads have finished.
     */
    private int changeImageNum = 0;
    private GeocodeSearch geocoderSearch;
    private MyRelease.DataBean mCoachDetail;
    private MyReleaseCoachDetail.UserBean mUserInfo;
    private List<MyReleaseDetailData> mDataInfo;
    /**
     * Filled by onGeocodeSearched before doNext runs, and sent as strings.
     */
    private double mLatitude;
    private double mLongitude;
    private final int IMAGE_OPEN = 10;// 启动本地相册
    private String TAG = getClass().getCanonicalName();
    /**
     * Comma-joined venue URLs built on the upload path; each URL is followed by a comma, and
     * uploadArgument cuts the last one off.
     */
    private StringBuffer place;
    /**
     * Same as place, for a submit where no image was ever picked.
     */
    private StringBuffer placeFromService;
    /**
     * Successful uploads counted so far in the current submit.
     */
    private int uploadNum = 0;
    /**
     * Set when the area picker returns; province, city and area then replace the server values in
     * uploadArgument.
     */
    private boolean isChangeArea;
    private String province;
    private String city;
    private String area;
    private String role_id;
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_release_offer_detail);
        mMapView = (MapView) findViewById(R.id.a_map);
        // MapView needs its lifecycle forwarded; onCreate with the saved state must run before
        // intiMap calls getMap.
        mMapView.onCreate(savedInstanceState);
        intiMap();
        // The request starts before initView, but its reply runs initData, which writes the views
        // and adapter that initView assigns.
        getDataFromService();
        initView();
        initEven();
    }

    /**
     * Turns on the map's location layer and scale bar, and creates the geocoder with this activity
     * as listener so results reach onGeocodeSearched. The geocoder is created even when the map
     * view is absent.
     */
    private void intiMap() {
        if (mMapView != null) {
            AMap mAMap = mMapView.getMap();
            final UiSettings mUiSettings = mAMap.getUiSettings();//实例化UiSettings类对象
            mAMap.setMyLocationEnabled(true);
            mUiSettings.setScaleControlsEnabled(true);//比例尺控件
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    private void getDataFromService() {
        // The "coachdetail" extra is required; every later step reads id, role, order type, status
        // and shuttle from it.
        mCoachDetail = (MyRelease.DataBean) getIntent().
                getSerializableExtra("coachdetail");
        dialog = new ProgressDialog(this);
        // Shown here and dismissed in both the success and error callbacks below.
        dialog.show();
        String id = mCoachDetail.getId();
        role_id = mCoachDetail.getRole_id();
        role = mCoachDetail.getRole();
        String order_type = mCoachDetail.getOrder_type();
        String url = "http://api.coach-service.example/etxcweb/etweb/Details/show";//网址
        RequestParams params = new RequestParams(url);
        // The detail lookup is keyed by role_id, role, order_type and id taken from the passed
        // offer.
        params.addBodyParameter("role_id", role_id);
        params.addBodyParameter("role", role);//参数
        params.addBodyParameter("order_type", order_type);
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                MyReleaseCoachDetail detail = GsonUtils.parseJSON(result, MyReleaseCoachDetail.class);
                // Only code "1" fills the form. On any other code mUserInfo stays null, and
                // submitData then refuses with the network-error toast.
                if (detail.getCode().equals("1")) {
                    mUserInfo = detail.getUser();
                    mDataInfo = detail.getData();
                    if (mUserInfo != null) {
                        initData();
                    }
                }
                // Dismissed whatever the code was, so a failed lookup leaves an empty form rather
                // than a hanging dialog.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // Only HttpException and SocketTimeoutException get a toast; other errors are only
                // logged.
                if (ex instanceof HttpException) { // 网络错误
                    Toast.makeText(EditReleaseCoachOfferActivity.this,
                            "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof SocketTimeoutException) {// 连接超时
                    Toast.makeText(EditReleaseCoachOfferActivity.this,
                            "连接超时", Toast.LENGTH_SHORT).show();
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
     * Copies the loaded offer into the form. Called only when the reply held a user object.
     */
    private void initData() {
        tvCoachName.setText(mUserInfo.getRealname());
        // Shuttle is read from the passed offer, not the loaded user. Values other than "1" or "0"
        // leave the box as it was. setChecked fires the listener from initEven when it changes the
        // state, so isChangeShuttle can become true without user action.
        if (mCoachDetail.getShuttle().equals("1")) {
            cbShuttleservice.setChecked(true); // 班车
        } else if (mCoachDetail.getShuttle().equals("0")) {
            cbShuttleservice.setChecked(false); // 班车
        }
        mTxLabel.setText(mUserInfo.getInstro()); // 标签
        mTxIn.setText(mUserInfo.getFee()); // 报名费用
        mTxUn.setText(mUserInfo.getUnfee());
        // Province, city and area are concatenated with no separator, e.g. "A" + "B" + "C" shows
        // "ABC".
        tvChooseArea.setText(mUserInfo.getProvince() + mUserInfo.getCity() + mUserInfo.getArea()); // 地区
        etPracticeAddress.setText(mUserInfo.getLx_address()); // 练车地点
        etBusLine.setText(mUserInfo.getBus_line()); // 公交线路
        tvAdmissNotice.setText(mUserInfo.getBz()); // 备注
        etCoachTitle.setText(mUserInfo.getTitle()); // 标题/宣传语
        String places = mUserInfo.getPlace();// 场地图片地址
        // Splits the comma list into server entries, e.g. "a.jpg,b.jpg" gives two entries at
        // indices 0 and 1; an empty string adds none.
        if (!places.equals("")) {
            String[] place = places.split(",");
            for (int i = 0; i < place.length; i++) {
                ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                imageUrlInfo.serviceUrl = place[i];
                imageUrlInfo.isChangeUrl = false;
                imageInfos.add(imageUrlInfo);
            }
            // The adapter holds the same list object, so notifying is enough to show the added
            // entries.
            placeImageAdapter.notifyDataSetChanged();
        }
        // Each detail row becomes one ClassType, mapping course_type, apply_type and hd_price.
        for (int i = 0; i < mDataInfo.size(); i++) {
            MyReleaseDetailData data = mDataInfo.get(i);
            ClassType classType = new ClassType();
            classType.coursetype = data.getCourse_type();
            classType.applytype = data.getApply_type();
            classType.price = data.getHd_price();
            classTypeList.add(classType);
        }
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.school_offer_title);
        title.setTitle("编辑出价");
        title.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ScrollView svScroll = (ScrollView) findViewById(R.id.sv_editcoachoffer);
        // Starts the form at its top.
        svScroll.smoothScrollTo(0, 0);
        tvCoachName = (TextView) this.findViewById(R.id.tv_coach_name);
        TextView tvClassType = (TextView) this.findViewById(R.id.tv_class_type);
        tvChooseArea = (TextView) this.findViewById(R.id.tv_choose_area);
        tvClassType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        etPracticeAddress = (EditText) this.findViewById(R.id.et_practice_address);
        Button btnTitle = (Button) this.findViewById(R.id.btn_title);
        btnTitle.setOnClickListener(this);
        Button btnAmap = (Button) this.findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
        TextView tvLabel = (TextView) this.findViewById(R.id.tv_label);// 标签
        tvLabel.setOnClickListener(this);
        mLlLabel = (LinearLayout) findViewById(R.id.ll_label);
        mTxLabel = (TextView) findViewById(R.id.tv_includ_label);
        TextView tvBaomingFee = (TextView) this.findViewById(R.id.tv_baoming_fee);// 报名费用
        tvBaomingFee.setOnClickListener(this);
        LinearLayout mLlBaomingFee = (LinearLayout) findViewById(R.id.ll_baoming_fee);
        // The fee row is always visible on this screen.
        mLlBaomingFee.setVisibility(View.VISIBLE);
        mTxIn = (TextView) findViewById(R.id.tv_includ_fee);
        mTxUn = (TextView) findViewById(R.id.tv_uninclud_fee);
        tvAdmissNotice = (TextView) this.findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);
        etBusLine = (EditText) this.findViewById(R.id.et_bus);
        cbShuttleservice = (CheckBox) this.findViewById(R.id.cb_shuttleservice);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        etCoachTitle = (EditText) this.findViewById(R.id.et_coach_title);
        mGridView = (GridView) this.findViewById(R.id.gv_offer);
        // The adapter is given imageInfos itself, so changes to that list followed by
        // notifyDataSetChanged redraw the grid.
        placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
        mGridView.setAdapter(placeImageAdapter);
    }

    /**
     * Asks before removing a picture; confirming removes imageInfos at the tapped grid position,
     * which works because positions equal list indices.
     */
    protected void dialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageInfos.remove(position);
                        placeImageAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Wires the shuttle checkbox and the picture grid; runs after initView has bound both.
     */
    private void initEven() {
        cbShuttleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change, by the user or by initData, makes uploadArgument use the checkbox
                // value.
                isChangeShuttle = true;
                if (isChecked) { // 班车
                    shuttle = "1";
                } else {
                    shuttle = "0";
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,                               long id) {
                // Position 0 acts as the add action. A list of 9 entries blocks further picking;
                // doNext separately rejects more than 9.
                if (position == 0) {
                    if (imageInfos.size() == 9) {
                        Toast.makeText(EditReleaseCoachOfferActivity.this,
                                "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    }
                } else {
                    // Any other position offers to remove that picture.
                    dialog(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case opens a sub-screen with its own request code, and its answer is applied in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.tv_choose_area: // 选择地区
                Intent intent = new Intent(this, CascadeActivity.class);
                startActivityForResult(intent, AREA_REQUEST_CODE);
                break;
            case R.id.btn_submit: // 提交
                submitData();
                break;
            case R.id.btn_title: // 标题
                Intent title = new Intent(this, TitleActivity.class);
                startActivityForResult(title, Constant.KEY.REQUEST_TITLE);
                break;
            case R.id.btn_amap: // 地图
                Intent aMapIntent = new Intent(this, AMapActivity.class);
                startActivityForResult(aMapIntent, Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.tv_admiss_notice: // 报名须知
                Intent intent_xuzhi = new Intent(this, BaoMingXuzhiActivity.class);
                // The current notes are passed in so the notes screen can edit them.
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.tv_class_type: // 班型
                Intent intent_add = new Intent(this, ClassTypeActivity.class);
                // The current list is passed so the class-type screen starts from it; its returned
                // list replaces this one.
                intent_add.putExtra("classtypelist", classTypeList);
                this.startActivityForResult(intent_add, Constant.KEY.CLASS_TYPE_REQUEST);
                break;
            case R.id.tv_school_intro: // 驾校简介
                Intent intent_intro = new Intent(this,
                        RegisterSchoolIntroActivity.class);
                startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
            case R.id.tv_label: // 标签
                Intent label = new Intent(this, CoachLableActivity.class);
                startActivityForResult(label, Constant.KEY.REQUEST_LABEL);
                break;
            case R.id.tv_baoming_fee: // 报名费用
                Intent baoming_fee = new Intent(this, BaoMingFeeActivity.class);
                startActivityForResult(baoming_fee, Constant.KEY.REQUEST_BAOMING_FEE);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the form and starts geocoding. The area, address and notes read here are stored in
     * fields that doNext and uploadArgument use later.
     */
    private void submitData() {
        String title = etCoachTitle.getText().toString().trim();
        mArea = tvChooseArea.getText().toString(); // 地址
        mLx_address = etPracticeAddress.getText().toString(); // 练车地点
        mBz = tvAdmissNotice.getText().toString();// 备注
        // Checks run in order and only the first failing one shows a toast.
        if (mUserInfo == null) { // 出价信息没有加载成功
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
        } else if (title.equals("")) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
        } else if (mArea.equals("请选择地区")) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
        } else if (classTypeList.size() == 0) {
            Toast.makeText(this, "请选择班型信息",
                    Toast.LENGTH_LONG).show();
        } else if (mLx_address.equals("")) {
            Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
        } else {
            // Continues asynchronously in onGeocodeSearched, which calls doNext only when the
            // address resolves.
            getLatlon(mLx_address);
        }
    }

    /**
     * 网络请求数据
     */
    private void doNext() {
        // Accepted list sizes are 5 to 9 entries; with index 0 skipped that is 4 to 8 joined
        // images, e.g. size 4 gives the "not fewer than 4" toast.
        if (mBz.equals("")) {
            Toast.makeText(this, "请输入报名须知", Toast.LENGTH_LONG).show();
        } else if (imageInfos.size() < 5) {
            Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
        } else if (9 < imageInfos.size()) {
            Toast.makeText(this, "场地图片不能超过8张", Toast.LENGTH_SHORT).show();
        } else {
            // Outside taps cannot close the dialog while uploads run; it is dismissed by the last
            // callback or on failure.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (isLocal) {
                // Counters are reset so each submit counts only its own uploads.
                changeImageNum = 0;
                uploadNum = 0;
                // Counts picked entries over the whole list, index 0 included.
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageUrlInfo image = imageInfos.get(i);
                    if (image.isChangeUrl) {
                        changeImageNum++;
                    }
                }
                place = new StringBuffer();
                if (imageInfos != null) {
                    // From index 1, picked images are compressed to SAVE_PATH/place{i}.png and
                    // uploaded, while server images are appended at once. Example: indices 1 to 5
                    // with 2 and 4 picked gives URLs 1, 3 and 5 now and 2 and 4 as their uploads
                    // reply, so the final order follows reply arrival, not list order.
                    for (int i = 1; i < imageInfos.size(); i++) {
                        ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                        if (imageUrlInfo.isChangeUrl) {
                            String compressedPath = BitmapUtils.compressImage(
                                    imageUrlInfo.clientUrl,
                                    Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                            File file = new File(compressedPath);
                            uploadplaceImage(file, i, imageUrlInfo.serviceUrl);
                        } else {
                            place.append(imageUrlInfo.serviceUrl).append(",");
                        }
                    }
                } else {
                    Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
                }
                // With nothing picked no upload callback will call uploadArgument, so it is called
                // here.
                if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
                    uploadArgument();
                }
            } else {
                // Without any picked image only server URLs are joined, again from index 1.
                placeFromService = new StringBuffer();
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
     * 上传场地图片
     */
    private void uploadplaceImage(final File file, final int i,
                                  final String serviceurl) {
        // Posts one file as a multipart "place" field. i names the compressed temp file, and
        // serviceurl is the server image this entry replaced.
        RequestParams params = new RequestParams(
                "http://api.coach-service.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "uploadplaceImage*********onSuccess: " + result + uploadNum);
                // Counted before the code is checked; a failure resets it below.
                uploadNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    // On success the returned URL joins place, and the replaced server image and
                    // the temp file are deleted.
                    place.append(up.getData()).append(",");
                    DeleteServiceImage.deleServiceImgone(serviceurl);
                    DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    // Example: with 3 picked images the third success gives 3 % 3 == 0, resets
                    // uploadNum and posts once. The changeImageNum > 0 test avoids a modulo by
                    // zero after a failure has reset it.
                    if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
                        LogUtils.e(TAG, "onSuccess: " + place.toString());
                        uploadNum = 0;
                        uploadArgument();
                    }
                } else {// 场地照上传失败
                    // A failed upload clears the collected URLs and counters and closes the
                    // dialog, so the user has to submit again.
                    place.setLength(0);
                    Toast.makeText(EditReleaseCoachOfferActivity.this,
                            "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    changeImageNum = 0;
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "uploadplaceImage*********onError: " + ex);
                Toast.makeText(EditReleaseCoachOfferActivity.this,
                        "上传场地图片失败", Toast.LENGTH_SHORT).show();
                // Same reset as a failed reply code.
                place.setLength(0);
                changeImageNum = 0;
                uploadNum = 0;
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
     * 上传参数
     */
    private void uploadArgument() {
        // Builds {"classtype":[...],"user":{...}} and sends it as one "info" form field.
        JSONObject json = new JSONObject();
        JSONArray classtype = new JSONArray();// classtype
        // Each ClassType becomes an object with apply_type, course_type and hd_price.
        for (int i = 0; i < classTypeList.size(); i++) {
            JSONObject ctl = new JSONObject();
            ClassType classType = classTypeList.get(i);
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
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONObject user = new JSONObject(); // user
        try {
            user.put("order_type", mCoachDetail.getOrder_type());
            user.put("ty_price", mUserInfo.getTy_price());
            // The checkbox value is sent only after its listener has fired; otherwise the loaded
            // value is kept.
            if (isChangeShuttle) {
                user.put("shuttle", shuttle);
            } else {
                user.put("shuttle", mUserInfo.getShuttle());
            }
            // A picked area sends its three parts; otherwise the loaded ones.
            if (isChangeArea) {
                user.put("province", province);
                user.put("city", city);
                user.put("area", area);
            } else {
                user.put("province", mUserInfo.getProvince());
                user.put("city", mUserInfo.getCity());
                user.put("area", mUserInfo.getArea());
            }
            user.put("fee", mTxIn.getText().toString());
            user.put("unfee", mTxUn.getText().toString());
            user.put("instro", mTxLabel.getText().toString());
            user.put("bus_line", etBusLine.getText().toString());
            user.put("lx_address", mLx_address);
            // Coordinates are sent as strings, e.g. 39.9 becomes "39.9".
            user.put("latitude", "" + mLatitude);
            user.put("longitude", "" + mLongitude);
            user.put("bz", mBz);
            user.put("title", etCoachTitle.getText().toString());
            user.put("role", mCoachDetail.getRole());// 角色
            user.put("role_id", mCoachDetail.getRole_id()); // 角色id
            user.put("order_type", mCoachDetail.getOrder_type()); // 发单类型
            // Status fields are passed through unchanged from the offer given in the intent.
            user.put("status", mCoachDetail.getStatus());
            user.put("sh_status", mCoachDetail.getSh_status());
            if (isLocal) {
                // Drops the trailing comma, e.g. "u1,u2," becomes "u1,u2".
                user.put("place", place.toString().substring(0, place.toString().length() - 1));
            } else {
                user.put("place", placeFromService.toString().substring(0,
                        placeFromService.toString().length() - 1));
            }
            json.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "http://api.coach-service.example/etxcweb/etweb/OrderPtc/editorder";// 网址
        RequestParams params = new RequestParams(url);
        // The whole JSON object goes as its string form.
        params.addBodyParameter("info", json + "");// 参数
        LogUtils.e(TAG, "uploadArgument: " + json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "1" shows a result dialog whose button closes this screen; any other code
                // toasts the server message.
                if (tipData.getCode().equals("1")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(EditReleaseCoachOfferActivity.this);
                    builder.setTitle("结果");
                    builder.setMessage("操作成功");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                } else {
                    Toast.makeText(EditReleaseCoachOfferActivity.this,
                            tipData.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Closes the progress dialog in both branches.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                Toast.makeText(EditReleaseCoachOfferActivity.this,
                        "请检查网络连接", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick marks the submit as local and turns the content URI into a file path
        // through the DATA column, then appends it as a picked entry. A URI with an empty
        // authority adds nothing.
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            isLocal = true;
            Uri uri = data.getData();
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                        null, null, null);
                if (null == cursor) {
                    return;
                }
                cursor.moveToFirst();
                String pathImage = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                imageUrlInfo.clientUrl = pathImage;
                imageUrlInfo.isChangeUrl = true;
                imageInfos.add(imageUrlInfo);
                placeImageAdapter.notifyDataSetChanged();
            }
        }
        // The other cases run whenever data came back, without checking resultCode.
        if (data != null) {
            switch (requestCode) {
                case AREA_REQUEST_CODE: // 地区
                    // Keeps the three parts for uploadArgument and shows the combined text, which
                    // submitData checks against the placeholder.
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case Constant.KEY.AMAP_REQUEST: // 练车地点
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    // The map screen's address only fills the text field; coordinates come later
                    // from geocoding that text on submit.
                    etPracticeAddress.setText(address);
                    break;
                case Constant.KEY.REQUEST_TITLE: // 标题宣传语
                    etCoachTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                    break;
                case Constant.KEY.CLASS_TYPE_REQUEST: // 班型信息
                    ArrayList<ClassType> ct = (ArrayList<ClassType>) data
                            .getSerializableExtra("classtypelist");
                    // Cleared and refilled in place, so the list object stays the same.
                    classTypeList.clear();
                    classTypeList.addAll(ct);
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE: // 报名须知
                    String xuzhi = data.getStringExtra("xuzhi");
                    tvAdmissNotice.setText(xuzhi);
                    break;
                case Constant.KEY.REQUEST_BAOMING_FEE:// 报名费
                    String in = data.getStringExtra(Constant.VAL.IN);
                    String un = data.getStringExtra(Constant.VAL.UN);
                    mTxIn.setText(in);
                    mTxUn.setText(un);
                    break;
                case Constant.KEY.REQUEST_LABEL:// 教练标签
                    // The label row is made visible once a label is returned.
                    mLlLabel.setVisibility(View.VISIBLE);
                    String label = data.getStringExtra(Constant.VAL.LABEL);
                    mTxLabel.setText(label);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the MapView as its lifecycle requires.
        mMapView.onDestroy();
        System.gc();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // rCode 1000 is this SDK's success code. Only the first address found is used.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                mLatitude = address.getLatLonPoint().getLatitude();        //获取经纬度
                mLongitude = address.getLatLonPoint().getLongitude();
                doNext();
                return;
            }
        }
        // On failure or no match the submit stops here, before doNext shows the progress dialog.
        Toast.makeText(this, "地址解析失败，请检查练车地点", Toast.LENGTH_SHORT).show();
    }

    /**
     * 地理编码查询接口
     */
    public void getLatlon(String name) {
        // Geocodes the address text with an empty city argument; the answer arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(name, "");
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }
}

/*
 * Lets the user edit an existing school offer. It loads the offer's stored detail from the server,
 * fills the form, lets the user change fields through child activities and pick site images, then
 * geocodes the practice address and posts the edited offer back. Submission is a chain of
 * asynchronous steps: submitData checks the first fields and starts an AMap geocode,
 * onGeocodeSearched stores the coordinates and calls doNext, and doNext checks the rest and either
 * uploads each newly picked image or goes straight to uploadArgument, which posts the final JSON.
 * The isChange flags decide, field by field, whether the edited value or the loaded value is sent.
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
import com.ixdarel.android.esd.ui.mode.MyReleaseDetailData;
import com.ixdarel.android.esd.ui.mode.MyReleaseSchoolDetail;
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
 * 编辑报价页面
 */
public class EditReleaseSchoolOfferActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Request code for CascadeActivity; its result carries the combined text plus separate
     * province, city and area extras.
     */
    private static final int AREA_REQUEST_CODE = 0;
    private TextView tvCoachName;
    private TextView tvChooseArea;
    private TextView tvSchoolIntro;
    private EditText etPracticeAddress;
    private TextView tvAdmissNotice;
    private EditText etBusLine;
    private CheckBox cbShuttleservice;
    private EditText etSchoolTitle;
    //场地图片的数据源
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<>();
    //存放开班类型的集合
    private ArrayList<ClassType> classTypeList = new ArrayList<>();
    private GridView mGridView;
    private PlaceImageAdapter placeImageAdapter;

    //判断要传的图片数量，如果为0，则直接调用下一页面上传的代码，如果不为0，则上传完所有图片后调用下一页面上传的代码
    private int changeImageNum = 0;
    //选择图片的请求码
    private final int IMAGE_OPEN = 10;
    /**
     * Log tag for every LogUtils call in this activity.
     */
    private String TAG = getClass().getCanonicalName();
    /**
     * Either "1" or "0", written by the shuttle checkbox listener; uploadArgument sends it only
     * when isChangeShuttle is set, otherwise it sends the loaded offer's value.
     */
    private String shuttle = "0";

    //是否从本地选择过图片
    private boolean isLocal;
    /**
     * Comma-terminated list of server image paths for the local-image path: unchanged paths are
     * appended in doNext, uploaded paths in each upload callback, and uploadArgument strips the
     * last comma.
     */
    private StringBuffer place;
    /**
     * Comma-terminated list of server paths used when no image was picked from the device in this
     * session.
     */
    private StringBuffer placeFromService;
    /**
     * Offer passed in the "schooldetail" extra; it supplies the id, role, order type, shuttle flag
     * and statuses for both the load request and the final post.
     */
    private MyRelease.DataBean mSchoolDetail;
    /**
     * Class rows returned by the load request; initData copies them into classTypeList, which is
     * what gets edited and sent.
     */
    private List<MyReleaseDetailData> mDataInfo;
    /**
     * Counts upload callbacks in the current round; it is compared with changeImageNum and reset
     * to 0 when a round finishes or fails.
     */
    private int uploadNum = 0;
    /**
     * One progress dialog shared by the load and the submit; each terminal callback dismisses it.
     */
    private ProgressDialog dialog;
    private GeocodeSearch geocoderSearch;
    /**
     * Coordinates of the practice address, filled by onGeocodeSearched just before doNext runs and
     * sent as strings.
     */
    private double mLatitude;
    private double mLongitude;
    private TextView mTxIn;
    private TextView mTxUn;
    //界面输入的内容
    private String mArea;
    /**
     * Form values captured in submitData so that doNext and uploadArgument, which run later from
     * callbacks, use the values seen at submit time.
     */
    private String mLx_address;
    private String mBz;
    private String mSchoolIntro;
    //地图
    private MapView mMapView;
    //报名费属性
    private String mIn;
    /**
     * Fee values returned by BaoMingFeeActivity; sent only when isChangeFee is set.
     */
    private String mUn;
    /**
     * Copied from mSchoolDetail in getdateFromService and sent with the load request.
     */
    private String role_id;
    private String role;

    /**
     * 标志位
     */
    private boolean isChangeArea;
    private boolean isChangeFee;
    private boolean isChangeShuttle;
    private boolean isChangeYiyuan;

    /**
     * Set from the area picker result; used only when isChangeArea is true.
     */
    private String province;
    private String city;
    private String area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_release_school_offer);
        mMapView = findViewById(R.id.a_map);
        mMapView.onCreate(savedInstanceState);
        intiMap();
        getdateFromService();
        initView();
        initEven();
    }


    /**
     * Shows the location layer and the scale control, and registers this activity as the geocode
     * listener so getLatlon results arrive in onGeocodeSearched.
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
     * 通过请求服务器数据
     */
    private void getdateFromService() {
        // The extra must be present, since its getters are called right after with no null check.
        mSchoolDetail = (MyRelease.DataBean) getIntent().getSerializableExtra("schooldetail");
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String id = mSchoolDetail.getId();
        this.role_id = mSchoolDetail.getRole_id();
        this.role = mSchoolDetail.getRole();
        String order_type = mSchoolDetail.getOrder_type();
        String url = "http://api.school-offer.example/etxcweb/etweb/Details/show";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role_id", this.role_id);
        params.addBodyParameter("role", this.role);
        params.addBodyParameter("order_type", order_type);
        params.addBodyParameter("id", id);
        // The response fills the form through initData; the dialog is dismissed in both onSuccess
        // and onError.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                MyReleaseSchoolDetail info = GsonUtils.parseJSON(result, MyReleaseSchoolDetail.class);
                // Only code "1" fills the form. On any other code mUserInfo stays null and
                // submitData later refuses with the network toast.
                if (info.getCode().equals("1")) {
                    mUserInfo = info.getUser();
                    mDataInfo = info.getData();
                    if (mUserInfo != null) {
                        initData();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                // Only HTTP errors and timeouts get a toast; other failures are logged and the
                // dialog is closed silently.
                if (ex instanceof HttpException) {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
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
     * User-level part of the loaded offer; a null value means the load has not succeeded and
     * blocks submission.
     */
    private MyReleaseSchoolDetail.UserBean mUserInfo;

    /**
     * Copies the loaded offer into the views and into the image and class-type lists. It appends
     * to imageInfos and classTypeList instead of replacing them, so it assumes both start empty.
     */
    private void initData() {
        tvCoachName.setText(mUserInfo.getJxname());
        //设置接送
        if (mSchoolDetail.getShuttle().equals("1")) {
            cbShuttleservice.setChecked(true);
        } else if (mSchoolDetail.getShuttle().equals("0")) {
            cbShuttleservice.setChecked(false);
        }
        //设置地区
        tvChooseArea.setText(mUserInfo.getProvince() + mUserInfo.getCity() + mUserInfo.getArea());
        tvSchoolIntro.setText(mUserInfo.getAbout());//驾校简介
        etPracticeAddress.setText(mUserInfo.getLx_address());//地址
        tvAdmissNotice.setText(mUserInfo.getBz());//报名须知
        etBusLine.setText(mUserInfo.getBus_line());//班车路线
        etSchoolTitle.setText(mUserInfo.getTitle());//标题
        // The server stores site images as one comma-separated string, e.g. "a.png,b.png" becomes
        // two entries with serviceUrl set and isChangeUrl false, meaning they need no upload.
        String places = mUserInfo.getPlace();
        if (!places.equals("")) {
            String[] place = places.split(",");
            for (int i = 0; i < place.length; i++) {
                ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                imageUrlInfo.serviceUrl = place[i];
                imageUrlInfo.isChangeUrl = false;
                imageInfos.add(imageUrlInfo);
            }
            placeImageAdapter.notifyDataSetChanged();
        }
        // Maps each server row to a ClassType: course_type to coursetype, apply_type to applytype
        // and hd_price to price; uploadArgument maps them back under the same keys.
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
        EsdTitleBar title = findViewById(R.id.school_offer_title);
        title.setTitle("编辑出价");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ScrollView svScroll = findViewById(R.id.sv_editschooloffer);
        // Starts the form at the top.
        svScroll.smoothScrollTo(0, 0);
        tvCoachName = findViewById(R.id.tv_coach_name);
        tvChooseArea = findViewById(R.id.tv_choose_area);
        tvSchoolIntro = findViewById(R.id.tv_school_intro);
        TextView tvClassType = findViewById(R.id.tv_class_type);
        tvClassType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        tvSchoolIntro.setOnClickListener(this);
        TextView tvBaomingFee = findViewById(R.id.tv_baoming_fee);
        tvBaomingFee.setOnClickListener(this);
        LinearLayout mLlBaomingFee = findViewById(R.id.ll_baoming_fee);
        mLlBaomingFee.setVisibility(View.VISIBLE);
        mTxIn = findViewById(R.id.tv_includ_fee);
        mTxUn = findViewById(R.id.tv_uninclud_fee);
        etPracticeAddress = findViewById(R.id.et_practice_address);
        Button btnAmap = findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
        tvAdmissNotice = findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);
        etBusLine = findViewById(R.id.et_bus);
        etSchoolTitle = findViewById(R.id.et_school_title);
        cbShuttleservice = findViewById(R.id.cb_shuttleservice);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        mGridView = findViewById(R.id.gv_offer);
        // The adapter shares the imageInfos list itself, so every change to the list must be
        // followed by notifyDataSetChanged to show on screen.
        placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
        mGridView.setAdapter(placeImageAdapter);
    }

    /**
     * 构造一个dialog方法
     *
     * @param position
     */
    protected void dialog(final int position) {
        // Asks before removing a site image; the grid position is used directly as the index into
        // imageInfos.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageInfos.remove(position);
                        placeImageAdapter.notifyDataSetChanged();
                    }
                }
        );
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    private void initEven() {
        // Because the load response can arrive after this listener is attached, initData's
        // setChecked call can also fire it; shuttle then still matches the loaded value.
        cbShuttleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChangeShuttle = true;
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
                // Position 0 opens the gallery picker and any other position offers removal. With
                // 9 entries in the list the picker is refused.
                if (position == 0) {
                    if (imageInfos.size() == 9) {
                        Toast.makeText(EditReleaseSchoolOfferActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        // The picked image comes back in onActivityResult under IMAGE_OPEN.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    }
                } else {
                    dialog(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each child screen returns through onActivityResult, where its request code selects how
        // the result is applied.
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
                // Passes the current notice text so the child screen edits it instead of starting
                // blank.
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.tv_class_type:
                Intent intent_add = new Intent(this, ClassTypeActivity.class);
                // The class types travel as a Serializable list; the returned list replaces the
                // contents of classTypeList.
                intent_add.putExtra("classtypelist", classTypeList);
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
     * 提交刷新数据的方法
     */
    private void submitData() {
        // First check step: title, area, address and a successful load. When all pass, the flow
        // continues asynchronously through the geocoder.
        String title = etSchoolTitle.getText().toString().trim();
        mArea = tvChooseArea.getText().toString();
        mLx_address = etPracticeAddress.getText().toString();
        mBz = tvAdmissNotice.getText().toString();
        mSchoolIntro = tvSchoolIntro.getText().toString();
        if (title.equals("")) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
        } else if (mArea.equals("请选择地区")) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
        } else if (mLx_address.equals("")) {
            Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
        } else if (mUserInfo == null) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
        } else {
            // Nothing more happens here; doNext is reached only if onGeocodeSearched finds a
            // location.
            getLatlon(mLx_address);
        }
    }

    /**
     * Second check step, run after geocoding succeeds. It then uploads changed images or posts
     * right away.
     */
    private void doNext() {
        if (mSchoolIntro.equals("")) {
            Toast.makeText(this, "请输入驾校简介", Toast.LENGTH_SHORT).show();
        } else if (mBz.equals("")) {
            Toast.makeText(this, "请输入报名须知", Toast.LENGTH_LONG).show();
        } else if (imageInfos.size() < 5) {
            Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
        } else if (9 < imageInfos.size()) {
            Toast.makeText(this, "场地图片不能超过8张", Toast.LENGTH_SHORT).show();
        } else {
            /**
             * 先判断类型，根据不同做相应的处理
             */
            dialog.setMessage("上传中");
            dialog.show();
            //选择上传图片的情况
            if (isLocal) {
                //获得要上传图片的数量
                changeImageNum = 0;
                // Counters are reset so a new round does not mix with a failed earlier one.
                // Example: three picked images give changeImageNum 3.
                uploadNum = 0;
                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageUrlInfo image = imageInfos.get(i);
                    if (image.isChangeUrl) {
                        changeImageNum++;
                    }
                }
                place = new StringBuffer();
                //新选择的图片逐张上传，其余的直接拼接服务器路径
                if (imageInfos != null) {
                    // Uploads start one after another without waiting for each other; unchanged
                    // paths are appended in list order, and uploaded paths are appended as each
                    // callback arrives.
                    for (int i = 1; i < imageInfos.size(); i++) {
                        ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                        //如果是修改之后的的,即判断是否上传服务器
                        if (imageUrlInfo.isChangeUrl) {
                            // Each picked image is compressed to SAVE_PATH/place<i>.png before
                            // upload; the index keeps the temporary names distinct within a round,
                            // and the file is deleted after a successful upload.
                            String s = BitmapUtils.compressImage(imageUrlInfo.clientUrl, Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                            File file = new File(s);
                            uploadplaceImage(file, i, imageUrlInfo.serviceUrl);
                        } else {
                            //不是修改过的，直接把服务器的路径进行拼接
                            place.append(imageUrlInfo.serviceUrl)
                                    .append(",");
                        }
                    }
                } else {
                    Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
                }
                if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
                    uploadArgument();
                }
            } else {
                //如果选的是服务图片的情况下
                placeFromService = new StringBuffer();
                // No picked images: only entries with isChangeUrl false are joined, and the post
                // follows at once.
                for (int i = 1; i < imageInfos.size(); i++) {
                    ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                    if (!imageUrlInfo.isChangeUrl) {
                        String serviceUrl = imageUrlInfo.serviceUrl;
                        placeFromService.append(serviceUrl)
                                .append(",");
                    }
                }
                uploadArgument();
            }
        }
    }

    /**
     * 上传场地图片的接口
     */
    private void uploadplaceImage(File file, int i, String serviceurl) {
        // Sends one compressed image as the multipart field "place"; on success the server's
        // returned path replaces the old one in place.
        RequestParams params = new RequestParams("http://api.school-offer.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "uploadplaceImage*********onSuccess: " + result + uploadNum);
                // Counted before the response code is checked, and reset to 0 on any failure.
                uploadNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    place.append(up.getData()).append(",");
                    // Once the new copy is stored, the old server image it replaces and the local
                    // temporary file are deleted.
                    DeleteServiceImage.deleServiceImgone(serviceurl);
                    DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    //如果上传图片的数量和请求添加图片数量相同时，视为上传成功
                    if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
                        LogUtils.e(TAG, "onSuccess: " + place.toString());
                        uploadNum = 0;
                        uploadArgument();
                    }
                } else {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    // A failed upload clears the collected paths and counters and closes the
                    // dialog, so the next submit rebuilds everything from imageInfos.
                    place.setLength(0);
                    changeImageNum = 0;
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                }
                // Same reset as a failed response code, so a timeout or network error leaves no
                // partial state.
                place.setLength(0);
                dialog.dismiss();
                changeImageNum = 0;
                uploadNum = 0;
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
     * 所有图片上传成功后，保存信息的方法
     */
    private void uploadArgument() {

        // Builds {"classtype":[…],"user":{…}} and posts it as the single form field "info". It
        // runs only after all uploads finish or when none are needed.
        JSONObject json = new JSONObject();
        JSONArray classtype = new JSONArray();
        for (int i = 0; i < classTypeList.size(); i++) {
            JSONObject ctl = new JSONObject();
            ClassType classType = classTypeList.get(i);
            try {
                // A class type that fails to serialize is logged and skipped; the other rows are
                // still sent.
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
            //不管什么情况传过来的都是这个参数
            user.put("order_type", mSchoolDetail.getOrder_type());
            // ty_price always comes from the loaded offer, since this screen offers no way to edit
            // it.
            user.put("ty_price", mUserInfo.getTy_price());

            //判断接送
            if (isChangeShuttle) {
                user.put("shuttle", shuttle);
            } else {
                user.put("shuttle", mSchoolDetail.getShuttle());
            }
            //判断地区
            if (isChangeArea) {
                // The area picker returns the three parts separately, so they are sent as separate
                // fields and not as the display text.
                user.put("province", province);
                user.put("city", city);
                user.put("area", area);
            } else {
                user.put("province", mUserInfo.getProvince());
                user.put("city", mUserInfo.getCity());
                user.put("area", mUserInfo.getArea());
            }
            //判断报名费
            if (isChangeFee) {
                // Fee values come from the fee screen only after it has returned; otherwise the
                // loaded fees are sent.
                user.put("fee", mIn);
                user.put("unfee", mUn);
            } else {
                user.put("fee", mUserInfo.getFee());
                user.put("unfee", mUserInfo.getUnfee());
            }
            user.put("bus_line", etBusLine.getText().toString());//班车路线
            user.put("about", tvSchoolIntro.getText().toString());//驾校简介
            user.put("lx_address", mLx_address);//练车地点
            // Concatenation turns the doubles into their decimal string form.
            user.put("latitude", mLatitude + "");
            user.put("longitude", mLongitude + "");
            user.put("bz", mBz);
            user.put("title", etSchoolTitle.getText().toString());
            user.put("role", mSchoolDetail.getRole());
            user.put("role_id", mSchoolDetail.getRole_id());
            user.put("order_type", mSchoolDetail.getOrder_type());
            user.put("status", mSchoolDetail.getStatus());
            user.put("sh_status", mSchoolDetail.getSh_status());
            //场地图片，去掉末尾的逗号
            if (isLocal) {
                // Example: "a.png,b.png," becomes "a.png,b.png".
                user.put("place", place.toString().substring(0, place.toString().length() - 1));
            } else {
                user.put("place", placeFromService.toString().substring(0, placeFromService.toString().length() - 1));
            }
            json.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://api.school-offer.example/etxcweb/etweb/OrderPtc/editorder";
        RequestParams params = new RequestParams(url);
        // The whole JSON object goes as one string field, not as separate form fields.
        params.addBodyParameter("info", json + "");
        LogUtils.e(TAG, "uploadArgument: " + json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "1" shows a result dialog whose confirm button closes this screen; any
                // other code shows the server's message and keeps the form open for another try.
                if (tipData.getCode().equals("1")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(EditReleaseSchoolOfferActivity.this);
                    builder.setTitle("结果");
                    builder.setMessage("操作成功");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(EditReleaseSchoolOfferActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Dismissed on both outcomes; the result dialog is a separate builder dialog.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                Toast.makeText(EditReleaseSchoolOfferActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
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
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            // Any successful pick switches doNext to the upload path for the rest of this screen's
            // life, even if the picked image is later removed.
            isLocal = true;
            Uri uri = data.getData();
            // Only URIs with an authority are looked up; others are ignored.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null);
                //返回 没找到选择图片
                if (null == cursor) {
                    return;
                }
                //光标移动至开头 获取图片路径
                cursor.moveToFirst();
                // The DATA column gives a file path, which doNext later compresses into a
                // temporary file before upload.
                String pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                imageUrlInfo.clientUrl = pathImage;
                imageUrlInfo.isChangeUrl = true;
                imageInfos.add(imageUrlInfo);
                placeImageAdapter.notifyDataSetChanged();
            }
        }
        if (data != null) {
            switch (requestCode) {
                // The combined text is shown, while the three parts are kept for uploadArgument.
                case AREA_REQUEST_CODE:
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case Constant.KEY.ACTIVITY_REQUEST_INTRO:
                    String intro = data.getStringExtra("intro");
                    tvSchoolIntro.setText(intro);
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    String xuzhi = data.getStringExtra("xuzhi");
                    tvAdmissNotice.setText(xuzhi);
                    break;

                case Constant.KEY.CLASS_TYPE_REQUEST:
                    // Clearing and refilling keeps the same list object that onClick passes out
                    // and uploadArgument reads.
                    ArrayList<ClassType> ct = (ArrayList<ClassType>) data.getSerializableExtra("classtypelist");
                    classTypeList.clear();
                    classTypeList.addAll(ct);
                    break;
                case Constant.KEY.AMAP_REQUEST:
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    etPracticeAddress.setText(address);
                    break;
                case Constant.KEY.REQUEST_TITLE:
                    etSchoolTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                    break;
                case Constant.KEY.REQUEST_BAOMING_FEE:
                    // Marks the fees as edited so uploadArgument sends mIn and mUn instead of the
                    // loaded fees.
                    isChangeFee = true;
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
        // MapView must receive the activity's destroy call to release its resources.
        mMapView.onDestroy();
        System.gc();
    }

    /**
     * 响应地理编码
     */
    public void getLatlon(String name) {
        GeocodeQuery query = new GeocodeQuery(name, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only result code 1000 with at least one address moves on to doNext; every other outcome
        // falls through to the toast, and the user must submit again.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // The first match is taken as the practice location.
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

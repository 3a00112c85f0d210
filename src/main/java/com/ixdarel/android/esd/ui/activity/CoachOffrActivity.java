/*
 * Runs a form where a coach edits and submits an enrollment offer. It loads the current offer from
 * the server, then lets the user change the area, title, notice, class types, labels, fees and
 * site photos through child activities whose results come back through onActivityResult. On submit
 * the input is validated and the practice address is geocoded. Any photos picked from the gallery
 * are then uploaded one request each, and the whole offer is posted as a JSON string. The calls
 * run in this order: submitData, getLatlon, onGeocodeSearched, doNext, uploadplaceImage for each
 * new photo, then uploadArgument. imageInfos, place, placeFromService, changeImageNum and
 * uploadNum carry the state between these asynchronous steps.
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
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.adapter.PlaceImageAdapter;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.ClassType;
import com.ixdarel.android.esd.ui.mode.CoachGrabsingle;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the geocode listener so address lookups started in getLatlon report back to
 * onGeocodeSearched; views register this activity as their click listener, so taps arrive in
 * onClick.
 */
public class CoachOffrActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{

    private GridView mGridView;
    /**
     * Grid model shared by reference with PlaceImageAdapter. Entries with isChangeUrl false carry
     * a server URL from the loaded offer; entries with isChangeUrl true carry a local clientUrl
     * picked from the gallery.
     */
    private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<>();
    /**
     * Number of entries flagged isChangeUrl, counted at submit time; uploadplaceImage posts the
     * offer once that many uploads have succeeded.
     */
    private int changeImageNum = 0;

    private static final int AREA_REQUEST_CODE = 0;
    private MapView mMapView;
    private GeocodeSearch geocoderSearch;
    private TextView tvCoachName;
    private TextView tvClassType;
    private PlaceImageAdapter placeImageAdapter;
    /**
     * Request code for the gallery pick; handled in the first block of onActivityResult rather
     * than the switch.
     */
    private final int IMAGE_OPEN = 10;
    /**
     * Set only when the area picker returns; uploadArgument then sends province, city and area
     * from the picker instead of from mInfo.
     */
    private boolean isChangeArea;
    private TextView tvChooseArea;
    private EditText etCoachTitle;
    private EditText etPracticeAddress;
    private TextView tvAdmissNotice;
    private EditText etBusLine;

    private ProgressDialog dialog;
    private String mArea;
    private String mBz;
    /**
     * Mirrors the shuttle checkbox as "1" or "0" and is sent unchanged in the user object.
     */
    private String shuttle="0";
    private String mLx_address;
    private String mIn;
    /**
     * mIn, mUn and mLabel stay null until the fee or label screen returns; org.json drops a key
     * whose value is null, so those keys are then absent from the request.
     */
    private String mUn;
    private String mLabel;
    private TextView mTxIn;
    private TextView mTxUn;
    private String province;
    private String city;
    private String area;
    private LinearLayout mLlLabel;
    private TextView mTxLabel;
    private LinearLayout mLlBaomingFee;
    /**
     * Filled by onGeocodeSearched just before doNext runs, so a submit always uses coordinates for
     * the current practice address.
     */
    private double mLatitude;
    private double mLongitude;
    private CheckBox cbShuttleservice;
    /**
     * Offer loaded by initData. uploadArgument reads price, town, zs_img and, without an area
     * change, province, city and area from it, so a submit depends on that load having returned
     * data.
     */
    private CoachGrabsingle.DataBean mInfo;
    private ApplySearchInfo[] mApplyTypes;
    /**
     * Comma-terminated URL list built during a submit that has local picks; kept server URLs are
     * appended first, and uploaded URLs follow in the order their responses arrive.
     */
    private StringBuffer place;
    /**
     * Comma-terminated list of kept server URLs, used when no gallery pick was ever made.
     */
    private StringBuffer placeFromService;
    /**
     * Becomes true on the first gallery pick and is not set back to false anywhere here, so later
     * submits take the upload path.
     */
    private boolean isLocal;
    /**
     * Successful upload callbacks seen in the current batch; compared with changeImageNum to
     * decide when to post.
     */
    private int uploadNum =0 ;
    private String TAG = getClass().getCanonicalName();
    /**
     * Class types returned by ClassTypeActivity; the current list is also handed to it so existing
     * choices can be shown.
     */
    private ArrayList<ClassType> classtypeList = new ArrayList<>();

    /**
     * MapView needs its own onCreate with the saved state before getMap is used. initView must run
     * before initData and initEven because the load callback writes into those views and the
     * adapter, and initEven attaches listeners to views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_offer);
        mMapView = (MapView) findViewById(R.id.a_map);
        mMapView.onCreate(savedInstanceState);
        intiMap();
        initView();
        initData();
        initEven();
    }
    /**
     * Turns on the location layer and scale control, and creates the GeocodeSearch with this
     * activity as listener; getLatlon cannot work before this has run.
     */
    private void intiMap() {
        if (mMapView != null) {
            AMap mAMap = mMapView.getMap();
            UiSettings mUiSettings = mAMap.getUiSettings();
            mAMap.setMyLocationEnabled(true);//显示定位层且可触发定位,默认是flase
            mUiSettings.setScaleControlsEnabled(true);//控制比例尺控件是否显示
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * Fetches the existing offer with a GET. mInfo is assigned before the code is checked. Code
     * "1" fills the form. Code "-1" clears the stored password and restarts at login in a new task
     * with the old task cleared. Any other code shows a dialog that closes this screen.
     */
    private void initData() {
        String url = "http://api.coach-service.example/etxcweb/etweb/OrderPtc/ordertype/taste_type/3/order_type/3";
        final RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: "+result );
                CoachGrabsingle grabsingle = GsonUtils.parseJSON(result, CoachGrabsingle.class);
                mInfo = grabsingle.getData();

                if(grabsingle.getCode().equals("1")){
                    tvCoachName.setText(grabsingle.getData().getRealname());
                    tvChooseArea.setText(grabsingle.getData().getProvince()+grabsingle.getData().getCity()+grabsingle.getData().getArea());
                    etCoachTitle.setText(grabsingle.getData().getTitle());
                    etPracticeAddress.setText(grabsingle.getData().getLx_address());
                    tvAdmissNotice.setText(grabsingle.getData().getBz());
                    // Each comma-separated server URL becomes an unchanged entry appended to
                    // imageInfos; for example "a.jpg,b.jpg" adds two entries with isChangeUrl
                    // false.
                    String places = mInfo.getPlace();
                    if(!places.equals("")){
                        String[] place = places.split(",");
                        for (int i = 0; i < place.length; i++) {
                        ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
                        imageUrlInfo.serviceUrl = place[i];
                        imageUrlInfo.isChangeUrl = false;
                        imageInfos.add(imageUrlInfo);
                    }
                    }


                    if (StringUtils.isNotEmpty(mInfo.getApply_type())) {
                        String[] applys = mInfo.getApply_type().split(",");
                        mApplyTypes = new ApplySearchInfo[applys.length];
                        for (int i = 0; i < applys.length; i++) {
                            mApplyTypes[i] = ApplyUtils.getApplyType(applys[i]);
                        }
                    }
                    // The adapter holds the same list object, so it only redraws the added entries
                    // after this notify.
                    placeImageAdapter.notifyDataSetChanged();
                }else if(grabsingle.getCode().equals("-1")){
                    Toast.makeText(CoachOffrActivity.this, grabsingle.getMessage(), Toast.LENGTH_SHORT).show();
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(CoachOffrActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    showTipDialog(grabsingle.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: "+ex);
                // A failed load also goes through showTipDialog, so the screen closes once the
                // message is acknowledged.
                showTipDialog("请检查网络连接");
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
     * 对话框
     * @param message
     */
    public void showTipDialog(String message) {
        // The OK button finishes the activity, so every message shown here ends the screen,
        // including server errors from the load.
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CoachOffrActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    protected void initView() {
        // Binds the form views and points their clicks at this activity; the grid adapter is bound
        // to imageInfos itself, so adds and removes elsewhere appear after notifyDataSetChanged.
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.offer_title);
        title.setTitle("招生信息");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
        ScrollView svScroll = (ScrollView) findViewById(R.id.sv_coachoffer);
        svScroll.smoothScrollTo(0, 0);
        tvClassType = (TextView) findViewById(R.id.tv_class_type);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        TextView tvLabel = (TextView)findViewById(R.id.tv_label);
        tvLabel.setOnClickListener(this);
        mLlLabel = (LinearLayout) findViewById(R.id.ll_label);
        mTxLabel = (TextView) findViewById(R.id.tv_includ_label);

        TextView tvBaomingFee = (TextView) findViewById(R.id.tv_baoming_fee);
        tvBaomingFee.setOnClickListener(this);
        mLlBaomingFee = (LinearLayout) findViewById(R.id.ll_baoming_fee);
        mTxIn = (TextView) findViewById(R.id.tv_includ_fee);
        mTxUn = (TextView) findViewById(R.id.tv_uninclud_fee);


        tvClassType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        etCoachTitle = (EditText) findViewById(R.id.et_coach_title);
        etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);
        etBusLine = (EditText) findViewById(R.id.et_bus);
        Button btnTitle = (Button) findViewById(R.id.btn_title);
        btnTitle.setOnClickListener(this);
        Button btnAmap = (Button) findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
        tvAdmissNotice =(TextView)findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);
        cbShuttleservice = (CheckBox) findViewById(R.id.cb_shuttleservice);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gv_offer);
         placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
         mGridView.setAdapter(placeImageAdapter);
    }
    /**
     * Asks for confirmation, then removes the entry at the tapped grid position from imageInfos.
     * Grid positions are used directly as list indices. A removed server image is simply left out
     * of the next place list.
     */
    protected void dialog(final int position) {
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
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
    /**
     * Wires the shuttle checkbox to the shuttle string. A tap on grid position 0 opens the gallery
     * unless the list already holds nine entries. A tap on any other position asks to remove that
     * photo.
     */
    private void initEven() {

        cbShuttleservice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    shuttle = "1";
                }else{
                    shuttle = "0";
                }

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (imageInfos.size() == 9) { //第一张为默认图片
                        Toast.makeText(CoachOffrActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onClick(View v) {
        // Each case starts a child activity under its own request code; the returned data is
        // applied in onActivityResult.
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
                startActivityForResult(new Intent(this,AMapActivity.class),Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.tv_admiss_notice:
                Intent intent_xuzhi = new Intent(this,BaoMingXuzhiActivity.class);
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI,tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi,Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.tv_class_type:
                Intent intent_add = new Intent(this,ClassTypeActivity.class);
                intent_add.putExtra("classtypelist", classtypeList);
                startActivityForResult(intent_add,Constant.KEY.CLASS_TYPE_REQUEST);
                break;
            case R.id.tv_label:
                Intent label = new Intent(this,CoachLableActivity.class);
                startActivityForResult(label,Constant.KEY.REQUEST_LABEL);
                break;
            case R.id.tv_baoming_fee:
                Intent baoming_fee = new Intent(this,BaoMingFeeActivity.class);
                startActivityForResult(baoming_fee,Constant.KEY.REQUEST_BAOMING_FEE);
                break;
        }
    }

    /**
     * Checks the title, class types, area and practice address in that order and stops with a
     * toast at the first failure. The area text is compared with its placeholder to detect that
     * nothing was chosen or loaded. mArea, mLx_address and mBz are captured here for doNext and
     * uploadArgument. When every check passes, only the asynchronous geocode starts; the rest
     * continues in onGeocodeSearched.
     */
    private void submitData() {
        String title = etCoachTitle.getText().toString().trim();
        mArea = tvChooseArea.getText().toString();
        mLx_address = etPracticeAddress.getText().toString();
        mBz = tvAdmissNotice.getText().toString();
        if(title.equals("")){
            Toast.makeText(this, "请输入标题", Toast.LENGTH_LONG).show();
        }else if(classtypeList.size()==0){
            Toast.makeText(this, "请选择班型信息", Toast.LENGTH_LONG).show();
        }else if(mArea.equals("请选择地区")){
            Toast.makeText(this,"请选择地区",Toast.LENGTH_LONG).show();
        }else if(mLx_address.equals("")){
            Toast.makeText(this,"请输入练车地点",Toast.LENGTH_LONG).show();
        }else{
            getLatlon(mLx_address);
        }
    }

    /**
     * Runs after a successful geocode. It needs a non-empty notice and between five and nine
     * entries in imageInfos: four entries are rejected as too few and ten as too many.
     */
    private void doNext() {
        if(mBz.equals("")){
            Toast.makeText(this,"请输入报名须知",Toast.LENGTH_LONG).show();
            return;
        }else if(imageInfos.size()<5){
            Toast.makeText(this,"场地图片不能少于4张", Toast.LENGTH_SHORT).show();
            return;
        }else if(9<imageInfos.size()){
            Toast.makeText(this,"场地图片不能超过8张",Toast.LENGTH_SHORT).show();
            return;
        }else{

                // The progress dialog cannot be dismissed by tapping outside it; it is dismissed
                // by the final post's callbacks or by an upload failure.
                dialog = new ProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Upload path. For example, with entries [e0, s1, s2, L3, L4], where s are server
                // URLs and L are local picks, changeImageNum becomes 2 and place starts as
                // "s1,s2,". Two uploads then run, and each appends its returned URL.
                if (isLocal) {
                    changeImageNum = 0;
                    uploadNum = 0;
                    for (int i = 0; i < imageInfos.size(); i++) {
                        ImageUrlInfo image = imageInfos.get(i);
                        if(image.isChangeUrl){
                           changeImageNum++;
                        }
                    }
                    place = new StringBuffer();
                    if (imageInfos != null) {
                        // Starts at index 1, so entry 0 is neither uploaded nor listed in place.
                        // Each local pick is compressed to a png named after its index, so
                        // concurrent uploads do not overwrite each other's file.
                        for (int i = 1; i < imageInfos.size(); i++) {
                            ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                            if(imageUrlInfo.isChangeUrl) {
                                String s = BitmapUtils.compressImage(imageUrlInfo.clientUrl, Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                                File file = new File(s);
                                uploadplaceImage(file,i,imageUrlInfo.serviceUrl);
                            }else{
                                place.append(imageUrlInfo.serviceUrl + ",");
                            }
                        }
                    }else{
                        Toast.makeText(this,"请选择上传图片",Toast.LENGTH_SHORT).show();
                    }
                    if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
                        uploadArgument();
                    }

                }else{
                    // No gallery pick was made, so only the kept server URLs from index 1 onward
                    // are joined and the offer is posted at once.
                    placeFromService = new StringBuffer();
                    for (int i = 1; i < imageInfos.size(); i++) {
                        ImageUrlInfo imageUrlInfo = imageInfos.get(i);
                       if(!imageUrlInfo.isChangeUrl){
                           String serviceUrl = imageUrlInfo.serviceUrl;
                           placeFromService.append(serviceUrl+",");
                       }
                    }
                    uploadArgument();
                }
            }


    }

    /**
     * Sends one compressed photo as the multipart field "place". On code "1" it appends the
     * returned URL to place, deletes the entry's previous server image and the temp file, and
     * posts the offer when uploadNum reaches a multiple of changeImageNum. For example, with
     * changeImageNum 3, the first and second successes do nothing more and the third triggers
     * uploadArgument.
     */
    private void uploadplaceImage(File file, final int i, final String serviceurl) {
        String url = "http://api.coach-service.example/etxcweb/etweb/Base/place";
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("place",file);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "uploadplaceImage*********onSuccess: "+result+""+uploadNum);
                // Counted before the code check; a rejected upload does not matter here because
                // the failure branch zeroes the counter anyway.
                uploadNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if(up.getCode().equals("1")){
                    place.append(up.getData()+",");
                    DeleteServiceImage.deleServiceImgone(serviceurl);
                    DeleteServiceImage.deleFile( Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    if(changeImageNum > 0 && uploadNum%changeImageNum==0) {
                        LogUtils.e(TAG, "onSuccess: " + place.toString());
                        uploadNum=0;
                        uploadArgument();
                    }
                }else{
                    Toast.makeText(CoachOffrActivity.this,"上传场地图片失败，请重新上传或检查存储权限是否开启",Toast.LENGTH_SHORT).show();
                    place.setLength(0);
                    changeImageNum = 0;
                    uploadNum = 0;
                   dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CoachOffrActivity.this,"上传场地图片失败，请重新上传或检查存储权限是否开启",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                place.setLength(0);
                changeImageNum = 0;
                uploadNum = 0;
                LogUtils.e(TAG, "uploadplaceImage*********onError: "+ex);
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
     * Zeroes the upload counters and closes the progress dialog after the final post fails on the
     * network.
     */
    private void reset() {
        changeImageNum = 0;
        uploadNum = 0;
        dialog.dismiss();
    }

    /**
     * Builds {"classtype": [...], "user": {...}} and posts it as the string form field "info". A
     * class type whose fields fail to serialize is printed and left out of the array, because the
     * array put comes after the chained puts.
     */
    private void uploadArgument() {
        JSONObject json = new JSONObject();
        JSONArray classtype = new JSONArray();
        for (int i = 0; i <classtypeList.size() ; i++) {
            JSONObject ctl = new JSONObject();
            ClassType classType = classtypeList.get(i);
            try {
                ctl.put("apply_type",classType.applytype)
                        .put("course_type",classType.coursetype)
                        .put("hd_price",classType.price);
                classtype.put(ctl);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        try {
            json.put("classtype",classtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject user = new JSONObject();
        try {
            user.put("taste_type", "3")
                    .put("order_type","3")
                    .put("ty_price",mInfo.getPrice())
                    .put("shuttle",shuttle);

            // Uses the picker's split province, city and area when the area was changed; otherwise
            // the loaded offer's values are sent back.
            if(isChangeArea) {
                user.put("province",province)
                        .put("city", city)
                        .put("area", area);
            }else{
                user.put("province",mInfo.getProvince())
                        .put("city", mInfo.getCity())
                        .put("area", mInfo.getArea());
            }
            user.put("instro",mLabel)
                    .put("fee",mIn)
                    .put("unfee",mUn)
                    .put("town",mInfo.getTown())
                    .put("bus_line", etBusLine.getText().toString())
                    .put("lx_address", mLx_address)
                    .put("latitude",mLatitude +"")
                    .put("longitude",mLongitude+"")
                    .put("zs_img",mInfo.getZs_img())
                    .put("bz", mBz)
                    .put("title",etCoachTitle.getText().toString());
            // Drops the trailing comma of the accumulated list, turning "s1,s2," into "s1,s2".
            if(isLocal){
                user.put("place",place.toString().substring(0,
                        place.toString().length()-1));
            }else{
                user.put("place",placeFromService.toString().substring(0,
                        placeFromService.toString().length()-1));
            }

            json.put("user",user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://api.coach-service.example/etxcweb/etweb/OrderPtc/addorder";
        RequestParams requestParams = new RequestParams(url);
        // Concatenation turns the JSON object into its text form for the form field.
        requestParams.addBodyParameter("info",json+"");
        LogUtils.e(TAG, "uploadArgument: "+json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: "+result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "1" shows the server message and closes the screen. Any other code shows it
                // longer and keeps the form open so it can be resubmitted. The dialog is dismissed
                // in both cases.
                if(tipData.getCode().equals("1")){
                    Toast.makeText(CoachOffrActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(CoachOffrActivity.this, tipData.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: "+ex);
                Toast.makeText(CoachOffrActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                reset();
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
                    isLocal = true;
                    Uri uri = data.getData();
                    // URIs without an authority are not queried, so such a pick adds nothing.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                                        //查询选择图片
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA},
                                        null, null, null);
                                        //返回 没找到选择图片
                         if (null == cursor) {
                            return;
                                        }
                                        //光标移动至开头 获取图片路径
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

                if (data != null) {
            switch (requestCode) {
                // Stores the picker's split area parts for uploadArgument and shows its combined
                // text, which also lets submitData pass the placeholder check.
                case AREA_REQUEST_CODE:
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                     province = data.getStringExtra("province");
                     city = data.getStringExtra("city");
                     area = data.getStringExtra("area");
                    tvChooseArea.setText(result);

                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    if(data!=null){
                        tvAdmissNotice.setText(data.getStringExtra("xuzhi"));
                    }
                    break;
                // The returned list replaces the previous selection entirely instead of being
                // merged with it.
                case Constant.KEY.CLASS_TYPE_REQUEST:
                    tvClassType.setText("已选班型，点击查看");
                   ArrayList<ClassType> ct = (ArrayList<ClassType>) data.getSerializableExtra("classtypelist");
                    classtypeList.clear();
                    classtypeList.addAll(ct);
                       break;
                case Constant.KEY.AMAP_REQUEST:
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    etPracticeAddress.setText(address);
                    break;
                case Constant.KEY.REQUEST_TITLE:
                    etCoachTitle.setText(data.getStringExtra(Constant.VAL.TITLE));
                       break;
                // Shows the fee section and keeps both fee texts for the user object.
                case Constant.KEY.REQUEST_BAOMING_FEE:
                    mLlBaomingFee.setVisibility(View.VISIBLE);
                    String in=data.getStringExtra(Constant.VAL.IN);
                    String un = data.getStringExtra(Constant.VAL.UN);
                    mTxIn.setText(data.getStringExtra(Constant.VAL.IN));
                    mTxUn.setText(data.getStringExtra(Constant.VAL.UN));
                    mIn = in;
                    mUn = un;
                    break;
                // Shows the label section and keeps the label as the value sent under instro.
                case Constant.KEY.REQUEST_LABEL:
                    mLlLabel.setVisibility(View.VISIBLE);
                    String label = data.getStringExtra(Constant.VAL.LABEL);
                    mTxLabel.setText(label);
                    mLabel = label;
                    break;
                default:
                    break;
                  }
                }

        }

    /**
     * MapView must get its lifecycle callbacks forwarded, so its onDestroy is called after the
     * activity's own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        System.gc();
    }
    /**
     * Starts an asynchronous lookup of the address text; the answer arrives in onGeocodeSearched
     * through the listener set in intiMap.
     */
    public void getLatlon(String name) {
        GeocodeQuery query = new GeocodeQuery(name, "");
        geocoderSearch.getFromLocationNameAsyn(query);
    }


    /**
     * Only forward geocoding is used, so reverse results are ignored.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /**
     * rCode 1000 with at least one address is treated as success. The first address's coordinates
     * are stored and validation continues in doNext. Every other outcome shows a toast, and
     * nothing is sent because no progress dialog or upload has started yet.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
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

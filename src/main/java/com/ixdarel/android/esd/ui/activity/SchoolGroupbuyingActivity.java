/*
 * Builds the screen where a driving school fills in and publishes a group-buying order. On start
 * it fetches the school's current order defaults, shows the name, trial price, area, show pictures
 * and trial switch, and keeps the parsed data in mInfo. Submitting checks the form, then runs a
 * chain of requests: the three show pictures are uploaded if they were changed, then the venue
 * pictures if any were picked, and finally every field is posted to the add-order endpoint. The
 * flags isChangShowPic, isLocal and isChangeArea decide whether each value comes from the user's
 * new choices or from mInfo. One progress dialog covers the whole chain and is closed by a failed
 * upload or by the final response.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.adapter.ImageListAdapter;
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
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
import com.ixdarel.android.esd.utils.UILUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Form state is kept in fields, because the uploads report back in callbacks; the counters and
 * string buffers carry progress from one callback to the next.
 */
public class SchoolGroupbuyingActivity extends BaseActivity {

    private String TAG = getClass().getCanonicalName();
    private TextView tvschoolName;
    private TextView tvCourseType;
    private TextView tvApplyType;
    private TextView tvChooseArea;
    private TextView tvSchoolIntro;
    /**
     * 活动详情
     */
    private TextView tvActiveDetail;

    private TextView tvYiYuan;
    private ProgressDialog dialog;

    /**
     * 课程类型
     */
    private String[] mCourseTypeData = {"其他", "全日班", "平时班",
            "双休班", "夜间班", "贵宾班", "老年班",
            "残疾班", "加急班", "计时班", "陪练班",
            "一对一", "一对多"
    };

    /**
     * 报考类型
     */
    private String[] mApplyTypeDAta = {"默认", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};

    private EditText etSchoolTitle;
    private EditText etPrice;
    private EditText etActivityPrice;
    private EditText etStartime;
    private EditText etEndtime;
    private EditText etNumber;
    private TextView tvAdmissNotice;
    private EditText etPracticeAddress;

    /**
     * 展示照片
     */
    private ImageView[] mImageView = new ImageView[3];

    private CheckBox cbYiyuan;
    private CheckBox cbShuttleservice;
    /**
     * Set in onActivityResult when a venue picture is picked, then read and cleared in onResume,
     * which adds it to the grid.
     */
    private String pathImage;
    /**
     * Placeholder "+" tile bitmap that imagePick puts in the first grid cell.
     */
    private Bitmap bmp;
    /**
     * Grid data. Position 0 stays the add tile and picked pictures follow it, so grid position p
     * matches allImagePath index p - 1.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter;
    private GridView mGridView;
    /**
     * Local file paths of the picked venue pictures, in the same order as the grid cells after the
     * add tile.
     */
    private ArrayList<String> allImagePath = new ArrayList<>();
    private ImageListAdapter mAdapter;
    /**
     * Request code for the venue picture picker; the show-picture picker uses
     * PHOTO_REQUEST_GALLERY instead.
     */
    private final int IMAGE_OPEN = 10;
    /**
     * 1 for the start date field and 2 for the end date field. It is set before the shared date
     * dialog opens so onDateSet knows which field to fill.
     */
    private int WHICH_EDITTEXT;
    /**
     * One date dialog is shared by both date fields; it opens on the last chosen date because it
     * is built once.
     */
    private DatePickerDialog dpd;
    /**
     * year, month and day hold the last date set in the dialog. month is zero-based, as in
     * Calendar.
     */
    private int year;
    private int month;
    private int day;
    private String mTy_exp = "0";// 是否体验费
    private String shuttle = "0";// 是否接送
    /**
     * Counts finished venue uploads in one batch; reset to 0 at each batch, once the last one returns
     * and when one fails.
     */
    private int uploadNum = 0;
    /**
     * 课程类型
     */
    private String coursetype;
    /**
     * 报考类型
     */
    private String applytype;
    /**
     * 驾校简介
     */
    private String about = "";

    /**
     * 展示图片
     */
    private String[] mShowPictureUrl = new String[3];
    /**
     * Which show picture slot (1 to 3) the gallery pick belongs to. setBitmap turns it into array
     * index showpic - 1.
     */
    private int showpic = 0;
    /**
     * Last choice from either type dialog. Only its name and ID are copied out, so sharing one
     * field between both dialogs is harmless.
     */
    private ApplySearchInfo mSelectApplyType;
    /**
     * True once the area picker has returned. uploadArgument then sends province, city and area
     * from the picker instead of from mInfo.
     */
    private boolean isChangeArea;
    private String province;
    private String city;
    private String area;
    /**
     * Server defaults for this order type. It stays null until the first request answers, and
     * submitData stops while it is null.
     */
    private SchoolGrabsingle.DataBean mInfo;
    /**
     * Set by any tap on the venue grid, including a remove. From then on the venue pictures are
     * checked and uploaded instead of reusing mInfo.getPlace().
     */
    private boolean isLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_groupbuying);
        initdata();

        initView();
        initEven();
    }

    /**
     * Asks the server for the existing order data and fills the read-only parts of the form from
     * the answer.
     */
    private void initdata() {
        String url = "http://api.example/etxcweb/etweb/OrderPtc/ordertype/taste_type/2";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                SchoolGrabsingle grabsingle = GsonUtils.parseJSON(result, SchoolGrabsingle.class);
                // mInfo is stored before the code check, so it is set even when the code is not
                // "1" and the views stay unfilled.
                mInfo = grabsingle.getData();
                if (grabsingle.getCode().equals("1")) {
                    tvschoolName.setText(grabsingle.getData().getUsername());
                    tvYiYuan.setText(grabsingle.getData().getPrice() + "元体验");
                    tvChooseArea.setText(grabsingle.getData().getProvince() + grabsingle.getData().getCity() + grabsingle.getData().getArea());
                    String zs_img = grabsingle.getData().getZs_img();
                    // zs_img is a comma-separated list of stored paths. Each entry loses its first
                    // two characters before the server base is prepended, so "./up/a.jpg" becomes
                    // base + "/up/a.jpg". Entries fill the picture slots in order.
                    if (!zs_img.equals("")) {
                        String[] split = zs_img.split(",");

                        for (int i = 0; i < split.length; i++) {
                            String s = "http://api.example/etxcweb/etweb" + split[i].substring(2);
                            UILUtils.displayImage(s, mImageView[i]);
                        }
                    }
                    // Checking the box fires the listener set in initEven, which turns it into
                    // mTy_exp "1" or "0"; any other onoff value leaves the box as it is.
                    if (grabsingle.getData().getOnoff().equals("1")) {
                        cbYiyuan.setChecked(true);
                    } else if (grabsingle.getData().getOnoff().equals("0")) {
                        cbYiyuan.setChecked(false);

                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown. mInfo stays null, so submitData refuses to publish until
                // a later load succeeds.
                Log.e(TAG, "onError: " + ex);
                Toast.makeText(SchoolGroupbuyingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.school_groupbuying_title);
        title.setTitle("发起团购");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvschoolName = (TextView) findViewById(R.id.tv_school_name);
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

        tvYiYuan = (TextView) findViewById(R.id.tv_yiyuantiyan);
        etSchoolTitle = (EditText) findViewById(R.id.et_school_title);
        etPrice = (EditText) findViewById(R.id.et_price);
        etActivityPrice = (EditText) findViewById(R.id.et_activity_price);
        etStartime = (EditText) findViewById(R.id.et_starttime);
        etEndtime = (EditText) findViewById(R.id.et_endtime);
        etStartime.setOnClickListener(this);
        etEndtime.setOnClickListener(this);
        etNumber = (EditText) findViewById(R.id.et_number);
        etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);

        tvAdmissNotice = (TextView) findViewById(R.id.tv_admiss_notice);
        tvAdmissNotice.setOnClickListener(this);

        mImageView[0] = (ImageView) findViewById(R.id.img_showone);
        mImageView[1] = (ImageView) findViewById(R.id.img_showtwo);
        mImageView[2] = (ImageView) findViewById(R.id.img_showthree);
        mImageView[0].setOnClickListener(this);
        mImageView[1].setOnClickListener(this);
        mImageView[2].setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        cbYiyuan = (CheckBox) findViewById(R.id.cb_yiyuan);
        cbShuttleservice = (CheckBox) findViewById(R.id.cb_shuttleservice);

        mGridView = (GridView) findViewById(R.id.gv_groupbuying);
        // Must run after mGridView is assigned, because imagePick attaches the adapter and click
        // listener to it.
        imagePick();
        //时间
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        //按当前配置的语言创建日期选择框
        Locale locale = getResources().getConfiguration().locale;
        // Changes the process-wide default locale to the configured one before the date dialog is
        // built, so the dialog follows the app's language setting.
        Locale.setDefault(locale);
        dpd = new DatePickerDialog(this, Datelistener, year, month, day);
    }

    /**
     * Resets both picture lists and seeds the grid with the add tile alone, which keeps the
     * invariant that grid position p maps to allImagePath index p - 1.
     */
    private void imagePick() {
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.esd_upload_pictures);
        allImagePath = new ArrayList<>();
        imageItem = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("itemImage", bmp);
        imageItem.add(map);
        simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic, new String[]{"itemImage"},
                new int[]{R.id.imageView1});
        // SimpleAdapter by itself binds an ImageView only from a resource id or URI string, so
        // this binder sets the stored Bitmap directly and leaves all other views to the default
        // binding.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        mGridView.setAdapter(simpleAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                isLocal = true;
                if (position == 0) { // 点击“+”号添加图片
                    // Nine grid items means the add tile plus eight pictures, so at most eight
                    // venue pictures can be picked.
                    if (imageItem.size() == 9) {
                        Toast.makeText(SchoolGroupbuyingActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    }

                } else {
                    // Any other position is a picked picture; the confirm dialog removes it.
                    dialog(position); // 点击图片，弹出提示对话框，点击确定，移除图片。
                }
            }
        });
    }

    /**
     * Runs after onActivityResult when the user comes back from the picker, so the path it stored
     * is shown here. The picture is scaled to 70 by 70, appended to both lists, the adapter is
     * rebuilt, and pathImage is cleared so later resumes do not add it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pathImage)) {
            Bitmap addbmp = BitmapFactory.decodeFile(pathImage);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", BitmapTools.matrixBitmap(addbmp, 70, 70));
            imageItem.add(map);
            simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic, new String[]{"itemImage"},
                    new int[]{R.id.imageView1});
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView i = (ImageView) view;
                        i.setImageBitmap((Bitmap) data);
                        return true;
                    }
                    return false;
                }
            });
            allImagePath.add(pathImage);
            mGridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
            pathImage = null;
        }
    }

    // 点击已添加图片时弹出的移除确认Dialog
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SchoolGroupbuyingActivity.this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                imageItem.remove(position);
                allImagePath.remove(position - 1);
                simpleAdapter.notifyDataSetChanged();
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
     * Mirrors the two checkboxes into the "1"/"0" strings that uploadArgument sends as ty_exp and
     * shuttle.
     */
    private void initEven() {
        cbYiyuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mTy_exp = "1";
                } else {
                    mTy_exp = "0";
                }
            }
        });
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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_course_type:
                // The chosen item's ID goes to coursetype for the request, and its name replaces
                // the label; submitData only checks that the label no longer shows the
                // placeholder.
                ApplyTypeDlg dlg1 = new ApplyTypeDlg(SchoolGroupbuyingActivity.this, ApplyUtils.getCurseType());
                dlg1.mTvTitle.setText("课程类型");
                dlg1.show();
                dlg1.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        // A null result leaves the previous choice and label unchanged.
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****\u3000选中的报考类型：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
                            tvCourseType.setText(mSelectApplyType.name);
                            coursetype = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.tv_apply_type:
                ApplyTypeDlg dlg = new ApplyTypeDlg(SchoolGroupbuyingActivity.this, ApplyUtils.getApplyTypes());
                dlg.show();
                dlg.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****\u3000选中的报考类型：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
                            tvApplyType.setText(mSelectApplyType.name);
                            applytype = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.tv_choose_area:
                Intent intent = new Intent(this, CascadeActivity.class);
                // The picked area comes back in onActivityResult under AREA_REQUEST_CODE.
                startActivityForResult(intent, Constant.KEY.AREA_REQUEST_CODE);
                break;
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.et_starttime:
                WHICH_EDITTEXT = 1;
                dpd.show();
                break;
            case R.id.et_endtime:
                WHICH_EDITTEXT = 2;
                dpd.show();
                break;
            case R.id.tv_active_detail:
                Intent intent_active_detail = new Intent(this, ActiveDetailActivity.class);
                // Passes the current text so the editor opens with what is already shown.
                intent_active_detail.putExtra(Constant.VAL.ACTIVE_DETAIL, tvActiveDetail.getText().toString());
                startActivityForResult(intent_active_detail, Constant.KEY.RESULT_ACTIVE_DETAIL);
                break;
            case R.id.tv_admiss_notice:
                Intent intent_xuzhi = new Intent(this, BaoMingXuzhiActivity.class);
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.img_showone:
                // Records the slot before opening the gallery; setBitmap reads it when the picture
                // comes back.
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
                Intent intent_intro = new Intent(this, RegisterSchoolIntroActivity.class);
                intent_intro.putExtra("about", tvSchoolIntro.getText().toString());
                startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
        }
    }

    /**
     * Opens any image picker. The result arrives under PHOTO_REQUEST_GALLERY and is placed in the
     * slot chosen by showpic.
     */
    private void choosePicture() {
        Intent photointent = new Intent(Intent.ACTION_PICK);
        photointent.setType("image/*");
        startActivityForResult(photointent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Form values are copied into these fields at submit time, because uploadArgument reads them
     * only after the picture uploads finish.
     */
    private String mTitle;// 标题
    private String mPrice;// 原价
    private String mHd_price;// 活动价格
    private String mStart_time;// 开始时间
    private String mDeadline_time;// 结束时间
    private String mPlaces;// 名额
    private String mLx_address;// 练车地址
    private String mBz;// 报名须知
    private String mArea;// 区域


    /**
     * Reads the form and checks it in order, showing a toast for the first failing rule. Only when
     * every check passes does it open the progress dialog and start the upload chain.
     */
    private void submitData() {
        String course_type = tvCourseType.getText().toString();
        String apply_type = tvApplyType.getText().toString();
        mTitle = etSchoolTitle.getText().toString();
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
        } else if (course_type.equals(getString(R.string.selector_course_type))) {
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
            // Both dates are in the form that updateDate writes. Equal dates pass; only an end
            // before the start is rejected.
            long start = DateUtils.getStringToDate(mStart_time);
            long end = DateUtils.getStringToDate(mDeadline_time);
            if (end < start) {
                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            } else if (mPlaces.equals("") || Integer.parseInt(mPlaces) <= 0) {
                Toast.makeText(this, "请输入名额", Toast.LENGTH_SHORT).show();
            } else if (mArea.equals("请选择地区")) {
                Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
            } else if (about.equals("")) {
                Toast.makeText(this, "请输入驾校简介", Toast.LENGTH_SHORT).show();
            } else if (mLx_address.equals("")) {
                Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
            } else if (mBz.equals("")) {
                Toast.makeText(this, "请输入报名须知", Toast.LENGTH_LONG).show();
            } else if (Arrays.asList(mShowPictureUrl).contains(null) && isChangShowPic) {
                Toast.makeText(this, "请选择3张展示图片", Toast.LENGTH_SHORT).show();
            } else if (allImagePath.size() < 4 && isLocal) {
                Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
            } else if (mInfo == null) {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                dialog = new ProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("发布中...");
                dialog.show();
                // Upload chain: show pictures if changed, then upPlace, which does the venue
                // pictures if needed, then uploadArgument.
                if (isChangShowPic) {
                    zsimg = new StringBuffer();
                    uploadshowpicNum = 0;
                    for (int i = 0; i < mShowPictureUrl.length; i++) {
                        // Each slot is compressed to its own temp file show0 to show2 under
                        // SAVE_PATH. All three requests start in this loop without waiting for
                        // each other.
                        String s = BitmapUtils.compressImage(mShowPictureUrl[i], Constant.VAL.SAVE_PATH + "/show" + i + ".png");
                        File file = new File(s);
                        uploadShowPicture(file);
                    }
                } else {
                    upPlace();
                }

            }
        }
    }

    /**
     * Second step of the chain. It uploads the local venue pictures when the grid was used;
     * otherwise it goes straight to the final request with the server's existing venue list.
     */
    private void upPlace() {
        if (isLocal) {
            // 循环上传自动压缩后的图片
            place = new StringBuffer();
            uploadNum = 0;

            // Each picture is compressed to place<i>.png under SAVE_PATH, and all requests start
            // at once; the last success in uploadplaceImage moves the chain on.
            if (allImagePath != null) {
                for (int i = 0; i < allImagePath.size(); i++) {
                    String s = BitmapUtils.compressImage(allImagePath.get(i),
                            Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    File file = new File(s);
                    uploadplaceImage(file);
                }

            } else {
                Toast.makeText(SchoolGroupbuyingActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            uploadArgument();
        }


    }

    /**
     * Server paths returned by the show-picture uploads, joined with commas; sent as zs_img.
     */
    private StringBuffer zsimg;
    /**
     * Successful show-picture replies counted so far in the current batch.
     */
    private int uploadshowpicNum = 0;

    /**
     * Posts one show picture as multipart field zs_img. Each success adds the returned path to
     * zsimg; the third success adds its path without a trailing comma, so three successes give
     * "p1,p2,p3". It then deletes the temp files, moves on to upPlace and asks for the old show
     * pictures to be removed.
     */
    private void uploadShowPicture(File file) {
        RequestParams params = new RequestParams("http://api.example/etxcweb/etweb/OrderPtc/upzsimg");
        params.setMultipart(true);
        params.addBodyParameter("zs_img", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The counter is raised before the code is checked, so a failed reply also counts
                // until the reset below.
                uploadshowpicNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    // Replies may arrive in any order, so the joined paths follow completion
                    // order, not slot order. A failed reply resets the count, which stops the
                    // chain, and closes the progress dialog.
                    if (uploadshowpicNum == mShowPictureUrl.length) {
                        zsimg.append(up.getData());
                        Log.e(TAG, "showImage*********onSuccess: " + zsimg.toString());
                        uploadshowpicNum = 0;

                        for (int j = 0; j < mShowPictureUrl.length; j++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/show" + j + ".png");
                        }
                        upPlace();
                        // The old server pictures from mInfo are removed only after the new ones
                        // have uploaded.
                        DeleteServiceImage.deleServiceImg(mInfo.getZs_img());

                    } else {
                        zsimg.append(up.getData()).append(",");
                    }
                } else {
                    Toast.makeText(SchoolGroupbuyingActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    uploadshowpicNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "showImage*********onError: " + ex);
                Toast.makeText(SchoolGroupbuyingActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                uploadshowpicNum = 0;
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
     * Server paths returned by the venue uploads, joined with commas; sent as place.
     */
    private StringBuffer place;

    /**
     * Posts one venue picture as multipart field place, following the same count-and-join pattern
     * as the show pictures. The batch ends when uploadNum reaches a multiple of the picture count.
     * With five pictures, for example, the fifth success gives 5 % 5 == 0, adds its path without a
     * comma, deletes the temp files and starts uploadArgument.
     */
    private void uploadplaceImage(File file) {

        RequestParams params = new RequestParams("http://api.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "uploadplaceImage*********onSuccess: " + result + uploadNum);
                uploadNum++;
                Log.e("uploadNum", uploadNum + "");
                Log.e("allImagePath ", allImagePath.size() + "");
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    if (uploadNum % allImagePath.size() == 0) {
                        place.append(up.getData());
                        for (int j = 0; j < allImagePath.size(); j++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + j + ".png");
                        }
                        uploadNum = 0;
                        uploadArgument();
                        // The old venue pictures listed in mInfo are removed after the new list is
                        // complete.
                        DeleteServiceImage.deleServiceImg(mInfo.getPlace());
                    } else {
                        place.append(up.getData()).append(",");
                    }
                } else {
                    Toast.makeText(SchoolGroupbuyingActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "uploadplaceImage*********onError: " + ex);
                Toast.makeText(SchoolGroupbuyingActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                uploadNum = 0;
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
     * Last step of the chain. It posts every order field, with fixed order and taste type "2", and
     * uses the user's new values or mInfo's values depending on the change flags.
     */
    private void uploadArgument() {
        String url = "http://api.example/etxcweb/etweb/OrderPtc/addorder/";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("taste_type", "2");
        params.addBodyParameter("order_type", "2");
        params.addBodyParameter("title", mTitle);
        params.addBodyParameter("course_type", coursetype);
        params.addBodyParameter("apply_type", applytype);
        params.addBodyParameter("price", mPrice);
        params.addBodyParameter("hd_price", mHd_price);
        params.addBodyParameter("ty_exp", mTy_exp);
        // The trial price is taken from the server data and is never edited on this screen.
        params.addBodyParameter("ty_price", mInfo.getPrice());
        params.addBodyParameter("shuttle", shuttle);
        if (isChangeArea) {
            params.addBodyParameter("province", province);
            params.addBodyParameter("city", city);
            params.addBodyParameter("area", area);
        } else {
            params.addBodyParameter("province", mInfo.getProvince());
            params.addBodyParameter("city", mInfo.getCity());
            params.addBodyParameter("area", mInfo.getArea());
        }
        params.addBodyParameter("about", about);
        params.addBodyParameter("start_time", mStart_time);
        params.addBodyParameter("deadline_time", mDeadline_time);
        params.addBodyParameter("places", mPlaces);
        params.addBodyParameter("lx_address", mLx_address);
        // The activity details are sent straight from the label text, which the details editor
        // fills.
        params.addBodyParameter("content", tvActiveDetail.getText().toString());
        params.addBodyParameter("bz", mBz);
        if (isChangShowPic) {
            params.addBodyParameter("zs_img", zsimg.toString());
        } else {
            params.addBodyParameter("zs_img", mInfo.getZs_img());
        }
        if (isLocal) {
            params.addBodyParameter("place", place.toString());
        } else {
            params.addBodyParameter("place", mInfo.getPlace());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "1" means the order was published and the screen closes. Otherwise the
                // server's message is shown and the form stays open for another try.
                if (tipData.getCode().equals("1")) {
                    Toast.makeText(SchoolGroupbuyingActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SchoolGroupbuyingActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is closed here on success and on error; a failed upload
                // closes it earlier in the chain.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + ex);
                Toast.makeText(SchoolGroupbuyingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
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
     * 日期选择时间
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date in the shared fields and writes it to the field chosen by
        // WHICH_EDITTEXT.
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            if (WHICH_EDITTEXT == 1) {
                updateDate(etStartime);
            } else if (WHICH_EDITTEXT == 2) {
                updateDate(etEndtime);
            }
        }

        // Formats the date as year-month-day, with month + 1 because the dialog's month is
        // zero-based and no zero padding. It compares the result with today through DateUtils:
        // today or later is written, and an earlier date clears the field with a toast.
        private void updateDate(EditText text) {

            String currentDate = DateUtils.getCurrentDate();
            long currentToDate = DateUtils.getStringToDate(currentDate);
            long stringToDate = DateUtils.getStringToDate(year + "-" + (month + 1) + "-" + day);
            if (stringToDate < currentToDate) {
                Toast.makeText(SchoolGroupbuyingActivity.this, "时间不能早于当前日期", Toast.LENGTH_SHORT).show();
                text.setText("");
            } else {
                text.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    };

    /**
     * Request code for the show-picture gallery; it must differ from IMAGE_OPEN so the two pickers
     * can be told apart.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    /**
     * Handles results in two passes. The first needs RESULT_OK and only takes the venue picker's
     * path. The second handles every other request whenever data is non-null, whatever the result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_OPEN:
                    Uri uri = data.getData();
                    // A URI with an authority is looked up in the content provider to get the file
                    // path; onResume then adds it to the grid.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DATA},
                                null, null, null);
                        if (null == cursor) {
                            return;
                        }
                        cursor.moveToFirst();
                        pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    break;
            }
        }
        if (data != null) {
            switch (requestCode) {
                case Constant.KEY.AREA_REQUEST_CODE:
                    // From now on province, city and area come from the picker's extras instead of
                    // mInfo.
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // The flag is set as soon as one show picture is picked, so submitData then
                    // needs all three slots filled and uploadShowPicture uploads them.
                    isChangShowPic = true;
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media
                                .getBitmap(resolver, uri);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        // Puts the thumbnail and file path in the slot chosen before the gallery
                        // opened.
                        setBitmap(bitmap, path);

                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }

                    break;
                case Constant.KEY.ACTIVITY_REQUEST_INTRO:
                    if (data != null) {
                        String intro = data.getStringExtra("intro");
                        // about feeds the submit check and the request, while the label only shows
                        // the text.
                        about = data.getStringExtra("intro");
                        tvSchoolIntro.setText(intro);
                    }
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    if (data != null) {
                        String xuzhi = data.getStringExtra("xuzhi");
                        // The label text is what submitData reads as the enrolment notice.
                        tvAdmissNotice.setText(xuzhi);
                    }
                    break;
                case Constant.KEY.RESULT_ACTIVE_DETAIL:
                    String activedetail = data.getStringExtra("activedetail");
                    tvActiveDetail.setText(activedetail);
                    break;
                default:
            }
        }
    }

    /**
     * Shows an 80 by 80 thumbnail in slot showpic and keeps the full file path for compression at
     * submit. A showpic outside 1 to 3 changes nothing.
     */
    private void setBitmap(Bitmap bitmap, String path) {
        try {
            switch (showpic) {
                case 1:
                    mImageView[0]
                            .setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[0] = path;
                    break;
                case 2:
                    mImageView[1]
                            .setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[1] = path;
                    break;
                case 3:
                    mImageView[2]
                            .setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[2] = path;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also decides whether uploadArgument sends the new zsimg list or mInfo's existing zs_img.
     */
    private boolean isChangShowPic;// 是否更换了展示图片

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}

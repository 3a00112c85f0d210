/*
 * Builds the screen where a coach fills in and publishes a group-buying order. On start it loads
 * the coach's stored data from the server and fills the name, trial price, area, showcase images
 * and trial switch. It keeps that reply in mInfo as the fallback for anything the coach leaves
 * unchanged. Picking a showcase slot, a grid picture or an area sets isChangShowPic, isLocal or
 * isChangeArea. Submitting validates the form, then chains asynchronous steps: showcase uploads,
 * then venue picture uploads, then the order post. Each step starts the next only when its batch
 * of replies completes, and one progress dialog covers the whole chain.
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
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.CoachGrabsingle;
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
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 教练员订单发布页面
 */

public class CoachGroupbuyingActivity extends BaseActivity {

    private String TAG = getClass().getCanonicalName();
    /**
     * Last item chosen in either type dialog. Both dialogs write here, so it only holds whichever
     * finished most recently; course_type and apply_type keep the two IDs apart.
     */
    private ApplySearchInfo mSelectApplyType;

    private TextView tvCoachName;
    private EditText etCoachTitle;              //标题
    private EditText etPrice;                   //原价
    private EditText etActivityPrice;           //活动价格
    private EditText etStartime;                //开始时间
    private EditText etEndtime;                 //结束时间
    private EditText etNumber;                  //名额
    private EditText etPracticeAddress;         //练车地点
    private TextView tvYiYuan;
    private TextView tvCourseType;
    private TextView tvApplyType;
    private TextView tvChooseArea;
    private TextView tvActiveDetail;
    private TextView tvAdmissNotice;
    private CheckBox cbYiyuan;
    private CheckBox cbShuttleservice;
    private GridView mGridView;
    private Bitmap bmp;
    /**
     * Local file paths of the venue pictures, in grid order. Entry i belongs to grid position i +
     * 1, because position 0 is the add tile.
     */
    private ArrayList<String> allImagePath = new ArrayList<String>();
    /**
     * Request code for the venue grid picker, told apart from PHOTO_REQUEST_GALLERY (2) in
     * onActivityResult.
     */
    private final int IMAGE_OPEN = 10;// 打开图片标记
    /**
     * Handoff from onActivityResult to onResume: set to the picked file's path, then consumed and
     * set back to null in onResume so each pick is added once.
     */
    private String pathImage;// 选择图片路径
    /**
     * Rows of the grid. Index 0 always holds the add tile bitmap, so with N pictures it has N + 1
     * entries.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter;// 适配器
    /**
     * Copied from the form in submitData and read later by uploadArgument, because the order post
     * runs only after the asynchronous uploads finish.
     */
    private String mTitle, mPrice, mHd_price, mStart_time, mDeadline_time, mPlaces, mArea, mLx_address, mBz;
    /**
     * IDs chosen in the two type dialogs and sent in the order post; submitData declares locals
     * with these same names that hold the display text instead.
     */
    private String course_type, apply_type;
    /**
     * Kept in step with cbYiyuan by the listener in initEven and sent as ty_exp.
     */
    private String mTy_exp = "0";  //是否体验0否1是
    /**
     * "1" while cbShuttleservice is checked, "0" otherwise; sent as shuttle.
     */
    private String shuttle = "0";
    /**
     * Set only from the area picker's result, and used in the post only when isChangeArea is true.
     */
    private String city, province, area;
    /**
     * Comma-joined values returned by the server for the uploaded venue pictures, rebuilt on each
     * submit; entries are appended in the order the replies arrive.
     */
    private StringBuffer place;
    /**
     * Comma-joined values returned for the three uploaded showcase pictures, rebuilt on each
     * submit in the order the replies arrive.
     */
    private StringBuffer zsimg;
    /**
     * Counts venue upload replies for the current batch; upPlace sets it to 0 before the uploads
     * start.
     */
    private int uploadNum = 0;
    /**
     * Local paths for the three showcase slots; a slot stays null until the coach picks a picture
     * for it.
     */
    private String[] mShowPictureUrl = new String[3];
    /**
     * Showcase views; index i shows the picture whose path is in mShowPictureUrl[i].
     */
    private ImageView[] mImageView = new ImageView[3];
    /**
     * 1-based slot set in onClick before choosePicture and read by setBitmap when the pick
     * returns; 0 until a slot is tapped.
     */
    private int showpic = 0;
    /**
     * Set true once any showcase picture is picked and never reset here. When true, submit
     * requires all three slots and uploads them; otherwise mInfo's images are resent.
     */
    private boolean isChangShowPic;
    /**
     * Set true once a venue picture comes back from the grid picker. When true, submit requires at
     * least 4 paths and uploads them; otherwise mInfo's venue images are resent.
     */
    private boolean isLocal;
    /**
     * Set true when the area picker returns; chooses between the picked area parts and mInfo's in
     * uploadArgument.
     */
    private boolean isChangeArea;
    /**
     * Single progress dialog, created in initdata and reused for loading and publishing, so
     * initdata must run before any other use.
     */
    private ProgressDialog dialog;
    /**
     * Server data from the initial load. It stays null until a reply is parsed, and submitData
     * refuses to publish while it is null.
     */
    private CoachGrabsingle.DataBean mInfo;
    /**
     * One date dialog shared by both date fields; WHICH_EDITTEXT tells onDateSet which field to
     * fill.
     */
    private DatePickerDialog dpd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initdata creates the dialog and starts the load before initView binds the views its
        // success callback fills. That callback therefore relies on running after onCreate
        // returns. initEven's checkbox listeners are in place before the reply sets cbYiyuan, so
        // mTy_exp follows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_groupbuying);
        initdata();
        initView();
        initEven();
    }

    @Override
    protected void initView() {
        // Binds the form views and routes every clickable one to onClick. It then builds the
        // picture grid and a date dialog that opens on today's date.
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.groupbuying_title);
        title.setTitle("发起团购");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
        etCoachTitle = (EditText) findViewById(R.id.et_coach_title);
        tvCourseType = (TextView) findViewById(R.id.tv_course_type);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        tvActiveDetail = (TextView) findViewById(R.id.tv_active_detail);
        // All clickable views share the activity as listener; onClick tells them apart by view ID.
        tvCourseType.setOnClickListener(this);
        tvApplyType.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        tvActiveDetail.setOnClickListener(this);
        tvYiYuan = (TextView) findViewById(R.id.tv_yiyuantiyan);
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
        // Must come after mGridView is assigned, because imagePick sets the adapter and item
        // listener on it.
        imagePick();//实例化SimpleAdapter

        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); // 获取当前日期Date对象
        mycalendar.setTime(mydate);

        // Today's date seeds the dialog; Calendar.MONTH is 0-based, which is what DatePickerDialog
        // expects.
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);

        Locale locale = getResources().getConfiguration().locale; // 获取系统语言环境
        // Sets the process default locale to the device's configured locale before the date dialog
        // is built.
        Locale.setDefault(locale);
        // onDateSet later overwrites year, month and day with the picked date.
        dpd = new DatePickerDialog(this, Datelistener, year, month, day);

    }

    private void imagePick() {
        // Builds the grid holding only the add tile at position 0, and resets the path list to
        // match. The view binder puts Bitmap values straight into the ImageView; returning false
        // leaves any other pairing to SimpleAdapter's default binding.
        bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.esd_upload_pictures);// 导入图片资源
        allImagePath = new ArrayList<String>();
        imageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("itemImage", bmp);
        imageItem.add(map);

        simpleAdapter = new SimpleAdapter(this, imageItem,
                R.layout.griditem_addpic,
                new String[]{"itemImage"}, new int[]{R.id.imageView1});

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

        mGridView.setAdapter(simpleAdapter);// 绑定适配器
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Position 0 is the add tile and opens the picker; any other position offers to
                // remove that picture.
                if (position == 0) {// 如果"增加按钮形状的图片"的位置是0，就点击响应事件
                    // A size of 9 means the add tile plus 8 pictures, so a ninth pick is refused.
                    // Example: 8 pictures gives imageItem.size() == 9, which shows the toast.
                    if (imageItem.size() == 9) {// 第一张为默认图片
                        Toast.makeText(CoachGroupbuyingActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // The result comes back to onActivityResult under IMAGE_OPEN, which sets
                        // pathImage; onResume then adds it to the grid.
                        startActivityForResult(intent, IMAGE_OPEN);
                    }
                } else {// 删除图片
                    dialog(position);
                }
            }
        });
    }

    protected void dialog(final int position) {
        // Asks before removing the picture at a grid position. It is only reached for positions
        // above 0, because onItemClick sends 0 to the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Path indexes trail grid positions by one because of the add tile.
                        // Example: confirming on position 2 removes imageItem[2] and
                        // allImagePath[1].
                        imageItem.remove(position);
                        allImagePath.remove(position - 1);
                        simpleAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        // Android calls onActivityResult before onResume when the picker returns, so a freshly
        // picked path is waiting here. On a normal start pathImage is null and nothing happens.
        super.onResume();
        Bitmap addbmp;
        if (!TextUtils.isEmpty(pathImage)) {
            addbmp = BitmapFactory.decodeFile(pathImage);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The row stores a 70 x 70 copy made by BitmapTools, and the new binder passes it
            // through matrixBitmap again when drawn.
            map.put("itemImage", BitmapTools.matrixBitmap(addbmp, 70, 70));
            imageItem.add(map);
            simpleAdapter = new SimpleAdapter(this, imageItem,
                    R.layout.griditem_addpic,
                    new String[]{"itemImage"}, new int[]{R.id.imageView1});

            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView i = (ImageView) view;
                        i.setImageBitmap(BitmapTools.matrixBitmap((Bitmap) data, 70, 70));
                        return true;
                    }
                    return false;
                }
            });
            // Added in the same step as the row, which keeps allImagePath[i] matched with grid
            // position i + 1.
            allImagePath.add(pathImage);
            mGridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
            // Cleared so a later onResume does not add the same picture again.
            pathImage = null;
        }
    }

    private void initEven() {
        // Keeps the string flags sent in the post in step with the two checkboxes. The trial
        // listener also fires when the load reply checks or unchecks cbYiyuan.
        cbYiyuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTy_exp = "1";
                } else {
                    mTy_exp = "0";
                }
            }
        });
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
    }

    private void initdata() {
        // Issues one GET for this coach's order data with the progress dialog shown. On success it
        // stores the data and, when the code is "1", fills the form. The dialog is dismissed on
        // success and on error.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("加载中...");
        dialog.show();
        String url = "http://api.coach.example/etxcweb/etweb/OrderPtc/ordertype/taste_type/2";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                CoachGrabsingle grabsingle = GsonUtils.parseJSON(result, CoachGrabsingle.class);
                // Assigned before the code check, so any parsed reply makes mInfo non-null;
                // submitData treats non-null as proof the load worked.
                mInfo = grabsingle.getData();
                if (grabsingle.getCode().equals("1")) {
                    tvCoachName.setText(grabsingle.getData().getRealname());
                    tvYiYuan.setText(grabsingle.getData().getPrice() + "元体验");
                    // Province, city and area are joined with no separator.
                    tvChooseArea.setText(grabsingle.getData().getProvince() + grabsingle.getData().getCity() + grabsingle.getData().getArea());
                    String zs_img = grabsingle.getData().getZs_img();
                    // zs_img holds comma-separated paths. Each loses its first two characters and
                    // is appended to the server base, then loaded into the showcase view with the
                    // same index. Example: three entries fill mImageView[0] to [2].
                    if (!zs_img.equals("")) {
                        String[] split = zs_img.split(",");
                        for (int i = 0; i < split.length; i++) {
                            String s = "http://api.coach.example/etxcweb/etweb" + split[i].substring(2);
                            UILUtils.displayImage(s, mImageView[i]);
                        }
                    }
                    // "1" checks the trial box and "0" unchecks it; any other value leaves it as
                    // it is.
                    if (grabsingle.getData().getOnoff().equals("1")) {
                        cbYiyuan.setChecked(true);
                    } else if (grabsingle.getData().getOnoff().equals("0")) {
                        cbYiyuan.setChecked(false);
                    }

                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // mInfo stays null after a failed load, so a later submit stops with the network
                // toast.
                Log.e(TAG, "onError: " + ex);
                Toast.makeText(CoachGroupbuyingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        // Dispatches each click by view ID; the type dialogs and pickers report back through their
        // listeners or onActivityResult.
        switch (v.getId()) {
            case R.id.tv_course_type:
                // A course type choice stores its ID in course_type. A null choice leaves the
                // previous one.
                ApplyTypeDlg dlg1 = new ApplyTypeDlg(this, ApplyUtils.getCurseType());
                dlg1.mTvTitle.setText("课程类型");
                dlg1.show();
                dlg1.setListener(new OnDlgFinishListener() {

                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的课程类型："
                                    + mSelectApplyType.name + ":"
                                    + mSelectApplyType.ID);
                            tvCourseType.setText(mSelectApplyType.name);
                            course_type = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.tv_apply_type:
                // An apply type choice stores its ID in apply_type. It shares mSelectApplyType
                // with the course dialog.
                ApplyTypeDlg dlg = new ApplyTypeDlg(this, ApplyUtils.getApplyTypes());
                dlg.show();
                dlg.setListener(new OnDlgFinishListener() {

                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的课程类型："
                                    + mSelectApplyType.name + ":"
                                    + mSelectApplyType.ID);
                            tvApplyType.setText(mSelectApplyType.name);
                            apply_type = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.tv_choose_area:
                // The pick returns under AREA_REQUEST_CODE, where onActivityResult stores the
                // parts and sets isChangeArea.
                Intent intent = new Intent(this, CascadeActivity.class);
                startActivityForResult(intent, Constant.KEY.AREA_REQUEST_CODE);
                break;
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.et_starttime:
                // 1 marks the start field and 2 the end field for onDateSet; both share dpd.
                WHICH_EDITTEXT = 1;
                dpd.show();
                break;
            case R.id.et_endtime:
                WHICH_EDITTEXT = 2;
                dpd.show();
                break;
            case R.id.tv_active_detail:
                // The current text is passed in so the editor starts from it; the edited text
                // returns under RESULT_ACTIVE_DETAIL as extra "activedetail".
                Intent intent_active_detail = new Intent(this, ActiveDetailActivity.class);
                intent_active_detail.putExtra(Constant.VAL.ACTIVE_DETAIL, tvActiveDetail.getText().toString());
                startActivityForResult(intent_active_detail, Constant.KEY.RESULT_ACTIVE_DETAIL);
                break;
            case R.id.tv_admiss_notice:
                // The current notice text is passed in; the edited text returns under
                // XUZHI_REQUEST_CODE as extra "xuzhi".
                Intent intent_xuzhi = new Intent(this, BaoMingXuzhiActivity.class);
                intent_xuzhi.putExtra(Constant.VAL.BAOMINXUZHI, tvAdmissNotice.getText().toString());
                startActivityForResult(intent_xuzhi, Constant.KEY.XUZHI_REQUEST_CODE);
                break;
            case R.id.img_showone:
                // showpic 1 to 3 selects which slot setBitmap fills when the picked image returns.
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
            default:
                break;
        }
    }

    private void choosePicture() {

        // Opens an image picker whose result arrives under PHOTO_REQUEST_GALLERY and fills the
        // slot chosen by showpic.
        Intent photointent = new Intent(Intent.ACTION_PICK);
        photointent.setType("image/*");
        startActivityForResult(photointent, PHOTO_REQUEST_GALLERY);
    }

    /** 已选择的展示图片数量 */
    private int countSelectedShowPictures() {
        // Counts non-null slots, so the result is 0 to 3; submitData requires 3 once any showcase
        // picture was picked.
        int count = 0;
        for (String path : mShowPictureUrl) {
            if (path != null) {
                count++;
            }
        }
        return count;
    }

    private void submitData() {
        // These locals hold the shown text, not the IDs. A text equal to the placeholder string
        // means nothing was chosen. The ID fields of the same names are what uploadArgument sends.
        String course_type = tvCourseType.getText().toString();
        String apply_type = tvApplyType.getText().toString();
        mTitle = etCoachTitle.getText().toString();
        mPrice = etPrice.getText().toString();
        mHd_price = etActivityPrice.getText().toString();
        mStart_time = etStartime.getText().toString();
        mDeadline_time = etEndtime.getText().toString();
        mPlaces = etNumber.getText().toString();
        mArea = tvChooseArea.getText().toString();
        mLx_address = etPracticeAddress.getText().toString();
        mBz = tvAdmissNotice.getText().toString();
        // Checks run in a fixed order and only the first failing one shows its toast; nothing is
        // sent unless all pass.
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
            // Both dates are turned into numbers by DateUtils. The end may equal the start but not
            // come before it.
            long start = DateUtils.getStringToDate(mStart_time);
            long end = DateUtils.getStringToDate(mDeadline_time);
            if (end < start) {
                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            } else if (mPlaces.equals("") || Integer.parseInt(mPlaces) <= 0) {
                Toast.makeText(this, "请输入名额", Toast.LENGTH_SHORT).show();
            } else if (mArea.equals("请选择地区")) {
                Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
            } else if (mLx_address.equals("")) {
                Toast.makeText(this, "请输入练车地点", Toast.LENGTH_LONG).show();
            } else if (mBz.equals("")) {
                Toast.makeText(this, "请输入报名须知", Toast.LENGTH_LONG).show();
            } else if (countSelectedShowPictures() < 3 && isChangShowPic) {
                Toast.makeText(this, "请选择3张展示图片", Toast.LENGTH_SHORT).show();
            } else if (allImagePath.size() < 4 && isLocal) {
                Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
            } else if (mInfo == null) {
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog stays up through the whole chain; each failing step dismisses it.
                dialog.setMessage("发布中...");
                dialog.show();
                if (isChangShowPic) {
                    // zsimg and the reply counter are reset first so this submit's replies count
                    // from zero. Each slot is then compressed to show{i}.png under SAVE_PATH, and
                    // the three uploads run concurrently. The third successful reply moves on to
                    // upPlace.
                    zsimg = new StringBuffer();
                    uploadshowpicNum = 0;
                    for (int i = 0; i < mShowPictureUrl.length; i++) {
                        String s = BitmapUtils.compressImage(mShowPictureUrl[i], Constant.VAL.SAVE_PATH + "/show" + i + ".png");
                        File file = new File(s);
                        uploadShowPicture(file);
                    }
                } else {
                    // With no showcase change the chain starts at the venue step.
                    upPlace();
                }
            }
        }
    }

    private void upPlace() {

        if (isLocal) {
            place = new StringBuffer();
            uploadNum = 0;
            if (allImagePath != null) {
                for (int i = 0; i < allImagePath.size(); i++) {
                    String s = BitmapUtils.compressImage(allImagePath.get(i), Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                    File file = new File(s);
                    uploadplaceImage(file);
                }
            } else {
                Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            uploadArgument();
        }
    }

    /**
     * Counts showcase upload replies for the current submit. It is reset to 0 at each submit, once
     * all three have arrived and when one fails.
     */
    private int uploadshowpicNum = 0;

    private void uploadShowPicture(File file) {
        // Sends one file as multipart field zs_img. Each success raises the shared counter, and
        // the reply that brings it to 3 closes the batch. Example: replies a, b, c build "a," then
        // "a,b," then "a,b,c".
        RequestParams params = new RequestParams("http://api.coach.example/etxcweb/etweb/OrderPtc/upzsimg");
        params.setMultipart(true);
        params.addBodyParameter("zs_img", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                uploadshowpicNum++;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    if (uploadshowpicNum == mShowPictureUrl.length) {
                        // The closing reply appends without a trailing comma, deletes the three
                        // temp files, starts upPlace, and passes mInfo's previous showcase paths
                        // to DeleteServiceImage.
                        zsimg.append(up.getData());
                        uploadshowpicNum = 0;
                        Log.e(TAG, "showImage*********onSuccess: " + zsimg.toString());
                        for (int i = 0; i < mShowPictureUrl.length; i++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/show" + i + ".png");
                        }
                        upPlace();
                        DeleteServiceImage.deleServiceImg(mInfo.getZs_img());
                    } else {
                        zsimg.append(up.getData()).append(",");
                    }
                } else {
                    // A code other than "1" stops the chain: the counter is reset, the dialog
                    // closes and upPlace is not called.
                    Toast.makeText(CoachGroupbuyingActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    uploadshowpicNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "showImage*********onError: " + ex);
                // A timeout gets its own message; any other error shows the generic upload
                // failure.
                if (ex instanceof SocketTimeoutException) {
                    Toast.makeText(CoachGroupbuyingActivity.this, "连接超时", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CoachGroupbuyingActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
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

    private void uploadplaceImage(File file) {
        // Sends one venue file as multipart field place, with the same counting scheme as
        // uploadShowPicture. Example: with 5 pictures, replies 1 to 4 append with a comma and
        // reply 5 (5 % 5 == 0) closes the batch.
        RequestParams params = new RequestParams("http://api.coach.example/etxcweb/etweb/Base/place");
        params.setMultipart(true);
        params.addBodyParameter("place", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "uploadplaceImage*********onSuccess: " + result+uploadNum);
                // uploadNum is reset when the batch starts and when an upload fails, so the modulo
                // check detects the end of the batch. For example, with 4 pictures it completes at 4.
                uploadNum++;
                Log.e("uploadNum",""+uploadNum);
                Log.e("allImagePath ",""+allImagePath .size());
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1") ) {
                    // A failed response resets the counter below, so the batch never completes
                    // with fewer entries.
                    if (uploadNum%allImagePath.size()==0) {
                        // The closing reply deletes the place{i}.png temp files, posts the order,
                        // and passes mInfo's previous venue paths to DeleteServiceImage.
                        place.append(up.getData());
                        Log.e(TAG, "onSuccess: " + place.toString());
                        for (int i = 0; i < allImagePath.size(); i++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                        }
                        uploadArgument();
                        DeleteServiceImage.deleServiceImg(mInfo.getPlace());
                    }else {
                        place.append(up.getData()).append(",");
                    }
                } else {
                    // A code other than "1" stops the chain here without posting the order.
                    Toast.makeText(CoachGroupbuyingActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                    uploadNum = 0;
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "uploadplaceImage*********onError: " + ex);
                Toast.makeText(CoachGroupbuyingActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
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

    private void uploadArgument() {
        // Posts the order with taste_type and order_type fixed at "2". It sends the form values
        // saved by submitData, the dialog IDs, both checkbox flags and the trial price from mInfo.
        // Area, showcase images and venue images each take the new values when their flag is set,
        // and mInfo's otherwise.
        String url = "http://api.coach.example/etxcweb/etweb/OrderPtc/addorder/";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("taste_type", "2");
        params.addBodyParameter("realname", tvCoachName.getText().toString());
        params.addBodyParameter("title", mTitle);
        params.addBodyParameter("course_type", course_type);
        params.addBodyParameter("apply_type", apply_type);
        params.addBodyParameter("price", mPrice);
        params.addBodyParameter("hd_price", mHd_price);
        params.addBodyParameter("ty_exp", mTy_exp);
        params.addBodyParameter("ty_price", mInfo.getPrice());
        params.addBodyParameter("shuttle", shuttle);
        // isChangeArea sends the parts from the area picker instead of the loaded ones.
        if (isChangeArea) {
            params.addBodyParameter("province", province);
            params.addBodyParameter("city", city);
            params.addBodyParameter("area", area);
        } else {
            params.addBodyParameter("province", mInfo.getProvince());
            params.addBodyParameter("city", mInfo.getCity());
            params.addBodyParameter("area", mInfo.getArea());
        }
        params.addBodyParameter("order_type", "2");
        params.addBodyParameter("start_time", mStart_time);
        params.addBodyParameter("deadline_time", mDeadline_time);
        params.addBodyParameter("places", mPlaces);
        params.addBodyParameter("lx_address", mLx_address);
        params.addBodyParameter("bz", mBz);
        params.addBodyParameter("content", tvActiveDetail.getText().toString());
        if (isChangShowPic) {
            // zsimg holds the joined server values only because the upload step ran, and
            // isChangShowPic is what triggered it.
            params.addBodyParameter("zs_img", zsimg.toString());
        } else {
            params.addBodyParameter("zs_img", mInfo.getZs_img());
        }
        if (isLocal) {
            // place holds the joined server values only because the upload step ran, and isLocal
            // is what triggered it.
            params.addBodyParameter("place", place.toString());
        } else {
            params.addBodyParameter("place", mInfo.getPlace());
        }
        // The field dialog, shown with "发布中...", stays on screen through this request and is
        // dismissed when it answers.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Code "1" shows the server's message and closes the screen. Any other code only
                // dismisses the dialog, so the form stays open for another try.
                if (tipData.getCode().equals("1")) {
                    Toast.makeText(CoachGroupbuyingActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + ex);
                Toast.makeText(CoachGroupbuyingActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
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
     * Request code for the showcase picker, separate from IMAGE_OPEN (10).
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results in two stages. First, a successful grid pick is resolved by result and
        // request code. Then any result that carries data is dispatched by request code alone;
        // resultCode is not checked there.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {
            // Resolves the picked content URI to a file path through the MediaStore DATA column
            // and leaves it in pathImage for onResume. A URI with an empty authority leaves
            // pathImage unchanged.
            isLocal = true;
            Uri uri = data.getData();
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                // 查询选择图片
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        null);
                if (null == cursor) {
                    return;
                }
                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                // 直接通过列名获取图片路径
                pathImage = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        if (data != null) {
            switch (requestCode) {
                case Constant.KEY.AREA_REQUEST_CODE:
                    // Stores the picked parts for uploadArgument and shows the combined label sent
                    // as "result".
                    isChangeArea = true;
                    String result = data.getStringExtra("result");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    tvChooseArea.setText(result);
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // Loads the full bitmap and resolves its file path, then hands both to
                    // setBitmap for the slot in showpic. An IOException is logged and leaves the
                    // slot as it was.
                    isChangShowPic = true;
                    Uri uri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        setBitmap(bitmap, path);
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case Constant.KEY.XUZHI_REQUEST_CODE:
                    if (data != null) {
                        // The edited enrolment notice replaces the shown text, which submitData
                        // then sends as bz.
                        String xuzhi = data.getStringExtra("xuzhi");
                        tvAdmissNotice.setText(xuzhi);
                    }
                    break;
                case Constant.KEY.RESULT_ACTIVE_DETAIL:
                    // The edited activity detail replaces the shown text, which uploadArgument
                    // sends as content.
                    String activedetail = data.getStringExtra("activedetail");
                    tvActiveDetail.setText(activedetail);
                    break;
            }
        }
    }

    private void setBitmap(Bitmap bitmap, String path) {
        // Maps showpic 1 to 3 onto index 0 to 2. It shows an 80 x 80 copy in the view and records
        // the path for upload; any other showpic value changes nothing.
        try {
            switch (showpic) {
                case 1:
                    mImageView[0].setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[0] = path;
                    break;
                case 2:
                    mImageView[1].setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[1] = path;
                    break;
                case 3:
                    mImageView[2].setImageBitmap(BitmapTools.matrixBitmap(bitmap, 80, 80));
                    mShowPictureUrl[2] = path;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last date picked, with month 0-based as DatePicker reports it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * 1 means the start field and 2 the end field; set in onClick just before dpd is shown.
     */
    private int WHICH_EDITTEXT;

    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            // Stores the picked date, then fills whichever field WHICH_EDITTEXT names.
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            if (WHICH_EDITTEXT == 1) {
                updateDate(etStartime);
            } else if (WHICH_EDITTEXT == 2) {
                updateDate(etEndtime);
            }

        }

        /** 更新日期显示 */
        private void updateDate(EditText text) {
            // Builds the text as year, month + 1 and day without zero padding. For example,
            // monthOfYear 0 and day 5 give "...-1-5". The text is compared with today via
            // DateUtils; an earlier date clears the field, so submitData then asks for it again,
            // while today itself is accepted.
            String currentDate = DateUtils.getCurrentDate();
            long currentToDate = DateUtils.getStringToDate(currentDate);
            long stringToDate = DateUtils.getStringToDate(year + "-" + (month + 1) + "-" + day);
            if (stringToDate < currentToDate) {
                Toast.makeText(CoachGroupbuyingActivity.this, "时间不能早于当前日期", Toast.LENGTH_SHORT).show();
                text.setText("");
            } else {
                text.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the add-tile bitmap reference and requests a garbage collection.
        super.onDestroy();
        bmp = null;
        System.gc();
    }
}

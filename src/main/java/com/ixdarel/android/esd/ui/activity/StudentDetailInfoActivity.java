/*
 * Shows one student's record for editing: on creation it fetches the record by the id passed in
 * the intent, fills the form, and on the complete button posts the edited fields back. Fields the
 * user never touched fall back to the fetched record, tracked by change flags set in click
 * handlers, dialog callbacks and the result handler. A new avatar passes through a chain of
 * activity results (camera or gallery, then crop, then a saved JPEG), and on submit that file is
 * uploaded first so its returned path can go into the save request. The area picker, date picker
 * and choice dialogs each write both a view and the field that complete() later reads.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.dialog.ApplyTypeDlg;
import com.ixdarel.android.esd.ui.dialog.ModifySexDlg;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.ApplySearchInfo;
import com.ixdarel.android.esd.ui.mode.StudentDetail;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for every form view and popup button, dispatching on view id in
 * onClick.
 */
public class StudentDetailInfoActivity extends BaseActivity {

    /**
     * Canonical class name, used only as the log tag.
     */
    private String TAG = this.getClass().getCanonicalName();

    //学员ID
    private String mId;
    //用于显示修改的学员数据的信息
    private StudentDetail.DataBean mData;
    private TextView tvChooseSex;
    private TextView tvChooseArea;
    private TextView tvTime;
    private TextView tvChooseProgress;
    private TextView tvApplyType;
    private Button btnComplete;
    private EditText etName;
    private EditText etId;
    private EditText etPhone;
    private EditText etFee;

    /**
     * Built once in initView, seeded with today's date, and reused on every tap of the time field.
     */
    private DatePickerDialog dpd;
    /**
     * Last date chosen; month is zero-based as Calendar and DatePicker report it.
     */
    private int year, month, day;
    /**
     * Set only after a cropped image arrives; makes the complete button upload the image before
     * saving and makes complete() send the uploaded path instead of the fetched head.
     */
    private boolean isChangeAvatar;
    /**
     * Set when the area picker returns; complete() then sends the picked province, city and area
     * instead of the fetched ones.
     */
    private boolean changeAdress;
    /**
     * Set as soon as the sex field is tapped, even if the dialog is dismissed without a choice, so
     * complete() also requires mSex to be non-null.
     */
    private boolean changeSex;
    /**
     * Set when a learning-progress choice is made.
     */
    private boolean changeLearning;
    /**
     * Set when an apply-type choice is made; complete() then sends apply_type instead of the
     * fetched value.
     */
    private boolean changeApply;

    //头像路径
    private String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /*
     * 请求识别码
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Base name of the avatar file, set to "avatar" on tapping the avatar; it names both the JPEG
     * under SAVE_PATH and the multipart field in uploadImg.
     */
    private String photo_file_name;
    private CircleImageView imgAvatar;
    /**
     * Server path of the uploaded avatar, filled by uploadImg just before it calls complete().
     */
    private String imgHead;
    /**
     * "1" for male, "2" for female, matching the codes the fetched record uses; null until a
     * choice is made.
     */
    private String mSex;
    /**
     * Learning-progress id; seeded from the fetched record and replaced by the dialog choice, and
     * the complete button refuses to submit while it is empty.
     */
    private String learning;
    private String apply_type;
    private String province;
    private String city;
    private String area;
    /**
     * Shared by both choice dialogs, so it holds whichever dialog finished last.
     */
    private ApplySearchInfo mSelectApplyType;
    /**
     * Replaced each time showAvatar runs; its buttons dismiss it through onClick.
     */
    private PopupWindow mPopWindow;
    //报考类型
    private String[] mApplyTypeDAta = {"", "C1", "C2", "C3", "C4", "C5"
            , "B1", "B2", "A1", "A2", "A3", "其他"};

    /**
     * Order matters: mId must be read before initValue builds its URL, and initView must bind the
     * views before the load callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail_info);

        // Read as a string extra; it ends the fetch URL and is sent as "id" on save.
        mId = getIntent().getStringExtra("id");

        initView();

        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_studentinfo);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the title bar text to the Chinese heading for student details.
        title.setTitle("学员详情");

        imgAvatar = (CircleImageView) findViewById(R.id.img_studnet_avatar);
        imgAvatar.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_student_name);
        etId = (EditText) findViewById(R.id.et_studnet_id);
        etPhone = (EditText) findViewById(R.id.et_student_phone);
        etFee = (EditText) findViewById(R.id.et_student_fee);
        tvChooseSex = (TextView) findViewById(R.id.tv_choose_sex);
        tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
        tvChooseProgress = (TextView) findViewById(R.id.tv_choose_progress);
        tvTime = (TextView) findViewById(R.id.tv_student_time);
        tvChooseSex.setOnClickListener(this);
        tvChooseArea.setOnClickListener(this);
        tvChooseProgress.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvApplyType = (TextView) findViewById(R.id.et_student_type);
        tvApplyType.setOnClickListener(this);
        btnComplete = (Button) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        Button btnMoni = (Button) findViewById(R.id.btn_moni);
        btnMoni.setOnClickListener(this);

        //获取Calendar实例
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date(); //获取当前日期Date对象
        mycalendar.setTime(mydate);//为Calendar对象设置时间为当前日期

        year = mycalendar.get(Calendar.YEAR); //获取Calendar对象中的年
        month = mycalendar.get(Calendar.MONTH);//获取Calendar对象中的月
        day = mycalendar.get(Calendar.DAY_OF_MONTH);//获取这个月的第几天

        // Sets the process default locale to the one in the resource configuration before the date
        // dialog is built.
        Locale loc = getResources().getConfiguration().locale;
        Locale.setDefault(loc);
        dpd = new DatePickerDialog(StudentDetailInfoActivity.this, Datelistener, year, month, day);
    }

    /**
     * Fetches the student record asynchronously and fills the form; until onSuccess sees code "1",
     * mData stays null and the save and exam-result buttons only show a toast.
     */
    private void initValue() {
        String url = "http://school.example/etxcweb/etweb/StudentBak/showinfo/id/" + mId;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                StudentDetail studentDetail = GsonUtils.parseJSON(result, StudentDetail.class);
                // A code of "1" means the record is present; any other code shows the server's
                // message instead.
                if (studentDetail.getCode().equals("1")) {
                    mData = studentDetail.getData();

                    // The head value is a relative path whose first two characters are dropped
                    // before it is appended to the base address, so a head of "xy/p.jpg" loads
                    // base + "/p.jpg".
                    if (!mData.getHead().equals("")) {
                        UILUtils.displayImage("http://school.example/etxcweb/etweb" + mData.getHead().substring(2), imgAvatar);
                    }
                    etName.setText(mData.getRealname());
                    etId.setText(mData.getIdcode());
                    etPhone.setText(mData.getPhone());
                    etFee.setText(mData.getPayment());
                    tvTime.setText(mData.getPay_time());
                    // Sex codes "1" and "2" map to male and female; any other value leaves the
                    // field as laid out.
                    if (mData.getSex().equals("1")) {
                        tvChooseSex.setText("男");
                    } else if (mData.getSex().equals("2")) {
                        tvChooseSex.setText("女");
                    }
                    // The three address parts are joined with no separator for display, while
                    // complete() sends them separately.
                    tvChooseArea.setText(mData.getProvince() + mData.getCity() + mData.getArea());
                    ApplySearchInfo learningType = ApplyUtils.getLearningType(mData.getLearning());
                    tvChooseProgress.setText(learningType.name);
                    learning = mData.getLearning();
                    // Expects apply_type to be a numeric string from 0 to 11 indexing
                    // mApplyTypeDAta, so "2" shows "C2" and "11" shows the last entry.
                    tvApplyType.setText(mApplyTypeDAta[Integer.parseInt(mData.getApply_type())]);
                } else {
                    Toast.makeText(StudentDetailInfoActivity.this, studentDetail.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                Toast.makeText(StudentDetailInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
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

        switch (v.getId()) {
            case R.id.img_studnet_avatar:
                photo_file_name = "avatar";
                showAvatar();
                break;

            case R.id.tv_choose_sex:
                changeSex = true;
                showSexDialog();
                break;
            // The area is returned to onActivityResult, which recognises it by result code rather
            // than by the request code 6.
            case R.id.tv_choose_area://选择区域
                Intent areaIntent = new Intent(this, CascadeActivity.class);
                startActivityForResult(areaIntent, 6);
                break;

            case R.id.tv_choose_progress://学车进度
                // Opens the shared choice dialog with learning-progress options; the listener is
                // attached after show() and only a non-null choice updates the view, learning and
                // changeLearning.
                ApplyTypeDlg dlgLearnType = new ApplyTypeDlg(this, ApplyUtils.getLearningType());
                dlgLearnType.mTvTitle.setText("学车进度");
                dlgLearnType.show();
                dlgLearnType.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　学车进度：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
                            changeLearning = true;
                            tvChooseProgress.setText(mSelectApplyType.name);
                            learning = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            // Same dialog with apply-type options; a choice updates the label, apply_type and
            // changeApply.
            case R.id.et_student_type:
                ApplyTypeDlg dlg = new ApplyTypeDlg(this, ApplyUtils.getApplyTypes());
                dlg.show();
                dlg.setListener(new OnDlgFinishListener() {
                    @Override
                    public void OnDlgFinish(Boolean finishFlag, Object obj) {
                        mSelectApplyType = (ApplySearchInfo) obj;
                        if (mSelectApplyType != null) {
                            LogUtils.e(TAG, "****　选中的报考类型：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
                            changeApply = true;
                            tvApplyType.setText(mSelectApplyType.name);
                            apply_type = mSelectApplyType.ID;
                        }
                    }
                });
                break;
            case R.id.tv_student_time:
                dpd.show();
                break;
            // Checks name, phone, learning and a loaded record in that order and shows the first
            // failure; with a new avatar the save runs only after uploadImg succeeds.
            case R.id.btn_complete:
                if (etName.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写学员姓名", Toast.LENGTH_SHORT).show();
                } else if (etPhone.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写学员电话号码", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(learning)) {
                    Toast.makeText(this, "请选择学员学车进度", Toast.LENGTH_LONG).show();
                } else if (mData == null) {
                    Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    if (isChangeAvatar) {
                        uploadImg();
                    } else {
                        complete();
                    }
                }
                break;

            // Opens the exam-result screen for the loaded student's student_id, which differs from
            // mId.
            case R.id.btn_moni:
                if (mData == null) {
                    Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, StudnetMoniResultActivity.class);
                intent.putExtra("studnet_id", mData.getStudent_id());
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                mPopWindow.dismiss();
                break;
            // The camera result carries only a bitmap in its extras, which onActivityResult saves
            // to a file before cropping.
            case R.id.btn_fromcamera://拍照
                Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
                startActivityForResult(cameraintent,
                        PHOTO_REQUEST_CAMERA);
                mPopWindow.dismiss();
                break;
            case R.id.btn_fromphoto://从相册
                Intent photointent = new Intent(Intent.ACTION_PICK);
                photointent.setType("image/*");
                startActivityForResult(photointent, PHOTO_REQUEST_GALLERY);
                mPopWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the sex dialog preset from the current label through sexStr2int; a confirmed result of
     * true means male ("1") and false means female ("2").
     */
    private void showSexDialog() {
        ModifySexDlg dlg = new ModifySexDlg(this, R.string.dlg_sex_prompt,
                ApplyUtils.sexStr2int(tvChooseSex.getText().toString()));
        dlg.show();
        dlg.setOnDlgFinishListener(new OnDlgFinishListener() {
            public void OnDlgFinish(Boolean finishFlag, Object obj) {
                if (finishFlag) {
                    Boolean flag = (Boolean) obj;
                    if (flag) {
                        tvChooseSex.setText("男");
                        mSex = "1";
                    } else {
                        tvChooseSex.setText("女");
                        mSex = "2";
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_REQUEST_CAMERA:
                // Without mounted external storage the camera bitmap cannot be written to
                // SAVE_PATH, so cropping is skipped.
                if (hasSdcard()) {
                    if (data == null) {
                        // A cancelled capture gives null data; returning here also skips the area
                        // check below.
                        return;
                    }

                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = bundle.getParcelable("data");
                        Uri uri = saveBitmap(bitmap);
                        cutImage(uri);
                    }
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }

                break;

            case PHOTO_REQUEST_GALLERY:
                if (data == null) {
                    return;
                }

                Uri uri = data.getData();
                cutImage(uri);

                break;
            case PHOTO_REQUEST_CUT:
                setBitmap(data);
                break;
        }

        // Checked after the switch for any request, since the area picker is identified by its
        // result code; it supplies the display text plus the separate province, city and area
        // fields.
        if (resultCode == Constant.KEY.RESULT_AREA) {
            if (data == null) {
                return;
            }
            changeAdress = true;
            // 获得返回的结果
            String result = data.getStringExtra("result");
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            area = data.getStringExtra("area");
            tvChooseArea.setText(result);
        }

    }

    /**
     * Posts every form field; sex, address, apply type and head come from the user's changes only
     * when their flag is set and otherwise from mData, so mData must be non-null, which the
     * complete button checks.
     */
    private void complete() {

        String url = "http://school.example/etxcweb/etweb/StudentBak/studentinfo";

        RequestParams p = new RequestParams(url);
        p.addBodyParameter("id", mId);
        p.addBodyParameter("realname", etName.getText().toString().trim());
        // changeSex alone is not enough, because it is set when the dialog opens, before any
        // choice is made.
        if (changeSex && mSex != null) {
            p.addBodyParameter("sex", mSex);
        } else {
            p.addBodyParameter("sex", mData.getSex());
        }
        if (changeAdress) {
            p.addBodyParameter("province", province);
            p.addBodyParameter("city", city);
            p.addBodyParameter("area", area);
        } else {
            p.addBodyParameter("province", mData.getProvince());
            p.addBodyParameter("city", mData.getCity());
            p.addBodyParameter("area", mData.getArea());
        }
        p.addBodyParameter("idcode", etId.getText().toString().trim());
        // Always sent from the field, which holds either the fetched id or the dialog choice.
        p.addBodyParameter("learning", learning);
        p.addBodyParameter("phone", etPhone.getText().toString().trim());
        // Unlike the other text fields, the fee is sent untrimmed.
        p.addBodyParameter("payment", etFee.getText().toString());
        if (changeApply){
            p.addBodyParameter("apply_type", apply_type);
        }else {
            p.addBodyParameter("apply_type", mData.getApply_type());
        }
        if (isChangeAvatar){
            p.addBodyParameter("head", imgHead);
        }else {
            p.addBodyParameter("head", mData.getHead());
        }

        // Sent as shown: either the fetched pay_time or the "year-month-day" text from the date
        // listener.
        p.addBodyParameter("pay_time", tvTime.getText().toString());

        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                // Only code "1" gives feedback and closes the screen; any other code leaves the
                // form open with no message.
                if (tipData.getCode().equals("1")) {
                    Toast.makeText(StudentDetailInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only HTTP failures show the network toast; other errors, such as a parse
                // failure, are silent.
                if (ex instanceof HttpException) {
                    Toast.makeText(StudentDetailInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    //展示上传头像的弹窗
    private void showAvatar() {
        // Builds a full-screen popup whose camera, gallery and cancel buttons route through
        // onClick.
        View uploadPOP = getLayoutInflater().inflate(R.layout.esd_pop_upload, null);
        uploadPOP.findViewById(R.id.btn_fromcamera).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_fromphoto).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mPopWindow = new PopupWindow(uploadPOP, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ColorDrawable background = new ColorDrawable(0xb0000000);
        mPopWindow.setBackgroundDrawable(background);

        // Consumes every touch; an ACTION_UP above the top edge of the pop_top view dismisses the
        // popup.
        uploadPOP.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = uploadPOP.findViewById(R.id.pop_top)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        mPopWindow.dismiss();
                    }
                }
                return true;
            }
        });

        mPopWindow.showAtLocation(uploadPOP, Gravity.BOTTOM, 0, 0);

    }


    /*
    * 剪切图片
    */
    private void cutImage(Uri uri) {
        // Asks the system crop activity for a square 100 by 100 JPEG and, with return-data set,
        // gets the bitmap back in the result's "data" extra instead of a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高

        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        intent.putExtra("scale", true);

        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    //保存剪切完成的头像
    private void setBitmap(Intent data) {
        // When the crop is cancelled, data is null and the exception is caught here, so
        // isChangeAvatar stays false and the old avatar remains.
        try {
            Bitmap bitmap = data.getParcelableExtra("data");
            imgAvatar.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
            isChangeAvatar = true;

            // Overwrites the same avatar JPEG that uploadImg later sends, so the cropped image,
            // not the raw capture, is uploaded.
            saveBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传图片至服务器
    private void uploadImg() {
        // Reads the file saveBitmap wrote; photo_file_name names both the file and the multipart
        // field.
        File file = new File(SAVE_PATH + "/" + photo_file_name + ".jpg");

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();

        RequestParams params = new RequestParams("http://school.example/etxcweb/etweb/Base/head");
        params.setMultipart(true);
        params.addBodyParameter(photo_file_name, file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                // On code "1" the returned path is stored before complete() runs, because
                // complete() sends imgHead once isChangeAvatar is set; other codes end without
                // saving.
                if (up.getCode().equals("1")) {
                    imgHead = up.getData();
                    complete();
                }
                // The progress dialog is dismissed here and again in onFinished.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex);
                dialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });

    }

    //将拍摄的照片（将源文件）保存
    private Uri saveBitmap(Bitmap bitmap) {
        Uri uri = null;
        //判断文件是否存在
        File file = new File(SAVE_PATH + "/" + photo_file_name + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //压缩质量
        int quality = 100;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;

    }

    private void showSexPOP() {

        View sexPOP = getLayoutInflater().inflate(R.layout.esd_pop_sex,
                null);
        final PopupWindow popupWindow = new PopupWindow(sexPOP, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ColorDrawable background = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(background);

        sexPOP.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = sexPOP.findViewById(R.id.ll_sex_top)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        sexPOP.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sexPOP.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sexPOP.findViewById(R.id.btn_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex = "1";
                tvChooseSex.setText("男");
            }
        });
        sexPOP.findViewById(R.id.btn_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSex = "2";
                tvChooseSex.setText("女");
            }
        });

        popupWindow.showAtLocation(sexPOP, Gravity.BOTTOM, 0, 0);

    }

    //判断有无SD卡
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * Stores the chosen date and shows it as year-month-day, adding one to the zero-based month,
     * so month 0 and day 5 display as "year-1-5".
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {

            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            //更新日期
            tvTime.setText(year + "-" + (month + 1) + "-" + day);
        }
    };
}

/*
 * Collects a coach's registration on one screen (name, sex, contact number, ID number, driving
 * years, region, town, five photos and a handwritten signature) and submits it in two stages. Each
 * photo slot is chosen by setting photo_file_name before a camera or gallery request. The result
 * handler then shows the image and records a local path in mPicfile at that slot's index, while
 * the signature screen fills the last index. Pressing next checks the text fields, then compresses
 * and posts each recorded image to its own upload endpoint; each success stores the server's reply
 * value in mPicfromService and advances the mNum counter. On the sixth success the local files are
 * passed for deletion and all fields plus the six server values are posted to the register
 * endpoint, and a confirmed success closes the screen.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.dialog.ModifySexDlg;
import com.ixdarel.android.esd.ui.handwrite.HvActivity;
import com.ixdarel.android.esd.ui.listener.OnDlgFinishListener;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.ApplyUtils;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description:提交教练资料
 */
public class RegisterSubmitCoachActivity extends BaseActivity {
    /**
     * Account values read from the launching intent in onCreate and posted unchanged by
     * uploadArgument; mPhone is also stored as the global username after a successful
     * registration.
     */
    private String mRole;
    private String mPhone;
    private String mPassword;
    private String mCaptcha;
    /**
     * Form inputs read at submit time; mEt_Phone is the contact number sent as mobile, separate
     * from the account phone held in mPhone.
     */
    private EditText mEt_Name;
    private EditText mEt_ID;
    private EditText mEt_DriverYear;
    private EditText mEt_Phone;
    private EditText mTown;
    /**
     * Preview views for slots 0 to 4; setBitmap picks one of them by photo_file_name.
     */
    private CircleImageView mCoachAvatar;
    private ImageButton mImageFront;
    private ImageButton mImageBack;
    private ImageButton mImageDriver;
    private ImageButton mImageCard;
    private String TAG = getClass().getCanonicalName();
    private ProgressDialog dialog;
    /**
     * Base address for image uploads; register appends the mPichost entry of each slot to it.
     */
    private static final String HOST = "http://app.example/web/Base/";
    /**
     * Upload endpoint suffix per slot index: 0 avatar, 1 and 2 the two ID card sides sharing one
     * endpoint, 3 driving licence, 4 coach card, 5 signature.
     */
    private String[] mPichost = {"head", "idcard", "idcard", "driver", "coach","sign"};
    /**
     * Local file path per slot, using the same indexes as mPichost; a null entry means the slot
     * was never filled, which register reports with a toast.
     */
    private String[] mPicfile = new String[6];
    /**
     * Value returned in the data of each slot's upload reply, filled by uploadMethod and sent by
     * uploadArgument as head, idcard_a, idcard_b, driver, coach and sign.
     */
    private String[] mPicfromService = new String[6];
    private TextView mTVSex;
    /**
     * Region parts taken from the area picker result and posted as separate fields; mTVArea only
     * shows the picker's combined text.
     */
    private String area;//县
    private String city;//地区
    private String province;//省
    /**
     * Sex code, "1" for male and "2" for female, set by showSexDialog; it stays null until chosen,
     * and register rejects that.
     */
    private String mSex;
    //弹出的窗口
    private PopupWindow mPopWindow;
    /**
     * Upload success counter for one submission: reset to 1 on each press of next and raised after
     * each successful upload until it reaches 6.
     */
    private int mNum;
    private TextView mTVArea;
    /**
     * Signature preview and its prompt text; a handwriting result hides the prompt and shows the
     * image.
     */
    private ImageView imgSign;
    private TextView tvSign;
    //拍照的照片的存储位置
    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    //判断图片的来源（1：相机；2：相册；3：裁切）
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * PHOTO_REQUEST_CUT and ACTIVITY_REQUEST_CITY reach the default branch of the switch in
     * onActivityResult, whose area and signature handling is keyed on resultCode instead.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final int ACTIVITY_REQUEST_CITY = 4;
    /**
     * Slot being filled (avatar, front, back, driver or coach); it picks the view in setBitmap and
     * the file SAVE_PATH/esd/<name>.jpg used by the camera, setBitmap and saveBitmap.
     */
    private String photo_file_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView; a missing extra leaves its field null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_submit_coach);
        Intent intent = getIntent();
        mRole = intent.getStringExtra("role");
        mPhone = intent.getStringExtra("phone");
        mPassword = intent.getStringExtra("password");
        mCaptcha = intent.getStringExtra("captcha");
        initView();
    }

    @Override
    protected void initView() {
        // The left area of the title bar closes the screen without submitting anything.
        EsdTitleBar titleBar = (EsdTitleBar) findViewById(R.id.coach_title_bar);
        titleBar.setTitle("提交资料");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The activity handles every click itself; onClick dispatches on the view id, including
        // the popup buttons bound in showPOP.
        findViewById(R.id.btn_coach_next).setOnClickListener(this);
        mCoachAvatar = (CircleImageView) findViewById(R.id.img_coach_avatar);
        mCoachAvatar.setOnClickListener(this);

        mEt_Name = (EditText) findViewById(R.id.ed_coach_name);
        mEt_Phone = (EditText) findViewById(R.id.ed_coach_phone);
        mEt_ID = (EditText) findViewById(R.id.ed_coach_id);
        mEt_DriverYear = (EditText) findViewById(R.id.ed_coach_driveyear);
        mTown = (EditText) findViewById(R.id.ed_town);
        mTVSex = (TextView) findViewById(R.id.tv_choose_sex);
        mTVSex.setOnClickListener(this);
        mTVArea = (TextView) findViewById(R.id.tv_choose_area);
        mTVArea.setOnClickListener(this);
        mImageFront = (ImageButton) findViewById(R.id.imgBtn_front);
        mImageBack = (ImageButton) findViewById(R.id.imgBtn_back);
        mImageDriver = (ImageButton) findViewById(R.id.imgBtn_driver_license);
        mImageCard = (ImageButton) findViewById(R.id.imgBtn_coach_card);
        findViewById(R.id.ll_sign).setOnClickListener(this);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        imgSign = (ImageView) findViewById(R.id.img_sign);
        mImageFront.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mImageDriver.setOnClickListener(this);
        mImageCard.setOnClickListener(this);

    }
    /**
     * 显示选择图片的布局，相机与相册
     */
    private void showPOP() {
        // A new popup is inflated on each call; mPopWindow keeps only the latest one, so the
        // cancel, camera and gallery branches of onClick dismiss that one.
        View uploadPOP = getLayoutInflater().inflate(R.layout.esd_pop_upload, null);
        uploadPOP.findViewById(R.id.btn_fromcamera).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_fromphoto).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mPopWindow = new PopupWindow(uploadPOP, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Semi-transparent black fill (alpha 0xb0 of 0xff) dims the screen behind the full-size
        // popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);//获取弹窗背景
        mPopWindow.setBackgroundDrawable(dw);
        uploadPOP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of pop_top marks where the button panel starts; a touch released
                // above it, on the dimmed area, closes the popup.
                int height = uploadPOP.findViewById(R.id.pop_top).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        mPopWindow.dismiss();
                    }
                }
                // Returning true claims the touch sequence from ACTION_DOWN onward, which is what
                // lets this listener receive the matching ACTION_UP.
                return true;
            }
        });
        // Anchored at the bottom; because its size is MATCH_PARENT the popup covers the whole
        // window.
        mPopWindow.showAtLocation(uploadPOP, Gravity.BOTTOM, 0, 0);
    }

    //结果返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch handles only image results; area and signature results are checked after it
        // by resultCode, whatever the requestCode was.
        switch (requestCode) {
            // 如果是直接从相机获取
            case PHOTO_REQUEST_CAMERA:
                if (hasSdcard()) {
                    // 拿到图片直接显示
                    if (data != null) {
                        // When the camera returns a small bitmap in the "data" extra it is shown
                        // directly, and setBitmap still records the slot's jpg path.
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = bundle.getParcelable("data");
                            setBitmap(bitmap);
                        }

                    } else {
                        // With no returned intent, the photo is read from the file the camera
                        // wrote through EXTRA_OUTPUT in onClick, scaled by zoomBitmap to 300 by
                        // 300, and the decoded original is recycled after scaling.
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(SAVE_PATH + "/esd/" + photo_file_name + ".jpg");
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            Bitmap newBitmap = BitmapUtils.zoomBitmap(bitmap, 300, 300);
                            bitmap.recycle();
                            setBitmap(newBitmap);
                        } catch (FileNotFoundException e) {
                            // A missing file only prints the stack trace; setBitmap is not called,
                            // so the slot keeps its earlier path and preview.
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }

                break;

            // 从相册中选取图片
            case PHOTO_REQUEST_GALLERY:
                // A gallery pick is shown as a thumbnail and then written to the slot's jpg by
                // saveBitmap, so the path setBitmap records points at this local copy rather than
                // the gallery original.
                if (data != null) {
                    // 得到图片的Uri
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            // 通过uri获得图片的缩略图
                            Bitmap bmp = BitmapUtils.getThumbnail(getApplicationContext(), uri);
                            setBitmap(bmp);
                            saveBitmap(bmp);
                        } catch (Exception e) {
                            try {
                                LogUtils.e(TAG, "********* Exception: " + e.toString());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The area picker result is recognised by its result code; province, city and area are
        // kept for uploadArgument and the combined text is shown.
        if (resultCode == Constant.KEY.RESULT_AREA) {
            if (data != null) {
                String villageStr = data.getStringExtra("result");
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                area = data.getStringExtra("area");
                mTVArea.setText(villageStr);
            }
        }
        // The preview is switched on before data is checked; signurl is a local file path, decoded
        // for display and stored as slot 5 for upload.
        if (resultCode == Constant.KEY.RESULT_HANDWRITE) {
            tvSign.setVisibility(View.GONE);
            imgSign.setVisibility(View.VISIBLE);
            if (data != null) {
                String signurl = data.getStringExtra("signurl");
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(signurl);
                    Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                    imgSign.setImageBitmap(bitmap);
                    mPicfile[5] = signurl;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cutImage(Uri uri) {
        // Builds a crop request for a square 400 by 400 JPEG with the bitmap returned in the
        // result; its code PHOTO_REQUEST_CUT lands in the default branch of onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 对获取的图片进行显示
     *
     * @param bitmap
     */
    private void setBitmap(Bitmap bitmap) {
        try {
            // A null photo_file_name throws inside this string switch and is caught below, so
            // nothing is shown or recorded; a name outside the five cases is ignored.
            switch (photo_file_name){
                case "avatar":
                    mCoachAvatar.setImageBitmap(bitmap);
                    // Each slot records a fixed file path rather than the bitmap, and register
                    // later recompresses the file at that path; for gallery picks saveBitmap
                    // writes the file right after this call.
                    mPicfile[0] = SAVE_PATH + "/esd/avatar.jpg";
                    break;
                case "front":
                    mImageFront.setImageBitmap(bitmap);
                    mPicfile[1] = SAVE_PATH + "/esd/front.jpg";
                    break;
                case "back":
                    mImageBack.setImageBitmap(bitmap);
                    mPicfile[2] = SAVE_PATH + "/esd/back.jpg";
                    break;
                case "driver":
                    mImageDriver.setImageBitmap(bitmap);
                    mPicfile[3] = SAVE_PATH + "/esd/driver.jpg";
                    break;
                case "coach":
                    mImageCard.setImageBitmap(bitmap);
                    mPicfile[4] = SAVE_PATH + "/esd/coach.jpg";
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将选取的图片进行保存
     */
    private void saveBitmap(Bitmap newBitmap) {
        // Overwrites SAVE_PATH/esd/<slot>.jpg at JPEG quality 100. Only the file is created here,
        // so if the esd directory is absent, opening the stream fails and the error is just
        // printed.
        File file = new File(SAVE_PATH + "/esd/" + photo_file_name + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_sex:
                showSexDialog();
                break;
            case R.id.tv_choose_area:
                // The picker's reply is recognised in onActivityResult by its result code, not by
                // this request code.
                Intent cityIntent=new Intent(this,CascadeActivity.class);
                startActivityForResult(cityIntent,ACTIVITY_REQUEST_CITY);
                break;
            case R.id.img_coach_avatar:
                // Each image button stores its slot name before opening the chooser, so the later
                // result lands in that slot.
                photo_file_name = "avatar";
                showPOP();
                break;
            case R.id.imgBtn_front:
                photo_file_name = "front";
                showPOP();
                break;
            case R.id.imgBtn_back:
                photo_file_name = "back";
                showPOP();
                break;
            case R.id.imgBtn_driver_license:
                photo_file_name = "driver";
                showPOP();
                break;
            case R.id.imgBtn_coach_card:
                photo_file_name = "coach";
                showPOP();
                break;
            case R.id.btn_coach_next:
                // Restarts the success count for this batch of uploads; uploadMethod tests it
                // against 6.
                mNum = 1;
                register();
                break;
            case R.id.btn_cancel:
                mPopWindow.dismiss();
                break;
            case R.id.ll_sign:
                // The signature page needs the ID number and full address, so these fields are
                // checked in this order and the first empty one is reported; unlike register, the
                // region is only tested for empty text here.
                if(StringUtils.isEmpty(mEt_ID.getText().toString())){
                    Toast.makeText(RegisterSubmitCoachActivity.this, "请输入身份证号码", Toast.LENGTH_LONG).show();
                }else if(StringUtils.isEmpty(mTVArea.getText().toString())){
                    Toast.makeText(RegisterSubmitCoachActivity.this, "请选择地区", Toast.LENGTH_LONG).show();
                }else if(StringUtils.isEmpty(mTown.getText().toString())){
                    Toast.makeText(RegisterSubmitCoachActivity.this, "请输入乡镇街道", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent_sign = new Intent(this, HvActivity.class);
                    intent_sign.putExtra("signid", mEt_ID.getText().toString());
                    // The address passed for the signature is the shown region text followed
                    // directly by the town text, with no separator.
                    intent_sign.putExtra("signadress", mTVArea.getText().toString() + mTown.getText().toString());
                    intent_sign.putExtra("signimgurl", "http://app.example/web/soft/agreement.jpg");
                    startActivityForResult(intent_sign, Constant.KEY.REQUEST_HAND_WRITE);
                }

                break;
            case R.id.btn_fromcamera:
                // The camera writes the full photo to the slot's jpg path, which onActivityResult
                // reads back when the result carries no intent.
                Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri imageUri = Uri.fromFile(new File(SAVE_PATH + "/esd/" + photo_file_name + ".jpg"));
                // 指定拍照意图的照片路径
                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraintent, PHOTO_REQUEST_CAMERA);
                mPopWindow.dismiss();
                break;
            case R.id.btn_fromphoto:
                // Gallery pick; the chosen image's Uri comes back as the result data.
                Intent photointent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photointent, PHOTO_REQUEST_GALLERY); //图库调用值为Gallery
                mPopWindow.dismiss();
                break;

        }
    }

    //设置性别
    private void showSexDialog() {
        // The dialog's initial choice is derived from the sex text currently shown.
        ModifySexDlg dlg = new ModifySexDlg(this, R.string.dlg_sex_prompt, ApplyUtils.sexStr2int(mTVSex.getText().toString()));
        dlg.show();
        dlg.setOnDlgFinishListener(new OnDlgFinishListener() {
            @Override
            public void OnDlgFinish(Boolean finishFlag, Object obj) {
                if (finishFlag) {
                    // obj carries a Boolean: true selects male with code "1", false selects female
                    // with code "2"; when finishFlag is false nothing changes.
                    Boolean flag = (Boolean) obj;
                    if (flag) {
                        mTVSex.setText("男");
                        mSex = "1";
                    } else {
                        mTVSex.setText("女");
                        mSex ="2";
                    }
                }
            }
        });
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts; any other state returns false, and the camera
        // branch then shows a toast instead of reading the photo.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 提交后台进行注册
     */
    private void register() {
        // Checks stop at the first failing field in this order: name, sex, contact number, ID,
        // driving years, region, town; the image slots are checked only after all of them pass.
        String realname = mEt_Name.getText().toString();
        String mobile = mEt_Phone.getText().toString();
        String idcode = mEt_ID.getText().toString();
        String driving = mEt_DriverYear.getText().toString();
        String town = mTown.getText().toString();
        String place = mTVArea.getText().toString();
        if (realname.equals("")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请输入真实姓名", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isEmpty(mSex)) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
        } else if (mobile.equals("")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请输入联系方式", Toast.LENGTH_LONG).show();
        } else if (idcode.equals("")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请输入身份证号码", Toast.LENGTH_LONG).show();
        } else if (driving.equals("")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请输入驾龄", Toast.LENGTH_LONG).show();
        } else if (place.equals("请选择地区")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请选择地区", Toast.LENGTH_LONG).show();
        } else if (town.equals("")) {
            Toast.makeText(RegisterSubmitCoachActivity.this, "请输入乡镇街道", Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog stays up until an upload or registration callback dismisses it;
            // all those callbacks share this field.
            dialog = new ProgressDialog(RegisterSubmitCoachActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("上传中");
            dialog.show();
            // Walks all six slots. Each filled slot is compressed to a regist<i>.png copy and
            // posted asynchronously at once, so uploads overlap. An empty slot shows its toast and
            // dismisses the dialog, but the loop carries on with the remaining slots.
            for (int i = 0; i < 6; i++) {
                if (null != mPicfile[i]) {
                    String s = BitmapUtils.compressImage(mPicfile[i], Constant.VAL.SAVE_PATH + "/esd/regist"+i+".png");
                    File file = new File(s);
                    // The slot index goes with the request so the reply fills the matching
                    // mPicfromService entry.
                    uploadMethod(HOST + mPichost[i], file, i);
                } else {
                    if (i == 0) {
                        Toast.makeText(RegisterSubmitCoachActivity.this, "请选择头像图片", Toast.LENGTH_SHORT).show();
                    } else if (i == 1 || i == 2) {
                        Toast.makeText(RegisterSubmitCoachActivity.this, "请选择身份证图片", Toast.LENGTH_SHORT).show();
                    } else if (i == 3) {
                        Toast.makeText(RegisterSubmitCoachActivity.this, "请选择驾驶证图片", Toast.LENGTH_SHORT).show();
                    } else if (i == 4) {
                        Toast.makeText(RegisterSubmitCoachActivity.this, "请选择教练证图片", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(RegisterSubmitCoachActivity.this, "请签名协议", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Posts one file as multipart under a form field named by photo_file_name as it stands at call
     * time, which is the same for every file in a batch.
     */
    private void uploadMethod(String url, File file, final int i) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        params.addBodyParameter(photo_file_name,file);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                // A reply code of "1" marks success, and its data is the value kept for the slot.
                Uploadpicture up = GsonUtils.parseJSON(result,Uploadpicture.class);
                if(up.getCode().equals("1")){
                    mPicfromService[i] = up.getData();
                    // 六张图片都上传成功后，删除本地文件并提交注册信息
                    if (mNum % 6 == 0) {
                        // This loop's i is its own counter over all six paths; the slot index used
                        // above is the method parameter.
                        for (int i = 0; i < mPicfile.length; i++) {
                            DeleteServiceImage.deleFile(mPicfile[i]);
                        }
                        uploadArgument();
                    }
                    if (mNum < 6) {
                        mNum++;
                    }
                }else {
                    // A rejected upload dismisses the shared dialog, though other uploads of the
                    // batch may still be running and can still raise the count.
                    Toast.makeText(RegisterSubmitCoachActivity.this, "上传失败,请重新选择图片上传或检查存储权限是否开启", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex.getMessage());
                // A network failure for any file dismisses the dialog without raising the count,
                // so with one failure out of six the sixth success, and with it the registration
                // post, is never reached.
                Toast.makeText(RegisterSubmitCoachActivity.this, "上传失败，请检查网络是否正常", Toast.LENGTH_SHORT).show();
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

    private void uploadArgument() {
         // Registration endpoint, called only from the sixth successful upload callback.
         String url="http://app.example/web/Base/register/";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role", mRole);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("area", area);
        params.addBodyParameter("town", mTown.getText().toString());
        params.addBodyParameter("realname",mEt_Name.getText().toString());
        params.addBodyParameter("sex", mSex);
        params.addBodyParameter("phone", mPhone);
        params.addBodyParameter("password", mPassword);
        // The confirmation password is the same stored password from the intent.
        params.addBodyParameter("repassword", mPassword);
        params.addBodyParameter("idcode", mEt_ID.getText().toString());
        params.addBodyParameter("driving", mEt_DriverYear.getText().toString());
        params.addBodyParameter("mobile", mEt_Phone.getText().toString());
        // Device token comes from global state; unit_type is fixed at "1".
        params.addBodyParameter("device_num", Globalvariate.getDevice_token());
        params.addBodyParameter("unit_type", "1");
        params.addBodyParameter("mCaptcha", mCaptcha);
        // Image fields are the server values from the uploads, in slot order 0 to 5.
        params.addBodyParameter("head", mPicfromService[0]);
        params.addBodyParameter("idcard_a", mPicfromService[1]);
        params.addBodyParameter("idcard_b", mPicfromService[2]);
        params.addBodyParameter("driver", mPicfromService[3]);
        params.addBodyParameter("coach", mPicfromService[4]);
        params.addBodyParameter("sign",mPicfromService[5]);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result,TipDataList.class);
                dialog.dismiss();
                // On code "1", the uploadLocation flag is saved in the login-data preferences and
                // the account phone, password and role are set globally before the result dialog
                // opens; confirming it finishes the activity.
                if(tipData.getCode().equals("1")){
                    SharedPreferences sp = getSharedPreferences(Constant.VAL.SP_LOGINDATA,MODE_PRIVATE);
                    sp.edit().putBoolean("uploadLocation", true).apply();
                    Globalvariate.setUsername(mPhone);
                    Globalvariate.setPassword(mPassword);
                    Globalvariate.setRole(mRole);
                    CustomDialog.Builder builder = new CustomDialog.Builder(RegisterSubmitCoachActivity.this);
                    builder.setTitle("结果");
                    builder.setMessage( "注册成功");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Here dialog is the button's own parameter, which hides the
                                    // progress dialog field inside this method.
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }else{
                    // Otherwise the server message is shown and the screen stays open for another
                    // try.
                    Toast.makeText(RegisterSubmitCoachActivity.this,tipData.getMessage(),Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed registration post keeps the screen open; by then deletion has already
                // been requested for the local image files.
                Toast.makeText(RegisterSubmitCoachActivity.this,"上传失败" ,Toast.LENGTH_SHORT).show();
                LogUtils.e(TAG, "onError: " + ex);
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


}

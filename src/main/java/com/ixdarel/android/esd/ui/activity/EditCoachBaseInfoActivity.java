/*
 * Loads the signed-in coach's profile from the server, fills the edit form with it, and lets the
 * user change text fields, sex, region, five photos (from the camera or the gallery) and a
 * handwritten signature before resubmitting. Submitting first validates the fields. It then
 * uploads each changed image to its own endpoint and stores the returned server paths in
 * mPicfromService. Once every upload has replied with success, it posts the whole profile, using
 * the new values where something changed and the loaded values elsewhere. Six image slots share
 * one index order across mPicUrlfromservice, imageList, mPichost and mPicfromService: 0 avatar, 1
 * ID front, 2 ID back, 3 driver licence, 4 coach card, 5 signature. photo_file_name holds the slot
 * chosen before a picker opens and decides where its result goes.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.ixdarel.android.esd.ui.mode.CoachEditInfo;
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
import com.ixdarel.android.esd.utils.UILUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 重新编辑信息
 */


public class EditCoachBaseInfoActivity extends BaseActivity {

    private String TAG = getClass().getCanonicalName();

    /**
     * Root of external storage, read once when the class loads; photo files live at
     * SAVE_PATH/esd/<photo_file_name>.jpg, e.g. SAVE_PATH/esd/front.jpg for the ID front.
     */
    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String HOST="http://coach.server.example/etxcweb/etweb/Base/";
    //拍照存储的文件名
    private String photo_file_name;

    //请求码
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
    /**
     * Opens the region picker; its reply is recognised in onActivityResult by the result code
     * RESULT_AREA, not by this request code.
     */
    private static final int ACTIVITY_REQUEST_CITY=4;//打开区域选择界面

    /**
     * Progress dialog created in register(); dismissed by Uploadfailed or by the callbacks of the
     * final profile post.
     */
    private ProgressDialog dialog;
    //个人基础信息
    private EditText mEt_Name;
    private EditText mEt_ID;
    private EditText mEt_Phone;
    private EditText mEt_DriverYear;
    private EditText mTown;
    private TextView tvSign;
    private CircleImageView mCoachAvatar;
    private  ImageView imgSign;

    private TextView mTVSex;
    private TextView mTVArea;
    //图片上传本地地址
    private ImageButton mImageFront;
    private ImageButton mImageBack;
    private ImageButton mImageDriver;
    private ImageButton mImageCard;

    //标识图片是否改变
    private boolean isChangeAvatar;
    /**
     * These flags, with isChangeAvatar, tell uploadArgument whether to send the newly uploaded
     * path or choice, or the value loaded into mDataInfo.
     */
    private boolean ischangeFront;
    private boolean ischangeBack;
    private boolean isChangeDriver;
    private boolean isChangeCoach;
    private boolean isChangeSign;
    private boolean isChangeSex;
    private boolean isChangeArea;

    //标识发送者角色
    private String mRole;

    private String mPhone;
    private String mPassword;

    private  int mNum;

    /**
     * Profile loaded by initValue; null until that GET succeeds, yet the signature click and
     * uploadArgument read it directly.
     */
    private CoachEditInfo.DataBean mDataInfo ;

    /**
     * These hold the form values captured by register() for uploadArgument; province, city and
     * area are set only by the region picker result.
     */
    private String realname;
    private String mobile;
    private String idcode;
    private String driving;
    private String town;
    private String province;
    private String city;
    private String area;

    /**
     * Sex code sent to the server ("1" male, "2" female), set only by the sex dialog; register()
     * declares a local of the same name that holds the displayed label.
     */
    private String mSex="";


    //发送请求后服务器返回图片路径，用于上传信息

    private String[] mPichost=new String[]{
            "head","idcard","idcard","driver","coach","sign"
    };
    /**
     * Server paths of the images already on file, by slot index; an entry stays null when the
     * profile has no image for that slot.
     */
    private String[] mPicUrlfromservice=new String[6];
    /**
     * Number of slots marked changed in the current submit; uploadNum counts upload replies that
     * were parsed, and uploadArgument fires when the two line up.
     */
    private int changeImageNum=0;
    private int uploadNum=0;
    private String[] mPicfile=new String[5];
    /**
     * Server paths returned by successful uploads, by slot index; read by uploadArgument for
     * changed slots.
     */
    private String [] mPicfromService=new String[6];

    /**
     * Holds one entry per slot, built by initValue, so it stays empty until the profile loads;
     * setBitmap and the signature result mark entries changed and set their local file path.
     */
    private List<ImageUrlInfo>imageList=new ArrayList<>();

    //popupWindow
    private PopupWindow mPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_submit_coach);

        // Views must be bound before initValue, whose asynchronous callback writes into them.
        initView();
        initValue();
    }

    /**
     * GETs the coach's current profile. Code "1" fills the form and builds imageList; code "-1"
     * shows the server message, clears the stored password and restarts at login in a new task; a
     * network error shows a toast and closes the screen.
     */
    private void initValue() {
        String url = "http://coach.server.example/etxcweb/etweb/CoachAccount";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                CoachEditInfo mEdit = GsonUtils.parseJSON(result, CoachEditInfo.class);
                if (mEdit.getCode().equals("1")){
                    mDataInfo = mEdit.getData();
                    mEt_Name.setText(mDataInfo.getRealname());
                    mEt_Phone.setText(mDataInfo.getPhone());
                    mEt_ID.setText(mDataInfo.getIdcode());
                    mEt_DriverYear.setText(mDataInfo.getDriving());
                    // Sex codes map "1" to male and "2" to female; any other value leaves the
                    // label as the layout sets it.
                    if (mDataInfo.getSex().equals("1")){
                        mTVSex.setText("男");
                    }else if (mDataInfo.getSex().equals("2")){
                        mTVSex.setText("女");
                    }
                    // The region label is the plain concatenation of province, city and area
                    // names.
                    mTVArea.setText(mEdit.getData().getProvince()+mEdit.getData().getCity()+mEdit.getData().getArea());
                    mTown.setText(mDataInfo.getTown());

                    // Each stored path loses its first two characters via substring(2) before
                    // being appended to the web root, so a non-empty path shorter than two
                    // characters would throw here; the raw path is kept in mPicUrlfromservice.
                    if (!StringUtils.isEmpty(mDataInfo.getHead().getHead())) {
                        String head = mEdit.getData().getHead().getHead();
                        mPicUrlfromservice[0] = head;
                        String substring = head.substring(2);
                        UILUtils.displayImage("http://coach.server.example/etxcweb/etweb" + substring,mCoachAvatar);
                    }
                    if(!StringUtils.isEmpty(mDataInfo.getHead().getIdcard_a())){
                        String head = mEdit.getData().getHead().getIdcard_a();
                        mPicUrlfromservice[1] = head;
                        String substring = head.substring(2);
                        UILUtils.displayImage("http://coach.server.example/etxcweb/etweb" + substring,mImageFront);
                    }
                    if(!StringUtils.isEmpty(mDataInfo.getHead().getIdcard_b())){
                        String head = mEdit.getData().getHead().getIdcard_b();
                        mPicUrlfromservice[2] = head;
                        String substring = head.substring(2);
                        UILUtils.displayImage("http://coach.server.example/etxcweb/etweb" + substring,mImageBack);
                    }
                    if(!StringUtils.isEmpty(mDataInfo.getHead().getDriver())){
                        String head = mEdit.getData().getHead().getDriver();
                        mPicUrlfromservice[3] = head;
                        String substring = head.substring(2);
                        UILUtils.displayImage("http://coach.server.example/etxcweb/etweb" + substring,mImageDriver);
                    }

                    if(!StringUtils.isEmpty(mDataInfo.getHead().getCoach())){
                        String head = mEdit.getData().getHead().getCoach();
                        mPicUrlfromservice[4] = head;
                        String substring = head.substring(2);
                        UILUtils.displayImage("http://coach.server.example/etxcweb/etweb" + substring,mImageCard);
                    }
                    // The signature is only recorded, not shown; its image is passed to HvActivity
                    // when the signature row is tapped.
                    if(StringUtils.isNotEmpty(mDataInfo.getHead().getSign())){
                        mPicUrlfromservice[5]=mDataInfo.getHead().getSign();
                    }
                    // Builds all six slot entries with isChangeUrl false and empty clientUrl;
                    // serviceUrl is later used to delete the old server image once a change is
                    // saved.
                    for (int i=0;i<mPicUrlfromservice.length;i++) {
                        ImageUrlInfo im=new ImageUrlInfo();
                        im.serviceUrl=mPicUrlfromservice[i];
                        im.clientUrl="";
                        im.isChangeUrl=false;
                        imageList.add(im);
                    }

                }else if (mEdit.getCode().equals("-1")){
                    Toast.makeText(EditCoachBaseInfoActivity.this, mEdit.getMessage(), Toast.LENGTH_SHORT).show();
                    //将登陆密码置空
                    Globalvariate.setPassword("");
                    Intent intent = new Intent(EditCoachBaseInfoActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this and every other activity in the task,
                    // so Back cannot return to the editing screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(EditCoachBaseInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                finish();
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
        EsdTitleBar titleBar = (EsdTitleBar) findViewById(R.id.coach_title_bar);
        titleBar.setTitle("编辑资料");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_coach_next).setOnClickListener(this);
        mCoachAvatar=(CircleImageView)findViewById(R.id.img_coach_avatar);
        mCoachAvatar.setOnClickListener(this);
        mEt_Name = (EditText) findViewById(R.id.ed_coach_name);
        mEt_Phone = (EditText) findViewById(R.id.ed_coach_phone);
        mEt_ID = (EditText) findViewById(R.id.ed_coach_id);
        mEt_DriverYear = (EditText) findViewById(R.id.ed_coach_driveyear);
        mTown=(EditText)findViewById(R.id.ed_town);
        mTVSex = (TextView) findViewById(R.id.tv_choose_sex);
        mTVSex.setOnClickListener(this);
        mTVArea = (TextView) findViewById(R.id.tv_choose_area);
        mTVArea.setOnClickListener(this);

        mImageFront = (ImageButton)findViewById(R.id.imgBtn_front);
        mImageBack = (ImageButton) findViewById(R.id.imgBtn_back);
        mImageDriver = (ImageButton) findViewById(R.id.imgBtn_driver_license);
        mImageCard = (ImageButton) findViewById(R.id.imgBtn_coach_card);
        mImageFront.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mImageDriver.setOnClickListener(this);
        mImageCard.setOnClickListener(this);
        tvSign=(TextView)findViewById(R.id.tv_sign);
        imgSign=(ImageView)findViewById(R.id.img_sign);
        findViewById(R.id.ll_sign).setOnClickListener(this);

    }
    /**
     * 显示pop
     */
    private void showPOP() {
        // Builds a fresh full-screen chooser for camera, gallery or cancel each time; its buttons
        // also land in onClick, where photo_file_name, already set by the tapped image, picks the
        // slot.
        View uploadPOP = getLayoutInflater().inflate(R.layout.esd_pop_upload, null);
        uploadPOP.findViewById(R.id.btn_fromcamera).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_fromphoto).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mPopWindow = new PopupWindow(uploadPOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Semi-transparent black backdrop; alpha 0xb0 is 176 of 255.
        Drawable background = new ColorDrawable(0xb0000000);
        mPopWindow.setBackgroundDrawable(background);
        uploadPOP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, a touch above the top of the pop_top view closes the chooser;
                // returning true consumes every touch on the chooser layout.
                int top = uploadPOP.findViewById(R.id.pop_top).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        mPopWindow.dismiss();
                    }
                }
                return true;
            }
        });
        mPopWindow.showAtLocation(uploadPOP, Gravity.BOTTOM, 0, 0);
    }


    //从拍照和从相册中选照片后，回到此方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results are dispatched by request code, then region and signature results by
        // result code, so both checks run on every returned result.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // If the camera hands back an Intent whose extras hold a "data" bitmap, that bitmap is
            // used; with a null Intent, the file written to the EXTRA_OUTPUT path is decoded and
            // scaled with BitmapUtils.zoomBitmap to 300 by 300.
            case PHOTO_REQUEST_CAMERA:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                        setBitmap(bitmap);
                    }
                } else {
                    FileInputStream fis1 = null;
                    try {
                        fis1 = new FileInputStream(SAVE_PATH + "/esd/" + photo_file_name + ".jpg");
                        Bitmap bitmap = BitmapFactory.decodeStream(fis1);
                        Bitmap mBitmap = BitmapUtils.zoomBitmap(bitmap, 300 ,300);
                        bitmap.recycle();
                        setBitmap(mBitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis1 != null) {
                            try {
                                fis1.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // The gallery Uri is turned into a thumbnail, shown, and saved to
            // SAVE_PATH/esd/<photo_file_name>.jpg, the path setBitmap records for upload; the file
            // only has to exist by submit time.
            case PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    //得到图片的全路径
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            Bitmap bm = BitmapUtils.getThumbnail(getApplicationContext(), uri);
                            setBitmap(bm);
                            saveBitmap(bm);
                        } catch (Exception e) {
                            try {
                                LogUtils.e(TAG,"********* Exception: "+e.toString());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
        // The region picker returns a display label plus separate province, city and area extras;
        // the parts are kept for the profile post.
        if (resultCode == Constant.KEY.RESULT_AREA) {
            if (data != null) {
                isChangeArea = true;
                String result=data.getStringExtra("result");
                province=data.getStringExtra("province");
                city=data.getStringExtra("city");
                area=data.getStringExtra("area");
                mTVArea.setText(result);
            }
        }else if (resultCode == Constant.KEY.RESULT_HANDWRITE){  //手写签名页面返回图url
            tvSign.setVisibility(View.GONE);
            imgSign.setVisibility(View.VISIBLE);
            if (data!=null){
                String url = data.getStringExtra("signurl");
                FileInputStream fis;
                try {
                    fis = new FileInputStream(url);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    imgSign.setImageBitmap(bitmap);
                    // Slot 5 is the signature; marking it changed makes register() upload the file
                    // at this path.
                    imageList.get(5).isChangeUrl=true;
                    imageList.get(5).clientUrl=url;
                    isChangeSign=true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪图片
     * @param uri
     */
    private void cutImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 可裁剪
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale",true);
        //只保存在内存中，不保存文件
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Maps photo_file_name to slots 0 to 4, records SAVE_PATH/esd/<name>.jpg as the slot's local
     * file, sets its change flag and shows the bitmap. "sign" and unknown names do nothing. The
     * catch also swallows the out-of-range access when imageList has not been built.
     */
    private void setBitmap(Bitmap bitmap) {
        try {
            switch (photo_file_name) {
                case "avatar":
                    imageList.get(0).isChangeUrl=true;
                    imageList.get(0).clientUrl=SAVE_PATH + "/esd/avatar.jpg";
                    isChangeAvatar=true;
                    mCoachAvatar.setImageBitmap(bitmap);
                    break;
                case "front":
                    imageList.get(1).isChangeUrl=true;
                    imageList.get(1).clientUrl=SAVE_PATH + "/esd/front.jpg";
                    mImageFront.setImageBitmap(bitmap);
                    ischangeFront=true;
                    break;
                case "back":
                    imageList.get(2).isChangeUrl=true;
                    imageList.get(2).clientUrl=SAVE_PATH + "/esd/back.jpg";
                    mImageBack.setImageBitmap(bitmap);
                    ischangeBack=true;
                    break;
                case "driver":
                    imageList.get(3).isChangeUrl=true;
                    imageList.get(3).clientUrl=SAVE_PATH + "/esd/driver.jpg";
                    mImageDriver.setImageBitmap(bitmap);
                    isChangeDriver=true;
                    break;
                case "coach":
                    imageList.get(4).isChangeUrl=true;
                    imageList.get(4).clientUrl=SAVE_PATH + "/esd/coach.jpg";
                    mImageCard.setImageBitmap(bitmap);
                    isChangeCoach=true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to SAVE_PATH/esd/<photo_file_name>.jpg and returns
     * its file Uri. On any I/O failure, for instance when the esd directory does not exist, the
     * exception is printed and null is returned.
     */
    private Uri saveBitmap(Bitmap bm) {
        //新建文件
        Uri uri = null;
        File file = new File(SAVE_PATH + "/esd/" + photo_file_name + ".jpg");
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            //压缩图片转化为Bitmap
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            uri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_sex:  // 弹出对话框选择性别
                showSexDialog();
                break;
            case R.id.tv_choose_area: //打开activity 级联选择省市区
                Intent intent=new Intent(this,CascadeActivity.class);
                startActivityForResult(intent,ACTIVITY_REQUEST_CITY);
                break;
            case R.id.img_coach_avatar: // 弹出pop
                photo_file_name = "avatar";
                showPOP();
                break;
            case R.id.imgBtn_front:  //弹出pop
                photo_file_name="front";
                showPOP();
                break;
            case R.id.imgBtn_back:  // 弹出pop
                photo_file_name = "back";
                showPOP();
                break;
            case R.id.imgBtn_driver_license:  // 弹出pop
                photo_file_name = "driver";
                showPOP();
                break;
            case R.id.imgBtn_coach_card: //弹出pop
                photo_file_name = "coach";
                showPOP();
                break;
            // Submitting goes through a confirmation dialog warning that the account returns to
            // pending review; register() runs only on confirm.
            case R.id.btn_coach_next:
                mNum=1;
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("修改资料");
                builder.setMessage("修改个人信息后，该账号将进入待审核状态，请谨慎操作!");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        register();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_cancel: // 取消pop
                mPopWindow.dismiss();
                break;
            // The ID number, region and town must be filled in because they are passed to the
            // signature screen along with the image to sign on.
            case R.id.ll_sign:
                photo_file_name="sign";
                if(StringUtils.isEmpty(mEt_ID.getText().toString())){
                    Toast.makeText(this,"请输入身份证号码", Toast.LENGTH_LONG).show();
                }else if (StringUtils.isEmpty(mTVArea.getText().toString())){
                    Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();
                }else if (StringUtils.isEmpty(mTown.getText().toString())){
                    Toast.makeText(this, "请输入乡镇街道", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent_sign=new Intent(this, HvActivity.class);
                    intent_sign.putExtra("signid",mEt_ID.getText().toString());
                    intent_sign.putExtra("signadress",mTVArea.getText().toString()+mTown.getText().toString());
                    // Shows the existing signature when the profile has one, otherwise a blank
                    // agreement image; this reads mDataInfo, so it relies on the profile having
                    // loaded.
                    intent_sign.putExtra("signimgurl",StringUtils.isEmpty(mDataInfo.getHead().getSign())
                            ? "http://coach.server.example/web/soft/agreement.jpg" // 未签过名,用空白协议
                            : "http://coach.server.example/etxcweb/etweb"+mDataInfo.getHead().getSign().substring(2));
                    startActivityForResult(intent_sign, Constant.KEY.REQUEST_HAND_WRITE);
                }

                break;


            case R.id.btn_fromcamera: // 打开摄像头拍照
                // EXTRA_OUTPUT asks the camera to write the full image to the slot's file, which
                // onActivityResult reads back when no thumbnail is returned.
                Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri imageUri = Uri.fromFile(new File(SAVE_PATH + "/esd/" + photo_file_name + ".jpg"));
                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraintent, PHOTO_REQUEST_CAMERA);
                mPopWindow.dismiss();
                break;
            case R.id.btn_fromphoto: // 打开相册选择照片
                // Lets the user pick any openable image; the result carries its content Uri in
                // getData().
                Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openAlbumIntent.setType("image/*");
                openAlbumIntent.putExtra("return-data", true);
                startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
                mPopWindow.dismiss();
                break;
        }
    }

    /**
     * Preselects the current sex through ApplyUtils.sexStr2int on the shown label. The listener's
     * obj is a Boolean: true becomes male with code "1", false becomes female with code "2".
     * Nothing changes if the dialog ends with finishFlag false.
     */
    private void showSexDialog() {
        ModifySexDlg dlg = new ModifySexDlg(this, R.string.dlg_sex_prompt, ApplyUtils.sexStr2int(mTVSex.getText().toString()));
        dlg.show();
        dlg.setOnDlgFinishListener(new OnDlgFinishListener() {
            @Override
            public void OnDlgFinish(Boolean finishFlag, Object obj) {
                if (finishFlag) {
                    Boolean flag = (Boolean) obj;
                    if (flag) {
                        mTVSex.setText("男");
                        mSex="1";
                    } else {
                        mTVSex.setText("女");
                        mSex="2";
                    }
                    isChangeSex=true;
                }
            }
        });
    }

    /**
     * 判断是否有sd卡
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * 注册上传信息
     */
    private void register() {
        realname = mEt_Name.getText().toString();
        mobile = mEt_Phone.getText().toString();
        idcode = mEt_ID.getText().toString();
        driving = mEt_DriverYear.getText().toString();
        town=mTown.getText().toString();
        // This local holds only the displayed label, used for the emptiness check; the code sent
        // is the field mSex.
        String mSex = mTVSex.getText().toString();
        String area = mTVArea.getText().toString();
        if (realname.equals("")) {
            Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_LONG).show();

        } else if (mSex.equals("")) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();

        } else if (mobile.equals("")) {
            Toast.makeText(this, "请输入联系方式", Toast.LENGTH_LONG).show();

        } else if (idcode.equals("")) {
            Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_LONG).show();

        } else if (driving.equals("")) {
            Toast.makeText(this, "请输入驾龄", Toast.LENGTH_LONG).show();

        } else if (area.equals("请选择地区")){
            Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG).show();

        }else if (town.equals("")){
            Toast.makeText(this, "请输入乡镇街道", Toast.LENGTH_LONG).show();
        }else {
            //加载框
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("提交中...");
            dialog.show();
            //判断是改变图片,有改变就加1
            changeImageNum=0;
            uploadNum=0;
           for (int i=0;i<imageList.size();i++){
               ImageUrlInfo image = imageList.get(i);
               if (image.isChangeUrl){
                   changeImageNum++;
               }

           }
          // 没有改变调用uploadArgument
            if (changeImageNum==0){
                uploadArgument();
            }else {
                //上传图片
                for (int i=0;i<imageList.size();i++){
                   ImageUrlInfo iui = imageList.get(i);
                    if(iui.isChangeUrl){
                        // Each changed image is compressed to its own file, e.g. slot 3 (driver
                        // licence) to Constant.VAL.SAVE_PATH/esd/regist3.png; the returned path is
                        // what gets uploaded.
                        String s = BitmapUtils.compressImage(iui.clientUrl, Constant.VAL.SAVE_PATH + "/esd/regist" + i + ".png");
                        // mPichost[i] selects the endpoint suffix; slots 1 and 2 both post to
                        // "idcard".
                        uploadMethod("http://coach.server.example/etxcweb/etweb/Base/" + mPichost[i], s,iui.serviceUrl,i);
                    }

                }
            }

        }
    }

    /**
     * 上传图片,客户端使用，压缩图片，
     *
     */
    private void uploadMethod(String uploadHost, String clientUrl, final String serviceUrl, final int i) {
        File file = new File(clientUrl);
        RequestParams params = new RequestParams(uploadHost);
        params.setMultipart(true);
        params.addBodyParameter(photo_file_name, file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                // The count rises before the reply code is checked. With three changed slots,
                // uploadNum reaches 1, 2, 3; at 3, 3 % 3 == 0 and the profile is posted.
                ++uploadNum;
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    mPicfromService[i]= up.getData();
                    // The compressed copy is removed once the server accepts it.
                    DeleteServiceImage.deleFile(clientUrl);//本地确认上传成功,删除本地地址
                    LogUtils.e(TAG, "onSuccess: "  + uploadNum+"上传张数："+changeImageNum);
                    // After Uploadfailed sets changeImageNum to 0, this guard keeps later replies
                    // in the same batch from posting the profile or dividing by zero.
                    if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
                        uploadArgument();
                    }
                } else {
                    //上传失败,提示客户端
                    Uploadfailed(i);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "onError: " + ex.getMessage());
                Uploadfailed(i);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    //上传图片失败处理方法
    private void Uploadfailed(int i) {
        if (i==0){
            Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
        }else if (i==1){
            Toast.makeText(this, "上传身份证正面失败", Toast.LENGTH_SHORT).show();
        }else if (i==2){
            Toast.makeText(this, "上传身份证反面失败", Toast.LENGTH_SHORT).show();
        }else if (i==3){
            Toast.makeText(this, "上传驾驶证失败", Toast.LENGTH_SHORT).show();
        }else if (i==4){
            Toast.makeText(this, "上传教练证失败", Toast.LENGTH_SHORT).show();
        }else if (i==5){
            Toast.makeText(this, "上传手写签名失败", Toast.LENGTH_SHORT).show();
        }
        uploadNum = 0;
        changeImageNum=0;
        dialog.dismiss();

    }


    /**
     * 上传注册信息到服务器
     */
    private void uploadArgument() {
        String url = "http://coach.server.example/etxcweb/etweb/CoachAccount/edit";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("role",mRole);
        params.addBodyParameter("realname",realname);
        if (isChangeArea){
            params.addBodyParameter("province",province);
            params.addBodyParameter("city",city);
            params.addBodyParameter("area",area);
        }else {
            params.addBodyParameter("province",mDataInfo.getProvince());
            params.addBodyParameter("city",mDataInfo.getCity());
            params.addBodyParameter("area",mDataInfo.getArea());
        }
        if (isChangeSex){
            params.addBodyParameter("sex",mSex);
        }else {
            params.addBodyParameter("sex",mDataInfo.getSex());
        }
        params.addBodyParameter("idcode",idcode);
        params.addBodyParameter("driving",driving);
        params.addBodyParameter("mobile",mobile);
        params.addBodyParameter("town",town);
        // The device token and a fixed unit_type of "1" go with every edit.
        params.addBodyParameter("device_num", Globalvariate.getDevice_token());
        params.addBodyParameter("unit_type","1");

        //以下6个参数为用户头像+5个证照照片
        if (isChangeAvatar){
            params.addBodyParameter("head",mPicfromService[0]);
        }else {
            params.addBodyParameter("head", mDataInfo.getHead().getHead());
        }
        if (ischangeFront){
            params.addBodyParameter("idcard_a",mPicfromService[1]);
        }else {
            params.addBodyParameter("idcard_a",mDataInfo.getHead().getIdcard_a());
        }
        if (ischangeBack){
            params.addBodyParameter("idcard_b",mPicfromService[2]);
        }else {
            params.addBodyParameter("idcard_b",mDataInfo.getHead().getIdcard_b());
        }
        if (isChangeDriver){
            params.addBodyParameter("driver",mPicfromService[3]);
        }else {

            params.addBodyParameter("driver",mDataInfo.getHead().getDriver());
        }
        if (isChangeCoach){
            params.addBodyParameter("coach",mPicfromService[4]);
        }else {
            params.addBodyParameter("coach",mDataInfo.getHead().getCoach());
        }
        if (isChangeSign){
            params.addBodyParameter("sign",mPicfromService[5]);
        }else {
            params.addBodyParameter("sign",mDataInfo.getHead().getSign());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                dialog.dismiss();
                // On code "1", the old server images of changed slots are deleted only now, so a
                // rejected or failed save leaves them in place.
                if (tipData.getCode().equals("1")){
                    for (ImageUrlInfo image : imageList) {
                        if (image.isChangeUrl) {
                            DeleteServiceImage.deleServiceImgone(image.serviceUrl); // 资料保存成功后再删除服务器旧图
                        }
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(EditCoachBaseInfoActivity.this);
                    builder.setTitle("结果");
                    builder.setMessage("修改成功");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Sets the global state to "1" before closing the screen.
                            Globalvariate.setState("1");
                            if (isChangeAvatar){
                                //将新的头像信息放入单例中,服务器返回来的头像地址使用,
                                Globalvariate.setAvatar("http://coach.server.example/etxcweb/etweb"+mPicfromService[0].substring(2));
                            }
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                }else {
                    // On a non-"1" code the server message is shown and the screen stays open, so
                    // the user can submit again.
                    Toast.makeText(EditCoachBaseInfoActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure of the profile post shows a toast and dismisses progress;
                // images already uploaded in this submit keep their new server paths.
                Toast.makeText(EditCoachBaseInfoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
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

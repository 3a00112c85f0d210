/*
 * Collects a driving school's registration form, three credential photos, a handwritten signature
 * and site pictures, uploads every image to the server, then posts the registration with the image
 * references the server returned. Inputs come from the form fields and from child screens (area
 * picker, intro editor, map, handwriting pad, camera, gallery, crop) whose results arrive in
 * onActivityResult and are kept in shared fields such as province, about, mPicfile and pathImage.
 * Submitting starts a chain of asynchronous xUtils posts: register validates and starts four
 * credential uploads, the fourth success calls uploadplace, and the last site-picture success
 * calls uploadArgument. The counters mNum and uploadNum, reset on each submit, mark when each
 * stage is complete, and one ProgressDialog stays open across the chain until a failure or the
 * final response.
 */
package com.ixdarel.android.esd.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.handwrite.HvActivity;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.BitmapTools;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen that gathers and submits a school's registration; role, phone and password come in the
 * launching intent and are sent unchanged in the final request.
 */
public class RegisterSubmitSchoolActivity extends BaseActivity {
    /**
     * Root of external storage; the cropped credential photos are written here as front.jpg,
     * back.jpg and business.jpg.
     */
    private static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The role, phone and password extras read in onCreate; password is sent both as password and
     * as repassword.
     */
    private String role;
    private String phone;
    private String password;
    /**
     * Form values copied from the EditTexts by register and reused later by uploadArgument.
     */
    private String mUsername, mJxname, mBm_address, mMobile, mLx_address;

    /**
     * Popup built by showPOP; the camera, gallery and cancel buttons dismiss it.
     */
    private PopupWindow mPopWindow;

    private Bitmap bmp;
    /**
     * File path of the site picture just picked from the gallery; onActivityResult sets it, and
     * onResume adds it to the grid and clears it.
     */
    private String pathImage;
    /**
     * Entry k matches imageItem entry k+1, because imageItem holds the "add" placeholder at index
     * 0.
     */
    private ArrayList<String> allImagePath = new ArrayList<>();//场地图片路径
    /**
     * Request code for the handwriting screen; its result is matched by RESULT_HANDWRITE rather
     * than by this code.
     */
    private static final int REQUEST_HAND_WRITE = 5;
    /**
     * Request code for picking a site picture; onActivityResult handles it before the requestCode
     * switch.
     */
    private final int IMAGE_OPEN = 10;//打开图片标识

    private ImageButton mImageFront, mImageBack, mImageLicense;
    private TextView mIntro, mTVArea;
    private ImageView imgSign;
    private TextView tvSign;
    private GridView mGridView;
    private EditText edSchoolName, edJxname, edSignAddress, edMobile, edDrivingAddress;
    private String HOST = "http://api.school-portal.example/etxcweb/etweb/Base/";
    /**
     * Upload endpoint suffix for each credential slot: 0 front ID, 1 back ID, 2 business licence,
     * 3 signature; the two ID sides share one endpoint.
     */
    private String mPichost[] = {"idcard", "idcard", "business", "sign"};
    /**
     * Local file paths for the same four slots; setBitmap fills 0 to 2 and the handwriting result
     * fills 3; register requires all four.
     */
    private String mPicfile[] = new String[4];
    /**
     * Server-side references returned for the four slots, stored by index in uploadMethod and sent
     * as idcard_a, idcard_b, business and sign.
     */
    private String mPicfromService[] = new String[4];
    /**
     * Which credential image the user is working on ("front", "back" or "business"); it names the
     * camera output file, chooses the slot in setBitmap and names the saved JPEG.
     */
    private String photo_file_name;
    private String TAG = this.getClass().getCanonicalName();
    private ProgressDialog dialog;
    /**
     * mNum counts successful credential uploads and uploadNum counts successful site uploads; both
     * are set to 1 when the register button is pressed.
     */
    private int mNum, uploadNum;                                            //上传的文件的个数
    /**
     * Comma-separated server references for the site pictures, built in response order and sent as
     * the place parameter.
     */
    private StringBuffer place; //场地实景图
    /**
     * Grid data; each map holds one Bitmap under "itemImage", and index 0 is always the upload
     * placeholder.
     */
    private ArrayList<HashMap<String, Object>> imageItem;
    private SimpleAdapter simpleAdapter;                            //适配器
    /**
     * Set only from the intro screen's result; register refuses to submit while it is empty or
     * null.
     */
    private String about;//驾校简介
    private String province;//省
    private String area;//区
    private String city; //市


    /**
     * Reads the account details passed by the previous registration step before building the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_submit_school);
        Intent intent = getIntent();
        role = intent.getStringExtra("role");
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        initView();
    }

    /**
     * 检查用户名在服务器上是否存在
     */
    private void checkUserName() {
        // Posts the school name entered so far and shows the server's message; the button does not
        // block registration whatever the answer is.
        String schoolname = edSchoolName.getText().toString();
        String url = "http://api.school-portal.example/etxcweb/etweb/base/checkname";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("name", schoolname);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Codes "1" and "0" both show the server message as a toast; any other code, or a
                // network error, shows nothing.
                TipDataList tip = GsonUtils.parseJSON(result, TipDataList.class);
                if (tip.getCode().equals("1")) {
                    Toast.makeText(RegisterSubmitSchoolActivity.this, tip.getMessage(), Toast.LENGTH_LONG).show();
                } else if (tip.getCode().equals("0")) {
                    Toast.makeText(RegisterSubmitSchoolActivity.this, tip.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Binds views and routes every clickable control to onClick in this activity, then builds the
     * site-picture grid.
     */
    @Override
    protected void initView() {
        EsdTitleBar mTitleBar = (EsdTitleBar) findViewById(R.id.school_title_bar);
        mTitleBar.setTitle("提交资料");
        mTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starts the scroll view at the top of the form.
        mScrollView.smoothScrollTo(0, 0);
        mImageFront = (ImageButton) findViewById(R.id.imgBtn_front);
        mImageBack = (ImageButton) findViewById(R.id.imgBtn_back);
        mImageLicense = (ImageButton) findViewById(R.id.imgBtn_business_license);
        mImageFront.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mImageLicense.setOnClickListener(this);
        mTVArea = (TextView) findViewById(R.id.tv_choose_area);
        mTVArea.setOnClickListener(this);
        mIntro = (TextView) findViewById(R.id.tv_intro);
        mIntro.setOnClickListener(this);
        edSchoolName = (EditText) findViewById(R.id.ed_schoolname);
        edJxname = (EditText) findViewById(R.id.ed_jxname);
        edSignAddress = (EditText) findViewById(R.id.ed_sign_address);
        edMobile = (EditText) findViewById(R.id.ed_phone);
        edDrivingAddress = (EditText) findViewById(R.id.ed_driving_address);
        Button btnAmap = (Button) findViewById(R.id.btn_amap);
        btnAmap.setOnClickListener(this);
         /*以下是注册*/
        findViewById(R.id.btn_school_register).setOnClickListener(this);
         /*检查用户名*/
        findViewById(R.id.btn_check).setOnClickListener(this);
        // The signature row opens the handwriting screen; the chosen image appears in imgSign in
        // place of tvSign.
        findViewById(R.id.ll_sign).setOnClickListener(this);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        imgSign = (ImageView) findViewById(R.id.img_sign);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        // Sets up the grid with only the placeholder entry, so a picked picture can be appended
        // later.
        imagePick();
    }

    /*
     * 选择场地实景图
     */
    private void imagePick() {
        //选择场地图片
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.esd_upload_pictures);
        // Resets both lists together so that grid position p always matches allImagePath index
        // p-1.
        allImagePath = new ArrayList<>();
        imageItem = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("itemImage", bmp);
        imageItem.add(map);
        // Each grid cell inflates griditem_addpic and binds the "itemImage" value into imageView1.
        simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic,
                new String[]{"itemImage"}, new int[]{R.id.imageView1});
        // SimpleAdapter cannot bind a Bitmap to an ImageView on its own, so this binder sets it
        // directly and returns false for anything else so the default binding runs.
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
        // Tapping position 0 adds a picture; tapping any other position asks to remove that
        // picture.
        mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (position == 0) {
                    // Nine entries mean the placeholder plus eight pictures, so the limit is
                    // eight; with four pictures the size is 5 and the gallery opens.
                    if (imageItem.size() == 9) { // 第一张为默认图片
                        Toast.makeText(RegisterSubmitSchoolActivity.this, "图片不要超过8张",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, IMAGE_OPEN);
                    }
                } else {
                    // Positions from 1 up are real pictures; the confirmation dialog removes both
                    // the thumbnail and its path.
                    dialog(position);
                }
            }
        });
    }

    /**
     * Runs after onActivityResult when returning from the gallery, so this is where a newly picked
     * path is turned into a grid entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pathImage)) {
            // Builds a 70 by 70 thumbnail for the grid, while the full file path is kept for
            // upload.
            Bitmap addbmp = BitmapTools.matrixBitmap(BitmapFactory.decodeFile(pathImage), 70, 70);

            HashMap<String, Object> map = new HashMap<>();
            map.put("itemImage", addbmp);
            imageItem.add(map);
            // The adapter is rebuilt and reattached, so the grid shows the list including the new
            // entry.
            simpleAdapter = new SimpleAdapter(this, imageItem, R.layout.griditem_addpic,
                    new String[]{"itemImage"}, new int[]{R.id.imageView1});
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if (view instanceof ImageView
                            && data instanceof Bitmap) {
                        ImageView i = (ImageView) view;
                        i.setImageBitmap(BitmapTools.matrixBitmap((Bitmap) data, 70, 70));
                        return true;
                    }
                    return false;
                }
            });
            // Added after the thumbnail so the two lists stay the same distance apart: the
            // thumbnail goes to index n+1 and the path to index n.
            allImagePath.add(pathImage);
            mGridView.setAdapter(simpleAdapter);
            simpleAdapter.notifyDataSetChanged();
            // Cleared so that a later onResume, for example after another child screen, does not
            // add the same picture again.
            pathImage = null;

        }


    }

    /**
     * Confirms removal of the picture at a grid position, which must be 1 or more because position
     * 0 is the placeholder.
     */
    protected void dialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认移除已添加图片吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removing at position and at position-1 keeps both lists aligned; removing grid
                // item 3 drops the third path at index 2.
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
     * Handles clicks from the form and from the popup's buttons, which showPOP also routes here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_choose_area:
                Intent intent_area = new Intent(this, CascadeActivity.class);
                // The area picker answers with RESULT_AREA, which onActivityResult handles by
                // result code.
                startActivityForResult(intent_area, Constant.KEY.ACTIVITY_REQUEST_CITY);
                break;
            case R.id.btn_amap:
                startActivityForResult(new Intent(this, AMapActivity.class), Constant.KEY.AMAP_REQUEST);
                break;
            case R.id.imgBtn_front:
                // Each credential button records its slot name first, because the camera, crop and
                // save steps that follow all read photo_file_name.
                photo_file_name = "front";
                showPOP();
                break;
            case R.id.imgBtn_back:
                photo_file_name = "back";
                showPOP();
                break;
            case R.id.btn_check:
                checkUserName();
                break;
            case R.id.imgBtn_business_license:
                photo_file_name = "business";
                showPOP();
                break;
            case R.id.tv_intro:
                Intent intent_intro = new Intent(this, RegisterSchoolIntroActivity.class);
                startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
                break;
            case R.id.btn_school_register: {
                // Both counters start at 1 so that the Nth success sees the value N; see
                // uploadMethod and uploadplaceImage.
                mNum = 1;
                uploadNum = 1;
                register();
            }
            break;
            // The popup buttons exist only after showPOP has created mPopWindow.
            case R.id.btn_cancel:
                mPopWindow.dismiss();
                break;
            case R.id.ll_sign:
                startActivityForResult(
                        new Intent(this, HvActivity.class), REQUEST_HAND_WRITE);
                break;
            case R.id.btn_fromcamera:
                Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
                // With external storage mounted, the camera writes the full photo to a file named
                // after the current slot, which the camera result branch then crops.
                if (hasSdcard()) {
                    // 指定调用相机拍照后照片的储存路径
                    cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photo_file_name)));
                }
                startActivityForResult(cameraintent, Constant.KEY.PHOTO_REQUEST_CAMERA);
                // The popup closes once the camera or gallery screen has been launched.
                mPopWindow.dismiss();
                break;
            case R.id.btn_fromphoto:
                Intent getphotointent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(getphotointent, Constant.KEY.PHOTO_REQUEST_GALLERY);
                mPopWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the form in a fixed order and shows a toast for the first missing item only; if all
     * pass, the progress dialog opens and the upload chain starts.
     */
    private void register() {
        mUsername = edSchoolName.getText().toString();
        mJxname = edJxname.getText().toString();
        String areaText = mTVArea.getText().toString();
        mBm_address = edSignAddress.getText().toString();
        mMobile = edMobile.getText().toString();
        mLx_address = edDrivingAddress.getText().toString();

        if (mUsername.equals("")) {
            Toast.makeText(this, "请输入用户名",
                    Toast.LENGTH_LONG).show();
        } else if (mJxname.equals("")) {
            Toast.makeText(this, "请输入驾校名", Toast.LENGTH_LONG)
                    .show();
        } else if (areaText.equals("请选择地区")) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_LONG)
                    .show();
        } else if (mBm_address.equals("")) {
            Toast.makeText(this, "请输入报名地址", Toast.LENGTH_LONG).show();
        } else if (mMobile.equals("")) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(about)) {
            Toast.makeText(this, "请输入驾校简介", Toast.LENGTH_LONG).show();
        } else if (mLx_address.equals("")) {
            Toast.makeText(this, "请输入练车地点", Toast.LENGTH_SHORT).show();
        } else if (allImagePath.size() < 4) {
            Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
        } else {
            // One dialog covers the whole chain; it is dismissed by a failure callback or after
            // the registration response.
            dialog = new ProgressDialog(RegisterSubmitSchoolActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("上传中");
            dialog.show();
            // Starts one asynchronous upload per filled slot; the four requests run at the same
            // time and can finish in any order.
            for (int i = 0; i < 4; i++) {
                // Slot 3 is the signature, so without one the dialog closes and a toast appears.
                if (mPicfile[i] != null) {
                    File file = new File(mPicfile[i]);
                    uploadMethod(HOST + mPichost[i], file, i);
                } else {
                    // The toast and dismissal run once for each empty slot.
                    Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * 上传场地实景图片
     */
    private void uploadplace() {
        // A new buffer for each run, so references from an earlier submission are not carried
        // over.
        place = new StringBuffer();
        if (allImagePath != null) {
            File placeFile;
            for (int i = 0; i < allImagePath.size(); i++) {
                // Each picture is compressed to place<i>.png under the app save path before
                // upload; uploadplaceImage deletes these copies once the last upload succeeds.
                String s = BitmapUtils.compressImage(allImagePath.get(i),
                        Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                placeFile = new File(s);
                uploadplaceImage(placeFile);
            }
        } else {
            Toast.makeText(RegisterSubmitSchoolActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Uploads one site picture as the multipart field "place" and collects the returned reference
     * into place.
     */
    private void uploadplaceImage(File placeFile) {
        RequestParams params = new RequestParams(
                "http://api.school-portal.example/etxcweb/etweb/Base/place");
        // Multipart encoding is needed for the body to carry the file.
        params.setMultipart(true);
        params.addBodyParameter("place", placeFile);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "uploadplaceImage*********onSuccess: " + result);
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    // uploadNum equals the count of successes so far, so it matches the list size
                    // only on the last success. With five pictures, successes 1 to 4 append a
                    // reference and a comma and increment to 5; the fifth appends the last
                    // reference and submits.
                    if (uploadNum % allImagePath.size() == 0) {
                        place.append(up.getData());
                        Log.e(TAG, "place: " + place.toString());
                        //删除压缩的图片
                        for (int i = 0; i < allImagePath.size(); i++) {
                            DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
                        }
                        uploadArgument();
                    } else {
                        // Not the last one, so the comma separates it from the next reference.
                        place.append(up.getData()).append(",");
                    }
                    // Stops at the list size so the last success keeps the modulo check true and
                    // no extra increment occurs.
                    if (uploadNum < allImagePath.size()) {
                        uploadNum++;
                    }
                } else {
                    // A failed response resets the counter and the buffer, so resubmitting starts
                    // again from nothing.
                    uploadNum = 1;
                    place.setLength(0);
                    dialog.dismiss();
                    Toast.makeText(RegisterSubmitSchoolActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure resets the same state as a failed response and closes the progress
            // dialog.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RegisterSubmitSchoolActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
                uploadNum = 1;
                place.setLength(0);
                dialog.dismiss();
                Log.e(TAG, "uploadplaceImage*********onError: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*
     * 上传图片接口
     */
    private void uploadMethod(String uploadHost, File uploadFile, final int i) {
        // Uploads one credential file and stores the returned reference at slot i; the fourth
        // success moves on to the site pictures.
        RequestParams params = new RequestParams(uploadHost);
        params.setMultipart(true);
        // The form field is named after the current photo_file_name value, not after slot i.
        params.addBodyParameter(photo_file_name, uploadFile);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
                if (up.getCode().equals("1")) {
                    // The reference is stored by slot index, so the response order does not matter
                    // for idcard_a, idcard_b, business and sign.
                    mPicfromService[i] = up.getData();
                    // Like uploadNum, mNum equals the number of successes so far: successes 1, 2,
                    // 3 raise it to 2, 3, 4, and the fourth success sees 4, deletes the four local
                    // files and starts uploadplace.
                    if (mNum % 4 == 0) {
                        //上传文件删除本地文件
                        for (int j = 0; j < mPicfile.length; j++) {
                            DeleteServiceImage.deleFile(mPicfile[j]);
                        }
                        //上传场地图片
                        uploadplace();
                    }
                    // Capped at 4 so the fourth success leaves it at 4.
                    if (mNum < 4) {
                        mNum++;
                    }
                } else {
                    Toast.makeText(RegisterSubmitSchoolActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }

            // A network failure only closes the dialog; the counters stay as they are until the
            // next button press sets them back to 1.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + ex.getMessage());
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

    /*
     * 注册信息
     */
    private void uploadArgument() {
        // Final step of the chain, called only after every site picture has been uploaded; sends
        // all form values with the collected image references.
        String url = "http://api.school-portal.example/etxcweb/etweb/Base/register/";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("role", role);
        params.addBodyParameter("province", province);
        params.addBodyParameter("city", city);
        params.addBodyParameter("area", area);
        params.addBodyParameter("username", mUsername);
        params.addBodyParameter("jxname", mJxname);
        params.addBodyParameter("bm_address", mBm_address);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        // repassword receives the same password as password.
        params.addBodyParameter("repassword", password);
        params.addBodyParameter("mobile", mMobile);
        params.addBodyParameter("idcard_a", mPicfromService[0]);
        params.addBodyParameter("idcard_b", mPicfromService[1]);
        params.addBodyParameter("business", mPicfromService[2]);
        params.addBodyParameter("sign", mPicfromService[3]);
        params.addBodyParameter("about", about);
        params.addBodyParameter("lx_address", mLx_address);
        params.addBodyParameter("device_num", Globalvariate.getDevice_token());
        // unit_type is always "1" for this screen, and place is the comma-separated list from
        // uploadplaceImage.
        params.addBodyParameter("unit_type", "1");
        params.addBodyParameter("place", place.toString());
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
                TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
                if (tipData.getCode().equals("1")) {
                    // On success, the login preferences get the uploadLocation flag and the global
                    // session holds the new username, password and role before the result dialog
                    // is shown.
                    SharedPreferences sp = getSharedPreferences(Constant.VAL.SP_LOGINDATA, Activity.MODE_PRIVATE);
                    // 登陆上传ID和地点标志
                    sp.edit().putBoolean("uploadLocation", true).commit();
                    // 用户名密码职位设置为公共变量
                    Globalvariate.setUsername(mUsername);
                    Globalvariate.setPassword(password);
                    Globalvariate.setRole(role);
                    // 弹出注册成功提示
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            RegisterSubmitSchoolActivity.this);
                    builder.setTitle("结果");
                    builder.setMessage("注册成功");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming the result closes the earlier ID-choice screen
                                    // through its static instance, and then this screen.
                                    RegisterChooseIDActivity.instance.finish();
                                    finish();
                                }
                            });
                    builder.create().show();
                } else {
                    Toast.makeText(RegisterSubmitSchoolActivity.this, tipData.getMessage(), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /*
     * 显示图片来源POP界面
     */
    @SuppressLint("InflateParams")
    private void showPOP() {
        // Inflated without a parent because it becomes the content of a full-screen PopupWindow.
        final View uploadPOP = getLayoutInflater().inflate(
                R.layout.esd_pop_upload, null);
        uploadPOP.findViewById(R.id.btn_fromcamera).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_fromphoto).setOnClickListener(this);
        uploadPOP.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Filling the whole screen lets the popup catch touches outside its button panel.
        mPopWindow = new PopupWindow(uploadPOP, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A background drawable lets the popup draw a translucent dark layer behind its panel.
        Drawable background = new ColorDrawable(0xb0000000);
        mPopWindow.setBackgroundDrawable(background);
        // On touch release above the top of pop_top, the popup closes; returning true consumes all
        // touches so the screen below cannot be touched while it is shown.
        uploadPOP.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // Anchored to the bottom, so the panel sits at the bottom edge.
        mPopWindow.showAtLocation(uploadPOP, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Result-code checks handle the area, intro and signature screens regardless of request code;
     * the request-code switch then handles camera, gallery, crop and map results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick for the site grid only records the file path; onResume adds it to the
        // grid.
        if (resultCode == RESULT_OK && requestCode == IMAGE_OPEN) {     //选择场地图片
            Uri uri = data.getData();
            // A URI with an authority is queried through the content resolver for its DATA column,
            // the file path; a URI without one leaves pathImage unchanged.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                //查询选择图片
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{MediaStore.Images.Media.DATA},
                        null,
                        null,
                        null
                );
                if (null == cursor) {
                    return;
                }
                // The query targets a single picked item, so the first row holds its path.
                cursor.moveToFirst();
                pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        /*
         * 选择地区的回传值
         */
        if (resultCode == Constant.KEY.RESULT_AREA) {
            // The area picker returns the display text plus separate province, city and area
            // values, which uploadArgument sends.
            if (data != null) {
                String areaText = data.getStringExtra("result");
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                this.area = data.getStringExtra("area");
                mTVArea.setText(areaText);

            }
        }
        /*
         * 驾校简介接口回传值
         */
        else if (resultCode == Constant.KEY.RESULT_INTRO) {
            if (data != null) {
                String intro = data.getStringExtra("intro");
            // about feeds both the validation in register and the request in uploadArgument; the
            // label only shows it.
            about=data.getStringExtra("intro");
                mIntro.setText(intro);
            }
        }
        /*
         * 手写签名接口回传值
         */
        else if (resultCode == Constant.KEY.RESULT_HANDWRITE) {
            // The placeholder text is swapped for the image view even if no data comes back.
            tvSign.setVisibility(View.GONE);
            imgSign.setVisibility(View.VISIBLE);
            if (data != null) {
                String url = data.getStringExtra("signurl");
                FileInputStream fis;
                try {
                    // signurl is a local file path; it is shown as a preview and stored in slot 3
                    // to be uploaded with the credentials.
                    fis = new FileInputStream(url);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    imgSign.setImageBitmap(bitmap);
                    // Set only after the file opens, so a missing file leaves slot 3 empty and
                    // register keeps asking for a photo.
                    mPicfile[3] = url;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Camera and gallery results both go to the cropper, whose result lands in setBitmap under
        // PHOTO_REQUEST_CUT.
        switch (requestCode) {
            case Constant.KEY.PHOTO_REQUEST_CAMERA:
                // The camera wrote to a file named after the current slot in external storage, so
                // the same path is rebuilt here to crop it.
                if (hasSdcard()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(),
                            photo_file_name);
                    cutImage(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(RegisterSubmitSchoolActivity.this, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            // The gallery returns a content URI, which is passed directly to the cropper.
            case Constant.KEY.PHOTO_REQUEST_GALLERY:
                if (data != null) {
                    Uri uri = data.getData();
                    cutImage(uri);
                }
                break;
            case Constant.KEY.PHOTO_REQUEST_CUT:
                setBitmap(data);
                break;
            // The map screen returns an address string that fills the practice address field.
            case Constant.KEY.AMAP_REQUEST:
                if (data != null) {
                    String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
                    edDrivingAddress.setText(address);
                }
                break;
            default:
                break;

        }
    }

    /*
     * 剪切图片
     */
    private void cutImage(Uri uri) {
        // Asks a crop activity for a square 100 by 100 image; return-data true means the result
        // comes back as a Bitmap extra named "data", not as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The small output size keeps the returned Bitmap small enough to pass in the intent.
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, Constant.KEY.PHOTO_REQUEST_CUT);
    }

    /*
     * 将裁剪的图片设置给ImageButton控件
     */
    private void setBitmap(Intent data) {
        // Takes the cropped Bitmap, shows it on the button for the current slot, records the file
        // path for upload, and writes the JPEG to that path.
        Bitmap bitmap;
        try {
            bitmap = data.getParcelableExtra("data");
            int num = -1;
            // Maps the slot name to an index; any other name leaves -1, so no button or slot is
            // updated, but saveBitmap still runs.
            switch (photo_file_name) {
                case "front":
                    num = 0;
                    break;
                case "back":
                    num = 1;
                    break;
                case "business":
                    num = 2;
                    break;
            }
            // The path stored here must match the file saveBitmap writes: for "back" both are
            // SAVE_PATH + "/back.jpg".
            switch (num) {
                case 0:
                    mImageFront.setImageBitmap(bitmap);
                    mPicfile[0] = SAVE_PATH + "/front.jpg";
                    break;
                case 1:
                    mImageBack.setImageBitmap(bitmap);
                    mPicfile[1] = SAVE_PATH + "/back.jpg";
                    break;
                case 2:
                    mImageLicense.setImageBitmap(bitmap);
                    mPicfile[2] = SAVE_PATH + "/business.jpg";
                    break;
            }
            // Writes the file the recorded path refers to; if the crop returned no data, the
            // exception is caught and only printed.
            saveBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the Bitmap as a full-quality JPEG to SAVE_PATH/<photo_file_name>.jpg, replacing any
     * earlier file, and returns its file URI or null if writing failed.
     */
    private Uri saveBitmap(Bitmap bitmap) {
        Uri uri = null;
        File f = new File(SAVE_PATH + "/" + photo_file_name + ".jpg");
        // Creating the file first is not required, since FileOutputStream creates or truncates it
        // anyway.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            // Quality 100 is the highest JPEG quality setting; the crop returns a 100 by 100
            // image.
            bitmap.compress(CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The URI is set only after a successful write and close.
            uri = Uri.fromFile(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Decodes the file at SAVE_PATH joined directly to photo_file_name, with no separator and no
     * extension.
     */
    public Bitmap getBitmap() throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(SAVE_PATH + photo_file_name);
        return BitmapFactory.decodeStream(fis);
    }

    /*
     * 检测sd是否可用
     */
    private boolean hasSdcard() {
        // Returns true only when external storage is mounted read-write, which the camera branch
        // needs in order to name an output file.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the runtime to collect garbage as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }


}

/*
 * Collects a new student's details on one screen and posts them to the server. Taps on fields open
 * a sex dialog, two list dialogs, a date picker, a region-picking activity or a photo popup. Each
 * result is stored in fields that complete() later reads. An avatar goes camera or gallery, then
 * crop, then setBitmap, which shows it, raises isChangeAvatar and writes it to a file under
 * SAVE_PATH. The complete button checks the required inputs. It uploads the avatar file first when
 * one was picked, and submits the form only after that upload reports code "1"; otherwise it
 * submits straight away.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
 * The activity is itself the click listener for every view it wires, including the popup buttons,
 * so onClick dispatches purely on view id.
 */
public class AddStudentActivity extends BaseActivity {

  /**
   * Request codes matched in onActivityResult. The region picker uses a literal 6 instead, and its
   * result is recognised by resultCode rather than by requestCode.
   */
  private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
  private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
  private static final int PHOTO_REQUEST_CUT = 3;// 结果
  private String TAG = getClass().getCanonicalName();
  /**
   * Root of external storage. The avatar file is SAVE_PATH + "/" + photo_file_name + ".jpg" (with
   * "avatar", that is <root>/avatar.jpg), written by saveBitmap and read by uploadImg.
   */
  private String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();


  private String mId;
  private CircleImageView imgAvatar;
  private String photo_file_name;
  private EditText etName;
  private TextView tvChooseSex;
  private TextView tvChooseArea;
  private TextView tvChooseProgress;
  private EditText etFee;
  private PopupWindow mPopWindow;
  private EditText etId;
  private EditText etPhone;
  private TextView tvApplyType;

  private Button btnComplete;
  private boolean changeSex; // 性别变化
  private boolean changeAdress; // 籍贯发生变化
  private String province; // 籍贯：省
  private String city; // 籍贯：市
  private String area; // 籍贯：区
  /**
   * Required before submitting; it is filled only from the ID of the item picked in the progress
   * dialog.
   */
  private String learning; // 学车阶段
  private boolean changeApply; // 学车进度变化
  private String apply_type; // 报考类型

  private StudentDetail.DataBean data;
  /**
   * Shared by the progress and apply-type dialogs; each callback overwrites it, so it holds
   * whichever selection came last.
   */
  private ApplySearchInfo mSelectApplyType; // 对话框中选中的项
  /**
   * Stays null until the sex dialog is confirmed, then "1" for male or "2" for female.
   */
  private String mSex;// 男女
  private boolean isChangeAvatar; // 是否修改头像
  /**
   * Server-side path of the uploaded avatar taken from the upload response; sent as "head" and
   * null when no avatar was uploaded.
   */
  private String imgHead;
  private String[] mApplyTypeDAta = {"", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3", "其他"};
  private TextView tvTime;
  /**
   * Calendar month is zero-based here, so the displayed text adds 1 to it.
   */
  private int year;
  private int month;
  private int day;
  private DatePickerDialog dpd;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_student);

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
    title.setTitle("添加新学员");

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

    // 时间选择器
    Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
    Date mydate = new Date();
    mycalendar.setTime(mydate);
    year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
    month = mycalendar.get(Calendar.MONTH);// 获取这个月
    day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这一天
    Locale locale = getResources().getConfiguration().locale;
    // Changes the process-wide default locale to the one in the resource configuration, which
    // affects all later default-locale formatting.
    Locale.setDefault(locale);
    // Built once and reused; each tap on the time field only shows it again.
    dpd = new DatePickerDialog(this, Datelistener, year, month, day);

  }

  private void initValue() {

  }

  /**
   * Stores the picked date and writes it without zero padding. For example, the third month's
   * fifth day arrives as monthOfYear 2 and shows as year-3-5. This text is sent as pay_time.
   */
  private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {


    @Override
    public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
      year = myyear;
      month = monthOfYear;
      day = dayOfMonth;
      tvTime.setText(year + "-" + (month + 1) + "-" + day);
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_studnet_avatar: // 点击头像
        // Set before the popup opens so that saveBitmap and uploadImg later use the same file
        // name; it is also the multipart part name.
        photo_file_name = "avatar";
        showAvatar();
        break;

      case R.id.tv_choose_sex: // 选择性别
        // The flag is raised as soon as the dialog opens, before any choice is made.
        changeSex = true;
        showSexDialog();
        break;

      case R.id.tv_choose_area: // 选择籍贯

        Intent intent = new Intent(this, CascadeActivity.class);
        // The chosen region comes back through onActivityResult and is matched there by
        // resultCode.
        startActivityForResult(intent, 6);
        break;

      case R.id.tv_choose_progress:// 选择学车进度
        ApplyTypeDlg dlg = new ApplyTypeDlg(this, ApplyUtils.getLearningType());
        dlg.mTvTitle.setText("学车进度");
        dlg.show();
        // The listener is attached after show(). A null selection is ignored, so the field and
        // learning keep their old values.
        dlg.setListener(new OnDlgFinishListener() {

          @Override
          public void OnDlgFinish(Boolean finishFlag, Object obj) {
            mSelectApplyType = (ApplySearchInfo) obj;
            if (mSelectApplyType != null) {
              LogUtils.e(TAG, "****　学车进度：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);
              changeApply = true;
              tvChooseProgress.setText(mSelectApplyType.name);
              learning = mSelectApplyType.ID;
            }
          }
        });

        break;
      case R.id.et_student_type: // 报考类型

        // Same dialog class as the progress picker, but fed the apply-type list; the chosen ID
        // becomes apply_type.
        ApplyTypeDlg applyTypeDlg = new ApplyTypeDlg(this, ApplyUtils.getApplyTypes());
        applyTypeDlg.show();
        applyTypeDlg.setListener(new OnDlgFinishListener() {

          @Override
          public void OnDlgFinish(Boolean finishFlag, Object obj) {
            mSelectApplyType = (ApplySearchInfo) obj;
            if (mSelectApplyType != null) {
              LogUtils.e(TAG, "****　选中的报考类型：" + mSelectApplyType.name + ":" + mSelectApplyType.ID);

              tvApplyType.setText(mSelectApplyType.name);
              apply_type = mSelectApplyType.ID;

            }
          }
        });
        break;

      case R.id.tv_student_time:
        dpd.show();
        break;

      case R.id.btn_complete:
        // Checks run in order and stop at the first failure with a toast. Name and phone must be
        // non-empty, and a learning stage must be chosen; all other fields may stay blank.
        if (etName.getText().toString().equals("")) {
          Toast.makeText(this, "请填写学员姓名", Toast.LENGTH_SHORT).show();
          return;
        }

        if (etPhone.getText().toString().equals("")) {
          Toast.makeText(this, "请填写学员电话号码", Toast.LENGTH_SHORT).show();
          return;
        }

        if (StringUtils.isEmpty(learning)) {
          Toast.makeText(this, "请选择学员学车进度", Toast.LENGTH_LONG).show();
          return;
        }

        // With a new avatar, the form is submitted only from the upload's success callback so that
        // imgHead is filled first.
        if (isChangeAvatar) {
          uploadImg();
        } else {
          complete();
        }
        break;
      case R.id.btn_moni: // 模拟成绩

        Intent moniIntent = new Intent(this, StudnetMoniResultActivity.class);
        moniIntent.putExtra("studnet_id", mId);
        startActivity(moniIntent);
        break;

      case R.id.btn_cancel: // 忽略

        mPopWindow.dismiss();
        break;

      case R.id.btn_fromcamera: // 拍照

        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an output URI, the camera returns only a thumbnail bitmap in the "data" extra,
        // which onActivityResult reads.
        startActivityForResult(cameraintent, PHOTO_REQUEST_CAMERA);
        mPopWindow.dismiss();
        break;

      case R.id.btn_fromphoto: // 从相册中选择

        Intent photointent = new Intent(Intent.ACTION_PICK);
        photointent.setType("image/*");
        // The gallery result carries the image URI, which goes straight to cropping.
        startActivityForResult(photointent, PHOTO_REQUEST_GALLERY);
        mPopWindow.dismiss();
        break;

      default:
        break;
    }
  }

  private void showAvatar() {
    View uploadPOP = getLayoutInflater().inflate(R.layout.esd_pop_upload, null);

    uploadPOP.findViewById(R.id.btn_fromcamera).setOnClickListener(this);
    uploadPOP.findViewById(R.id.btn_fromphoto).setOnClickListener(this);
    uploadPOP.findViewById(R.id.btn_cancel).setOnClickListener(this);
    // A new full-screen popup is built on every avatar tap and replaces the previous mPopWindow
    // reference.
    mPopWindow = new PopupWindow(uploadPOP, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    final Drawable background = new ColorDrawable(0xb0000000);// 半透明黑色背景
    mPopWindow.setBackgroundDrawable(background);

    // Consumes every touch. It dismisses the popup only on release above the top of the pop_top
    // view.
    uploadPOP.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        // For example, if pop_top's top is 900 and the finger lifts at y 400, the popup closes; at
        // y 1000 it stays.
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

  private void showSexDialog() {
    // The dialog's initial choice is derived from the text currently shown in the sex field.
    ModifySexDlg dlg = new ModifySexDlg(this, R.string.dlg_sex_prompt,
        ApplyUtils.sexStr2int(tvChooseSex.getText().toString()));
    dlg.show();
    dlg.setOnDlgFinishListener(new OnDlgFinishListener() {

      @Override
      public void OnDlgFinish(Boolean finishFlag, Object obj) {
        // finishFlag marks a confirmed choice; obj true means male and false means female.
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

  /**
   * Posts the avatar file as a multipart body and shows a progress dialog until a callback closes
   * it.
   */
  private void uploadImg() {
    File file = new File(SAVE_PATH + "/" + photo_file_name + ".jpg");

    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.show();
    RequestParams params = new RequestParams("http://api.school.example/etxcweb/etweb/Base/head");

    params.setMultipart(true);
    params.addBodyParameter(photo_file_name, file);
    x.http().post(params, new Callback.CommonCallback<String>() {

      @Override
      public void onSuccess(String result) {
        LogUtils.e(TAG, "onSuccess: " + result);

        Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
        // Only code "1" stores the returned path and starts the form submission. Any other code
        // closes the dialog silently, and nothing is submitted.
        if (up.getCode().equals("1")) {
          imgHead = up.getData();
          complete();
        }
        dialog.dismiss();
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.e(TAG, "onError: " + ex);
        dialog.dismiss();
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
        dialog.dismiss();
      }

      @Override
      public void onFinished() {
        // onFinished runs after the other callbacks too, so dismiss may be called twice.
        dialog.dismiss();
      }

    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The photo branches check only data, not resultCode. A cancelled crop gives null data, and
    // setBitmap swallows the resulting exception.
    switch (requestCode) {


      case PHOTO_REQUEST_CAMERA: // 拍照
        if (data != null) {
          Bundle bundle = data.getExtras();
          if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("data");
            // The thumbnail is first written to the avatar file so the crop activity can receive
            // it as a file URI.
            Uri uri = saveBitmap(bitmap);
            cutImage(uri);
          }
        }
        break;
      case PHOTO_REQUEST_GALLERY: // 从相册中获取
        if (data != null) {
          Uri uri = data.getData();
          cutImage(uri);
        }
        break;
      case PHOTO_REQUEST_CUT: // 剪切图片

        setBitmap(data);
        break;


    }
    // Checked after the switch and regardless of requestCode. The region activity must return
    // RESULT_AREA with "result" as display text plus the three separate parts.
    if (resultCode == Constant.KEY.RESULT_AREA) {

      if (data != null) {
        changeAdress = true;
        String result = data.getStringExtra("result");
        province = data.getStringExtra("province");
        city = data.getStringExtra("city");
        area = data.getStringExtra("area");
        tvChooseArea.setText(result);
      }

    }

  }

  /**
   * 裁剪
   *
   * @param uri
   */
  private void cutImage(Uri uri) {
    // Requests a square crop scaled to 100 by 100 pixels. With return-data true, the bitmap comes
    // back in the "data" extra that setBitmap reads.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 100);
    intent.putExtra("outputY", 100);
    intent.putExtra("scale", true);
    intent.putExtra("return-data", true);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra("noFaceDetection", true);
    startActivityForResult(intent, PHOTO_REQUEST_CUT);
  }

  /**
   * 保存方法
   */
  private void setBitmap(Intent data) {
    try {
      // A null intent or missing extra throws, and the catch leaves the avatar and isChangeAvatar
      // unchanged.
      Bitmap bitmap = data.getParcelableExtra("data");
      // The view gets a rounded copy, while the unrounded bitmap is saved to disk for upload.
      imgAvatar.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
      isChangeAvatar = true;
      saveBitmap(bitmap);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the avatar file if it is absent and overwrites it with the bitmap as JPEG at quality
   * 100. It returns the file URI, or null when opening or writing fails.
   */
  private Uri saveBitmap(Bitmap bitmap) {
    Uri uri = null;
    File file = new File(SAVE_PATH + "/" + photo_file_name + ".jpg");
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    try {
      FileOutputStream fos = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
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

  /**
   * Posts every form field. Values for choices never made are sent as they stand, which means null
   * for sex, region, apply type and head. Payment is sent untrimmed, unlike the other text fields.
   */
  private void complete() {
    String url = "http://api.school.example/etxcweb/etweb/Base/manualadds";
    RequestParams p = new RequestParams(url);
    p.addBodyParameter("realname", etName.getText().toString().trim());
    p.addBodyParameter("sex", mSex);
    p.addBodyParameter("province", province);
    p.addBodyParameter("city", city);
    p.addBodyParameter("area", area);
    p.addBodyParameter("idcode", etId.getText().toString().trim());
    p.addBodyParameter("learning", learning);
    p.addBodyParameter("phone", etPhone.getText().toString().trim());
    p.addBodyParameter("payment", etFee.getText().toString());
    p.addBodyParameter("apply_type", apply_type);
    p.addBodyParameter("head", imgHead);
    p.addBodyParameter("pay_time", tvTime.getText().toString());
    x.http().post(p, new Callback.CommonCallback<String>() {

      @Override
      public void onSuccess(String result) {

        LogUtils.e(TAG, "onSuccess: " + result);
        TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
        // Only code "1" shows a confirmation and closes the screen. Other codes leave the user on
        // the form with no message.
        if (tipData.getCode().equals("1")) {
          Toast.makeText(AddStudentActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
          finish();
        }

      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        // Only HTTP failures produce a toast; other errors pass without feedback.
        if (ex instanceof HttpException) {
          Toast.makeText(AddStudentActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }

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

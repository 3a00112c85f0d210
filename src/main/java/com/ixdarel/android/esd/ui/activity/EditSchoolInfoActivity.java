/*
 * Loads the school's account profile from the server, shows it in an editable form and a
 * venue-photo grid, and posts the edited profile back. initValue fills mInfo and imageInfos from a
 * GET request. Grid taps either open the gallery picker, which adds a local entry flagged
 * isChangeUrl, or ask to remove an entry. After a confirmation dialog, complete() checks the photo
 * count. On the local path it uploads each changed photo with its own request, and uploadArgument
 * posts the form once the success count reaches changeImageNum. Otherwise uploadArgument posts
 * directly. The counters, the URL buffers, isLocal and the progress dialog are shared between
 * these callbacks.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.cascade.activity.CascadeActivity;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.adapter.PlaceImageAdapter;
import com.ixdarel.android.esd.ui.dialog.CustomDialog.Builder;
import com.ixdarel.android.esd.ui.mode.ImageUrlInfo;
import com.ixdarel.android.esd.ui.mode.SchoolEditInfo;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.mode.Uploadpicture;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.BitmapUtils;
import com.ixdarel.android.esd.utils.DeleteServiceImage;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditSchoolInfoActivity extends BaseActivity {

	private ProgressDialog dialog;//显示上传资料时的dialogue

	private EditText edSchoolName;// 机构名称
	private EditText edSchoolAddress;// 机构地址
	private EditText edSchoolMobile;// 机构电话
	private TextView tvChooseArea;//选择区域
	private TextView tvSchoolProfile;// 机构介绍
	private EditText etPracticeAddress; //练车场地
	private EditText mTown; //所属乡镇
	/**
	 * province, city and area hold the area picker's result and are sent only when isAreaChange is
	 * set; otherwise the values loaded into mInfo are sent.
	 */
	private String province;
	private boolean isAreaChange = false; //地区是否有改变
	private GridView mGridView;

	private PlaceImageAdapter placeImageAdapter;
	/**
	 * File path of the most recently picked gallery image, read from the media DATA column.
	 */
	private String pathImage;
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private final int IMAGE_OPEN = 10;
	/**
	 * Backs the grid adapter. Entries with isChangeUrl false carry a serviceUrl from the server;
	 * entries with it true carry a local clientUrl that still has to be uploaded. Removal uses the
	 * grid position directly as the list index.
	 */
	private ArrayList<ImageUrlInfo> imageInfos = new ArrayList<ImageUrlInfo>();
	/**
	 * Once a pick succeeds this stays true for the life of the screen, even if the picked photos
	 * are removed later, so complete() keeps taking the upload path.
	 */
	private boolean isLocal; //是否选择了新的本地图片
	private String city;
	private String area;
	/**
	 * Count of photos still to upload in this submit; each submit counts afresh.
	 */
	private int changeImageNum = 0;
	/**
	 * Stays null until the profile load succeeds; complete() refuses to submit while it is null.
	 * It also supplies the unchanged area and the idcard and business photo values.
	 */
	private SchoolEditInfo.DataBean mInfo;

	private String TAG = this.getClass().getCanonicalName();

	/**
	 * Counts upload replies in the current submit and is compared against changeImageNum.
	 */
	private int uploadNum = 0; //上传场地图片的张数
	/**
	 * place is the comma-terminated URL list built on the upload path; placeFromService is the
	 * same list built when no local photo was picked.
	 */
	private StringBuffer place;
	private StringBuffer placeFromService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_school_info);
		initView();
		initValue();
		initEvent();
	}

	/**
	 * Fetches the current profile once per creation and fills the form fields and grid from it; a
	 * network failure only shows a toast and leaves mInfo null.
	 */
	private void initValue() {
		String url = "http://api.school.example/web/SchoolAccount";
		RequestParams params = new RequestParams(url);
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(EditSchoolInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.e(TAG, "onSuccess: " + result);
				SchoolEditInfo editInfo = GsonUtils.parseJSON(result, SchoolEditInfo.class);
				mInfo = editInfo.getData();
				if (editInfo.getCode().equals("1")) {
					// 机构名称
					edSchoolName.setText(editInfo.getData().getJxname());
					// 省市区
					tvChooseArea.setText("" + editInfo.getData().getProvince() + editInfo.getData().getCity()
							+ editInfo.getData().getArea());
					// 机构地址
					edSchoolAddress.setText(editInfo.getData().getBm_address());
					// 机构电话
					edSchoolMobile.setText(editInfo.getData().getMobile());
					// 机构介绍
					tvSchoolProfile.setText(editInfo.getData().getAbout());
					// 练车场地
					etPracticeAddress.setText(editInfo.getData().getLx_address());
					// 乡镇
					mTown.setText(editInfo.getData().getTown());
					// 场地图片
					String places = mInfo.getPlace().getPlace();
					// The server gives photo URLs as one comma-separated string; an empty string
					// adds no entries. For example, "a.png,b.png" becomes two server entries.
					if(!places.equals("")){						
						String[] place = places.split(",");
						for (int i = 0; i < place.length; i++) {
							ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
							imageUrlInfo.serviceUrl = place[i];
							imageUrlInfo.isChangeUrl = false;
							imageInfos.add(imageUrlInfo);
						}
					}
					placeImageAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(EditSchoolInfoActivity.this, editInfo.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void initView() {
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.school_editinfo_title);
		title.setTitle("编辑资料");
		title.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edSchoolName = (EditText) findViewById(R.id.ed_school_name);
		edSchoolAddress = (EditText) findViewById(R.id.ed_school_address);
		edSchoolMobile = (EditText) findViewById(R.id.ed_school_mobile);
		tvChooseArea = (TextView) findViewById(R.id.tv_choose_area);
		tvSchoolProfile = (TextView) findViewById(R.id.tv_school_profile);
		etPracticeAddress = (EditText) findViewById(R.id.et_practice_address);
		mTown = (EditText) findViewById(R.id.ed_town);

		Button btnAmap = (Button) findViewById(R.id.btn_amap);
		// The map button, area text, profile text and complete button all route to this activity's
		// onClick.
		btnAmap.setOnClickListener(this);

		tvChooseArea.setOnClickListener(this);
		tvSchoolProfile.setOnClickListener(this);

		Button btnComplete = (Button) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gv_schooledit);
		// The adapter shares the imageInfos list, so every change to the list is followed by
		// notifyDataSetChanged.
		placeImageAdapter = new PlaceImageAdapter(this, imageInfos);
		mGridView.setAdapter(placeImageAdapter);
	}

	private void initEvent() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// Position 0 opens the picker and any other position asks to remove that entry;
				// picking is refused once the list holds 9 entries.
				if (position == 0) {
					if (imageInfos.size() == 9) {
						Toast.makeText(EditSchoolInfoActivity.this, "图片不要超过8张", Toast.LENGTH_SHORT).show();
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

	/**
	 * Confirms, then removes the entry at position from imageInfos. Removing a server entry drops
	 * its URL from the list sent on the next submit.
	 */
	protected void dialog(final int position) {
		Builder builder = new Builder(this);
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				imageInfos.remove(position);
				placeImageAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_area:
			Intent intent = new Intent(EditSchoolInfoActivity.this, CascadeActivity.class);
			// The picker's answer comes back with resultCode RESULT_AREA, which onActivityResult
			// checks.
			startActivityForResult(intent, Constant.KEY.ACTIVITY_REQUEST_CITY);
			break;
		// Submitting is gated by a dialog because the server puts the account under review after
		// an edit.
		case R.id.btn_complete:// 完成
			Builder builder = new Builder(this);
			builder.setTitle("修改资料");
			builder.setMessage("修改信息后，该账号将进入待审核状态，请谨慎操作!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					complete();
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
		case R.id.btn_amap:
			startActivityForResult(new Intent(this, AMapActivity.class), Constant.KEY.AMAP_REQUEST);
			break;
		case R.id.tv_school_profile:// 编辑机构简介
			Intent intent_intro = new Intent(EditSchoolInfoActivity.this, RegisterSchoolIntroActivity.class);
			// The current intro is passed in for editing; the edited text returns with resultCode
			// RESULT_INTRO.
			intent_intro.putExtra("about", tvSchoolProfile.getText().toString());
			startActivityForResult(intent_intro, Constant.KEY.ACTIVITY_REQUEST_INTRO);
			break;

		default:
			break;
		}
	}

	private void complete() {

		if (mInfo == null) { // 资料没有加载成功
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only list sizes 5 through 9 pass. For example, 4 entries are rejected as too few and 10
		// as too many, while the messages speak of 4 and 8 photos.
		if (imageInfos.size() < 5) {
			Toast.makeText(this, "场地图片不能少于4张", Toast.LENGTH_SHORT).show();
			return;
		}else if(9 < imageInfos.size()){
			Toast.makeText(this, "场地图片不能超过8张", Toast.LENGTH_SHORT).show();
			return;
		}

		// The progress dialog is dismissed by the upload failure paths or by the final submit's
		// callbacks.
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		if (isLocal) { // 本地图片
			// Both counters are reset so that replies from an earlier submit do not carry over.
			changeImageNum = 0;
			uploadNum = 0;
			for (int i = 0; i < imageInfos.size(); i++) {
				ImageUrlInfo image = imageInfos.get(i);
				if (image.isChangeUrl) {
					changeImageNum++;
				}
			}
			place = new StringBuffer();
			if (imageInfos != null) {
				// The loop starts at index 1, so the entry at index 0 is never uploaded or listed.
				// A changed entry is compressed to SAVE_PATH/place<i>.png and posted; an unchanged
				// one has its server URL appended at once.
				for (int i = 1; i < imageInfos.size(); i++) {
					ImageUrlInfo imageUrlInfo = imageInfos.get(i);
					if (imageUrlInfo.isChangeUrl) {
						String s = BitmapUtils.compressImage(imageUrlInfo.clientUrl,
								Constant.VAL.SAVE_PATH + "/place" + i + ".png");
						File file = new File(s);
						uploadplaceImage(file, i, imageUrlInfo.serviceUrl);
					} else {
						place.append(imageUrlInfo.serviceUrl).append(",");
					}
				}
			} else {
				Toast.makeText(EditSchoolInfoActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
			}
			// With nothing to upload, no upload callback will call uploadArgument, so it is called
			// here.
			if (changeImageNum == 0) { // 新选的图片又都移除了，不用上传
				uploadArgument();
			}
		} else {
			// Only server URLs are listed on this path, and this buffer is rebuilt on each submit.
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

	/**
	 * 上传场地图片
	 */
	private void uploadplaceImage(File file, final int i, final String serviceurl) {
		RequestParams params = new RequestParams("http://api.school.example/web/Base/place");
		params.setMultipart(true);
		params.addBodyParameter("place", file);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e(TAG, "uploadplaceImage*********onError: " + ex);
				Toast.makeText(EditSchoolInfoActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				changeImageNum = 0;
				uploadNum = 0;
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.e(TAG, "uploadplaceImage*********onSuccess: " + result);
				Uploadpicture up = GsonUtils.parseJSON(result, Uploadpicture.class);
				// The count rises before the code check, so every parsed reply counts.
				uploadNum++;
				if (up.getCode().equals("1")) {
					place.append(up.getData()).append(",");
					DeleteServiceImage.deleServiceImgone(serviceurl);
					DeleteServiceImage.deleFile(Constant.VAL.SAVE_PATH + "/place" + i + ".png");
					// 所有修改过的图片都上传完后再提交资料
					if (changeImageNum > 0 && uploadNum % changeImageNum == 0) {
						LogUtils.e(TAG, "onSuccess: " + place.toString());
						uploadNum = 0;
						uploadArgument();
					}
				} else {
					Toast.makeText(EditSchoolInfoActivity.this, "上传场地图片失败", Toast.LENGTH_SHORT).show();
					changeImageNum = 0;
					uploadNum = 0;
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 上传参数
	 */
	private void uploadArgument() {
		String mUsername = edSchoolName.getText().toString().trim();// 机构名称
		String mBm_address = edSchoolAddress.getText().toString().trim();// 地址
		String mMobile = edSchoolMobile.getText().toString().trim();// 手机号
		String about = tvSchoolProfile.getText().toString().trim();// 机构简介
		String mLx_address = etPracticeAddress.getText().toString().trim();// 练车场地地址

		String url = "http://api.school.example/web/SchoolAccount/edit/";
		RequestParams params = new RequestParams(url);

		// A new area is sent only if one was picked on this screen; otherwise the loaded profile's
		// area is resent.
		if (isAreaChange) {
			params.addBodyParameter("province", province);
			params.addBodyParameter("city", city);
			params.addBodyParameter("area", area);
		} else {
			params.addBodyParameter("province", mInfo.getProvince());
			params.addBodyParameter("city", mInfo.getCity());
			params.addBodyParameter("area", mInfo.getArea());
		}

		params.addBodyParameter("jxname", mUsername);
		params.addBodyParameter("bm_address", mBm_address);
		params.addBodyParameter("mobile", mMobile);
		params.addBodyParameter("about", about);
		params.addBodyParameter("town", mTown.getText().toString().trim());

		// 网络照片
		params.addBodyParameter("idcard_a", mInfo.getPlace().getIdcard_a());
		params.addBodyParameter("idcard_b", mInfo.getPlace().getIdcard_b());
		params.addBodyParameter("business", mInfo.getPlace().getBusiness());
		
		params.addBodyParameter("lx_address", mLx_address);
		if (isLocal) { //本地图片
			// Drops the trailing comma added after each URL: "a,b," becomes "a,b".
			params.addBodyParameter("place", place.toString().substring(0, place.toString().length() - 1));
		} else { //网络图片
			params.addBodyParameter("place", placeFromService.toString().substring(0, placeFromService.toString().length() - 1));
		}

		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(EditSchoolInfoActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.e(TAG, "onSuccess: " + result);
				TipDataList tipData = GsonUtils.parseJSON(result, TipDataList.class);
				// A "1" reply shows a dialog whose OK sets the global state to "1" and closes the
				// screen; any other code shows the server message. The progress dialog is
				// dismissed in both cases.
				if (tipData.getCode().equals("1")) {
					Builder builder = new Builder(EditSchoolInfoActivity.this);
					builder.setTitle("编辑资料");
					if (tipData.getCode().equals("1")) {
						builder.setMessage("成功");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Globalvariate.setState("1");
								finish();
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					} else {
						builder.setMessage(tipData.getMessage());
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					}
				} else {
					Toast.makeText(EditSchoolInfoActivity.this, tipData.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 打开相册
		if (resultCode == RESULT_OK) {
			if (requestCode == IMAGE_OPEN) {
				isLocal = true;
				Uri uri = data.getData();
				// Only a URI with an authority is resolved through the content resolver's DATA
				// column to a file path; if the query returns no cursor, nothing is added.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					ImageUrlInfo imageUrlInfo = new ImageUrlInfo();
					imageUrlInfo.clientUrl = pathImage;
					imageUrlInfo.isChangeUrl = true;
					imageInfos.add(imageUrlInfo); //添加地址
					placeImageAdapter.notifyDataSetChanged();
				}
			}
		}

		// Area and intro results are matched on resultCode, and the map result on requestCode.
		if (data != null) {
			if (resultCode == Constant.KEY.RESULT_AREA) {
				if (data != null) {
					isAreaChange = true;
					String result = data.getStringExtra("result");
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					area = data.getStringExtra("area");
					tvChooseArea.setText(result);
				}
			} else if (resultCode == Constant.KEY.RESULT_INTRO) {
				if (data != null) {
					String intro = data.getStringExtra("intro");
					tvSchoolProfile.setText(intro);
				}
			}

			if (requestCode == Constant.KEY.AMAP_REQUEST) {
				String address = data.getStringExtra(Constant.VAL.AMAP_ADDRESS);
				etPracticeAddress.setText(address);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}

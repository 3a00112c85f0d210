/*
 * Shows one student's bid, received as the serializable extra "offerdetail", and lets the user
 * call the student, chat with them or accept the bid. Accepting is a chain of three steps: a
 * confirmation dialog, then creatOrderNum fetches an order number into orderNum, and only when
 * that succeeds does accept post the bid id with that number. A success dialog then closes the
 * screen. Every handler reads the same mData object, whose phone number is used both as the number
 * to call and as the chat user id.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.dialog.CallDlg;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.AdmissStudentOffer;
import com.ixdarel.android.esd.ui.mode.TipData;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 学员出价详情界面
 * 
 */
public class AdmissionStudentOfferActivity extends BaseActivity {

	private Context context;
	private AdmissStudentOffer.DataBean mData;
	/**
	 * Lookup table indexed by the numeric apply_type string; index 0 is blank, so for example
	 * apply_type "2" shows "C2" and "10" shows "A3".
	 */
	private String[] mApplyTypeData;
	/**
	 * Indexed by bid_type in the same way, for example "1" shows "初次领证" and "3" shows "陪驾".
	 */
	private String[] mBidTyeData;
	//订单号
	private String orderNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admission_student_offer);

		this.context = this;
		
		Intent intent = getIntent();
		// The bid detail is read once here; initView and every click handler read from this object
		// afterwards.
		mData = (AdmissStudentOffer.DataBean)intent.getSerializableExtra("offerdetail");
		mApplyTypeData = new String[]{"", "C1", "C2", "C3", "C4", "C5", "B1", "B2", "A1", "A2", "A3"};
		mBidTyeData = new String[]{"", "初次领证", "陪练", "陪驾"};
		// Must run after both lookup tables are assigned, because initView indexes into them.
		initView();
	}

	/**
	 * First network step of accepting a bid: asks the server for a fresh order number, and only on
	 * success moves on to accept.
	 */
	private void creatOrderNum() {

		RequestParams p = new RequestParams("http://api.driving-school.example/etxcweb/etweb/Base/ordernum");
		x.http().get(p, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("creatOrderNum","onSuccess: "+ result);
				TipData tipData = GsonUtils.parseJSON(result, TipData.class);
				// Only code "1" counts as success; orderNum has to be stored before accept runs,
				// because accept sends it as the "num" parameter.
				if (tipData.getCode().equals("1")) {
					orderNum = tipData.getData();
					accept();
				} else {
					Toast.makeText(AdmissionStudentOfferActivity.this, tipData.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only HttpException produces a message; any other failure ends silently and the
				// bid is not accepted.
				if (ex instanceof HttpException) { // 网络错误
					Toast.makeText(AdmissionStudentOfferActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					return;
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
	
	@Override
	protected void initView() {
		
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.student_offer_title);
		title.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		title.setTitle("学员出价");
		
		TextView mName = (TextView)findViewById(R.id.tv_name);
		TextView mPrice = (TextView)findViewById(R.id.tv_price);
		TextView mApplyType = (TextView)findViewById(R.id.tv_apply_type);
		TextView mBidType = (TextView)findViewById(R.id.tv_bid_type);
		TextView mArea = (TextView)findViewById(R.id.tv_area);
		TextView mTime = (TextView)findViewById(R.id.tv_time);
		TextView mNote = (TextView)findViewById(R.id.tv_note);
		
		if (mData != null){
			mName.setText(mData.getRealname());
			// Prefixes the price with the currency string resource, so a price of "200" is shown
			// after that label.
			mPrice.setText(this.getResources().getString(R.string.yuan) + mData.getPrice());
			// apply_type must be a number from 0 to 10; a non-numeric value throws
			// NumberFormatException, and a value outside that range overruns the array.
			mApplyType.setText(mApplyTypeData[Integer.parseInt(mData.getApply_type())]);
			mBidType.setText(mBidTyeData[Integer.parseInt(mData.getBid_type())]);
			mArea.setText(mData.getProvince() + mData.getCity() + mData.getArea());
			mTime.setText(mData.getUpdate_time());
			mNote.setText(mData.getBz());
		}
		
		Button btnAccept = (Button)findViewById(R.id.btn_accept);
		// A check value of "1" marks the bid as already accepted, so the button is disabled and
		// greyed out instead of offering acceptance again.
		if(mData.getCheck().equals("1")){
			btnAccept.setEnabled(false);
			btnAccept.setText("已接受");
			btnAccept.setBackgroundResource(R.color.gray);
		}else {
			btnAccept.setEnabled(true);
			btnAccept.setText("接受");
		}
		// The activity itself is the listener for all three views; onClick routes them by view id.
		btnAccept.setOnClickListener(this);
		
		ImageView imgCallPhoto = (ImageView)findViewById(R.id.img_callphoe);
		imgCallPhoto.setOnClickListener(this);
		
		ImageView imgSetMessage = (ImageView)findViewById(R.id.img_setmessage);
		imgSetMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_callphoe:
			{
				CallDlg callDlg = new CallDlg(this,mData.getPhone());
				callDlg.show();
			}
			break;
		case R.id.img_setmessage:{
			Intent chatIntent = new Intent(this,ChatActivity.class);
			// The student's phone number doubles as the chat user id, and the real name is passed
			// as the display name.
			chatIntent.putExtra("userId",mData.getPhone());
			chatIntent.putExtra("nickName",mData.getRealname());
			startActivity(chatIntent);
		}
			break;
		case R.id.btn_accept:{
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("是否接受" + mData.getRealname() + "的" + mData.getPrice() +"出价？"
					+ "\n" + "请仔细查看该学员提出的要求，先联系该学员，双方意见一致后再确认是否接受。");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts the order-number request and closes the dialog at once; whether the
					// bid is accepted is decided later in the request callbacks.
					creatOrderNum();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Second network step: posts the bid id together with the order number obtained by
	 * creatOrderNum.
	 */
	private void accept(){
		String id = mData.getId();
		String url = "http://api.driving-school.example/etxcweb/etweb/ApplyPay/apply";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("id", id);
		params.addBodyParameter("num",orderNum);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e("accept","onSuccess: "+result);
				TipDataList tipDataList = GsonUtils.parseJSON(result,TipDataList.class);
				// On code "1" the user must confirm a success dialog, which finishes this
				// activity; any other code shows the server message and leaves the screen open.
				if(tipDataList.getCode().equals("1")){
					CustomDialog.Builder builder = new CustomDialog.Builder(AdmissionStudentOfferActivity.this);
					builder.setTitle("提示");
					builder.setMessage("成功接受该学员出价!");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					Toast.makeText(AdmissionStudentOfferActivity.this,tipDataList.getMessage(),Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) { // 网络错误
					Toast.makeText(AdmissionStudentOfferActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					return;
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

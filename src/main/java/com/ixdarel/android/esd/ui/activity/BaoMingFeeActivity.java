/*
 * Lets the user choose which fee items are included in the enrollment fee and which are charged
 * separately, and returns both choices to the caller. Two label lists start from the same seven
 * fee names, and each list backs its own grid through a LabelAdapter. The user can add custom
 * labels to either list; separate items must also carry a price. The OK button collects the labels
 * marked selected in each list and returns them as comma-joined strings.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.adapter.LabelAdapter;
import com.ixdarel.android.esd.ui.mode.Label;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.MyGridView;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名费用    明细界面
 * 
 */
public class BaoMingFeeActivity extends BaseActivity {

	/**
	 * Shared with includeAdapter, so labels added here appear in the grid once the adapter is
	 * notified.
	 */
	private List<Label> mShowIn = new ArrayList<Label>();
	private List<Label> mShowUn = new ArrayList<Label>();
	private EditText etIn;
	private EditText etUn;
	private EditText etPrice;
	private LabelAdapter includeAdapter,unincludeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bao_ming_fee);
		initData();
		initView();
	}

	/**
	 * The two loops build separate Label objects, so selecting a fee in one grid does not mark it
	 * in the other.
	 */
	private void initData() {

		String fees[] = new String[] { "体检费", "保险卡", "照相费", "书本费", "科二模拟考试费",
				"科三模拟考试费", "制卡工本费" };
		for (int i = 0; i < fees.length; i++) {
			Label label = new Label();
			label.isSelecte = false;
			label.tv = fees[i];
			mShowIn.add(label);
		}
		for (int i = 0; i < fees.length; i++) {
			Label label = new Label();
			label.isSelecte = false;
			label.tv = fees[i];
			mShowUn.add(label);
		}

	}

	@Override
	protected void initView() {
		
		EsdTitleBar titleBar = (EsdTitleBar)findViewById(R.id.etb_fee);
		titleBar.setTitle("报名费用明细");
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		MyGridView mGvIn = (MyGridView) findViewById(R.id.gv_include_fee);

		includeAdapter = new LabelAdapter(this, mShowIn);
		mGvIn.setAdapter(includeAdapter);
		
		

		MyGridView mGvUn = (MyGridView) findViewById(R.id.gv_uninclude_fee);
		unincludeAdapter = new LabelAdapter(this, mShowUn);
		mGvUn.setAdapter(unincludeAdapter);

		etIn = (EditText) findViewById(R.id.et_in);
		Button btnIn = (Button) findViewById(R.id.btn_in_add);
		btnIn.setOnClickListener(this);

		etUn = (EditText) findViewById(R.id.et_un);
		etPrice = (EditText) findViewById(R.id.et_price);
		Button btnUn = (Button) findViewById(R.id.btn_un_add);
		btnUn.setOnClickListener(this);

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_in_add:
			String in = etIn.getText().toString().trim();
			if (StringUtils.isNotEmpty(in)) {
				Label label = new Label();
				label.isSelecte = false;
				label.tv = in;
				mShowIn.add(label);
				// The list was changed in place, so the adapter has to be told to redraw the grid.
				includeAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "请输入需要添加的标签", Toast.LENGTH_SHORT).show();
			}
			// The input is cleared whether or not a label was added.
			etIn.setText("");
			break;

		case R.id.btn_un_add:
			String un = etUn.getText().toString().trim();
			String price = etPrice.getText().toString().trim();
			// A label and a price are both required, otherwise nothing is added.
			if (StringUtils.isNotEmpty(un) && StringUtils.isNotEmpty(price)) {
				Label label = new Label();
				label.isSelecte = false;
				// The price is folded into the label text, for example "书本费" with "50" becomes
				// "书本费(50)".
				label.tv = un + "(" + price + ")";
				mShowUn.add(label);
				unincludeAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "请输入需要添加的标签和价格", Toast.LENGTH_SHORT).show();
			}
			etUn.setText("");
			etPrice.setText("");
			break;
		case R.id.btn_ok:
			int countIn = 0;
			int countUn = 0;
			StringBuilder sbIn = new StringBuilder();
			StringBuilder sbUn = new StringBuilder();
			if (mShowIn != null || mShowUn != null) {

				for (int i = 0; i < mShowIn.size(); i++) {
					if (mShowIn.get(i).isSelecte) {
						countIn++;
						sbIn.append(mShowIn.get(i).tv).append(",");
					}
				}
				for (int i = 0; i < mShowUn.size(); i++) {
					if (mShowUn.get(i).isSelecte) {
						countUn++;
						sbUn.append(mShowUn.get(i).tv).append(",");
					}
				}
	
				// With nothing selected in either grid the screen stays open and no result is set.
				if (countIn == 0 && countUn == 0) {
					Toast.makeText(this, "当前未选中任何标签", Toast.LENGTH_SHORT).show();
					return;
				}
				String inFees = "";
				String unFees = "";
				if (sbIn.length() != 0) {
					 // Drops the trailing comma, for example "体检费,照相费," becomes "体检费,照相费".
					 inFees = sbIn.toString().substring(0,sbIn.length() -1);
					LogUtils.e("In-------<<", inFees);
				}
				if (sbUn.length() != 0) {
					 unFees = sbUn.toString().substring(0,sbUn.length() -1);
					LogUtils.e("Un-------<<", unFees);
				}
				Intent intent = new Intent();
				intent.putExtra(Constant.VAL.IN, inFees);
				intent.putExtra(Constant.VAL.UN, unFees);
				// Returns result code 0 with both extras; either string is empty when its grid had
				// no selection.
				setResult(0, intent);
				finish();

			}

			break;
		default:
			break;
		}

	}
}

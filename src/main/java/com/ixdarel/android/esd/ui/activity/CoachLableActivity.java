/*
 * Shows ten preset coach tags plus any custom ones the user types in, in a grid backed by the
 * shared mShow list. The OK button joins the text of every selected tag with commas and returns it
 * under Constant.VAL.LABEL with result code 0.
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

//教练标签页面
public class CoachLableActivity extends BaseActivity {

	private EditText etIn;
	/**
	 * The same list object is passed to LabelAdapter. New tags appear in the grid once
	 * notifyDataSetChanged is called, and the selection flags read on OK come from this list.
	 */
	private List<Label> mShow = new ArrayList<>();
	private LabelAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_label);
		// initData must run first because initView builds the adapter from mShow.
		initData();
		initView();
	}

	private void initData() {
		String[] labels = {
				"0元体验","女教练","不吸烟","不收礼","吃饭AA","包接送","离市区近","脾气好","夜间培训","一对一教学"
		};
		for(int i=0;i<labels.length;i++){
			Label label = new Label();
			label.isSelecte = false;
			label.tv = labels[i];
			mShow.add(label);
		}

	}

	@Override
	protected void initView() {
		EsdTitleBar titleBar = (EsdTitleBar) findViewById(R.id.etb_label);
		titleBar.setTitle("教练简介");
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});

		MyGridView mGvIn = (MyGridView) findViewById(R.id.gv_label);
		mAdapter = new LabelAdapter(this,mShow);
		mGvIn.setAdapter(mAdapter);


		etIn = (EditText) findViewById(R.id.et_label);

		Button btnIn = (Button) findViewById(R.id.btn_label_add);
		btnIn.setOnClickListener(this);

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_ok:
				//标签
				int selectedCount = 0;
				// For example, selecting "女教练" and "包接送" builds "女教练,包接送,", and the trailing comma
				// is cut off below.
				StringBuilder sbIn = new StringBuilder();
				if(mShow!=null){
					for(int i=0;i<mShow.size();i++){
						if(mShow.get(i).isSelecte){
							selectedCount++;
							sbIn.append(mShow.get(i).tv).append(",");
						}
					}
					// With nothing selected, a toast is shown and the screen stays open without
					// setting a result.
					if(selectedCount==0){
						Toast.makeText(this,"当前未选中任何标签",Toast.LENGTH_SHORT).show();
						return;
					}
					String label = "";
					if(sbIn.length() != 0){
						label = sbIn.toString().substring(0,sbIn.length()-1);
						LogUtils.e("label-------<<", label);
					}
					Intent intent = new Intent();
					intent.putExtra(Constant.VAL.LABEL,label);
					setResult(0,intent);
					finish();
				}
				break;
			case R.id.btn_label_add:
				// Input is trimmed, so blank input only gets a toast. Text is not checked for
				// duplicates, so the same tag can be added twice, and every new tag starts
				// unselected. The field is cleared in both cases.
				String in = etIn.getText().toString().trim();
				if(StringUtils.isNotEmpty(in)){
					Label label = new Label();
					label.isSelecte = false;
					label.tv = in;
					mShow.add(label);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(this,"请输入需要添加的标签",Toast.LENGTH_SHORT).show();
				}
				etIn.setText("");
				break;
		}
	}
}

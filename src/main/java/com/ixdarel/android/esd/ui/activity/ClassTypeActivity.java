/*
 * Edits a list of class types that the caller passes in as "classtypelist". The extra is copied
 * into a list owned by this activity. Adding an entry opens AddClassTypeActivity for a result, and
 * the returned item is appended in onActivityResult. Clearing the list and deleting a single row
 * both ask for confirmation in a dialog first. The next button returns the whole list under the
 * same extra key with result code 13. An empty-state image is shown whenever the list is cleared
 * or starts out empty. A one-time guide image is tracked by a flag in preferences.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.ClassType;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.ApplyUtils;

import java.util.ArrayList;

public class ClassTypeActivity extends BaseActivity {
	/**
	 * Never null after onCreate. The adapter reads it directly, so every change must be followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<ClassType> classTypeList;

	private ClassTypeAdapter mAdapter;
	private ImageView imgEmptyTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_type);
		// A null or empty extra leaves an empty list. Otherwise the received entries are added to
		// a new list owned by this activity.
		ArrayList<ClassType> list = (ArrayList<ClassType>) getIntent().getSerializableExtra("classtypelist");
		classTypeList = new ArrayList<>();
		if(list!=null&&list.size()!=0){
			classTypeList.addAll(list);
		}
		initView();
	}

	@Override
	protected void initView() {
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_classtype);
		title.setTitle("班型信息");
		title.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView imgLead = (ImageView)findViewById(R.id.img_leading);
		SharedPreferences sp = getSharedPreferences("hasguide",MODE_PRIVATE);
		// The default of true makes the guide appear the very first time. The flag is set to false
		// right away, so later visits skip the guide even if the user never tapped it.
		boolean isFirst = sp.getBoolean("isaddleading",true);
		if(isFirst){
			sp.edit().putBoolean("isaddleading",false).apply();
			imgLead.setVisibility(View.VISIBLE);
		}
		imgLead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgLead.setVisibility(View.GONE);
			}
		});


		Button btnAdd = (Button) findViewById(R.id.btn_add);
		Button btnClean = (Button) findViewById(R.id.btn_clean);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnAdd.setOnClickListener(this);
		btnClean.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		imgEmptyTip = (ImageView) findViewById(R.id.img_empty_tip);
		imgEmptyTip.setOnClickListener(this);
		// The tip is only shown here and after a clear. An added entry hides it.
		if(classTypeList.size()==0){
			imgEmptyTip.setVisibility(View.VISIBLE);
		}

		XListView mListView = (XListView) findViewById(R.id.lv_classtype);
		// All pull and auto-load features are turned off, so the XListView acts as a plain list.
		mListView.setAutoLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mAdapter = new ClassTypeAdapter();
		mListView.setAdapter(mAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An entry is added only when data is present and the request code matches. The result
		// code is not checked. For example, leaving the add screen without a result delivers null
		// data, so nothing is added.
		if(data!=null &&requestCode == Constant.KEY.CLASSTYPE_Add_REQUEST){
			ClassType classtype = (ClassType) data.getSerializableExtra("classtype");
			classTypeList.add(classtype);
			imgEmptyTip.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_add:
				addType();
				break;
			// Tapping the empty-state image does the same as the add button.
			case R.id.img_empty_tip:
				addType();
				break;
			case R.id.btn_clean:
				new CustomDialog.Builder(this)
						.setTitle("清空")
						.setMessage("清空所有班型?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								classTypeList.clear();
								mAdapter.notifyDataSetChanged();
								imgEmptyTip.setVisibility(View.VISIBLE);
								dialogInterface.dismiss();
							}})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).create().show();
				break;
			case R.id.btn_next:
				Intent intent = new Intent();
				intent.putExtra("classtypelist",classTypeList);
				// Callers must match result code 13 to read the returned list.
				setResult(13,intent);
				finish();
				break;
		}
	}

	private void addType(){
		Intent intent_add = new Intent(this,AddClassTypeActivity.class);
		// The add screen receives the current list along with the request.
		intent_add.putExtra("classtypelist",classTypeList);
		startActivityForResult(intent_add,Constant.KEY.CLASSTYPE_Add_REQUEST);
	}

	private class ClassTypeAdapter extends BaseAdapter {
		@Override public int getCount() { return classTypeList.size(); }
		/**
		 * The adapter works by position only, so getItem and getItemId return placeholders.
		 */
		@Override public Object getItem(int i) { return null; }
		@Override public long getItemId(int i) { return 0; }
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			viewHolder mHolder;
			// Each row is inflated only once. Its holder is stored in the view tag, and recycled
			// rows reuse it.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.esd_listview_item_classtype,null);
				mHolder = new viewHolder();
				mHolder.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
				mHolder.tvApplytype = (TextView) view.findViewById(R.id.tv_apply_type);
				mHolder.tvCourseType = (TextView) view.findViewById(R.id.tv_course_type);
				mHolder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
				view.setTag(mHolder);
			}else{
				mHolder = (viewHolder) view.getTag();
			}
			if(classTypeList!= null){
				ClassType classType = classTypeList.get(i);
				mHolder.tvApplytype.setText(ApplyUtils.getApplyType(classType.applytype).name);
				mHolder.tvCourseType.setText(ApplyUtils.getCurseType(classType.coursetype).name);
				mHolder.tvPrice.setText(getResources().getString(R.string.yuan)+classType.price);
				// A new listener is attached every time a row is bound, so a recycled row always
				// deletes the position it currently shows.
				mHolder.imgDelete.setOnClickListener(new DeleteClick(i));
			}
			return view;
		}
	}

	private class viewHolder{
		private TextView tvCourseType,tvApplytype,tvPrice;
		private ImageView imgDelete;
	}

	/**
	 * 删除该条班型
	 */
	private class DeleteClick implements View.OnClickListener{
		private int pos;
		public DeleteClick(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(View view) {
			new CustomDialog.Builder(ClassTypeActivity.this)
					.setTitle("删除")
					.setMessage("确定删除该条班型?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Removes by the stored index. The notify call then rebinds the rows,
							// so the positions after it shift down by one.
							classTypeList.remove(pos);
							mAdapter.notifyDataSetChanged();
							dialogInterface.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create().show();
		}
	}
}

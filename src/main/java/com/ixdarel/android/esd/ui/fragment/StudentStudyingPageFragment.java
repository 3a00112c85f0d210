/*
 * Lists the students of one learning group, given to the constructor, with paging and
 * pull-to-refresh. onRefresh and onLoadMore set the page number p and the isRefresh flag, then
 * initValue posts learning and p to the server. Depending on that flag, the reply either replaces
 * mData or extends it. onLoad then stops the list's spinners, redraws StudyAdapter and passes the
 * list to a MainStudentFragment object. Each row shows the avatar, licence class, name and pay
 * time, with buttons to call or chat with the student, and tapping the row opens
 * StudentDetailInfoActivity with the student's id.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.activity.StudentDetailInfoActivity;
import com.ixdarel.android.esd.ui.dialog.CallDlg;
import com.ixdarel.android.esd.ui.mode.StudyingPage;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;
import com.ixdarel.android.esd.utils.UILUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The lint check is suppressed because this fragment is built through its one-argument constructor
 * instead of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class StudentStudyingPageFragment extends Fragment implements XListView.IXListViewListener{

	private View layout;
	private XListView mListView;
	private String TAG = this.getClass().getCanonicalName();
	private StudyAdapter mAdapter;
	private List<StudyingPage.DataBean> mData = new ArrayList<>();
	/**
	 * Maps the numeric apply_type to a licence class label. Index 0 is blank, so "1" gives "C1"
	 * and "7" gives "B2".
	 */
	private String[] mApplyTypeData = new String[]{"","C1","C2","C3","C4","C5","B1","B2","A1","A2","A3"};
	private String learning;
	private MainStudentFragment mainStudentFragment;
	/**
	 * Set to true by onRefresh, so the reply replaces mData; set to false by onLoadMore, so the
	 * reply is appended.
	 */
	private Boolean isRefresh;
	/**
	 * Page number sent to the server: onRefresh resets it to 1, onLoadMore raises it, and a failed
	 * load-more lowers it again.
	 */
	private int p = 1;


	/**
	 * learning is sent as the group filter with every request.
	 */
	public StudentStudyingPageFragment(String learning) {
		super();
		this.learning =learning;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
	    // The view is built once and then reused, so the listeners are attached only on the first
	    // call.
	    if(layout == null){
		    layout = inflater.inflate(R.layout.fragment_student_studying_page,container,false);
		    isRefresh = true;

		    initView();


		    LogUtils.e("StudentStudyingPageFragment","learning<<"+learning);

			initEvent();
		}



		return layout;
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// List positions are one ahead of mData indexes, so position 1 opens the first
				// student.
				StudyingPage.DataBean dataBean= mData.get(i - 1);

				Intent intent = new Intent(getActivity(),StudentDetailInfoActivity.class);

				intent.putExtra("id",dataBean.getId());

				startActivity(intent);
			}
		});
	}

	private void initValue() {
		String url = "http://app-server.example/etxcweb/etweb/StudentBak/bklist";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("learning",learning);
		// The page number is sent as a form field next to the group filter.
		params.addBodyParameter("p",p+"");

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				LogUtils.e(TAG,"onSuccess: "+learning+result);

				StudyingPage  studyingPage = GsonUtils.parseJSON(result, StudyingPage.class);

				if(studyingPage.getCode().equals("1")){

					List<StudyingPage.DataBean> data = studyingPage.getData();

					// A refresh starts from an empty list; a load-more keeps the earlier pages and
					// adds this one.
					if(isRefresh){
						mData.clear();
					}
					mData.addAll(data);
					onLoad();
				}else if (studyingPage.getCode().equals("-1") && getActivity() != null) {
					Toast.makeText(getActivity(), studyingPage.getMessage(), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}else if (studyingPage.getCode().equals("0")) {
					if(isRefresh){
						mData.clear();
					}
					onLoad();
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				LogUtils.e(TAG,"onError: "+ex);
				// A failed load-more gives back its page so that the next attempt asks for it
				// again; a failed refresh keeps p at 1.
				if(!isRefresh){
					p--;
				}
				onLoad();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	private void initView() {
		// This MainStudentFragment object is created here and is used only to receive the list in
		// onLoad.
		mainStudentFragment = new MainStudentFragment();
		mListView = (XListView) layout.findViewById(R.id.lv_studydriver);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);

		mAdapter = new StudyAdapter();
		mListView.setAdapter(mAdapter);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 each time the fragment comes back to the foreground.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		p = 1;
		isRefresh = true;
		initValue();
	}

	@Override
	public void onLoadMore() {
		p++;
		isRefresh = false;
		initValue();
	}

	private void onLoad() {
		// Pull-to-load turns on once the list holds at least a full page; after setup, only a code
		// "0" reply turns it off.
		if(mData.size() >=Constant.VAL.PAGESIZE){
			mListView.setPullLoadEnable(true);
		}
		mListView.setRefreshTime(getTime());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mAdapter.notifyDataSetChanged();

		// Hands over the same mData list object, not a copy.
		mainStudentFragment.setUserInfo(mData);

	}


	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private class StudyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			View v = null;
			if (view == null) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.esd_listview_item_student, null);
				holder = new ViewHolder();
				holder.img_avatar =   (CircleImageView) v.findViewById(R.id.img_avatar);
				holder.btn_appy_type = (Button) v.findViewById(R.id.btn_apply_type);
				holder.img_phone = (ImageView) v.findViewById(R.id.img_phone);
				holder.img_message = (ImageView) v.findViewById(R.id.img_message);
				holder.tv_student_account = (TextView) v.findViewById(R.id.tv_student_account);
				holder.tv_consult_date = (TextView) v.findViewById(R.id.tv_consult_date);
				v.setTag(holder);
			} else {
				v = view;
				holder = (ViewHolder) view.getTag();
			}
			StudyingPage.DataBean dataBean = mData.get(i);
			if(dataBean !=null){
				// A non-empty head path is joined to the server base after its first two
				// characters are dropped; an empty one shows the bundled default avatar.
				if(!dataBean.getHead().equals("")){
					UILUtils.displayImage("http://app-server.example/etxcweb/etweb"+dataBean.getHead().substring(2),holder.img_avatar);
				} else {
					holder.img_avatar.setImageResource(R.drawable.esd_default_avatar);
				}
				// An empty apply_type leaves the button text unchanged.
				if (StringUtils.isNotEmpty(dataBean.getApply_type())){
					holder.btn_appy_type.setText(mApplyTypeData[Integer.parseInt(dataBean.getApply_type())]);
				}
				final String realname = dataBean.getRealname();
				holder.tv_student_account.setText(realname);
				holder.tv_consult_date.setText(dataBean.getPay_time());

				// The listeners are set on every bind, so a recycled row's buttons use this
				// student's phone and name. The phone number also serves as the chat user id.
				final String phone = dataBean.getPhone();
				holder.img_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CallDlg callDlg = new CallDlg(getActivity(), phone);
						callDlg.show();
					}
				});
				holder.img_message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        chatIntent.putExtra("userId", phone);
						chatIntent.putExtra("nickName", realname);
                        startActivity(chatIntent);
					}
				});
			}
			return v;
		}

		private class ViewHolder {
			private Button btn_appy_type;
			private CircleImageView img_avatar;
			private ImageView img_phone;
			private ImageView img_message;
			private TextView tv_student_account;
			private TextView tv_consult_date;

		}
	}


}

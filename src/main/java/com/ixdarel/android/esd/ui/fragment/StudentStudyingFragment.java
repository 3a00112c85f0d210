/*
 * Hosts a tab strip over a ViewPager of student groups and fills the tab counts from the server.
 * initView builds the pager adapter around the mTotal array and styles the tabs. initValue
 * requests the totals, overwrites the elements of mTotal and tells the strip to redraw. The totals
 * are requested when the view is first created and again on every onResume.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.adapter.StudentStudyingAdapter;
import com.ixdarel.android.esd.ui.mode.StudentStudyingTotal;
import com.ixdarel.android.esd.ui.widget.PagerSlidingTabStrip;
import com.ixdarel.android.esd.utils.Common;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StudentStudyingFragment extends Fragment {

	private View layout;
	private PagerSlidingTabStrip tabStrip;
	private String TAG = this.getClass().getCanonicalName();
	/**
	 * Six count strings handed to StudentStudyingAdapter. Later only their elements are replaced;
	 * the array object stays the one the adapter received.
	 */
	private String[] mTotal = new String[]{"0","0","0","0","0","0"};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
	    // The layout is inflated once and then reused, so the views and the first request are set
	    // up only on the first call.
	    if(layout == null){
		    layout = inflater.inflate(R.layout.fragment_student_studying,container,false);

			initView();
			// 数据请求代码放到这里

			initValue();
	    }
		return layout;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Fetches the counts again each time the fragment resumes.
		initValue();
	}

	private void initValue() {

		String url = "http://app-server.example/etxcweb/etweb/StudentBak/totallist";

		RequestParams params = new RequestParams(url);

		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtils.e(TAG,"onSuccess: "+result);
				StudentStudyingTotal studyingTotal = GsonUtils.parseJSON(result, StudentStudyingTotal.class);

				// Only code "1" updates the counts. Other codes and network errors leave the
				// values shown last.
				if(studyingTotal.getCode().equals("1")){

					StudentStudyingTotal.DataBean counts = studyingTotal.getData();

					// The first tab adds four statuses together; for example "2", "3", "0" and "5"
					// give "10". Each other tab shows one status as received.
					int status10 = Integer.parseInt(counts.getStatus10());
					int status1 = Integer.parseInt(counts.getStatus1());
					int status2 = Integer.parseInt(counts.getStatus2());
					int status3 = Integer.parseInt(counts.getStatus3());
					String total = status10+status1+status2+status3+"";
					mTotal[0]= total;
					mTotal[1]= counts.getStatus4();
					mTotal[2]= counts.getStatus5();
					mTotal[3]= counts.getStatus6();
					mTotal[4]= counts.getStatus7();
					mTotal[5]= counts.getStatus9();
					// Redraws the tabs so that they pick up the new array contents.
					tabStrip.notifyDataSetChanged();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {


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
		tabStrip = (PagerSlidingTabStrip) layout
				.findViewById(R.id.student_studying_tabstrip);
		ViewPager pager = (ViewPager) layout
				.findViewById(R.id.student_studying_pager);
		StudentStudyingAdapter adapter = new StudentStudyingAdapter(getChildFragmentManager(),mTotal);

		pager.setOffscreenPageLimit(0);
		pager.setAdapter(adapter);

		tabStrip.setViewPager(pager);

		tabStrip.setIndicatorColorResource(R.color.orange);
		tabStrip.setTextColor(getResources().getColor(R.color.font_636363));

		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Screen width and height are passed to Common.adjustFontSize to scale the tab text.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// 设置字体大小及是否加粗
		tabStrip.setTextSize(Common.adjustFontSize(width,height));
		tabStrip.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), Typeface.NORMAL);

	}
}

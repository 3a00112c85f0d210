/*
 * Shows a pull-to-refresh list of messages of one of two kinds, chosen by the integer "type"
 * argument: 0 loads system messages for the current role in one request, and 1 loads push messages
 * twenty per page. onRefresh resets the page counter and the list, and onLoadMore advances the
 * page; both then call intiData. The asynchronous callback in intiData fills mData, which
 * MyAdapter renders and the click handler reads. After each success or error reply, onLoad stops
 * the list's spinners and may enable paging. Tapping a row opens NewsDetailActivity with that
 * message's time, title and content.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.activity.NewsDetailActivity;
import com.ixdarel.android.esd.ui.mode.MyNews;
import com.ixdarel.android.esd.ui.widget.XListView;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyNewsFragment extends Fragment implements XListView.IXListViewListener {
	private View layout;
	/**
	 * Page number for push messages: onRefresh sets it to 1, onLoadMore raises it, and a failed
	 * request lowers it again but never below 1.
	 */
	private int p;
	private XListView mListView;
	private MyAdapter myAdapter;
	private String url;
	private List<MyNews.DataBean> mData = new ArrayList<>();
	/**
	 * Which list to load, read once from the "type" argument and compared against SYSNEWS (0) and
	 * PUSHNEWS (1).
	 */
	private int type;
	private static int SYSNEWS = 0;
	private static int PUSHNEWS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned again later, so the setup below runs
		// only on the first call.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_my_news, container, false);
			type = (int)getArguments().get("type");
			initView();
			initEven();
		}
		return layout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { // 懒加载，当用户可见的时候请求数据
			onRefresh();
		}
	}

	private void initView() {
		mListView = (XListView) layout.findViewById(R.id.lv_my_news);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setAutoLoadEnable(true);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}

	/**
	 * Builds the URL for the current type and page and fetches it asynchronously, so mData changes
	 * only inside the callback.
	 */
	private void intiData() {
		if (type == SYSNEWS) {
			url = "http://app-server.example/etxcweb/etweb/SysMessage/syslist/role/"
			    + Globalvariate.getRole();
		} else if (type == PUSHNEWS) {
			url = "http://app-server.example/etxcweb/etweb/Push/pushlist/pagesize/20/p/" + p;
		}
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.e("MyNewsFragment", "onSuccess: " + result);
				MyNews myNews = GsonUtils.parseJSON(result, MyNews.class);
				// Code "1" is success. Code "-1" shows the server message and closes the hosting
				// activity. Any other code only shows the message.
				if (myNews.getCode().equals("1")) {
					List<MyNews.DataBean> list = myNews.getData();
					if (list != null) {
						if (type == SYSNEWS) { // 系统消息不分页
							mData.clear();
						}
						// Push pages are appended after earlier pages; onRefresh already emptied
						// the list before page 1 was requested.
						mData.addAll(list);
						myAdapter.notifyDataSetChanged();
					}
				}else if (myNews.getCode().equals("-1")) {
					Toast.makeText(getActivity(), myNews.getMessage(), Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), myNews.getMessage(), Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e("MyNewsFragment", "onError: " + ex);
				// Undoes the increment from onLoadMore so that the next pull asks for the same
				// page again; page 1 is left as it is.
				if (p > 1) {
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

	private void initEven() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Row positions run one ahead of mData indexes, so position 1 reads the first
				// message.
				MyNews.DataBean dataBean = mData.get(i - 1);
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);

				String time = "";
				String title = "";
				String content = "";

					// System messages carry their update time and push messages their receive
					// time, which matches what MyAdapter displays.
					if (type == SYSNEWS) {
						time = dataBean.getUpdate_time();
					} else if (type == PUSHNEWS) {
						time = dataBean.getRec_time();
					}
					title = dataBean.getTitle();
					content = dataBean.getContent();

				intent.putExtra("time", time);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing here empties the list before the reply arrives; page 1 of either type then
		// refills it.
		p = 1;
		mData.clear();
		intiData();
	}

	@Override
	public void onLoadMore() {
		// Only reachable after onLoad has enabled pull-to-load.
		p++;
		intiData();
	}

	private void onLoad() {
		// Load-more is switched on once the list holds a full page; nothing in this class switches
		// it off again.
		if (mData.size() >= Constant.VAL.PAGESIZE) {
			mListView.setPullLoadEnable(true);
		}
		mListView.setRefreshTime(getTime());
		mListView.stopRefresh();
		mListView.stopLoadMore();
		myAdapter.notifyDataSetChanged();
	}

	private String getTime() {
		// Label for the last refresh: two-digit month and day, then the 24-hour time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int i) {
			// Item and id are not used here; the click handler reads mData directly.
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
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (view == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.esd_listview_item_mynews, null);
				holder = new ViewHolder();
				holder.mTitle = (TextView) v.findViewById(R.id.tv_title);
				holder.mTime = (TextView) v.findViewById(R.id.tv_time);
				holder.mContent = (TextView) v.findViewById(R.id.tv_content);

				v.setTag(holder);
			} else {
				v = view;
				holder = (ViewHolder) view.getTag();
			}
			MyNews.DataBean dataBean = mData.get(i);

			holder.mTitle.setText(dataBean.getTitle());
			if (type == SYSNEWS) {
				holder.mTime.setText(dataBean.getUpdate_time());
			} else if (type == PUSHNEWS) {
				holder.mTime.setText(dataBean.getRec_time());
			}

			holder.mContent.setText(dataBean.getContent());

			return v;
		}

		private class ViewHolder {
			private TextView mTitle;
			private TextView mTime;
			private TextView mContent;
		}
	}
}

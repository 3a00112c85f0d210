/*
 * Shows a list of sample titles fetched from the server for the "type" passed in the starting
 * intent, and opens a detail screen with the tapped sample's content. initView builds the list and
 * its adapter over mList. initValue then fills mList from the response and refreshes the adapter.
 * The static EA points at the latest created instance and serves as the Context for the detail
 * intent.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.mode.Example;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 样本示例页面
 */
public class ExampleActivity extends BaseActivity {
	private String type;
	private List<Example.DataBean> mList;
	private MyAdapter mAdapter;
	/**
	 * Set in onCreate, so it always refers to the most recently created instance of this screen.
	 */
	public static ExampleActivity EA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);
		EA = this;
		// type is appended to the request URL as it stands; a missing extra gives the text "null"
		// in the path.
		type = getIntent().getStringExtra("type");
		initView();
		initValue();
	}

	@Override
	protected void initView() {
		EsdTitleBar title = (EsdTitleBar) findViewById(R.id.example_title);
		title.setTitle("样本示例");
		title.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView mListView = (ListView) findViewById(R.id.example_list);
		mList = new ArrayList<>();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly, because the adapter draws row N from mList
				// entry N.
				Example.DataBean dataBean = mList.get(position);
				Intent intent = new Intent(EA, ExampleDetailActivity.class);
				intent.putExtra("content",dataBean.getContent());
				startActivity(intent);
			}
		});
	}

	private void initValue() {
		String url = "http://api.school.example/web/base/example" + "/type/" + type;
		RequestParams params = new RequestParams(url);
		x.http().get(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
                HTTPUtils.onHttpErrorTip(ExampleActivity.this, throwable);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.e("样本示例", "onSuccess: " + result);
				Example example = GsonUtils.parseJSON(result, Example.class);
				if (example.getCode().equals("1")) {
					List<Example.DataBean> data = example.getData();
					// Clearing before addAll replaces the list rather than growing it; a reply
					// whose code is not "1" leaves the previous rows in place.
					mList.clear();
					mList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ExampleActivity.this, example.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads mList straight from the activity. getItem and getItemId are not used for lookups,
	 * since the click handler reads mList itself.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewholder;
			// Inflates a row only when there is no convertView to recycle, and keeps its TextView
			// in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.esd_listview_item_example, null);
				viewholder = new ViewHolder();
				viewholder.tv = (TextView) view.findViewById(R.id.tv_item_example);
				view.setTag(viewholder);
			} else {
				view = convertView;
				viewholder = (ViewHolder) view.getTag();
			}
			Example.DataBean dataBean = mList.get(position);
			viewholder.tv.setText(dataBean.getTitle());
			return view;
		}
	}

	private class ViewHolder {
		TextView tv;
	}
}

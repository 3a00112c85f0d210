/*
 * Shows a server-provided list of provinces with a letter side bar for jumping through it, and on
 * tap fetches that province's cities to decide the next screen. initValue loads the provinces into
 * provinceList, which ProvinceAdapter renders. A row tap calls downLoadCity. It opens the city
 * chooser when the response carries city data, and otherwise opens the area chooser with a
 * prebuilt URL. Both child screens are started for result, and onActivityResult copies their
 * chosen province, city and area into this activity's own result and finishes. A Handler and
 * OverlayThread hide the floating letter one second after the last side-bar touch.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.http.VolleyListener;
import com.ixdarel.android.esd.ui.mode.Province;
import com.ixdarel.android.esd.ui.mode.ProvinceList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.MySideBar;
import com.ixdarel.android.esd.utils.GsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegisterChooseProvinceActivity extends BaseActivity implements MySideBar.OnTouchingLetterChangedListener {

    private ListView mListView;
    private TextView mLetter;
    /**
     * Shared data source: filled by initValue's response and read by the adapter, the row click
     * listener and alphaIndexer. It starts empty, so the list has no rows until the request
     * returns.
     */
    private ArrayList<ProvinceList> provinceList = new ArrayList<>();
    private String TAG = "Province";
    private Handler handler = new Handler();
    /**
     * One reusable runnable, so each new touch can cancel the pending hide before scheduling it
     * again.
     */
    private OverlayThread overlayThread = new OverlayThread();
    private ProvinceAdapter provinceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_province);
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.esd_city_title);
        title.setTitle("省份");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.lv_province);
        MySideBar layoutSlide = (MySideBar) findViewById(R.id.mySindeBar);
        mLetter = (TextView) findViewById(R.id.tv_letter);
        mLetter.setVisibility(View.INVISIBLE);

        provinceAdapter = new ProvinceAdapter();
        mListView.setAdapter(provinceAdapter);
        layoutSlide.setOnTouchingLetterChangedListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes provinceList directly, because the adapter renders
                // that list in order.
                String provinceId = provinceList.get(position).getId();
                final String provinceName = provinceList.get(position).getName();
                downLoadCity(provinceId, provinceName);
            }

        });
    }

    /**
     * 请求访问城市或者乡镇资料
     *
     * @param provinceId 省份id
     */
    private void downLoadCity(final String provinceId, final String proName) {
        // The province id is appended as the last path segment.
        String cityurl = "http://api.service.example/etxcweb/etweb/City/cityshi/id/" + provinceId;
        // Dismissed in both callbacks. This includes a response whose code is not "1", where
        // nothing else happens.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载...");
        dialog.show();
        HTTPUtils.get(this, cityurl, new VolleyListener() {
            @Override
            public void onResponse(String s) {

                Log.e(TAG + "City", "onResponse: " + s);
                Province p = GsonUtils.parseJSON(s, Province.class);
                // Only code "1" moves forward. Any other code just closes the dialog and leaves
                // the user on the list.
                if (p.getCode().equals("1")) {
                    if (p.getData() != null) {
                        // A non-null list means the province has cities. The list travels as a
                        // Serializable extra, and the city chooser runs under request code 1.
                        List<ProvinceList> city = p.getData();
                        Intent intent = new Intent(RegisterChooseProvinceActivity.this,RegisterChooseCityActivity.class);
                        intent.putExtra("province",proName);
                        intent.putExtra("citylist", (Serializable) city);
                        startActivityForResult(intent,1);
                    } else {
                        // With no city data, the area chooser receives a URL to fetch itself and
                        // runs under request code 0.
                        String areaurl = "http://api.service.example/etxcweb/etweb/City/cityqu/id/" + provinceId;
                        Intent intent = new Intent(RegisterChooseProvinceActivity.this,RegisterChooseAreaActivity.class);
                        intent.putExtra("province",proName);
                        intent.putExtra("areaurl",areaurl);
                        startActivityForResult(intent,0);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads all provinces once at startup. Unlike downLoadCity, it does not look at the response
     * code, only at whether data is non-null.
     */
    private void initValue() {
        String provinceurl = "http://api.service.example/etxcweb/etweb/City/cityshe";
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载...");
        dialog.show();
        HTTPUtils.get(this, provinceurl, new VolleyListener() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG + "Province", "onResponse: " + s);
                Province p = GsonUtils.parseJSON(s, Province.class);
                if (p.getData() != null) {
                    List<ProvinceList> province = p.getData();
                    // Clearing then adding replaces the contents in place, so the adapter keeps
                    // reading the same list object. notifyDataSetChanged redraws the rows.
                    provinceList.clear();
                    provinceList.addAll(province);
                    provinceAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Shows the touched letter at once. The hide is scheduled separately, so the letter
        // disappears 1000 ms after the latest touch.
        mLetter.setText(s);
        mLetter.setVisibility(View.VISIBLE);
        // Removing before posting means a run of quick touches keeps the letter visible until one
        // second after the last one.
        handler.removeCallbacks(overlayThread);
        handler.postDelayed(overlayThread, 1000);
        // Only a positive index scrolls the list, and 0 is also what alphaIndexer returns when
        // nothing matches.
        if (alphaIndexer(s) > 0) {
            int position = alphaIndexer(s);
            Log.i("coder", "position:" + position);
            mListView.setSelection(position);
        }
    }

    /**
     * Renders one row per provinceList entry showing its name. getItem and getItemId return null
     * and 0, so callers read provinceList directly.
     */
    private class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provinceList == null ? 0 : provinceList.size();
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
            // Each call inflates a fresh row and fills only the name view.
            View layout = getLayoutInflater().inflate(R.layout.esd_provincelist_item, null);
            TextView tvCatalog = (TextView) layout.findViewById(R.id.tv_catalog);
            TextView tv_cityname = (TextView) layout.findViewById(R.id.city_name);
            tv_cityname.setText(provinceList.get(position).getName());
            return layout;
        }
    }

    /**
     * Runs on the main thread through the Handler rather than as its own thread. It hides the
     * letter with GONE, whereas initView starts it INVISIBLE.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            mLetter.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索MySideBar的值在省份列表中是否存在相同首字母的项
     *
     * @param s
     * @return 如果存在，则返回在数据源中的位置；如果不存在，返回0
     */
    public int alphaIndexer(String s) {
        // Lowercases the side-bar letter and returns the first index whose province code starts
        // with it. For example, touching "B" searches for codes starting with "b". If entries 0 to
        // 4 do not match and entry 5 does, the result is 5.
        int i = 0;
        s = s.toLowerCase();
        for (int j = 0; j < provinceList.size(); j++) {
            if (provinceList.get(j).getCode().startsWith(s)) {
                i = j;
                break;
            }
        }
        // The isEmpty check keeps get(i) from being called on an empty list before the provinces
        // have loaded.
        Log.i("coder", "i" + i + (provinceList.isEmpty() ? "" : String.valueOf(provinceList.get(i))));
        return i;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns no data, for example when closed with back, leaves this screen open
        // for another choice.
        if (data != null) {
            // Both request codes forward the same four extras under RESULT_AREA and then finish. A
            // choice made in either child therefore also ends the province step and reaches this
            // screen's caller.
            switch (requestCode) {
                case 0:
                    Intent intent0 = new Intent();
                    intent0.putExtra("result",data.getStringExtra("result"));
                    intent0.putExtra("province",data.getStringExtra("province"));
                    intent0.putExtra("city",data.getStringExtra("city"));
                    intent0.putExtra("area",data.getStringExtra("area"));
                    setResult(Constant.KEY.RESULT_AREA,intent0);
                    finish();
                    break;
                case 1:
                    Intent intent1 = new Intent();
                    intent1.putExtra("result",data.getStringExtra("result"));
                    intent1.putExtra("province",data.getStringExtra("province"));
                    intent1.putExtra("city",data.getStringExtra("city"));
                    intent1.putExtra("area",data.getStringExtra("area"));
                    setResult(Constant.KEY.RESULT_AREA,intent1);
                    finish();
                    break;

            }
        }

    }

    /**
     * No view here registers this activity as its click listener, so this handler is never reached
     * by the views shown.
     */
    @Override
    public void onClick(View v) {

    }
}

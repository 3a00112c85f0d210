/*
 * Last step of a region picker: it receives an area-list address, a province and a city, fetches
 * that city's districts and hands the chosen one back to its caller. initValue shows a progress
 * dialog, runs a GET through HTTPUtils and fills areaList, which AreaAdapter reads. Picking a row
 * sets a result with code RESULT_AREA and finishes. So does a reply with no district list. The
 * result holds the combined text and the three parts separately.
 */
package com.ixdarel.android.esd.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixdarel.android.esd.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RegisterChooseAreaActivity extends BaseActivity {

    private AreaAdapter areaAdapter;
    /**
     * Starts empty and is refilled in place, so the adapter keeps reading the same list object.
     */
    private List<ProvinceList> areaList=new ArrayList<>();
    private String province;
    private String city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_area);
        initView();
        initValue();
    }

    private void initValue() {
        String areaurl = getIntent().getStringExtra("areaurl");
        // Province and city are kept in fields so both the reply handler and the row click can
        // build the result.
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        Log.e("AREA","initValue: "+areaurl);
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage("正在加载...");
        dialog.show();
        HTTPUtils.get(this, areaurl, new VolleyListener() {
            @Override
            public void onResponse(String s) {
                Province p;
                p= GsonUtils.parseJSON(s,Province.class);
                List<ProvinceList> provinceList = p.getData();
                // A null list means the city has no districts, so province+city is returned at
                // once with an empty area.
                if(provinceList!=null){
                    // Replaces any earlier rows rather than appending to them.
                    areaList.clear();
                    areaList.addAll(provinceList);
                    areaAdapter.notifyDataSetChanged();
                } else {
                    // A missing city becomes an empty string so the concatenation does not add the
                    // text "null".
                    if (city == null) {
                        city = "";
                    }
                    String result = province + city;
                    Intent data = new Intent();
                    data.putExtra("result", result);
                    data.putExtra("province", province);
                    data.putExtra("city", city);
                    data.putExtra("area", "");
                    setResult(Constant.KEY.RESULT_AREA, data);
                    finish();
                }
                // The dialog is dismissed on both paths, including after finish() was requested.
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a failed request only the dialog is closed; the list stays empty and no
                // result is set.
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initView() {
        EsdTitleBar  titleBar= (EsdTitleBar) findViewById(R.id.esd_area_title);
        titleBar.setTitle("地区");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView mListView= (ListView) findViewById(R.id.listView);
        areaAdapter = new AreaAdapter();
        mListView.setAdapter(areaAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same null-to-empty guard as in the reply handler.
                if(city==null){
                    city="";
                }
                // The result text is the three names joined without separators; for example,
                // province "A", city "B" and area "C" give "ABC".
                String area = areaList.get(position).getName();
                String result =province+city+area ;
                Intent intent=new Intent();
                intent.putExtra("result",result);
                intent.putExtra("province",province);
                intent.putExtra("city",city);
                intent.putExtra("area",area);
                setResult(Constant.KEY.RESULT_AREA,intent);
                finish();
            }
        });
    }

    private class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaList==null?0:areaList.size();
        }

        /**
         * getItem and getItemId return placeholders; the click handler reads areaList by position
         * instead.
         */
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
            // Inflates a fresh row on every call rather than reusing the passed view, and fills
            // only the name field.
            View layout=getLayoutInflater().inflate(R.layout.esd_provincelist_item,null);
            TextView tvCatalog = (TextView) layout.findViewById(R.id.tv_catalog);
            TextView tv_cityname = (TextView) layout.findViewById(R.id.city_name);
            tv_cityname.setText(areaList.get(i).getName());
            return layout;
        }
    }
}

/*
 * Middle step of the region picker. It lists cities passed in as a serialized list. On a tap, it
 * opens RegisterChooseAreaActivity with that city's district address, the province and the city
 * name. When that screen returns data, the same four extras are copied into this screen's own
 * RESULT_AREA result and it finishes. This way the choice travels back to whoever started this
 * screen.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.mode.ProvinceList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

import java.util.ArrayList;

public class RegisterChooseCityActivity extends BaseActivity {

    private String province;
    /**
     * Null until initValue runs after initView, and stays null if the intent carries no list;
     * CityAdapter's getCount then reports 0.
     */
    private ArrayList<ProvinceList> citylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_city);
        initView();
        initValue();
    }

    private void initValue() {
        citylist = (ArrayList<ProvinceList>) getIntent().getSerializableExtra("citylist");
        province = getIntent().getStringExtra("province");
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.esd_city_title);
        title.setTitle("城市");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView mListview= (ListView) findViewById(R.id.listView);
        mListview.setAdapter(new CityAdapter());

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The district address is built from the tapped city's id and passed on with the
                // province and city name.
                String cityId = citylist.get(position).id;
                String name = citylist.get(position).name;
                String areaurl = "http://api.esd.example/etxcweb/etweb/City/cityqu/id/"+cityId;
                Intent intent=new Intent(RegisterChooseCityActivity.this,RegisterChooseAreaActivity.class);
                intent.putExtra("areaurl",areaurl);
                intent.putExtra("province",province);
                intent.putExtra("city",name);
                startActivityForResult(intent,3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null data is forwarded, whatever the request or result code. When the area
        // screen closes without setting a result, data is null and this screen stays open.
        if(data!=null){
            String result = data.getStringExtra("result");
            Intent intent=new Intent();
            intent.putExtra("result",result);
            intent.putExtra("province",data.getStringExtra("province"));
            intent.putExtra("city",data.getStringExtra("city"));
            intent.putExtra("area",data.getStringExtra("area"));
            setResult(Constant.KEY.RESULT_AREA,intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return citylist==null?0:citylist.size();
        }

        /**
         * Placeholders like getItemId below; the click handler reads citylist directly by
         * position.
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
            // Rows are inflated fresh each time and show only the city name.
            View layout=getLayoutInflater().inflate(R.layout.esd_provincelist_item,null);
            TextView tvCatalog = (TextView) layout.findViewById(R.id.tv_catalog);
            TextView tv_cityname = (TextView) layout.findViewById(R.id.city_name);
            tv_cityname.setText(citylist.get(i).getName());
            return layout;
        }
    }
}

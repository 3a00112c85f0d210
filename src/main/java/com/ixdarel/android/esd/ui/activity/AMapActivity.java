/*
 * A screen where the user types a practice address while a map view is shown, centred on the last
 * known location when there is one. The MapView needs the activity lifecycle forwarded, so create,
 * resume, pause, save-state and destroy each pass it on. Pressing OK with non-empty text finishes
 * with result code Constant.KEY.RESULT_AMAP and the address under Constant.VAL.AMAP_ADDRESS. The
 * map only displays; it does not feed the address.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

/**
 * 练车地址：地图上查看位置，填写地址后返回 amap_address
 */
public class AMapActivity extends BaseActivity {
    private MapView mMapView;
    private EditText mEtAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_address);
        mMapView = (MapView) findViewById(R.id.mv_amap_address);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_amap_address);
        title.setTitle("练车地址");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtAddress = (EditText) findViewById(R.id.et_amap_address);
        findViewById(R.id.btn_amap_ok).setOnClickListener(this);
        // 已定位时地图移到当前位置
        if (Globalvariate.getLatitude() != 0 || Globalvariate.getLongitude() != 0) {
            // A latitude and longitude of both 0 is read as no location yet. Otherwise the camera
            // jumps to that point at zoom level 15.
            mMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Globalvariate.getLatitude(), Globalvariate.getLongitude()), 15));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_amap_ok) {
            String address = mEtAddress.getText().toString().trim();
            if (address.equals("")) {
                Toast.makeText(this, "请输入练车地址", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra(Constant.VAL.AMAP_ADDRESS, address);
            // Callers match on this custom result code rather than RESULT_OK. Leaving with back
            // gives the default cancelled result with no data.
            setResult(Constant.KEY.RESULT_AMAP, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is torn down after super, the same order used for pause and resume.
        mMapView.onDestroy();
    }
}

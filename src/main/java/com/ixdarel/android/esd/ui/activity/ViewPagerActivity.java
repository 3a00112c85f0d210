/*
 * Pages through venue images. onCreate turns the comma-separated place extra into full image URLs,
 * and initView feeds them to a BannerAdapter while a ViewPageIndicator follows the scroll.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.adapter.BannerAdapter;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.ui.widget.ViewPageIndicator;

/**
 * 场地图片：逐张查看 place 中以逗号分隔的图片
 */
public class ViewPagerActivity extends BaseActivity {
    private String[] urls;
    private ViewPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // String.split drops trailing empty pieces, so a trailing comma adds no page.
        String[] places = getIntent().getStringExtra("place").split(",");
        urls = new String[places.length];
        for (int i = 0; i < places.length; i++) {
            // Each URL is the server base plus the piece from index 2 on, so every piece needs at
            // least two characters.
            urls[i] = "http://server.example/etxcweb/etweb" + places[i].substring(2);
        }
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_view_pager);
        title.setTitle("场地图片");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIndicator = (ViewPageIndicator) findViewById(R.id.vpi_view_pager);
        // The indicator needs the page count before it can draw.
        mIndicator.setNum(urls.length);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_view_pager);
        pager.setAdapter(new BannerAdapter(getSupportFragmentManager(), urls));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator by the scroll fraction. The modulo keeps the index in range;
                // with 3 images, position 4 maps to 1.
                mIndicator.move(positionOffset, position % urls.length, urls.length);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}

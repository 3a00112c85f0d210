/*
 * Shows a block of text passed in the launching intent under a title chosen from its "TYPE" extra.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

public class MoreDetailActivity extends BaseActivity {
    /**
     * Accepted "TYPE" values; each one maps to a fixed title in initView.
     */
    private String BaoMing="1";
    private String HuoDong="2";
    private String JianJie="3";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_detail);
        initView();
    }

    @Override
    protected void initView() {
        // type is compared with equals, so the intent must carry a "TYPE" extra. A value other
        // than "1", "2" or "3" leaves the title unset here.
        String type=getIntent().getStringExtra("TYPE");
        String s=getIntent().getStringExtra("detail");
        EsdTitleBar title= (EsdTitleBar) findViewById(R.id.title_baoming_detail);
        if(type.equals(BaoMing)){
            title.setTitle("报名须知");
        }else if(type.equals(HuoDong)){
            title.setTitle("活动详情");
        }else if(type.equals(JianJie)){
            title.setTitle("驾校简介");
        }
        // Tapping the left area of the title bar closes the screen.
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_baomingxuzhi= (TextView) findViewById(R.id.tv_baomingxuzhi);
        tv_baomingxuzhi.setText(s);
    }

    /**
     * Overrides the base click handler; no view in this screen is registered with it, so it does
     * nothing.
     */
    @Override
    public void onClick(View view) {

    }
}

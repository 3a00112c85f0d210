/*
 * Shows one message's title, time and content, read from the intent extras of the same names; the
 * title bar's left button closes the screen.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

/**
 * 消息详情
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initView();
    }

    @Override
    protected void initView() {
        // The extras are read only after setContentView, because the TextViews exist only from
        // then on.
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_news_detail);
        title.setTitle("消息详情");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_news_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_news_time)).setText(getIntent().getStringExtra("time"));
        ((TextView) findViewById(R.id.tv_news_content)).setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void onClick(View view) {
    }
}

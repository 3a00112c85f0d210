/*
 * Shows one example text, received as the "content" intent extra, under a title bar whose left
 * area closes the screen. The "use" button puts that text as the "example" extra on the result of
 * ExampleActivity.EA with code Constant.KEY.RESULT_EXAMPLE. It then finishes that activity and
 * this one.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

/**
 * 样本详情：显示一条范例，“使用”经 ExampleActivity.EA 把范例交回编辑页
 */
public class ExampleDetailActivity extends BaseActivity {
    /**
     * Read once in onCreate before initView, so the text view and the returned result both use it;
     * it is null when the extra is absent.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_content);
        content = getIntent().getStringExtra("content");
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_example_content);
        title.setTitle("样本详情");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_example_content)).setText(content);
        findViewById(R.id.btn_use_example).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_use_example) {
            // The result is set on ExampleActivity.EA before that activity is finished, then this
            // screen finishes too; ExampleActivity.EA must be non-null when the button is pressed.
            ExampleActivity.EA.setResult(Constant.KEY.RESULT_EXAMPLE, new Intent().putExtra("example", content));
            ExampleActivity.EA.finish();
            finish();
        }
    }
}

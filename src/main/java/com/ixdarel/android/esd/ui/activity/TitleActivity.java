/*
 * Collects a title. The button returns the trimmed text under Constant.VAL.TITLE with RESULT_OK,
 * while back closes with no result.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

/**
 * 招生标题：填写标题后返回 title
 */
public class TitleActivity extends BaseActivity {
    private EditText mEtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_title);
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_offer_title);
        title.setTitle("标题");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtTitle = (EditText) findViewById(R.id.et_offer_title);
        findViewById(R.id.btn_offer_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_offer_title) {
            // Trimming makes blank input fail this check; the toast shows and the screen stays
            // open.
            String s = mEtTitle.getText().toString().trim();
            if (s.equals("")) {
                Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(Constant.VAL.TITLE, s);
            // Back finishes without setResult, so the caller should read the extra only after
            // checking for RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

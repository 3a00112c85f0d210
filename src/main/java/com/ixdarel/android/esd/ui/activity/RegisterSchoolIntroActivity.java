/*
 * Edits a driving school's introduction. The field starts from the about extra, and the button
 * returns the trimmed text under intro with result code Constant.KEY.RESULT_INTRO.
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
 * 驾校简介界面：编辑 about，返回结果码8与 intro
 */
public class RegisterSchoolIntroActivity extends BaseActivity {
    private EditText mEtIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_intro_edit);
        initView();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_school_intro);
        title.setTitle("驾校简介");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sets no result, so the caller receives the default canceled result.
                finish();
            }
        });
        mEtIntro = (EditText) findViewById(R.id.et_school_intro);
        // A missing about extra leaves the field empty.
        mEtIntro.setText(getIntent().getStringExtra("about"));
        findViewById(R.id.btn_school_intro).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_school_intro) {
            // Trimming makes whitespace-only input count as empty; it is rejected with a toast and
            // the screen stays open.
            String s = mEtIntro.getText().toString().trim();
            if (s.equals("")) {
                Toast.makeText(this, "请填写驾校简介", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("intro", s);
            setResult(Constant.KEY.RESULT_INTRO, intent);
            finish();
        }
    }
}

/*
 * Lets the user write an event-detail text and returns it as this screen's result. initView fills
 * the edit box from the Constant.VAL.ACTIVE_DETAIL intent extra and routes both buttons to
 * onClick. The example button opens ExampleActivity for a result, and onActivityResult copies the
 * returned "example" text into the same box, so the user can still change it before confirming.
 * Confirming returns the trimmed text under "activedetail" with result code RESULT_ACTIVE_DETAIL,
 * while blank text only shows a prompt and keeps the screen open.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

public class ActiveDetailActivity extends BaseActivity {
    private EditText et_active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_detail);
        // initView has to run after setContentView, because its findViewById calls look up views
        // in the layout that was just set.
        initView();
    }

    @Override
    protected void initView() {
        String detail = getIntent().getStringExtra(Constant.VAL.ACTIVE_DETAIL);
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.title_active_detail);
        title.setTitle("活动详情");
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btnExample = (Button) findViewById(R.id.btn_example);
        // Passing this works because the class overrides onClick, so both buttons end up in the
        // switch on view id below.
        btnExample.setOnClickListener(this);
        et_active = (EditText) findViewById(R.id.et_active);
        et_active.setText(detail);
        Button btn_complete = (Button) findViewById(R.id.btn_active);
        btn_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_example:
                //点击范例
                Intent intentnotice = new Intent(ActiveDetailActivity.this, ExampleActivity.class);
                intentnotice.putExtra("type", "2");
                startActivityForResult(intentnotice, Constant.KEY.REQUEST_EXAMPLE_ACTIVE);
                break;
            case R.id.btn_active:
                //点击完成
                String s = et_active.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // rejected with a toast instead of being returned.
                if (!s.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("activedetail", s);
                    setResult(Constant.KEY.RESULT_ACTIVE_DETAIL, intent);
                    finish();
                } else {
                    Toast.makeText(ActiveDetailActivity.this, "请填写活动详情", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The framework passes null data when the example screen closes without setting a result,
        // and returning early leaves the current text as it was.
        if (data == null)
            return;
        if (requestCode == Constant.KEY.REQUEST_EXAMPLE_ACTIVE) {
            String example = data.getStringExtra("example");
            et_active.setText(example);
        }
    }
}

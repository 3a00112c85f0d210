/*
 * Collects free-text feedback, posts it to the server and reports the result. initView wires the
 * title bar's back action and makes the activity the listener for the submit button. onClick
 * checks the text and sends it as the content field. Depending on the parsed reply it then shows a
 * confirmation dialog, closes the screen, or shows the server message.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.http.HTTPUtils;
import com.ixdarel.android.esd.ui.dialog.CustomDialog;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 意见反馈
 */

public class MyFeedBackActivity extends BaseActivity {

    private EditText etFeedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feed_back);
        initView();
    }

    /**
     * 初始化页面
     */

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.feedback_title);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("意见反馈");
        etFeedBack = (EditText) findViewById(R.id.et_feedback);
        Button btnFeedBack = (Button) findViewById(R.id.btn_feedback);
        // Passing this works only because BaseActivity implements View.OnClickListener, since this
        // class declares no such interface itself.
        btnFeedBack.setOnClickListener(this);
    }

    /**
     * Within this class only btnFeedBack is given this listener, so the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        // Only an exactly empty string is rejected; the text is not trimmed, so input made only of
        // spaces is sent as it is.
        String content = etFeedBack.getText().toString();
        if (content.equals("")) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://server.example/etxcweb/etweb/XcFeed/feed/";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("content", content);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("XcFeed", "onSuccess: " + result);
                    TipDataList tip = GsonUtils.parseJSON(result,
                            TipDataList.class);
                    // Code "1" shows a confirmation dialog, and the screen closes only when its
                    // button is pressed; "-1" shows the server message and closes at once; any
                    // other code shows the message and keeps the text for another attempt.
                    if (tip.getCode().equals("1")) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(MyFeedBackActivity.this);
                        builder.setTitle("提交");
                        builder.setMessage("提交成功");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                    } else if (tip.getCode().equals("-1")) {
                        Toast.makeText(MyFeedBackActivity.this,
                                tip.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(MyFeedBackActivity.this,
                                tip.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request failures are passed to HTTPUtils.onHttpErrorTip with this activity
                    // as the context, and the screen stays open.
                    HTTPUtils.onHttpErrorTip(MyFeedBackActivity.this, ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}

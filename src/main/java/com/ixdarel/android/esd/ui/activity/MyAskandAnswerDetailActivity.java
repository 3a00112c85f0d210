/*
 * Shows one question passed in through intent extras and lets the user write or change its answer
 * on the server. initView reads the question, role, id and any existing answer from the intent and
 * fills in the editor. The complete button leads through onClick to submit, which posts the role,
 * id and trimmed answer and closes the screen on success. A touch listener on the editor uses
 * canVerticalScroll so that its parent does not take vertical drags while the editor's own text
 * can scroll.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.ContainsEmojiEditText;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 问答详情
 */

public class MyAskandAnswerDetailActivity extends BaseActivity implements View.OnTouchListener {

    private ContainsEmojiEditText etAnswer;
    /**
     * role and id come from the launching intent and are sent back unchanged with the answer, so
     * the server knows which question it belongs to.
     */
    private String role;
    private String id;

    private String TAG = getClass().getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_askand_answer_detail);
        initView();
    }

    /**
     * 初始化页面控件
     */


    @Override
    protected void initView() {
        String questions = getIntent().getStringExtra("questions");
        role = getIntent().getStringExtra("role");
        id = getIntent().getStringExtra("id");
        String answer = getIntent().getStringExtra("answer");
        EsdTitleBar mTitle = (EsdTitleBar) findViewById(R.id.etb_ask_detail);
        mTitle.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTitle("回答");
        TextView tvAsk = (TextView) findViewById(R.id.tv_ask);
        tvAsk.setText(questions);

        etAnswer = (ContainsEmojiEditText) findViewById(R.id.et_answer);
        Button btnComplete = (Button) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
        etAnswer.setOnTouchListener(this);
        // Filling in any existing answer lets this screen change an answer as well as write a new
        // one.
        etAnswer.setText(answer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                submit();
                break;
        }
    }

    /**
     * 提交回答
     */
    private void submit() {
        // Trimming makes input of only spaces or line breaks count as empty, so it is rejected
        // with a toast before any request is made.
        String answer = etAnswer.getText().toString().trim();
        if (StringUtils.isEmpty(answer)) {
            Toast.makeText(this, "请输入回答内容", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://server.example/etxcweb/etweb/QuestionsAnswer/putanswer";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("role", role);
            params.addBodyParameter("id", id);
            params.addBodyParameter("answer", answer);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "onSuccess: " + result);
                    TipDataList tip = GsonUtils.parseJSON(result, TipDataList.class);
                    // Only code "1" closes the screen; on any other code the server message is
                    // shown and the typed answer stays for another try.
                    if (tip.getCode().equals("1")) {
                        Toast.makeText(MyAskandAnswerDetailActivity.this, tip.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(MyAskandAnswerDetailActivity.this, tip.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged; the screen stays open with the typed text.
                    Log.e(TAG, "onError: ", ex);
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the editor can scroll, the parent is asked not to intercept, so vertical drags
        // scroll the text rather than the surrounding layout. ACTION_UP withdraws that request, so
        // the parent intercepts as usual for the next gesture. Returning false lets the editor
        // still handle the event itself.
        if (v.getId() == R.id.et_answer && canVerticalScroll(etAnswer)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * EditText竖直方向能否够滚动
     *
     * @param editText 须要推断的EditText
     * @return true：能够滚动 false：不能够滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // With content 500 px tall and 300 px visible, the difference is 200. At scrollY 0 the
        // second test (0 < 199) holds, and at the bottom scrollY is positive, so scrolling in
        // either direction counts. A difference of 0, or a negative one when the text is short,
        // gives false at scrollY 0.
        return scrollDifference != 0 && (scrollY > 0 || scrollY < scrollDifference - 1);
    }
}

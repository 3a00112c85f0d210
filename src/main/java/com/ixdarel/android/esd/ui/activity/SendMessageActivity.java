/*
 * Composes one message for a list of students passed in the Intent, either as an SMS handed to the
 * device's messaging app or as a push request posted to the server. initValue reads the TYPE extra
 * ("1" for SMS, "2" for push) and the student list, then joins names, phone numbers and student
 * ids into strings. onClick validates the text fields and picks sendMsm or sendPush from the same
 * type, which use the joined numbers and ids respectively.
 */
package com.ixdarel.android.esd.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.mode.StudyingPage;
import com.ixdarel.android.esd.ui.mode.TipDataList;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;
import com.ixdarel.android.esd.utils.GsonUtils;
import com.ixdarel.android.esd.utils.LogUtils;
import com.ixdarel.android.esd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SendMessageActivity extends BaseActivity {
    private String mType;
    private EditText mContent;
    private EditText mName;
    private TextView mNum;
    private EsdTitleBar title;
    /**
     * Replaced in initValue by the Intent's "data" list, which may be null.
     */
    private List<StudyingPage.DataBean> mData = new ArrayList<>();
    /**
     * Phone numbers joined with ';' for the smsto URI; built in initValue.
     */
    private StringBuffer mTel;
    /**
     * Student ids joined with ',' and posted as the id parameter in sendPush.
     */
    private StringBuffer mStuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        // initValue runs after initView because it writes into the title, name and count views
        // that initView looks up.
        initView();
        initValue();
    }

    @Override
    protected void initView() {
        title = (EsdTitleBar) findViewById(R.id.etb_sendMsM);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button send = (Button) findViewById(R.id.btn_message_send);
        send.setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.et_message_content);
        mNum = (TextView) findViewById(R.id.tv_num_of_people);
        mName = (EditText) findViewById(R.id.et_name);

    }

    private void initValue() {
        mType = getIntent().getStringExtra("TYPE");
        mData = (List<StudyingPage.DataBean>) getIntent().getSerializableExtra("data");
        // mType is used without a null check, so the Intent must carry a TYPE extra; a type other
        // than "1" or "2" leaves the title unset and sends nothing.
        if (mType.equals("1")) {
            title.setTitle("群发短信");
        } else if (mType.equals("2")) {
            title.setTitle("群发推送消息");
        }
        StringBuffer stuName = new StringBuffer();
        mTel = new StringBuffer();
        mStuId = new StringBuffer();
        if (mData != null) {
            // Every entry gets a trailing separator: for two students the strings become "A,B,",
            // "p1;p2;" and "1,2,".
            for (int i = 0; i < mData.size(); i++) {
                StudyingPage.DataBean spdb = mData.get(i);
                stuName.append(spdb.getRealname());
                stuName.append(",");
                mTel.append(spdb.getPhone());
                mTel.append(";");
                mStuId.append(spdb.getStudent_id());
                mStuId.append(",");
            }
        }

        mName.setText(stuName.toString());
        // Shows 0 people when the Intent carried no list.
        mNum.setText("共" + (mData == null ? 0 : mData.size()) + "人");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_message_send:
                String content = mContent.getText().toString().trim();
                // The name field only blocks sending when it is emptied; recipients come from mTel
                // and mStuId, which are built from the Intent list, not from this text.
                String name = mName.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(this, "请填写发送内容", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(name)) {
                    Toast.makeText(this, "联系人为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (mType.equals("1")) {
                        sendMsm(content);
                    } else if (mType.equals("2")) {
                        sendPush(content);
                    }
                }
                break;
        }
    }


    private void sendMsm(String content) {

        // smsto: with ';'-separated numbers addresses every student at once; the messaging app
        // opens with the body filled in through sms_body, and the user still sends it there.
        Uri smsToUri = Uri.parse("smsto:" + mTel);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", content);
        startActivity(sendIntent);

    }


    private void sendPush(String content) {
        String url = "http://api.school.example/etxcweb/etweb/Base/batchsend";
        RequestParams p = new RequestParams(url);
        p.addBodyParameter("id", mStuId.toString());
        p.addBodyParameter("content", content);
        // xUtils delivers the result to these callbacks; only code "1" closes the screen, any
        // other code keeps the typed content for another try.
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("sendPush", result);
                TipDataList dataList = GsonUtils.parseJSON(result, TipDataList.class);
                if (dataList.getCode().equals("1")) {
                    Toast.makeText(SendMessageActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SendMessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
                LogUtils.e("sendPush", "推送返回结果<<" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; the user gets no toast, and the screen stays
                // open.
                LogUtils.e("onError", "推送返回结果<<" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}

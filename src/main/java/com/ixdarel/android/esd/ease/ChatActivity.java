/*
 * Shows the one-to-one chat history with the user named by the userId extra, and sends typed text
 * to that user. onCreate reads the extras and uses the id as the display name when no nickname is
 * given. It then builds the views and calls refresh. refresh reloads every message the chat SDK
 * holds for that conversation into mData and scrolls to the last one. Each send goes through the
 * SDK and refreshes again, so mData is rebuilt each time rather than appended to.
 */
package com.ixdarel.android.esd.ease;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.activity.BaseActivity;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 单聊：与userId的会话消息，输入文字发送
 */
public class ChatActivity extends BaseActivity {
    private String userId;
    private String nickName;
    private EditText etMessage;
    private ListView mListView;
    /**
     * This list is shared with MessageAdapter. Only refresh changes it, and refresh tells the
     * adapter afterwards.
     */
    private List<EMMessage> mData = new ArrayList<>();
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        if (nickName == null || nickName.equals("")) {
            nickName = userId;
        }
        initView();
        refresh();
    }

    @Override
    protected void initView() {
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.etb_chat);
        title.setTitle(nickName);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etMessage = (EditText) findViewById(R.id.et_chat_message);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_chat);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void refresh() {
        mData.clear();
        // The false flag asks the SDK not to create a conversation that does not exist, so a
        // partner with no history gives null and the list stays empty.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(userId, EMConversation.EMConversationType.Chat, false);
        if (conversation != null) {
            mData.addAll(conversation.getAllMessages());
        }
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mData.size() - 1);
    }

    @Override
    public void onClick(View v) {
        String content = etMessage.getText().toString().trim();
        // The input is trimmed first, so text made only of spaces counts as empty and is not sent.
        if (content.equals("")) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // No status callback is attached to the message; the screen hands it to the SDK, clears
        // the input and reloads the conversation straight away.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, userId));
        etMessage.setText("");
        refresh();
    }

    /**
     * 消息的文字，非文字消息显示为空
     */
    private String textOf(EMMessage message) {
        // Image, voice and other non-text bodies fall to the empty string, so such a row shows
        // only the sender and the time.
        return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
    }

    private String timeOf(EMMessage message) {
        // A new formatter is made for each call; it shows month-day and 24-hour time, without the
        // year.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime()));
    }

    /**
     * Binds each EMMessage to a row of the news-list layout and reuses recycled rows when the list
     * offers them.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.esd_listview_item_mynews, parent, false);
            }
            EMMessage message = mData.get(position);
            // A message addressed to the chat partner was sent by this user and is labelled as
            // mine; any other message came from the partner and shows nickName.
            boolean mine = userId.equals(message.getTo());
            ((TextView) view.findViewById(R.id.tv_title)).setText(mine ? "我" : nickName);
            ((TextView) view.findViewById(R.id.tv_time)).setText(timeOf(message));
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            // 这一行布局借自消息列表，聊天内容要显示全
            content.setMaxLines(Integer.MAX_VALUE);
            content.setText(textOf(message));
            return view;
        }
    }
}

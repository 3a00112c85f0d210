/*
 * Shows the user's Hyphenate chat conversations, newest first, in an XListView. The list is
 * rebuilt from EMClient's chat manager on every resume and every pull-to-refresh; there is no
 * paging. A tap opens ChatActivity, passing the conversation id as both the user id and the
 * nickname. The rows show that id, the time of the last message, and its text if it is a text
 * message.
 */
package com.ixdarel.android.esd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ease.ChatActivity;
import com.ixdarel.android.esd.ui.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的私聊-Fragment：会话列表，最近的在前
 */
public class MyChatFragment extends Fragment implements XListView.IXListViewListener {
    private View layout;
    private XListView mListView;
    /**
     * Filled only in onRefresh and read by the adapter and the click handler, so positions in both
     * refer to the same order.
     */
    private List<EMConversation> mData = new ArrayList<>();
    private ChatAdapter mAdapter;
    /**
     * A single formatter is shared by the refresh label and every row's message time.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_my_news, container, false);
            mListView = (XListView) layout.findViewById(R.id.lv_my_news);
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(false);
            mListView.setXListViewListener(this);
            mAdapter = new ChatAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 第0行是下拉刷新的头部
                    String userId = mData.get(position - 1).conversationId();
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("nickName", userId);
                    startActivity(intent);
                }
            });
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means that, after returning from a chat, the list shows the
        // new last message and order without a pull.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mData.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no last message are skipped. This lets the sort and getView read
            // the last message without null checks.
            if (conversation.getLastMessage() != null) {
                mData.add(conversation);
            }
        }
        Collections.sort(mData, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Comparing b before a sorts in descending time order. For example, with message
                // times 2000 and 1000, the 2000 conversation comes first. Long.compare avoids the
                // overflow that subtracting two long timestamps into an int could cause.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        mAdapter.notifyDataSetChanged();
        mListView.setRefreshTime(format.format(new Date()));
        mListView.stopRefresh();
    }

    /**
     * Never triggered, because pull-load stays disabled for this list.
     */
    @Override
    public void onLoadMore() {
    }

    private class ChatAdapter extends BaseAdapter {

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
                // No view holder is used: a recycled row is looked up with findViewById each time
                // it is bound.
                view = getActivity().getLayoutInflater().inflate(R.layout.esd_listview_item_mynews, parent, false);
            }
            EMConversation conversation = mData.get(position);
            EMMessage last = conversation.getLastMessage();
            ((TextView) view.findViewById(R.id.tv_title)).setText(conversation.conversationId());
            ((TextView) view.findViewById(R.id.tv_time)).setText(format.format(new Date(last.getMsgTime())));
            ((TextView) view.findViewById(R.id.tv_content)).setText(last.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
            return view;
        }
    }
}

// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager: keeps each signed-in user's
// conversations in memory for the app's own ChatActivity and MyChatFragment; nothing goes over the network.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    /** signed-in user -> (conversation id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();

    EMChatManager() {
    }

    /** The conversations are already in memory: nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return currentConversations();
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        Map<String, EMConversation> conversations = currentConversations();
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * Unlike the SDK, which sends it to the server, this only files it in the recipient's
     * conversation.
     */
    public synchronized void sendMessage(EMMessage message) {
        getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).appendMessage(message);
    }

    private Map<String, EMConversation> currentConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }
}

/*
 * Extends the chat UI library's constant class with more string keys: a message attribute name,
 * account-status markers, broadcast action names for group and contact changes, and reserved
 * usernames for fixed list entries. Because it extends EaseConstant, the inherited constants can
 * also be reached through this class.
 */
package com.ixdarel.android.esd.ease;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
	/**
	 * 消息类型  透传消息
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	/**
	 * account already removed
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	/**
	 * account conflict
	 */
	public static final String ACCOUNT_CONFLICT = "conflict";

	/**
	 * 群消息改变
	 */
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	/**
	 * 联系人（好友添加删除）改变
	 */
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	/**
	 * 聊天机器人username
	 */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * 聊天室username
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	/**
	 * 群组username
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/*
	* 新朋友的username
	* */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
}

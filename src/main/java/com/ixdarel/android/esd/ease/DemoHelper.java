/*
 * A lazily created, process-wide singleton that keeps the application context passed to init. It
 * stores the current chat user name in the ease shared preferences and forwards logout to the chat
 * SDK. init has to run first, because setCurrentUserName uses that context.
 */
package com.ixdarel.android.esd.ease;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 环信聊天的全局帮助类：记住当前聊天用户名，退出聊天登录
 */
public class DemoHelper {

    private static final String PREFS = "ease";
    private static final String KEY_CURRENT_USER = "current_username";

    private static DemoHelper instance;

    private Context appContext;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 由 Application 调用
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setCurrentUserName(String username) {
        // apply writes to disk asynchronously; the new value is visible to readers in memory at
        // once.
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_USER, username).apply();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}

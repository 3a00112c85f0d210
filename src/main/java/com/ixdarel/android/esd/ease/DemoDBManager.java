/*
 * An eager singleton with no state: getInstance returns the same instance each time, and closeDB
 * does nothing.
 */
package com.ixdarel.android.esd.ease;

/**
 * 环信聊天的本地数据库管理。本应用不使用该本地数据库（会话由聊天 SDK 保存），
 * 所以没有打开任何数据库，closeDB 无事可做。
 */
public class DemoDBManager {

    private static final DemoDBManager INSTANCE = new DemoDBManager();

    private DemoDBManager() {
    }

    public static DemoDBManager getInstance() {
        return INSTANCE;
    }

    public void closeDB() {
    }
}

/*
 * Holds the sample-text reply: a code, a message and a list of title and content pairs, all plain
 * strings behind getters, with fields never set left null.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * base/example reply: sample texts (报名须知 / 活动详情).
 */
public class Example {
    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}

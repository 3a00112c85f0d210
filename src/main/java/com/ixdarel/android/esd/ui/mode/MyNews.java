/*
 * Holds a message list reply: code, message and rows with title, content and two time strings.
 * Each row has both update_time and rec_time, and nothing here requires either to be set, so a
 * reader must handle null in each.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * SysMessage/syslist and Push/pushlist reply: messages.
 */
public class MyNews {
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
        private String update_time;
        private String rec_time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getRec_time() {
            return rec_time;
        }
    }
}

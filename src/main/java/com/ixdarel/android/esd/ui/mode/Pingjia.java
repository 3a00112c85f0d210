/*
 * Holds a review list reply: a code and rows with head, name, a status string, scores, comment
 * text and comment_time, all kept as strings.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * Details/comlist reply: students' reviews (status "2" = show the name).
 */
public class Pingjia {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String head;
        private String status;
        private String realname;
        /**
         * scores is text, so any average or star count needs parsing first; a blank or non-numeric
         * value fails there.
         */
        private String scores;
        private String comment;
        private String comment_time;

        public String getHead() {
            return head;
        }

        public String getStatus() {
            return status;
        }

        public String getRealname() {
            return realname;
        }

        public String getScores() {
            return scores;
        }

        public String getComment() {
            return comment;
        }

        public String getComment_time() {
            return comment_time;
        }
    }
}

/*
 * Holds a student's mock-exam results: a reply code and message with a list of DataBean rows. Each
 * row gives a name, the score, the submission time and a completion value, all as Strings.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * Base/getsimula reply: a student's mock-exam scores.
 */
public class StudentScores {
    private String code;
    private String message;
    /**
     * A list, unlike the single-object replies; it stays null when nothing fills it, so guard
     * before iterating.
     */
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
        private String realname;
        private String scores;
        private String commit_time;
        private String complete;

        public String getRealname() {
            return realname;
        }

        public String getScores() {
            return scores;
        }

        public String getCommit_time() {
            return commit_time;
        }

        public String getComplete() {
            return complete;
        }
    }
}

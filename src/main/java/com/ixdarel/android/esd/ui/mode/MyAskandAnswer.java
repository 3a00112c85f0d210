/*
 * Holds a question-and-answer list reply: code, message and rows that pair a questions string with
 * an answer string, plus the row's id, role and update_time. Values are plain strings behind
 * getters, so a row whose answer was never set returns null from getAnswer().
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * QuestionsAnswer/getlist reply: students' questions and the answers.
 */
public class MyAskandAnswer {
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
        private String id;
        private String questions;
        private String answer;
        private String role;
        private String update_time;

        public String getId() {
            return id;
        }

        public String getQuestions() {
            return questions;
        }

        public String getAnswer() {
            return answer;
        }

        public String getRole() {
            return role;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}

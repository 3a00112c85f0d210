/*
 * Holds one page of a list reply: a code and rows of students, each with id, head, name, phone and
 * the look_time string. Fields are private with getters only, so any field never set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * StuFoot/lists reply: students who looked at the account (data null = no more).
 */
public class AdmissWaitSignup {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String head;
        private String realname;
        private String look_time;
        private String phone;

        public String getId() {
            return id;
        }

        public String getHead() {
            return head;
        }

        public String getRealname() {
            return realname;
        }

        public String getLook_time() {
            return look_time;
        }

        public String getPhone() {
            return phone;
        }
    }
}

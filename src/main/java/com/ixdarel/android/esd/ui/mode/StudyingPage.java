/*
 * Holds one page of students for a list screen: a reply code and message plus a list of DataBean
 * rows. Each row has the record id, student id, name, phone, avatar path, application type and
 * payment time.
 */
package com.ixdarel.android.esd.ui.mode;

import java.io.Serializable;
import java.util.List;

/**
 * StudentBak/bklist reply: one page of the account's students.
 */
public class StudyingPage {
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

    /**
     * Only the row type is Serializable, so a single row can be put in an Intent or Bundle but the
     * whole page cannot; every field is a String and serializes as it is.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String student_id;
        private String realname;
        private String phone;
        private String head;
        private String apply_type;
        private String pay_time;

        public String getId() {
            return id;
        }

        public String getStudent_id() {
            return student_id;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }

        public String getHead() {
            return head;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getPay_time() {
            return pay_time;
        }
    }
}

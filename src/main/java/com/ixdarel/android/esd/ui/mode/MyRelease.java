/*
 * Holds the reply listing the offers the account published: a code, a message, a list of offer
 * rows and one user object beside them. The user object comes once per reply, not once per row.
 * Fields are private with getters only and stay null when never set.
 */
package com.ixdarel.android.esd.ui.mode;

import java.io.Serializable;
import java.util.List;

/**
 * OrderPtc/myput reply: the offers the account published, and the account's names.
 */
public class MyRelease {
    private String code;
    private String message;
    private List<DataBean> data;
    private UserBean user;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * Offer rows implement Serializable so one can be passed on whole, such as in an Android
     * Intent extra. UserBean does not implement it, so the names must be taken out as strings to
     * travel with a row. No serialVersionUID is declared, so Java derives one from the fields, and
     * changing the fields changes it.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String role;
        private String role_id;
        private String order_type;
        private String status;
        private String sh_status;
        private String apply_type;
        private String course_type;
        private String hd_price;
        private String start_time;
        private String deadline_time;
        private String place;
        private String shuttle;

        public String getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getStatus() {
            return status;
        }

        public String getSh_status() {
            return sh_status;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getCourse_type() {
            return course_type;
        }

        public String getHd_price() {
            return hd_price;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getDeadline_time() {
            return deadline_time;
        }

        public String getPlace() {
            return place;
        }

        public String getShuttle() {
            return shuttle;
        }
    }

    public static class UserBean {
        private String realname;
        private String jxname;

        public String getRealname() {
            return realname;
        }

        public String getJxname() {
            return jxname;
        }
    }
}

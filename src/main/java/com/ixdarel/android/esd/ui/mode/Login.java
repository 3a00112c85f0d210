/*
 * Holds the login reply: code, message and a list of account rows carrying id, role, status,
 * names, city, head and address fields. Fields are private with getters only, so any field never
 * set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * Base/login reply; data holds the account as its only row.
 */
public class Login {
    private String code;
    private String message;
    /**
     * The account is read by taking a row out of this list, so a null or empty list leaves no
     * account to read; check both before indexing.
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
        private String id;
        private String role;
        private String status;
        private String city;
        private String realname;
        private String username;
        private String jxname;
        private String head;
        private String place;
        private String lx_address;

        public String getId() {
            return id;
        }

        public String getRole() {
            return role;
        }

        public String getStatus() {
            return status;
        }

        public String getCity() {
            return city;
        }

        public String getRealname() {
            return realname;
        }

        public String getUsername() {
            return username;
        }

        public String getJxname() {
            return jxname;
        }

        public String getHead() {
            return head;
        }

        public String getPlace() {
            return place;
        }

        public String getLx_address() {
            return lx_address;
        }
    }
}

/*
 * Holds the coach profile reply: code, message and one data object with personal and region fields
 * plus a nested HeadBean of strings. HeadBean is declared beside DataBean rather than inside it,
 * but it is reached only through DataBean.getHead(). All fields are private with getters only, so
 * any field never set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * CoachAccount reply: the coach's profile; head holds the stored image paths.
 */
public class CoachEditInfo {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String realname;
        private String phone;
        private String idcode;
        private String driving;
        private String sex;
        private String province;
        private String city;
        private String area;
        private String town;
        /**
         * The key head appears at two levels: this field holds the whole HeadBean, and HeadBean
         * has its own head string, so the inner value is read as getData().getHead().getHead(). If
         * data or this field is null, that chain throws a NullPointerException.
         */
        private HeadBean head;

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }

        public String getIdcode() {
            return idcode;
        }

        public String getDriving() {
            return driving;
        }

        public String getSex() {
            return sex;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getTown() {
            return town;
        }

        public HeadBean getHead() {
            return head;
        }
    }

    public static class HeadBean {
        private String head;
        private String idcard_a;
        private String idcard_b;
        private String driver;
        private String coach;
        private String sign;

        public String getHead() {
            return head;
        }

        public String getIdcard_a() {
            return idcard_a;
        }

        public String getIdcard_b() {
            return idcard_b;
        }

        public String getDriver() {
            return driver;
        }

        public String getCoach() {
            return coach;
        }

        public String getSign() {
            return sign;
        }
    }
}

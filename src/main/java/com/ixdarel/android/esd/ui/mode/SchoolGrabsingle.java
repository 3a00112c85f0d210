/*
 * Holds the reply that prefills a school's publish form: code, message and one data object of
 * strings covering the region, title, content, about, address, price, onoff and apply_type keys.
 * It matches CoachGrabsingle key for key, except that it has username where the coach form has
 * realname and it adds content and about. Fields have getters only and stay null when never set.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * OrderPtc/ordertype reply for a school: the saved offer that prefills a publish form.
 */
public class SchoolGrabsingle {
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
        private String username;
        private String province;
        private String city;
        private String area;
        private String town;
        private String title;
        private String content;
        private String lx_address;
        private String bz;
        private String about;
        private String place;
        private String zs_img;
        /**
         * price and onoff are text, not a number and a boolean, so the form code must parse or
         * compare them as strings; a blank or non-numeric price fails at that parse.
         */
        private String price;
        private String onoff;
        private String apply_type;

        public String getUsername() {
            return username;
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

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLx_address() {
            return lx_address;
        }

        public String getBz() {
            return bz;
        }

        public String getAbout() {
            return about;
        }

        public String getPlace() {
            return place;
        }

        public String getZs_img() {
            return zs_img;
        }

        public String getPrice() {
            return price;
        }

        public String getOnoff() {
            return onoff;
        }

        public String getApply_type() {
            return apply_type;
        }
    }
}

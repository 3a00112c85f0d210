/*
 * Holds the reply that prefills a coach's publish form: code, message and one data object of
 * strings, from the region keys (province, city, area, town) to title, price, onoff and
 * apply_type. Fields are private with getters only, so any key never set reads as null, and each
 * form field has to handle that.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * OrderPtc/ordertype reply for a coach: the saved offer that prefills a publish form.
 */
public class CoachGrabsingle {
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
        private String province;
        private String city;
        private String area;
        private String town;
        private String title;
        private String lx_address;
        private String bz;
        private String place;
        private String zs_img;
        private String price;
        private String onoff;
        private String apply_type;

        public String getRealname() {
            return realname;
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

        public String getLx_address() {
            return lx_address;
        }

        public String getBz() {
            return bz;
        }

        public String getPlace() {
            return place;
        }

        public String getZs_img() {
            return zs_img;
        }

        /**
         * price and onoff are strings, not a number and a boolean, so the caller must parse or
         * compare them as text; a blank or non-numeric price fails at that parse.
         */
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

/*
 * Holds the school profile reply: code, message and one data object with name, region, address,
 * mobile and about fields plus a nested PlaceBean of strings. PlaceBean is declared beside
 * DataBean rather than inside it, but it is reached through DataBean.getPlace(). Fields have
 * getters only, so any field never set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * SchoolAccount reply: the school's profile; place holds the stored image paths.
 */
public class SchoolEditInfo {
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
        private String jxname;
        private String province;
        private String city;
        private String area;
        private String town;
        private String bm_address;
        private String mobile;
        private String about;
        private String lx_address;
        /**
         * The key place appears at two levels: this field holds the whole PlaceBean, and PlaceBean
         * has its own place string, so the inner value is read as getData().getPlace().getPlace().
         * A null data or a null field here makes that chain throw a NullPointerException.
         */
        private PlaceBean place;

        public String getJxname() {
            return jxname;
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

        public String getBm_address() {
            return bm_address;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAbout() {
            return about;
        }

        public String getLx_address() {
            return lx_address;
        }

        public PlaceBean getPlace() {
            return place;
        }
    }

    public static class PlaceBean {
        private String place;
        private String idcard_a;
        private String idcard_b;
        private String business;

        public String getPlace() {
            return place;
        }

        public String getIdcard_a() {
            return idcard_a;
        }

        public String getIdcard_b() {
            return idcard_b;
        }

        public String getBusiness() {
            return business;
        }
    }
}

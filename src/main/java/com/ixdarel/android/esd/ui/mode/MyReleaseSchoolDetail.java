/*
 * Holds the detail reply for one school offer: a code, a list of class rows and one UserBean
 * describing the school and the offer, with no message field. Its rows share MyReleaseDetailData
 * with MyReleaseCoachDetail, but its UserBean is a separate, smaller class without head, sex,
 * scores or the start and deadline times.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * Details/show reply for a school's offer: its class rows and the school.
 */
public class MyReleaseSchoolDetail {
    private String code;
    private List<MyReleaseDetailData> data;
    private UserBean user;

    public String getCode() {
        return code;
    }

    public List<MyReleaseDetailData> getData() {
        return data;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String jxname;
        private String about;
        private String province;
        private String city;
        private String area;
        private String lx_address;
        private String bus_line;
        private String bz;
        private String title;
        private String place;
        /**
         * ty_price, fee and unfee are text, so any comparison between them needs parsing first,
         * and a blank or non-numeric string fails there; any field never set stays null.
         */
        private String ty_price;
        private String fee;
        private String unfee;

        public String getJxname() {
            return jxname;
        }

        public String getAbout() {
            return about;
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

        public String getLx_address() {
            return lx_address;
        }

        public String getBus_line() {
            return bus_line;
        }

        public String getBz() {
            return bz;
        }

        public String getTitle() {
            return title;
        }

        public String getPlace() {
            return place;
        }

        public String getTy_price() {
            return ty_price;
        }

        public String getFee() {
            return fee;
        }

        public String getUnfee() {
            return unfee;
        }
    }
}

/*
 * Holds the detail reply for one coach offer: code, message, a list of class rows and one UserBean
 * describing the coach and the offer. The rows use MyReleaseDetailData, the same type as
 * MyReleaseSchoolDetail, so changing that type changes both replies. This UserBean is a class
 * distinct from the UserBean types in MyRelease and MyReleaseSchoolDetail, though several keys
 * match.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * Details/show reply for a coach's offer: its class rows and the coach.
 */
public class MyReleaseCoachDetail {
    private String code;
    private String message;
    private List<MyReleaseDetailData> data;
    private UserBean user;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<MyReleaseDetailData> getData() {
        return data;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * UserBean puts personal fields such as head, realname and sex into one flat object together
     * with offer fields such as title, fees, times and images; every value is a string, and any
     * field never set stays null.
     */
    public static class UserBean {
        private String head;
        private String realname;
        private String sex;
        private String scores;
        private String alltotal;
        private String instro;
        /**
         * fee, unfee and ty_price are text, so any comparison or arithmetic must parse them first;
         * a blank value fails that parse.
         */
        private String fee;
        private String unfee;
        private String province;
        private String city;
        private String area;
        private String lx_address;
        private String bus_line;
        private String bz;
        private String title;
        /**
         * place and places are separate keys, both kept as text, and neither is derived from the
         * other here, so a reader picks the one its view expects.
         */
        private String place;
        private String shuttle;
        private String status;
        private String ty_price;
        private String jxname;
        private String about;
        private String content;
        /**
         * start_time and deadline_time are also plain strings; nothing here checks that the start
         * comes before the deadline.
         */
        private String start_time;
        private String deadline_time;
        private String places;
        private String zs_img;

        public String getHead() {
            return head;
        }

        public String getRealname() {
            return realname;
        }

        public String getSex() {
            return sex;
        }

        public String getScores() {
            return scores;
        }

        public String getAlltotal() {
            return alltotal;
        }

        public String getInstro() {
            return instro;
        }

        public String getFee() {
            return fee;
        }

        public String getUnfee() {
            return unfee;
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

        public String getShuttle() {
            return shuttle;
        }

        public String getStatus() {
            return status;
        }

        public String getTy_price() {
            return ty_price;
        }

        public String getJxname() {
            return jxname;
        }

        public String getAbout() {
            return about;
        }

        public String getContent() {
            return content;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getDeadline_time() {
            return deadline_time;
        }

        public String getPlaces() {
            return places;
        }

        public String getZs_img() {
            return zs_img;
        }
    }
}

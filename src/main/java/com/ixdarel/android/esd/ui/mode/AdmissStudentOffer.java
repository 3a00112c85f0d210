/*
 * Holds one reply listing student bids: a code string and a list of rows, each row one student
 * with contact, region, price and type fields. Fields are private with getters only and no
 * constructor or setters, so every value comes from whatever fills the object, and a field never
 * set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

import java.io.Serializable;
import java.util.List;

/**
 * StudentOffered/paylist reply: student bids.
 */
public class AdmissStudentOffer {
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Rows implement Serializable so one bid can be passed on whole, for example in an Android
     * Intent extra. No serialVersionUID is declared, so Java derives one from the class shape, and
     * adding or removing a field changes it.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String realname;
        private String phone;
        private String head;
        private String price;
        private String apply_type;
        private String bid_type;
        private String province;
        private String city;
        private String area;
        private String update_time;
        private String bz;
        private String check;

        public String getId() {
            return id;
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

        public String getPrice() {
            return price;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getBid_type() {
            return bid_type;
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

        public String getUpdate_time() {
            return update_time;
        }

        public String getBz() {
            return bz;
        }

        public String getCheck() {
            return check;
        }
    }
}

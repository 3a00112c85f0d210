/*
 * Holds one student's record as the server returns it: a reply code and message, plus a nested
 * DataBean with identity, location, contact, payment and application fields. Every value is kept
 * as a String, dates and sex included. The class has only getters, so values reach the private
 * fields only by being written to them directly, never through a method here.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * StudentBak/showinfo reply: one student record.
 */
public class StudentDetail {
    private String code;
    private String message;
    /**
     * Stays null unless something fills it, so check it before calling any DataBean getter.
     */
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
        private String student_id;
        private String realname;
        private String sex;
        private String province;
        private String city;
        private String area;
        private String idcode;
        private String learning;
        private String phone;
        private String payment;
        private String apply_type;
        private String head;
        private String pay_time;

        public String getStudent_id() {
            return student_id;
        }

        public String getRealname() {
            return realname;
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

        public String getIdcode() {
            return idcode;
        }

        public String getLearning() {
            return learning;
        }

        public String getPhone() {
            return phone;
        }

        public String getPayment() {
            return payment;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getHead() {
            return head;
        }

        public String getPay_time() {
            return pay_time;
        }
    }
}

/*
 * Holds the reply for a single order: a code and one data object, with no message field. It
 * repeats the order-list row fields and adds stu_apply_type, coupon_type, coupon_money, pay_type
 * and pay_time. Every value is a string behind a getter, so any field never set stays null.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * OrderPtc/orderinfo reply: one order.
 */
public class MyOrderDetail {
    private String code;
    /**
     * data is one object rather than a list, unlike MyOrder, so there is no row to pick out.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String realname;
        private String num;
        private String phone;
        private String status;
        private String order_type;
        private String apply_type;
        private String stu_apply_type;
        private String hd_price;
        private String stu_price;
        /**
         * The coupon and pay fields are independent strings: nothing here ties coupon_money to
         * total_fee or requires pay_time to be set, so a reader must not assume either is filled.
         */
        private String coupon_type;
        private String coupon_money;
        private String total_fee;
        private String pay_type;
        private String pay_time;
        private String update_time;

        public String getRealname() {
            return realname;
        }

        public String getNum() {
            return num;
        }

        public String getPhone() {
            return phone;
        }

        public String getStatus() {
            return status;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getStu_apply_type() {
            return stu_apply_type;
        }

        public String getHd_price() {
            return hd_price;
        }

        public String getStu_price() {
            return stu_price;
        }

        public String getCoupon_type() {
            return coupon_type;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_time() {
            return pay_time;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}

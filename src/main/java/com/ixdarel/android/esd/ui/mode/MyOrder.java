/*
 * Holds one page of an order list reply: code, message and rows, each an order with id, num, name
 * and phone, type and status codes, and three price strings. Rows are a summary; MyOrderDetail has
 * the same summary fields and adds coupon and payment fields.
 */
package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * OrderPtc/orderlist reply: one page of the account's orders.
 */
public class MyOrder {
    private String code;
    private String message;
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
        private String num;
        private String realname;
        private String phone;
        private String order_type;
        private String status;
        private String apply_type;
        /**
         * hd_price, stu_price and total_fee are text, and this class does no arithmetic on them,
         * so any sum or check between them must parse each string first; a blank value fails that
         * parse.
         */
        private String hd_price;
        private String stu_price;
        private String total_fee;
        private String update_time;

        public String getId() {
            return id;
        }

        public String getNum() {
            return num;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhone() {
            return phone;
        }

        public String getOrder_type() {
            return order_type;
        }

        public String getStatus() {
            return status;
        }

        public String getApply_type() {
            return apply_type;
        }

        public String getHd_price() {
            return hd_price;
        }

        public String getStu_price() {
            return stu_price;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getUpdate_time() {
            return update_time;
        }
    }
}

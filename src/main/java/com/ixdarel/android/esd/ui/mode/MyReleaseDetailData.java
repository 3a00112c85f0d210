/*
 * Bean describing one released request: its id, course and apply type codes from a data
 * dictionary, activity and trial prices, a trial mode and a shuttle mode, each read and written
 * through a getter and setter. Every field is a String that starts null, so a getter called before
 * its setter returns null.
 */
package com.ixdarel.android.esd.ui.mode;

public class MyReleaseDetailData {
        private String id;                  //发布需求的id
        /**
         * Kept as the raw code string with no validation, so an unknown code is stored and
         * returned unchanged.
         */
        private String course_type;         //课程类型;存的是数据字典的type
        private String apply_type;          ////报考类型;存的是数据字典的type
        /**
         * Prices are kept as strings, so the setters accept any text and no number format or range
         * is checked here.
         */
        private String hd_price;           //活动价格
        private String ty_exp;             //体验模式
        private String ty_price;           //体验价格
        private String shuttle;           ////班车模式
        /**
         * price has a getter but no setter here, so code using these accessors cannot write
         * it.
         */
        private String price;             //课时的价格

        public String getPrice() {
                return price;
        }

        public String getId() {
                return id;
        }

        public void setId(String id) {
                this.id = id;
        }

        public String getCourse_type() {
                return course_type;
        }

        public void setCourse_type(String course_type) {
                this.course_type = course_type;
        }

        public String getApply_type() {
                return apply_type;
        }

        public void setApply_type(String apply_type) {
                this.apply_type = apply_type;
        }

        public String getHd_price() {
                return hd_price;
        }

        public void setHd_price(String hd_price) {
                this.hd_price = hd_price;
        }

        public String getTy_exp() {
                return ty_exp;
        }

        public void setTy_exp(String ty_exp) {
                this.ty_exp = ty_exp;
        }

        public String getTy_price() {
                return ty_price;
        }

        public void setTy_price(String ty_price) {
                this.ty_price = ty_price;
        }

        public String getShuttle() {
                return shuttle;
        }

        public void setShuttle(String shuttle) {
                this.shuttle = shuttle;
        }
}

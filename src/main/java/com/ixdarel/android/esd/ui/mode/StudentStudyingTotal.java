/*
 * Holds how many students are in each learning state, with every count kept as a String that
 * callers must parse before any arithmetic. Unlike the other replies it has no message field, only
 * a code and the data object.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * StudentBak/totallist reply: student count per learning state (statusN = learning N).
 */
public class StudentStudyingTotal {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * One field per state number, from 1 to 7 and then 9 and 10; no field exists for state 8.
         */
        private String status1;
        private String status2;
        private String status3;
        private String status4;
        private String status5;
        private String status6;
        private String status7;
        private String status9;
        private String status10;

        public String getStatus1() {
            return status1;
        }

        public String getStatus2() {
            return status2;
        }

        public String getStatus3() {
            return status3;
        }

        public String getStatus4() {
            return status4;
        }

        public String getStatus5() {
            return status5;
        }

        public String getStatus6() {
            return status6;
        }

        public String getStatus7() {
            return status7;
        }

        public String getStatus9() {
            return status9;
        }

        public String getStatus10() {
            return status10;
        }
    }
}

/*
 * Holds the online-state reply: a code and one data object whose only field is a status string,
 * null until set.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * Online-state reply of the location upload.
 */
public class Online {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}

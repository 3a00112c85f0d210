/*
 * Holds the server's newest-version information: a code and message plus ver_code, the download
 * address and the release notes.
 */
package com.ixdarel.android.esd.ui.mode;

/**
 * Version/get reply: the newest version's code, download address and notes.
 */
public class UpData {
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
        /**
         * This is text, while Common.getVerCode returns an int, so it must be parsed before
         * comparing it with the installed version.
         */
        private String ver_code;
        private String down_url;
        private String description;

        public String getVer_code() {
            return ver_code;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getDescription() {
            return description;
        }
    }
}

package com.ixdarel.android.esd.ui.mode;

/**
 * Ads of the banner: {code, message, data:[DataBean]}; the banner adapter reads the rows.
 */
public class AdInfo {

    /**
     * No setter or constructor fills these fields, so each name must match its reply key exactly.
     */
    public static class DataBean {
        private String title;
        private String l_img;
        private String l_url;

        public String getTitle() {
            return title;
        }

        public String getL_img() {
            return l_img;
        }

        public String getL_url() {
            return l_url;
        }
    }
}

package com.ixdarel.android.esd.ui.mode;

/**
 * Upload reply; data is the stored server path of the file.
 */
public class Uploadpicture {
    private String code;
    /**
     * No message field: the reply carries only code and the server path.
     */
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}

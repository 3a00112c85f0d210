package com.ixdarel.android.esd.ui.mode;

/**
 * Reply whose data is one string (Base/ordernum: the order number).
 */
public class TipData {
    private String code;
    private String message;
    /**
     * The order number for Base/ordernum.
     */
    private String data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}

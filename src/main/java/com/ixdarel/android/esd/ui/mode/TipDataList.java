package com.ixdarel.android.esd.ui.mode;

/**
 * Generic reply {code, message}: "1" ok, "-1" session gone.
 */
public class TipDataList {
    private String code;
    private String message;

    /**
     * Compare as a String: "1" or "-1", not a number.
     */
    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

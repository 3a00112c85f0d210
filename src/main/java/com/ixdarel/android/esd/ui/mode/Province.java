package com.ixdarel.android.esd.ui.mode;

import java.util.List;

/**
 * City/* reply: one level of regions (data null = no next level).
 */
public class Province {
    private String code;
    /**
     * Null, not empty, when there is no next level; test it before iterating.
     */
    private List<ProvinceList> data;

    public String getCode() {
        return code;
    }

    public List<ProvinceList> getData() {
        return data;
    }
}

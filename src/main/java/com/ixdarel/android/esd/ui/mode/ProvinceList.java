package com.ixdarel.android.esd.ui.mode;

import java.io.Serializable;

/**
 * One region of a City/* reply; code is its pinyin, whose first letter files it under the side bar.
 * The city picker reads id and name directly, and the list travels in an Intent extra.
 */
public class ProvinceList implements Serializable {
    public String id;
    public String name;
    /**
     * A null or empty code has no first letter, so the side bar cannot file that region.
     */
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

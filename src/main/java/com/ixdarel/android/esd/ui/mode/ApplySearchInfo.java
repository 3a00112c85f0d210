/*
 * Mutable holder of ID, Type and name strings plus a flag, defaulting to empty strings and false.
 */
package com.ixdarel.android.esd.ui.mode;

public class ApplySearchInfo {
    public String ID = "";
    public String Type = "";
    public String name = "";
    public boolean flag = false;
}

/*
 * Pairs the tv string with the isSelecte flag, which start as null and false.
 */
package com.ixdarel.android.esd.ui.mode;

public class Label {
    public String tv;
    public boolean isSelecte;
}

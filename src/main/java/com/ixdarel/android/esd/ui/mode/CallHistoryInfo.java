/*
 * Plain holder pairing a name string with a tel string, both starting null.
 */
package com.ixdarel.android.esd.ui.mode;

public class CallHistoryInfo {
    public String name;
    public String tel;
}

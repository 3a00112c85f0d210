/*
 * Holder of two URL strings and an isChangeUrl flag, which start as null, null and false.
 */
package com.ixdarel.android.esd.ui.mode;

public class ImageUrlInfo {
    public String serviceUrl;
    public String clientUrl;
    public boolean isChangeUrl;
}

// Stand-in for AMap search's com.amap.api.services.nearby.NearbySearch: AMap's nearby servers can't be reached
// here, so an upload records the position in memory, the last one per user id.
package com.amap.api.services.nearby;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.HashMap;
import java.util.Map;

public class NearbySearch {

    private static final NearbySearch INSTANCE = new NearbySearch();

    private final Map<String, LatLonPoint> positions = new HashMap<>();

    private NearbySearch() {
    }

    /** The caller may pass null (UpLocationService before setContext): no context is needed. */
    public static NearbySearch getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void uploadNearbyInfoAsyn(UploadInfo info) {
        // No upload callback follows, unlike AMap's NearbyListener.
        positions.put(info.getUserID(), info.getPoint());
    }
}

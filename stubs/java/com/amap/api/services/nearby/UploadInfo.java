// Stand-in for AMap search's com.amap.api.services.nearby.UploadInfo: one user's position for the nearby service.
package com.amap.api.services.nearby;

import com.amap.api.services.core.LatLonPoint;

public class UploadInfo {

    /**
     * Unlike AMap's UploadInfo, this one has no getCoordType, so the stored value is never read.
     */
    private int coordType;
    private LatLonPoint point;
    private String userID;

    public void setCoordType(int coordType) {
        this.coordType = coordType;
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getUserID() {
        return userID;
    }
}

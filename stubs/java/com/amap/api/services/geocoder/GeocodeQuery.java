// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeQuery: an address to geocode.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;

    /** city narrows the search in AMap; every caller passes "" (the whole country), so it is not kept. */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
    }

    public String getLocationName() {
        return locationName;
    }
}

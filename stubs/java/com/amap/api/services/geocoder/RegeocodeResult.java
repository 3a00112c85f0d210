// Stand-in for AMap search's com.amap.api.services.geocoder.RegeocodeResult: the app only names the type
// (no reverse geocoding is asked for).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}

// Stand-in for the AMap 2D map SDK (a renderer, not rebuilt): a plain stand-in that lets the app's code run.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiData;

public final class AMapUtils {

    private AMapUtils() {
    }

    /** Great-circle (haversine) distance in metres, as the search stand-in measures it. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) PoiData.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}

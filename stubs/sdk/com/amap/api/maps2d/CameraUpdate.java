// Stand-in for the AMap 2D map SDK (a renderer, not rebuilt): a plain stand-in that lets the app's code run.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/** A camera change made by {@link CameraUpdateFactory}, applied by {@link AMap#moveCamera}. */
public final class CameraUpdate {

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    /** target null keeps the target; zoom NaN keeps the zoom, then zoomBy is added. */
    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from) {
        LatLng newTarget = target != null ? target : from.target;
        float newZoom = (Float.isNaN(zoom) ? from.zoom : zoom) + zoomBy;
        return new CameraPosition(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }
}

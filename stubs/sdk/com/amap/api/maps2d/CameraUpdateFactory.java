// Stand-in for the AMap 2D map SDK (a renderer, not rebuilt): a plain stand-in that lets the app's code run.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Builds {@link CameraUpdate}s; zoom levels are clamped to 3..19. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0);
    }
}

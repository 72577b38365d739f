// Stand-in for the AMap 2D map SDK (a renderer, not rebuilt): a plain stand-in that lets the app's code run.
package com.amap.api.maps2d;

import android.location.Location;

/** Supplies location fixes to the map once activated. */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}

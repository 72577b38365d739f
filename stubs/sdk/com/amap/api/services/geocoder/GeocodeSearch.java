// Stand-in for the search server's geocoder: reverse geocoding computed over the local POI data file,
// answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers reverse geocoding from the local data file on the main thread and always reports
 * CODE_AMAP_SUCCESS, whereas the SDK queries a server and reports an error code when a request
 * fails.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, to the listener set at that time. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = new RegeocodeResult(query, regeocode(query));
                OnGeocodeSearchListener l = listener;
                if (l != null) {
                    l.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress regeocode(RegeocodeQuery query) {
        PoiData.Place nearest = PoiData.nearest(query.getPoint());
        List<PoiData.Place> near = PoiData.within(query.getPoint(), query.getRadius());
        Set<String> roadNames = new LinkedHashSet<>();
        roadNames.add(nearest.getRoad());
        List<PoiItem> pois = new ArrayList<>();
        for (PoiData.Place place : near) {
            roadNames.add(place.getRoad());
            pois.add(place.toPoiItem());
        }
        List<RegeocodeRoad> roads = new ArrayList<>();
        for (String name : roadNames) {
            if (!name.isEmpty()) { // a place off any road has none
                roads.add(new RegeocodeRoad(name));
            }
        }
        return new RegeocodeAddress(nearest.getAddress(), nearest.getProvince(), nearest.getCity(),
                nearest.getDistrict(), nearest.getTownship(), roads, pois);
    }
}

// Stand-in for the search server's POI search: keyword, city and bound filtering with paging,
// computed over the local POI data file and answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the local data file on the main thread and always reports CODE_AMAP_SUCCESS, whereas the
 * SDK asks a server and reports an error code when a search fails.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** A search request; compared by identity. */
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        /**
         * The category is stored but never read, so, unlike the SDK, results are not filtered by
         * POI type.
         */
        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword;
            this.category = ctgr;
            this.city = city;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        /** Page number, counted from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean isCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    /** A circle around a centre; results may be sorted by distance from it. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRadius() {
            return radius;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Answers on the main thread, to the listener set at that time. */
    public void searchPOIAsyn() {
        final SearchBound searchBound = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult(query, search(query, searchBound));
                OnPoiSearchListener l = listener;
                if (l != null) {
                    l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query, SearchBound bound) {
        String keyword = query.getKeyword() == null ? "" : query.getKeyword();
        String city = query.getCity();
        boolean limitCity = query.isCityLimit() && city != null && !city.isEmpty();
        List<PoiData.Place> matches = new ArrayList<>();
        for (PoiData.Place place : PoiData.all()) {
            // A keyword matches only as a plain substring of the title, whereas the SDK's server
            // does its own text matching.
            if (!place.getTitle().contains(keyword)
                    || limitCity && !city.equals(place.getCity())
                    || bound != null && place.distanceTo(bound.getCenter()) > bound.getRadius()) {
                continue;
            }
            matches.add(place);
        }
        if (bound != null && bound.isDistanceSort()) {
            matches = PoiData.byDistance(bound.getCenter(), matches);
        }
        int size = query.getPageSize() > 0 ? query.getPageSize() : 20;
        int from = Math.min(matches.size(), Math.max(0, query.getPageNum()) * size);
        int to = Math.min(matches.size(), from + size);
        ArrayList<PoiItem> page = new ArrayList<>();
        for (PoiData.Place place : matches.subList(from, to)) {
            page.add(place.toPoiItem());
        }
        return page;
    }
}

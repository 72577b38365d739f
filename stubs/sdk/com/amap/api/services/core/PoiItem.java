// Stand-in for a place returned by the search server; here made from the local POI data file.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final String provinceName;
    private final String cityName;
    /**
     * Stored but never returned here, while AMap's PoiItem exposes this value through getAdName.
     */
    private final String adName;

    PoiItem(String title, String snippet, LatLonPoint latLonPoint,
            String provinceName, String cityName, String adName) {
        this.title = text(title);
        this.snippet = text(snippet);
        this.latLonPoint = latLonPoint;
        this.provinceName = text(provinceName);
        this.cityName = text(cityName);
        this.adName = text(adName);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }
}

// Stand-in for the search server: loads the local POI data file (pois.json on the class path)
// and answers nearest-place and within-radius questions. Shared by the search and location stand-ins.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiData {
    private static final String FILE = "/com/amap/api/services/pois.json";
    private static final double EARTH_RADIUS = 6371000;
    private static List<Place> places;

    /** One place of the data file. */
    public static final class Place {
        String title;
        String province;
        String city;
        String district;
        String township;
        String road;
        String snippet;
        double lat;
        double lng;

        public String getTitle() {
            return title;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getTownship() {
            return township;
        }

        public String getRoad() {
            return road;
        }

        /** Province, city, district, township and road run together. */
        public String getAddress() {
            return province + city + district + township + road;
        }

        public double distanceTo(LatLonPoint p) {
            return distance(lat, lng, p.getLatitude(), p.getLongitude());
        }

        public PoiItem toPoiItem() {
            return new PoiItem(title, snippet, new LatLonPoint(lat, lng), province, city, district);
        }
    }

    private PoiData() {
    }

    /** All places, in file order. */
    public static synchronized List<Place> all() {
        if (places == null) {
            InputStream in = PoiData.class.getResourceAsStream(FILE);
            if (in == null) {
                throw new IllegalStateException(FILE + " not found on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                places = Collections.unmodifiableList(
                        Arrays.asList(new Gson().fromJson(reader, Place[].class)));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    /** The place nearest to p. */
    public static Place nearest(LatLonPoint p) {
        return byDistance(p, all()).get(0);
    }

    /** The places within radius metres of p, nearest first. */
    public static List<Place> within(LatLonPoint p, double radius) {
        List<Place> result = new ArrayList<>();
        for (Place place : all()) {
            if (place.distanceTo(p) <= radius) {
                result.add(place);
            }
        }
        return byDistance(p, result);
    }

    /** The given places sorted by distance from p, nearest first. */
    public static List<Place> byDistance(final LatLonPoint p, List<Place> list) {
        List<Place> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(p), b.distanceTo(p));
            }
        });
        return sorted;
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}

/*
 * Holds one cached trail point: latitude and longitude, and a time kept as text that has a setter
 * but no getter.
 */
package cc.telsafen.riverPatrol.comm.base;

/**
 * 一个缓存的巡河轨迹点
 */
public class BasePatrolCacheReq {

    private double lat;
    private double lng;
    private String time;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

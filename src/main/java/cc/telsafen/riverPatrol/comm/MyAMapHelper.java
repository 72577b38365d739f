/*
 * Connects AMap's location layer to an AMapLocationClient and sets up the map's own icon and
 * buttons. initLocationService installs a LocationSource, and the location client is created and
 * started when the map activates it. Each successful fix is passed to the map to draw the position
 * dot and saved in curLocLat and curLocLng. The city is stored in preferences, and message 1000
 * goes to the caller's handler. Deactivation stops, destroys and clears the client, so the next
 * activation builds a new one. The static helpers style the marker, hide the built-in controls and
 * bind the layout's own zoom and locate buttons.
 */
package cc.telsafen.riverPatrol.comm;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;

/**
 * 地图定位与地图按钮的公共处理
 */
public class MyAMapHelper {

    //声明AMapLocationClient类对象
    public AMapLocationClient mlocationClient;
    //最近一次定位的坐标
    public double curLocLat;
    public double curLocLng;

    /**
     * Set while the map's location layer is active and cleared on deactivate, after which the null
     * check ignores any fix that still arrives.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * 初始化地理位置服务，每次定位成功后向 handler 发送 1000；首次定位时地图按定位样式（myLocationType 1）移动到当前位置
     */
    public void initLocationService(final Context context, final AMap aMap, final Handler handler, final AMapLocationClientOption.AMapLocationMode locationMode) {
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                // The listener is stored on every activation, even when a client already exists.
                mListener = onLocationChangedListener;
                // The guard makes repeated activate calls reuse one client; only deactivate sets
                // it back to null.
                if (mlocationClient == null) {
                    mlocationClient = new AMapLocationClient(context);
                    mlocationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            if (mListener != null && aMapLocation != null) {
                                // Error code 0 means success; any other code is only logged and
                                // leaves the last coordinates and city unchanged.
                                if (aMapLocation.getErrorCode() == 0) {
                                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                    curLocLat = aMapLocation.getLatitude();
                                    curLocLng = aMapLocation.getLongitude();
                                    // Each successful fix overwrites the saved city with the city
                                    // of that fix.
                                    SharedPreferencesUtils.setParam(context, Constants.SP_KEY_CUR_CITY, aMapLocation.getCity(), Constants.SP_FILE_NAME);
                                    if (handler != null) {
                                        // 1000 is sent after the coordinates are stored, so a
                                        // receiver that calls getCurLocLat sees the new fix.
                                        handler.sendEmptyMessage(1000);
                                    }
                                } else {
                                    String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                                    Log.i(Constants.LOG_REPORT_FRAGMENT, errText);
                                }
                            }
                        }
                    });
                    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                    // Only the mode comes from the caller; every other option keeps the library
                    // default.
                    mLocationOption.setLocationMode(locationMode);
                    mlocationClient.setLocationOption(mLocationOption);
                    mlocationClient.startLocation();//启动定位
                }
            }

            @Override
            public void deactivate() {
                mListener = null;
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                }
                mlocationClient = null;
            }
        });
        // Enabling the location layer is what makes the map call activate on the source set above,
        // so the source must be set first.
        aMap.setMyLocationEnabled(true);// 启动显示定位蓝点并进行定位
    }

    /**
     * Returns 0 until the first successful fix, because the field keeps its default until then.
     */
    public double getCurLocLat() {
        return curLocLat;
    }

    public double getCurLocLng() {
        return curLocLng;
    }

    /**
     * 设置定位图标样式，隐藏地图自带按钮
     */
    public static void initLocStyleUiSettings(AMap aMap) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point_circle));
        // Alpha 0 on the stroke and the fill makes the accuracy circle invisible, leaving only the
        // icon.
        myLocationStyle.strokeColor(Color.argb(0, 3, 145, 255));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(Color.argb(0, 48, 121, 255));
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        // The built-in buttons are hidden because initMapZoomLocBtn binds the layout's own buttons
        // instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * 地图放大、缩小和定位按钮；定位按钮在有 handler 时发送 207，否则直接移动到当前位置
     */
    public static void initMapZoomLocBtn(View rootView, final AMap aMap, final Handler handler) {
        rootView.findViewById(R.id.iv_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        rootView.findViewById(R.id.iv_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
        rootView.findViewById(R.id.iv_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a handler, the caller receives 207 and decides how to move the map; without
                // one, the map is recentred at once.
                if (handler != null) {
                    handler.sendEmptyMessage(207);
                } else {
                    moveLocation(aMap);
                }
            }
        });
    }

    /**
     * 移动地图到当前定位点
     */
    public static void moveLocation(AMap aMap) {
        // getMyLocation is null until the layer has a fix, and in that case the button does
        // nothing.
        Location location = aMap.getMyLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Passing the current zoom changes only the centre of the map.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
        }
    }
}

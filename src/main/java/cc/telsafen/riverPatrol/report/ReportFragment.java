/*
 * Shows a map whose centre marks the spot being reported, and keeps a name label and an address
 * label for that spot. When the user stops moving the map, the centre is reverse-geocoded, and
 * onRegeocodeSearched fills both labels from the answer. Tapping the label opens a place picker.
 * Its result reaches onActivityResult, which sets the labels and moves the map directly;
 * isRepLocAtyBack then makes the next camera stop skip geocoding, so the picked text is kept. The
 * continue action passes the label text and the centre on to the report-content screen.
 */
package cc.telsafen.riverPatrol.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.MyAMapHelper;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.utils.DensityUtils;
import cc.telsafen.riverPatrol.utils.NetWorkUtils;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

public class ReportFragment extends Fragment implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Inflated once and reused across onCreateView calls, so the views and the map keep their
     * state while this fragment instance lives.
     */
    private View mRootView;
    private MapView mMapView;
    private AMap aMap;
    private MyAMapHelper myAMapHelper;
    private LinearLayout llReportLoc;
    private TextView tvLocName;
    private TextView tvLocAddress;
    private String repLocName;
    private String repDetailAddress;
    /**
     * Current map centre, set by a geocoded camera stop or by a picker result; both click handlers
     * do nothing while it is null.
     */
    private LatLng llCenterPoint;
    /**
     * Set by onCameraChange and cleared after a geocoded stop, so onCameraChangeFinish only
     * geocodes when movement was actually reported.
     */
    private boolean isCamareMove;
    /**
     * One-shot flag: while true, the next camera stop skips geocoding and then clears it.
     */
    private boolean isRepLocAtyBack = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_report, container, false);
        }
        // A reused root may still be attached to the previous container, and a View can have only
        // one parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null){
            parent.removeView(mRootView);
        }
        initTitleBar();
        initMapView(savedInstanceState);
        initLocInfoWindow();
        return mRootView;
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = mRootView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // Map setup is guarded so it runs once per fragment instance, while mMapView.onCreate
        // still runs on every view creation.
        if(aMap == null){
            aMap = mMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            myAMapHelper = new MyAMapHelper();
            // Uses high-accuracy mode when a network is available and device sensors only when it
            // is not.
            if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                myAMapHelper.initLocationService(getActivity(), aMap, null,
                        AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            } else {
                myAMapHelper.initLocationService(getActivity(), aMap, null,
                        AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }
            MyAMapHelper.initLocStyleUiSettings(aMap);
            initMoveMapCenterListener();
            MyAMapHelper.initMapZoomLocBtn(mRootView,aMap,null);
        }
    }

    private void initMoveMapCenterListener() {
        //设置在使用地图id绘制地图完成后调用
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The camera listener is attached only after the map has loaded, so camera moves
                // before that never trigger geocoding.
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        Log.i("aaa","onCameraChange...");
                        isCamareMove = true;
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        // Example: after a picker result, onActivityResult sets the flag and moves
                        // the camera. This stop is skipped and the flag is cleared, so the next
                        // drag geocodes again. isCamareMove is left true in that case.
                        if (isCamareMove && !isRepLocAtyBack) {
                            llCenterPoint = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                            initSearchPointInfo(llCenterPoint);
                            isCamareMove = false;
                        }
                        isRepLocAtyBack = false;
                    }
                });
            }
        });

    }

    private void initTitleBar() {
        TopMenuHeader topMenu = new TopMenuHeader(mRootView);
        topMenu.topMenuTitle.setText("上报");
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);

        topMenu.topMenuRight.setText("上报记录");
        topMenu.topMenuRight.setTextColor(Color.parseColor("#ffffff"));
        topMenu.topMenuRight.setTextSize(14);
        topMenu.topMenuRight.setBackgroundResource(R.drawable.shape_corner_gray);
        // Padding is 10 dp left and right and 5 dp top and bottom, converted to pixels for this
        // device.
        topMenu.topMenuRight.setPadding(DensityUtils.dip2px(getActivity(), 10), DensityUtils.dip2px(getActivity(), 5), DensityUtils.dip2px(getActivity(), 10), DensityUtils.dip2px(getActivity(), 5));
        topMenu.topMenuRight.setVisibility(View.VISIBLE);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportRecordWvActivity.class);
                startActivity(intent);
            }
        });
        // The back arrow is hidden because this screen is a fragment root.
        topMenu.topMenuLeft.setVisibility(View.GONE);
    }

    private void initLocInfoWindow() {
        tvLocName = mRootView.findViewById(R.id.tv_loc_name);
        tvLocAddress = mRootView.findViewById(R.id.tv_loc_address);
        llReportLoc = mRootView.findViewById(R.id.ll_report_loc);
        llReportLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map centre is known once the first camera move has finished.
                if (llCenterPoint == null) {
                    return;
                }
                // Sends the current centre to the picker. Its answer comes back through
                // onActivityResult, which accepts any request whose resultCode equals
                // ATY_RESULT_CODE.
                Intent intent = new Intent();
                intent.putExtra("lat",llCenterPoint.latitude);
                intent.putExtra("lng",llCenterPoint.longitude);
                intent.setClass(getActivity(), RepLocActivity.class);
                startActivityForResult(intent, Constants.ATY_RESULT_CODE);
            }
        });
        mRootView.findViewById(R.id.tv_to_report_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llCenterPoint == null) {
                    return;
                }
                // Set before leaving, so the next camera stop does not replace the label text.
                isRepLocAtyBack = true;
                Intent intent = new Intent();
                // Passes the labels as shown, which may be the placeholder text set by
                // onRegeocodeSearched when no name or address was found.
                intent.putExtra("locationName",tvLocName.getText().toString());
                intent.putExtra("detailAddress",tvLocAddress.getText().toString());
                intent.putExtra("lat",llCenterPoint.latitude);
                intent.putExtra("lng",llCenterPoint.longitude);
                intent.setClass(getActivity(), ReportContentActivity.class);
                startActivityForResult(intent,  Constants.ATY_RESULT_CODE);
            }
        });
    }

    private void initSearchPointInfo(LatLng latLng) {
        LatLonPoint pt = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Searches within 5000 m of the point in AMap coordinates. A new GeocodeSearch is made per
        // query, and the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(pt, 5000, GeocodeSearch.AMAP);
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; requestCode is not used.
        if(resultCode == Constants.ATY_RESULT_CODE){
            // Each extra is read through toString and lat/lng are parsed from that text, so they
            // work whether they were stored as numbers or as strings.
            String name = data.getExtras().get("name").toString();
            String address = data.getExtras().get("address").toString();
            double lat = Double.valueOf(data.getExtras().get("lat").toString());
            double lng = Double.valueOf(data.getExtras().get("lng").toString());
            tvLocName.setText(name);
            tvLocAddress.setText(address);
            llCenterPoint = new LatLng(lat, lng);
            // Stops the camera stop caused by the moveCamera below from geocoding and overwriting
            // the picked labels.
            isRepLocAtyBack = true;
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(lat, lng),
                            18));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Re-applied on each resume so the location button and the zoom controls stay hidden.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);   //不显示缩放控件
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mMapView != null)
            mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The location client exists only if initLocationService created it.
        if(null!= myAMapHelper && null!=myAMapHelper.mlocationClient){
            myAMapHelper.mlocationClient.onDestroy();
        }
    }



    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any other code leaves the shown text unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                if (regeocodeAddress != null) {
                    // The non-empty parts are joined without separators. Example: province "P",
                    // empty city, district "D" gives "PD".
                    String districtSpan = "";
                    if (regeocodeAddress.getProvince() != null
                            && !regeocodeAddress.getProvince().equals("")) {
                        districtSpan += regeocodeAddress.getProvince().toString();
                    }
                    if (regeocodeAddress.getCity() != null
                            && !regeocodeAddress.getCity().equals("")) {
                        districtSpan += regeocodeAddress.getCity().toString();
                    }
                    if (regeocodeAddress.getDistrict() != null
                            && !regeocodeAddress.getDistrict().equals("")) {
                        districtSpan += regeocodeAddress.getDistrict().toString();
                    }
                    // When pois is null or empty, repLocName and repDetailAddress keep their
                    // previous values, and those are shown again.
                    List<PoiItem> pois = regeocodeAddress.getPois();
                    if (pois != null && pois.size() > 0) {
                        if (!pois.get(0).getTitle().isEmpty()) {
                            double tarLat = pois.get(0).getLatLonPoint().getLatitude();
                            double tarLng = pois.get(0).getLatLonPoint().getLongitude();
                            LatLng llTarget = new LatLng(tarLat, tarLng);
                            // Distance in metres from the current centre. Example: a first POI
                            // 2500 m away gets the suffix added to its title; one 300 m away shows
                            // the title alone.
                            float calculateLineDistance = AMapUtils.calculateLineDistance(llCenterPoint, llTarget);
                            if (calculateLineDistance > 2000) {
                                repLocName = pois.get(0).getTitle() + "(附近)";
                            } else {
                                repLocName = pois.get(0).getTitle();
                            }
                        } else {
                            repLocName = "暂无相关名称信息";
                        }
                        // Example: districtSpan "PD" with snippet "S" gives "PDS". With an empty
                        // snippet, "PD" alone is shown, or placeholder text if districtSpan is
                        // also empty.
                        if (!pois.get(0).getSnippet().isEmpty()) {
                            repDetailAddress = districtSpan + pois.get(0).getSnippet();
                        } else {
                            if (districtSpan.equals("")) {
                                repDetailAddress = "暂无详细地址信息";
                            } else {
                                repDetailAddress = districtSpan;
                            }
                        }
                    }
                    tvLocName.setText(repLocName);
                    tvLocAddress.setText(repDetailAddress);
                }
            }
        }
    }

    /**
     * Forward geocoding is never requested here, so this callback does nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}

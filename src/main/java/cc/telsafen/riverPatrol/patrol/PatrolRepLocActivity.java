/*
 * Lets a patrol member pick a place on a map and returns it to the calling screen as a name, an
 * address and coordinates. The map starts at the lat and lng passed in the intent, and that point,
 * and every later resting point of a camera move the user makes, is reverse geocoded into a list
 * of nearby POIs. Typing in the search box instead runs a keyword POI search limited to the stored
 * city. The isSearchBar and isClickItem flags stop camera moves caused by a search result or a
 * list tap from geocoding again and replacing the list. pInfo holds the current selection, and the
 * confirm button sends it back through setResult.
 */
package cc.telsafen.riverPatrol.patrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.utils.DensityUtils;
import cc.telsafen.riverPatrol.utils.NetWorkUtils;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 巡河员上报 地理位置选择页面
 */
public class PatrolRepLocActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener,PoiSearch.OnPoiSearchListener {

    /**
     * Every lifecycle callback below forwards to this view, so they rely on initMapView having run
     * inside onCreate.
     */
    private MapView mMapView;  //地图容器view
    /**
     * Fetched once from mMapView. The null check in initMapView makes the map setup run only for
     * the first map of this instance.
     */
    private AMap aMap;  //AMap地图控制器,用于地图相关操作
    /**
     * Set from the first entry of each reverse-geocode list or search result, or from the tapped
     * list item. The confirm button returns it.
     */
    private PatrolLocInfo pInfo;  //记录当前位置信息
    /**
     * Parsed from the intent extras. If either key is missing, both stay 0.0 and the camera starts
     * at latitude 0, longitude 0.
     */
    private double lat;  //当前地理位置的坐标纬度
    private double lng;  //当前地理位置的坐标经度
    private boolean isCamareMove;

    //当前位置相关数据
    private List<PatrolLocInfo> patrolLocInfos; //获取地理位置信息列表
    /**
     * A new adapter is created for every result. The item-click listener always reads from the
     * latest one.
     */
    private PatrolLocRepAdapter patrolLocRepAdapter; //获取地理位置列表适配器
    /**
     * Every text change in this box starts a new POI search.
     */
    private AutoCompleteTextView etSearch;  //地图关键字信息搜索框
    private ListView lvSearchContent;  //搜索内容列表view
    /**
     * Read from SharedPreferences with an empty default, and passed as the search region in
     * initKeyWordSearch, where setCityLimit(true) keeps results inside it.
     */
    private String city = "";
    /**
     * Kept so onPoiSearched can show only the answer to the latest query. If "a" is answered after
     * "ab" was sent, the two queries differ and the "a" result is dropped.
     */
    private PoiSearch.Query query = null;

    //位置信息相关显示样式变量
    private static final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
    /**
     * Both colours have alpha 0, so the outline and fill of the accuracy circle set in
     * initLocationService are fully transparent.
     */
    private static final int FILL_COLOR = Color.argb(0, 48, 121, 255);

    /**
     * Order matters here: lat and lng must be read before initMapView centres the camera on them,
     * and initSearchBar must look up lvSearchContent before initSearchListItemListener attaches a
     * listener to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loc_report_patrol);
        city = String.valueOf(SharedPreferencesUtils.getParam(this, Constants.SP_KEY_CUR_CITY, "",Constants.SP_FILE_NAME));

        // Each extra goes through toString before parsing, so either a String or a numeric extra
        // works. initLocBound starts a reverse geocode of this point at once, so the list fills
        // before the user moves the map.
        if(getIntent().getExtras().get("lat") != null && getIntent().getExtras().get("lng") != null){
            lat = Double.valueOf(getIntent().getExtras().get("lat").toString());
            lng = Double.valueOf(getIntent().getExtras().get("lng").toString());
            initLocBound(new LatLonPoint(lat,lng));
        }

        //初始化页面顶部标题栏
        initTitleBar();

        //初始化搜索栏
        initSearchBar();

        //初始化地图
        initMapView(savedInstanceState);

        //初始化搜索列表列表选项点击事件
        initSearchListItemListener();
    }

    /**
     * 初始化地图
     * @param savedInstanceState SaveInstanceState
     */
    private void initMapView(Bundle savedInstanceState){
        //获取地图控件引用
        mMapView = (MapView)findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called on it.
        mMapView.onCreate(savedInstanceState);
        if(aMap == null){
            // The camera is moved before the change listener exists, and that listener is only
            // attached after the map loads.
            aMap = mMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            aMap.getUiSettings().setZoomControlsEnabled(false); //设置地图自带放大缩小控件是否显示

            //将摄像头移动到地图中心点
            initMoveCameraIssueLoc(lat,lng);

            //地图移动监听器
            initMoveMapCenterListener();

            //初始化位置图标
            initLocMarker();

            //位置按钮点击事件
            initLocBtnEvent();
        }
    }

    /**
     * 初始化位置图标
     */
    private void  initLocMarker(){
        // The stored values are written as doubles by the location callback and read back through
        // String.valueOf.
        // Without a stored fix both read back as the empty default, and no marker is drawn.
        if(!"".equals(String.valueOf(SharedPreferencesUtils.getParam(this, Constants.SP_KEY_PATROL_CUR_LAT, "",Constants.SP_FILE_NAME))) &&
                !"".equals(String.valueOf(SharedPreferencesUtils.getParam(this,Constants.SP_KEY_PATROL_CUR_LNG,"",Constants.SP_FILE_NAME)))){
            // These locals shadow the fields, so the marker shows the last fix stored by the
            // location callback, not the position from the intent.
            double lat = Double.valueOf(String.valueOf(SharedPreferencesUtils.getParam(this, Constants.SP_KEY_PATROL_CUR_LAT, "",Constants.SP_FILE_NAME)));
            double lng = Double.valueOf(String.valueOf(SharedPreferencesUtils.getParam(this,Constants.SP_KEY_PATROL_CUR_LNG,"",Constants.SP_FILE_NAME)));

            //图标资源转bitmap，bitmap转描述符
            Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.gps_point_circle_small);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.position(new LatLng(lat, lng));
            // The title "locMarker" is the tag that clearTargetMarkers matches when it removes
            // this marker.
            aMap.addMarker(options).setTitle("locMarker");
        }
    }

    /**
     * 清除位置图标
     */
    private void  clearTargetMarkers(){
        // Looks only at markers currently on screen and removes those titled "locMarker". The map
        // is redrawn only when at least one marker was found.
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        if (mapScreenMarkers != null && mapScreenMarkers.size() > 0) {
            for (int i = 0; i < mapScreenMarkers.size(); i++) {
                Marker marker = mapScreenMarkers.get(i);
                if (marker.getTitle() != null && "locMarker".equals(marker.getTitle().toString())) { // 移除位置图标
                    marker.remove();
                }
            }
            aMap.invalidate();
        }
    }

    /**
     * 将当前地图移动到问题上报的位置
     */
    private  void  initMoveCameraIssueLoc(double lat, double lng){
        LatLng latLng = new LatLng(lat, lng);
        // Zoom 18 is also used for item taps and search results, so every jump lands at the same
        // scale.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
    }

    //声明AMapLocationClient类对象
    public  AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    //声明地图位置改变监听器
    private LocationSource.OnLocationChangedListener mListener;
    //定位完成，可以停止刷新位置信息
    private boolean isFinishLocate = false;
    /**
     *  初始化地理位置服务
     * @param context Context
     * @param aMap  AMap
     * @param locationMode  AMapLocationMode
     */
    public void initLocationService(final Context context, final AMap aMap, AMapLocationClientOption.AMapLocationMode locationMode){
        // Installs a location source for one-shot locating, and the location button calls this
        // again on each click. The callback uses a fix only while isFinishLocate is false and the
        // error code is 0. A good fix moves the blue dot, zooms to 18 and stores the coordinates.
        // A failed fix is only logged and leaves isFinishLocate false. Every callback then stops
        // the client.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                // Kept so the callback can push each fix into the map's own location layer.
                mListener = onLocationChangedListener;
                // A client is built only when none exists. deactivate sets it back to null, so the
                // next activate builds a fresh one.
                if (mlocationClient == null) {
                    //初始化定位
                    mlocationClient = new AMapLocationClient(context);
                    //设置定位回调监听
                    mlocationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            //未完成定位
                            if(!isFinishLocate){
                                // A null location is ignored here, and the client is still stopped
                                // after this block.
                                if(mListener != null && aMapLocation != null){
                                    if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
                                        mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                                        //将地图缩放到18级
                                        aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
                                        //存储当前的定位信息
                                        SharedPreferencesUtils.setParam(PatrolRepLocActivity.this, Constants.SP_KEY_PATROL_CUR_LAT, aMapLocation.getLatitude(),Constants.SP_FILE_NAME);
                                        // Written as doubles. initLocMarker reads them back the
                                        // next time the map is set up.
                                        SharedPreferencesUtils.setParam(PatrolRepLocActivity.this,Constants.SP_KEY_PATROL_CUR_LNG,aMapLocation.getLongitude(),Constants.SP_FILE_NAME);
                                        //标记定位完成
                                        isFinishLocate = true;
                                    }else {
                                        // Only logged. The dot and the stored fix stay as they
                                        // were.
                                        String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                                        Log.i(Constants.LOG_REPORT_FRAGMENT, errText);
                                    }
                                }
                            }
                            //定位服务停止
                            mlocationClient.stopLocation();
                        }
                    });
                    //设置定位参数
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位模式
                    mLocationOption.setLocationMode(locationMode);
                    //设置只定位一次
                    mLocationOption.setOnceLocation(true);
                    //设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    // With setOnceLocation(true) the client reports a single position per start.
                    mlocationClient.startLocation();//启动定位
                }
            }

            @Override
            public void deactivate() {
                // Drops the listener so a late callback cannot move the dot. The client is
                // destroyed and nulled so a later activate starts over.
                mListener = null;
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                }
                mlocationClient = null;
            }
        });

        //设置地理图标样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point_circle));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        myLocationStyle.myLocationType(1);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false); //设置地图自带放大缩小控件是否显示

        // 设置缩放控件位置
        aMap.getUiSettings().setZoomPosition(1);
        // Turning on my-location makes the map call activate on the source set above, which starts
        // the one-shot fix.
        aMap.setMyLocationEnabled(true);// 启动显示定位蓝点并进行定位
    }

    /**
     * 位置按钮点击事件
     */
    private void  initLocBtnEvent(){
        //当前位置按钮点击事件
        final TextView tvLoc = (TextView)findViewById(R.id.tv_location);
        // The click clears every overlay, including the locMarker icon, and resets isFinishLocate
        // so the new fix is accepted. With a network it uses high-accuracy mode, and without one
        // it uses device sensors only.
        tvLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除上次加载的地图数据
                aMap.clear();
                isFinishLocate = false;

                if(NetWorkUtils.isNetworkAvailable(PatrolRepLocActivity.this)) {
                    initLocationService(PatrolRepLocActivity.this, aMap, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                }else {
                    initLocationService(PatrolRepLocActivity.this, aMap, AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                }
            }
        });
    }

    /**
     * Each flag is set just before a camera move caused by a search result or a list tap.
     * onCameraChangeFinish then skips reverse geocoding for that move and resets both flags. For
     * example, tapping the third item sets isClickItem, the camera moves, the finish callback
     * keeps the list and clears the flag, and the next manual drag geocodes again.
     */
    private  boolean isSearchBar = false,isClickItem = false;
    /**
     * 地图移动监听器事件
     */
    private  void  initMoveMapCenterListener(){
        //地图移动监听器
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The camera-change listener is attached only after the map reports it has loaded.
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                    }

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        // Only a move the user made by dragging or zooming reaches initLocBound.
                        // The list is then rebuilt from POIs around the new map centre.
                        if(!isSearchBar && !isClickItem){
                            LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);

                            //初始化页面信息
                            initLocBound(latLonPoint);
                        }
                        isCamareMove = false;
                        isSearchBar = false;
                        isClickItem = false;
                    }
                });
            }
        });
    }

    /**
     * Builds the header with a title, a confirm action on the right and a back icon on the left.
     */
    private void initTitleBar() {
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        //标题文本
        topMenu.topMenuTitle.setText("选择地理位置");
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);

        //右侧菜单
        topMenu.topMenuRight.setVisibility(View.VISIBLE);
        topMenu.topMenuRight.setText("确认");
        topMenu.topMenuRight.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuRight.setTextSize(16);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // pInfo holds the current selection: the first entry of the latest list, or the
                // last tapped item. Before any list has a place, nothing is returned.
                if (pInfo != null) {
                    intent.putExtra("locationName",pInfo.getName());
                    intent.putExtra("detailAddress",pInfo.getAddress());
                    intent.putExtra("lat",pInfo.getLat());
                    intent.putExtra("lng",pInfo.getLng());

                    // Extras use the keys locationName, detailAddress, lat and lng, with
                    // Constants.ATY_RESULT_CODE. finish runs either way. With no selection no
                    // result is set, so the caller gets the Activity's default cancelled result.
                    PatrolRepLocActivity.this.setResult(Constants.ATY_RESULT_CODE,intent);
                }
                finish();
            }
        });


        //左侧菜单
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.img_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topMenu.topMenuLeft.getLayoutParams();
        // The back icon is sized to 16dp square, converted to pixels for this screen.
        layoutParams.width = DensityUtils.dip2px(this, 16f);
        layoutParams.height = DensityUtils.dip2px(this, 16f);
        topMenu.BundleEvent(this, topMenu.topMenuLeft);
    }

    /**
     * Sends an asynchronous reverse-geocode request with radius 5000 in AMap coordinates. The
     * answer arrives in onRegeocodeSearched, which rebuilds the list and pInfo.
     */
    private  void  initLocBound(LatLonPoint latLonPoint){
        //逆地理编码
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000,GeocodeSearch.AMAP);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.getFromLocationAsyn(query);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /** 初始化关键字搜索
     *
     */
    private  void  initKeyWordSearch(String keyWord){


        // 第一个参数表示搜索字符串，
        // 第二个参数表示poi搜索类型，
        // 第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query(keyWord, "", city);

        // 设置每页最多返回多少条poiitem
        query.setPageSize(10);
        // 设置查第一页
        query.setPageNum(0);
        //限定在当前城市内搜索
        query.setCityLimit(true);

        //构造 PoiSearch 对象，并设置监听
        PoiSearch poiSearch = new PoiSearch(this, query);
        // The field query was replaced before this search starts, so a slower answer to an earlier
        // query no longer matches in onPoiSearched. Page size 10 and page 0 give at most ten
        // results.
        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();

    }

    /**
     * 初始化搜索栏
     */
    private void initSearchBar(){
        // The search box and the result list share lvSearchContent with the reverse-geocode
        // results, so whichever callback returns last decides what the list shows.
        etSearch = (AutoCompleteTextView)findViewById(R.id.et_search);
        lvSearchContent = (ListView)findViewById(R.id.lv_search_content);

        //搜索框文本变化监听事件
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including deletions. Clearing the box still sends a search
                // with the empty trimmed text.
                String newText = s.toString().trim();
                initKeyWordSearch(newText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSearchListItemListener(){
        //ListView item 点击事件
        lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry becomes the checked row and the selection returned by confirm.
                // isClickItem is set before the camera moves, so the move does not replace the
                // list.
                patrolLocRepAdapter.setItemChecked(position);
                pInfo = (PatrolLocInfo)patrolLocRepAdapter.getItem(position);
                patrolLocRepAdapter.notifyDataSetChanged();

                //地图移动到对应的点击区域
                isClickItem = true;
                LatLng latLng = new LatLng(pInfo.getLat(),pInfo.getLng());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
            }
        });
    }

    //生命周期相关方法必须调用地图的生命周期方法
    @Override
    public void onResume() {
        // Each map lifecycle call follows the Activity's own call for the same stage.
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed first, then any location client still held from activate.
        super.onDestroy();
        mMapView.onDestroy();
        //销毁定位客户端
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 逆地理编码回调
     * @param regeocodeResult RegeocodeResult
     * @param i 错误码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Any other code leaves the list and pInfo unchanged.
        if(i == AMapException.CODE_AMAP_SUCCESS){
            // A null result, address or formatted address leaves the current list and selection
            // unchanged.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.i("aaa", "onRegeocodeSearched...");

                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // An address with no POIs also leaves the list untouched.
                if(regeocodeAddress != null && regeocodeAddress.getPois().size() > 0){
                    //拼接省市区
                    String districtSpan = "";
                    // Province, city and district are joined with no separators and put in front
                    // of each POI snippet. For example, province P, city C, district D and snippet
                    // S give the address "PCDS". Empty or null parts are skipped.
                    if(regeocodeAddress.getProvince() != null && !regeocodeAddress.getProvince().equals("")){
                        districtSpan += regeocodeAddress.getProvince().toString();
                    }
                    if(regeocodeAddress.getCity() != null && !regeocodeAddress.getCity().equals("")){
                        districtSpan += regeocodeAddress.getCity().toString();
                    }
                    if(regeocodeAddress.getDistrict() != null && !regeocodeAddress.getDistrict().equals("")){
                        districtSpan += regeocodeAddress.getDistrict().toString();
                    }
                    List<PoiItem> poiItems = regeocodeAddress.getPois();

                    //初始化位置信息以及列表样式
                    patrolLocInfos = new ArrayList<>();
                    for(int j = 0; j < poiItems.size(); j++){
                        // POIs with an empty title or snippet are left out, so the list can be
                        // shorter than getPois or even empty.
                        if(poiItems.get(j).getTitle().isEmpty() || poiItems.get(j).getSnippet().isEmpty() || String.valueOf(poiItems.get(j).getLatLonPoint().getLatitude()).isEmpty()
                                || String.valueOf(poiItems.get(j).getLatLonPoint().getLongitude()).isEmpty()){
                            continue;
                        }
                        PatrolLocInfo patrolLocInfo = new PatrolLocInfo();
                        // The first kept POI is checked, the one pInfo takes below.
                        if(patrolLocInfos.isEmpty()){
                            patrolLocInfo.setChecked(true);
                        }else {
                            patrolLocInfo.setChecked(false);
                        }

                        patrolLocInfo.setName(poiItems.get(j).getTitle());
                        patrolLocInfo.setAddress(districtSpan + poiItems.get(j).getSnippet());
                        patrolLocInfo.setLat(Double.valueOf(String.valueOf(poiItems.get(j).getLatLonPoint().getLatitude())));
                        patrolLocInfo.setLng(Double.valueOf(String.valueOf(poiItems.get(j).getLatLonPoint().getLongitude())));

                        patrolLocInfos.add(patrolLocInfo);
                    }

                    //创建列表适配器，并绑定数据源
                    patrolLocRepAdapter = new PatrolLocRepAdapter(PatrolRepLocActivity.this,patrolLocInfos);
                    lvSearchContent.setAdapter(patrolLocRepAdapter);
                    patrolLocRepAdapter.notifyDataSetChanged();

                    if(patrolLocInfos.size() > 0){
                        pInfo = patrolLocInfos.get(0);
                    }
                }
            }
        }
    }

    /**
     * Required by OnGeocodeSearchListener. Only reverse geocoding is requested here, so this stays
     * empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        // A non-success code leaves the list and selection unchanged, with no message.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Drops answers to any query other than the latest one sent from the search box.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if(poiItems != null && poiItems.size() > 0){

                        //初始化位置信息以及列表样式
                        patrolLocInfos = new ArrayList<>();
                        // Unlike the reverse-geocode path, every POI is kept. An empty title
                        // leaves the name unset, and the address joins the non-empty province,
                        // city and snippet.
                        for(int j = 0; j < poiItems.size(); j++){
                            PatrolLocInfo patrolLocInfo = new PatrolLocInfo();

                            if(!poiItems.get(j).getTitle().isEmpty()){
                                patrolLocInfo.setName(poiItems.get(j).getTitle());
                            }

                            String address = "";
                            if(!poiItems.get(j).getProvinceName().isEmpty()){
                                address = poiItems.get(j).getProvinceName();
                            }

                            if (!poiItems.get(j).getCityName().isEmpty()){
                                address += poiItems.get(j).getCityName();
                            }

                            if(!poiItems.get(j).getSnippet().isEmpty()){
                                address += poiItems.get(j).getSnippet();
                            }
                            patrolLocInfo.setAddress(address);

                            if(!String.valueOf(poiItems.get(j).getLatLonPoint().getLatitude()).isEmpty() && !String.valueOf(poiItems.get(j).getLatLonPoint().getLongitude()).isEmpty()){
                                patrolLocInfo.setLat(Double.valueOf(String.valueOf(poiItems.get(j).getLatLonPoint().getLatitude())));
                                patrolLocInfo.setLng(Double.valueOf(String.valueOf(poiItems.get(j).getLatLonPoint().getLongitude())));
                            }

                            patrolLocInfos.add(patrolLocInfo);
                        }

                        //创建列表适配器，并绑定数据源
                        patrolLocRepAdapter = new PatrolLocRepAdapter(PatrolRepLocActivity.this,patrolLocInfos);
                        lvSearchContent.setAdapter(patrolLocRepAdapter);
                        // The first result is checked and becomes pInfo, so confirming right after
                        // a search returns it.
                        patrolLocRepAdapter.setItemChecked(0);
                        pInfo = (PatrolLocInfo) patrolLocRepAdapter.getItem(0);
                        patrolLocRepAdapter.notifyDataSetChanged();

                        //搜索框内容改变触发器状态
                        isSearchBar = true;

                        //移动到相应的位置
                        if(poiItems.get(0) != null && poiItems.get(0).getLatLonPoint() != null){
                            // The camera jumps to the first result. Because isSearchBar was set
                            // just above, the resulting camera-finish skips reverse geocoding.
                            double lat = poiItems.get(0).getLatLonPoint().getLatitude();
                            double lng = poiItems.get(0).getLatLonPoint().getLongitude();
                            LatLng latLng = new LatLng(lat, lng);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
                        }
                    }else {
                        //列表可能尚未创建
                        if (patrolLocInfos != null) {
                            // On an empty result the list is cleared and the adapter refreshed if
                            // one exists. pInfo is untouched, so confirm still returns the
                            // previous selection.
                            patrolLocInfos.clear();
                        }
                        if (patrolLocRepAdapter != null) {
                            patrolLocRepAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(PatrolRepLocActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Required by OnPoiSearchListener. Single-item POI lookups are never started here, so this
     * stays empty.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
}

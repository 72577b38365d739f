/*
 * Collects an issue report for a map point whose coordinates, place name and address arrive as
 * intent extras, and sends it through ReportService. The map is centered on that point with a
 * fixed marker, and a reverse geocode of the point fills the area string. The user picks an issue
 * type from a wheel, types a note and may attach up to nine photos. One Handler, handed to
 * ReportService and the wheel helper, receives the results as message codes (204 types, 4000
 * chosen type, 203 upload, 200 commit, 201 network error). The fields lat, lng, typeId, towmStreet
 * and selectList carry state between these callbacks and the submit path.
 */
package cc.telsafen.riverPatrol.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.MyAMapHelper;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.picker.FullyGridLayoutManager;
import cc.telsafen.riverPatrol.picker.GridImageAdapter;
import cc.telsafen.riverPatrol.picker.ImgResponse;
import cc.telsafen.riverPatrol.utils.DensityUtils;
import cc.telsafen.riverPatrol.utils.KeyBoardUtils;
import cc.telsafen.riverPatrol.wheel.IssueType;
import cc.telsafen.riverPatrol.wheel.MyWheelViewHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportContentSrcActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {
    public static ReportContentSrcActivity instance;
    private AMap aMap;
    private MapView mapView;
    private LinearLayout llWheelView;
    private Handler handler;
    private SweetAlertDialog pDialog;
    private EditText etIssueContent;
    private TextView tvIssueType;
    private RelativeLayout rlIssueType;

    private RecyclerView recyclerView;
    private GridImageAdapter gridImageAdapter;
    /**
     * Photos chosen in the picker. The adapter and the picker's preselection both read this list,
     * and onActivityResult replaces the whole object.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Set from the "lat" extra in initCenterMarker and then read by the geocode query, the report
     * form and the success screen intent.
     */
    private double lat;
    private double lng;
    /**
     * Stays 0 until the wheel reports a choice through message 4000.
     */
    private int typeId;
    /**
     * Null until a reverse geocode reply is accepted. formCommit sends whatever value it holds at
     * submit time, so a quick submit can send null.
     */
    private String towmStreet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_content);
        // This keeps the most recently created instance in a static field that other classes can
        // reach, until that instance is destroyed.
        instance = this;
        etIssueContent = (EditText) findViewById(R.id.et_issue_content);
        llWheelView = (LinearLayout) findViewById(R.id.ll_wheel_view);
        rlIssueType = (RelativeLayout) findViewById(R.id.rl_issue_type);
        tvIssueType = (TextView) findViewById(R.id.tv_issue_type);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before initMapView calls getMap, and
        // the lifecycle overrides below forward the other callbacks.
        mapView.onCreate(savedInstanceState);
        // The handler is built before any method that can start a request, because those requests
        // are given the handler.
        initHandler();
        initTitleBar();
        initMapView();
        initPicPicker();
        // One progress dialog with an empty title is reused as the busy indicator by toWheelOption
        // and comfirmReport, and the handler cases dismiss it.
        initProcessView("");
    }

    private void initProcessView(String hintMsg) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(hintMsg);
        // Being cancelable lets the user close the dialog while a request is still running.
        // Nothing here stops that request, so its reply is still handled later.
        pDialog.setCancelable(true);
    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Issue types arrived. The type row is swapped for the wheel container, and
                    // itChilds is built in step with itParents, so entry i holds the children of
                    // parent i. A null parent list leaves itChilds empty.
                    case 204:
                        llWheelView.setVisibility(View.VISIBLE);
                        rlIssueType.setVisibility(View.GONE);
                        pDialog.dismiss();
                        List<IssueType> itParents = (List<IssueType>) msg.getData().get("itParents");
                        List<List<IssueType>> itChilds = new ArrayList<>();
                        if (itParents != null) {
                            for (IssueType itParent : itParents) {
                                itChilds.add(itParent.getChildren());
                            }
                        }
                        // The handler is passed on so the wheel's choice can come back as message
                        // 4000.
                        new MyWheelViewHelper().initWheelView(ReportContentSrcActivity.this, handler, itParents, itChilds).show();
                        break;
                    // The type chosen in the wheel fills the type row again and gives the report
                    // its type id.
                    case 4000:
                        tvIssueType.setText(msg.getData().getString("issueTypeStr"));
                        typeId = msg.getData().getInt("typeId");
                        llWheelView.setVisibility(View.GONE);
                        rlIssueType.setVisibility(View.VISIBLE);
                        break;
                    // Either request can end here. The user sees a network error and must tap
                    // again, because nothing retries.
                    case 201:
                        Toast.makeText(ReportContentSrcActivity.this, "网络异常,请稍后", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                        break;
                    // Commit reply. The "code" value is parsed from its text, so a missing code
                    // throws and a non-numeric one fails in Integer.valueOf. A code of 0 opens the
                    // success screen, and any other code shows the server's "msg".
                    case 200:
                        if(Integer.valueOf(msg.getData().get("code").toString()) == 0){
                            Intent intent = new Intent();
                            // String.valueOf turns a missing extra into the text "null" and does
                            // not throw.
                            intent.putExtra("name",String.valueOf(getIntent().getExtras().get("locationName")));
                            intent.putExtra("address",String.valueOf(getIntent().getExtras().get("detailAddress")));
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            intent.setClass(ReportContentSrcActivity.this,ReportSuccessActivity.class);
                            // The success screen is started for result with
                            // Constants.ATY_RESULT_CODE, and this activity stays open under it.
                            ReportContentSrcActivity.this.startActivityForResult(intent, Constants.ATY_RESULT_CODE);
                        }else{
                            String msgStr = msg.getData().get("msg").toString();
                            Toast.makeText(ReportContentSrcActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        pDialog.dismiss();
                        break;
                    // Upload reply. On code 0 the dialog stays open, because the commit that
                    // follows reuses it and its reply dismisses it.
                    case 203:
                        if(Integer.valueOf(msg.getData().get("code").toString()) == 0){

                            ArrayList<ImgResponse> imgs = (ArrayList<ImgResponse>) msg.getData().get("imgs");
                            List<Long> imgIds = new ArrayList<Long>();
                            // Ids keep the order of the returned imgs list. For example, two
                            // uploaded images with ids 11 and 12 give [11, 12].
                            for(ImgResponse imgResponse : imgs){
                                imgIds.add(imgResponse.getId());
                            }

                            formCommit(imgIds);
                        }else{
                            Toast.makeText(ReportContentSrcActivity.this, msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Submit button handler. Both the type text and the note must be non-empty. With photos, the
     * upload runs first and the commit follows from message 203; without photos, formCommit runs
     * at once with null ids.
     */
    public void comfirmReport(View view){
        if (KeyBoardUtils.isSoftInputShow(this)) {
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        if(!tvIssueType.getText().toString().equals("") && !etIssueContent.getText().toString().equals("")){
            pDialog.show();
            if(selectList != null && selectList.size() > 0){
                List<File> files = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    // The compressed copy made by the picker's compress(true) setting is uploaded,
                    // not the original file.
                    File file = new File(selectList.get(i).getCompressPath());
                    files.add(file);
                }
                ReportService.imgUpload(this, handler, files);
            }else{
                formCommit(null);
            }
        }else if(tvIssueType.getText().toString().equals("") || etIssueContent.getText().toString().equals("")){
            if(tvIssueType.getText().toString().equals("")){
                Toast.makeText(this, "问题类型不能为空，请选择问题类型", Toast.LENGTH_SHORT).show();
            }else if (etIssueContent.getText().toString().equals("")){
                Toast.makeText(this, "问题内容不能为空，请输入问题内容", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Builds the form from the shared fields and the intent extras. Image ids are set only when at
     * least one exists, so a report without photos leaves that field of the form untouched.
     */
    private void formCommit(List<Long> imgIds) {
        ReportForm reportForm = new ReportForm();
        reportForm.setArea(towmStreet);
        reportForm.setAddress(String.valueOf(getIntent().getExtras().get("detailAddress")));
        reportForm.setLat(lat);
        reportForm.setLng(lng);
        reportForm.setTypeId(typeId);
        reportForm.setNote(etIssueContent.getText().toString());
        if(imgIds != null && imgIds.size() > 0){
            reportForm.setImgIds(imgIds);
        }
        reportForm.setLocationName(String.valueOf(getIntent().getExtras().get("locationName")));
        ReportService.commit(this, handler, reportForm);
    }

    /**
     * Fetches the type list again on every tap. The reply arrives as message 204, which opens the
     * wheel and closes the dialog.
     */
    public void toWheelOption(View view){
        if (KeyBoardUtils.isSoftInputShow(this)) {
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        pDialog.show();
        ReportService.getIssueType(this, handler);
    }

    /**
     * The right header button opens the report record list. The left one is hidden, so leaving
     * goes through cancelReportClick or the system back key.
     */
    private void initTitleBar(){
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("上报");
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);

        topMenu.topMenuRight.setText("上报记录");
        topMenu.topMenuRight.setTextColor(Color.parseColor("#ffffff"));
        topMenu.topMenuRight.setTextSize(14);
        topMenu.topMenuRight.setBackgroundResource(R.drawable.shape_corner_gray);
        // Padding of 10 dp left and right and 5 dp top and bottom, converted to pixels for the
        // current screen density.
        topMenu.topMenuRight.setPadding(DensityUtils.dip2px(this, 10), DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 10), DensityUtils.dip2px(this, 5));
        topMenu.topMenuRight.setVisibility(View.VISIBLE);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportContentSrcActivity.this, ReportRecordWvActivity.class);
                startActivity(intent);
            }
        });

        topMenu.topMenuLeft.setVisibility(View.GONE);
    }

    /**
     * The null check means the map is set up once per instance. initCenterMarker has to run before
     * initTownStreet because it sets the lat and lng that the geocode query reads.
     */
    private void initMapView(){
        if(aMap == null){
            aMap = mapView.getMap();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // The keyboard is closed on ACTION_DOWN only, so a drag closes it once, at the start
            // of the touch.
            aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (KeyBoardUtils.isSoftInputShow(ReportContentSrcActivity.this)) {
                            KeyBoardUtils.closeKeybord(etIssueContent, ReportContentSrcActivity.this);
                        }
                    }
                }
            });
            MyAMapHelper.moveLocation(aMap);
            initCenterMarker();
            initTownStreet();
        }
    }

    private void initCenterMarker() {
        // The extras are parsed from their text. A missing "lat" or "lng" throws here, and a value
        // that is not a number fails in Double.valueOf.
        lat = Double.valueOf(getIntent().getExtras().get("lat").toString());
        lng = Double.valueOf(getIntent().getExtras().get("lng").toString());

        LatLng latLng = new LatLng(lat, lng);
        View markerView = LayoutInflater.from(this).inflate(R.layout.marker_center_point_dynamic, null);

        addMarker(BitmapDescriptorFactory.fromView(markerView), latLng, "issuePoint");
        // The camera ends on the report point at zoom 18, whatever position moveLocation chose
        // just before.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    private void initTownStreet() {
        if(getIntent().getExtras().get("lat") != null && getIntent().getExtras().get("lng") != null){
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
            // The reply is delivered to onRegeocodeSearched, which sets towmStreet.
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * Markers are not draggable, so the marker keeps the coordinates that are sent with the
     * report. The title tags the marker's role.
     */
    private void addMarker(BitmapDescriptor bitmap, LatLng latLng, String markType) {
        MarkerOptions markerOption = new MarkerOptions()
                .icon(bitmap)
                .position(latLng)
                .draggable(false);
        Marker marker = aMap.addMarker(markerOption);
        marker.setTitle(markType);
    }

    private void initPicPicker(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The grid has four columns, matching imageSpanCount(4) in the picker.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        gridImageAdapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter is given the current list object. Because onActivityResult replaces
        // selectList, it must call setList again there.
        gridImageAdapter.setList(selectList);
        // The limit of 9 matches maxSelectNum(9) in the picker.
        gridImageAdapter.setSelectMax(9);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a thumbnail opens a full preview of the whole selection, starting at
                // that position.
                if (selectList.size() > 0) {
                    PictureSelector.create(ReportContentSrcActivity.this).externalPicturePreview(position, selectList);
                }
            }
        });
    }

    /**
     * Opens the gallery for images only. The camera is enabled, cropping is off and compression is
     * on. Passing selectList as the preselection means the picker returns the full new selection,
     * not extra images, and that selection arrives in onActivityResult under CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(ReportContentSrcActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true)  // 图片列表点击 缩放效果 默认true
                    .enableCrop(false)// 是否裁剪 true or false pictureSelectionMode = 1 有效
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                    .glideOverride(160, 160)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .selectionMedia(selectList)// 是否传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This request comes from the gallery opened in onAddPicClick. Results that are
                // cancelled or not OK leave the current selection unchanged.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true

                    //如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    gridImageAdapter.setList(selectList);
                    // Without this notify the grid keeps showing the old thumbnails.
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    /**
     * The static reference is cleared only when it still points at this instance, so destroying an
     * older instance leaves a newer one reachable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Leaves without submitting. The keyboard is closed first so it does not stay open over the
     * previous screen.
     */
    public void cancelReportClick(View view){
        if (KeyBoardUtils.isSoftInputShow(this)) {
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        finish();
    }

    /**
     * Zooms in by one level around the current camera center.
     */
    public void zoomInBtn(View view){
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    /**
     * Zooms out by one level around the current camera center.
     */
    public void zoomOutBtn(View view){
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Recenters the map the same way initMapView does on start. The report point and its marker
     * stay where they are.
     */
    public void locBtn(View view){
        MyAMapHelper.moveLocation(aMap);
    }

    /**
     * Only reverse geocoding is requested here, so this callback has no work to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Any failure code, null result or address without a formatted address leaves towmStreet as it
     * was, which is null if no earlier reply was accepted.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                Log.i("aaa", "onRegeocodeSearched...");
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // A township name is preferred. If it is empty, the name of the first nearby road
                // is used, or "" without roads. The result is kept only when the reply lists at
                // least one POI.
                if(regeocodeAddress != null && regeocodeAddress.getPois().size() > 0){
                    //regeocodeAddress.getTownship(): 乡镇级
                    //regeocodeAddress.getRoads().get(0).getName(): 街道名

                    if(!regeocodeAddress.getTownship().isEmpty()){
                        towmStreet = regeocodeAddress.getTownship();
                    }else{
                        towmStreet = regeocodeAddress.getRoads().isEmpty() ? "" : regeocodeAddress.getRoads().get(0).getName();
                    }
                }
            }
        }
    }
}

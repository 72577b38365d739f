/*
 * Screen for filing a patrol issue report: the user picks an issue type from a wheel picker, types
 * the issue text, can attach up to nine images, and submits. The place comes from intent extras,
 * and lat and lng also start an asynchronous reverse geocode whose township or road name becomes
 * the report's area. Every ReportService call posts its result back through the one handler, which
 * switches on msg.what. With images, submitting takes two steps: the compressed files are uploaded
 * (203), then the form is committed with the returned image ids (200). The shared progress dialog
 * stays up across both steps.
 */
package cc.telsafen.riverPatrol.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.picker.FullyGridLayoutManager;
import cc.telsafen.riverPatrol.picker.GridImageAdapter;
import cc.telsafen.riverPatrol.picker.ImgResponse;
import cc.telsafen.riverPatrol.utils.KeyBoardUtils;
import cc.telsafen.riverPatrol.wheel.IssueType;
import cc.telsafen.riverPatrol.wheel.MyWheelViewHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the geocode listener so onRegeocodeSearched receives the reverse geocode started in
 * initTownStreetLocName.
 */
public class ReportContentActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener{
    private TextView tvIssueType;
    private EditText etIssueContent;
    private RecyclerView recyclerView;
    private GridImageAdapter gridImageAdapter;
    private SweetAlertDialog pDialog;
    private Handler handler;
    /**
     * Sent as the report's area. It stays null until a reverse geocode succeeds with at least one
     * POI, so a report committed before that callback carries a null area.
     */
    private String towmStreet;
    /**
     * lat and lng stay 0.0 unless both extras are present.
     */
    private double lat;
    private double lng;
    /**
     * Stays 0 until the wheel picker sends an id greater than 0.
     */
    private int typeId;
    /**
     * Points at the most recently created instance; it is set in onCreate and cleared when that
     * instance is destroyed.
     */
    public static ReportContentActivity instance;
    /**
     * One list is shared by the adapter, the gallery preselection and the upload. onActivityResult
     * swaps in a new list object, so the adapter must be handed it again.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Reads selectList when the add button is clicked and passes it as the preselection. The
     * returned result therefore holds the whole selection, not just the new picks, and replaces
     * it. Compression is on because comfirmReport uploads each item's compressed path.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(ReportContentActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9)
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .enableCrop(false)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步false或异步true 压缩 默认同步
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .selectionMedia(selectList)//是否传入已选图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_content_revision);
        instance = this;
        etIssueContent = (EditText)findViewById(R.id.et_issue_content);
        tvIssueType = (TextView)findViewById(R.id.tv_issue_type);
        initHandler();
        initTitleBar();
        initTownStreetLocName();
        initPicPicker();
        // One dialog with this single title serves both the type loading and the report
        // submission.
        initProcessView("上报中");
    }

    private void initProcessView(String hintMsg){
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(hintMsg);
        // Being cancelable lets the user close the dialog while a request is still running; the
        // handler still handles the reply when it arrives.
        pDialog.setCancelable(true);
    }

    private void initHandler(){
        // Created during onCreate on the main thread, so it runs on the main looper and
        // handleMessage may touch views directly.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // issue type picked in the wheel view
                    case 4000:
                        // The label changes only when one is sent, and typeId only when the id is
                        // above 0. Picking an entry with id 0 changes the label but keeps the
                        // earlier id.
                        if(msg.getData()!= null){
                            Bundle bundle = msg.getData();
                            if(bundle.getString("issueTypeStr") != null){
                                tvIssueType.setText(bundle.getString("issueTypeStr"));
                            }
                            if(bundle.getInt("typeId")>0){
                                typeId = bundle.getInt("typeId");
                            }
                        }
                        break;
                    // issue type list loaded
                    case 204:
                        // Reply to getIssueType from toWheelOption. It dismisses the dialog and
                        // then opens the picker.
                        pDialog.dismiss();
                        List<IssueType> itParents = (List<IssueType>) msg.getData().get("itParents");
                        List<List<IssueType>> itChilds = new ArrayList<>();
                        if(itParents != null && itParents.size() > 0){
                            // Entry i of itChilds holds the children of parent i, which keeps the
                            // two wheel columns aligned. For example, parents A (a1, a2) and B
                            // (b1) give [[a1, a2], [b1]]. A null or empty parent list gives an
                            // empty child list.
                            for(int i = 0;i < itParents.size(); i ++){
                                itChilds.add(itParents.get(i).getChildren());
                            }
                        }
                        MyWheelViewHelper myWheelViewHelper = new MyWheelViewHelper();
                        // The handler passed in here is where the picker's choice comes back as
                        // case 4000.
                        OptionsPickerView optionsPickerView = myWheelViewHelper.initWheelView(ReportContentActivity.this, handler, itParents, itChilds);
                        optionsPickerView.show();
                        break;
                    // network error
                    case 201:
                        Toast.makeText(ReportContentActivity.this, "网络异常,请稍后", Toast.LENGTH_SHORT).show();
                        // Dismissing the dialog lets the user try again.
                        pDialog.dismiss();
                        break;
                    // images uploaded
                    case 203:
                        // Code 0 means the upload worked. The returned ids are collected in
                        // response order and committed, and the dialog stays up until case 200
                        // arrives. Any other code shows the server's message and ends the attempt.
                        if(Integer.valueOf(msg.getData().get("code").toString()) == 0){
                            ArrayList<ImgResponse> imgs = (ArrayList<ImgResponse>) msg.getData().get("imgs");
                            List<Long> imgIds = new ArrayList<>();
                            for(ImgResponse imgResponse:imgs){
                                imgIds.add(imgResponse.getId());
                            }
                            formCommit(imgIds);
                        }else{
                            Toast.makeText(ReportContentActivity.this, msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        }
                        break;
                    // report committed
                    case 200:
                        // On success, the place name, address and coordinates from the extras are
                        // set on one intent. That intent is registered as this screen's result,
                        // then given the success activity's class and started.
                        if(Integer.valueOf(msg.getData().get("code").toString()) == 0){
                            Intent intent = new Intent();
                            intent.putExtra("name", String.valueOf(getIntent().getExtras().get("locationName")));
                            intent.putExtra("address", String.valueOf(getIntent().getExtras().get("detailAddress")));
                            intent.putExtra("lat", lat);
                            intent.putExtra("lng", lng);
                            // The place goes back to ReportFragment when this screen finishes.
                            setResult(Constants.ATY_RESULT_CODE, intent);
                            intent.setClass(ReportContentActivity.this, ReportSuccessActivity.class);
                            startActivityForResult(intent, Constants.ATY_RESULT_CODE);
                        }else{
                            String msgStr = msg.getData().get("msg").toString();
                            Toast.makeText(ReportContentActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed on both branches, so the dialog closes whether or not the
                        // commit succeeded.
                        pDialog.dismiss();
                        break;
                }
            }
        };
    }


    /**
     * Takes a View so it can be bound as a click handler. It closes the keyboard, then requires
     * both a type label and issue text. With images, it uploads them and continues in case 203;
     * without images, it commits right away with null ids.
     */
    public void comfirmReport(View view) {
        if(KeyBoardUtils.isSoftInputShow(this)){
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        if(!tvIssueType.getText().toString().equals("") && !etIssueContent.getText().toString().equals("")){
            pDialog.show();
            if(selectList != null && selectList.size() > 0){
                List<File> files = new ArrayList<>();
                for(int i = 0;i < selectList.size();i++){
                    // Uses the compressed copy made by the picker, not the original file.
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
            }else if(etIssueContent.getText().toString().equals("")){
                Toast.makeText(this, "问题内容不能为空，请输入问题内容", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the report from this screen's state at the time of the call. A missing address or
     * location name extra goes through String.valueOf and becomes the text "null".
     */
    private void formCommit(List<Long> imgIds){
        ReportForm reportForm = new ReportForm();
        reportForm.setArea(towmStreet);
        reportForm.setAddress(String.valueOf(getIntent().getExtras().get("detailAddress")));
        reportForm.setLat(lat);
        reportForm.setLng(lng);
        reportForm.setTypeId(typeId);
        reportForm.setNote(etIssueContent.getText().toString());
        // The image id list is left unset when there are no ids, as on the no-image path.
        if(imgIds != null && imgIds.size() > 0){
            reportForm.setImgIds(imgIds);
        }
        reportForm.setLocationName(String.valueOf(getIntent().getExtras().get("locationName")));
        ReportService.commit(this, handler, reportForm);
    }

    /**
     * Fetches the issue types on each tap. The reply, case 204, closes the dialog and shows the
     * picker.
     */
    public void toWheelOption(View view){
        if(KeyBoardUtils.isSoftInputShow(this)){
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        pDialog.show();
        ReportService.getIssueType(this, handler);
    }

    private void initTitleBar(){
        // Title bar with the right button hidden and the left one shown as a back image.
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("发现问题");
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.img_back);
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);
        topMenu.BundleEvent(ReportContentActivity.this, topMenu.topMenuLeft);
    }

    private void initTownStreetLocName(){
        if(getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Each extras lookup is null-checked, so a missing place name just leaves the
                // label unchanged.
                if (getIntent().getExtras().get("locationName") != null) {
                    TextView tvLocName = (TextView) findViewById(R.id.tv_patrol_loc_change);
                    tvLocName.setText(String.valueOf(getIntent().getExtras().get("locationName")));
                }
                // The reverse geocode runs only when both coordinates are present. Its reply
                // arrives later in onRegeocodeSearched.
                if (getIntent().getExtras().get("lat") != null && getIntent().getExtras().get("lng") != null) {
                    // Parsed through toString, so either a numeric or a text extra works; for
                    // example "30.5" gives 30.5.
                    lat = Double.valueOf(getIntent().getExtras().get("lat").toString());
                    lng = Double.valueOf(getIntent().getExtras().get("lng").toString());
                    LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                    // Reverse geocode query around the point with a radius of 5000, using the AMAP
                    // coordinate type.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000, GeocodeSearch.AMAP);
                    GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                    geocoderSearch.getFromLocationAsyn(query);
                    geocoderSearch.setOnGeocodeSearchListener(this);
                }
            }
        }
    }

    private void initPicPicker(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // Four-column grid. setSelectMax(9) matches the picker's maxSelectNum of 9.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(ReportContentActivity.this, 4, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        gridImageAdapter = new GridImageAdapter(ReportContentActivity.this, onAddPicClickListener);
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(9);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position is used as an index into selectList for the full-screen preview.
                if (selectList.size() > 0) {
                    PictureSelector.create(ReportContentActivity.this).externalPicturePreview(position, selectList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick keeps the previous selection.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Replaces the field itself, so the next gallery open preselects this list and
                    // the next upload sends it.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older instance leaves a newer
        // one's reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Closes the keyboard and finishes without setting a result.
     */
    public void cancelReportClick(View view) {
        if(KeyBoardUtils.isSoftInputShow(this)){
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        finish();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The area is set only on a success code with a non-null formatted address.
        if(rCode == AMapException.CODE_AMAP_SUCCESS){
            if(result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null){
                Log.i("aaa", "onRegeocodeSearched...");
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // A result with no POIs leaves towmStreet unchanged, null if no earlier search set
                // it.
                if(regeocodeAddress != null && regeocodeAddress.getPois().size() > 0){
                    if(!regeocodeAddress.getTownship().isEmpty()){
                        towmStreet = regeocodeAddress.getTownship();
                    }else{
                        // When the township is empty, the name of the first road is used instead, or
                        // "" when there is no road either.
                        towmStreet = regeocodeAddress.getRoads().isEmpty() ? "" : regeocodeAddress.getRoads().get(0).getName();
                    }
                }
            }
        }
    }
}

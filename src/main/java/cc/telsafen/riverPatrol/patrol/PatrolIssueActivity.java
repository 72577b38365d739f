/*
 * Collects an issue report (type, note, up to nine photos and a location) and submits it through
 * ReportService. Every ReportService reply comes back as a message on the one Handler, keyed by
 * its what code, and each branch that ends a request dismisses the shared progress dialog. With
 * photos selected, submission has two steps: the upload reply (203) turns the returned image ids
 * into the form commit. Without photos, the form is committed at once. The location starts from
 * the launch intent and can be replaced by PatrolRepLocActivity's reply, which also starts a
 * reverse geocode that updates the area text. A successful commit returns lat/lng with
 * Constants.ATY_RESULT_CODE and finishes the activity.
 */
package cc.telsafen.riverPatrol.patrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.picker.FullyGridLayoutManager;
import cc.telsafen.riverPatrol.picker.GridImageAdapter;
import cc.telsafen.riverPatrol.picker.ImgResponse;
import cc.telsafen.riverPatrol.report.ReportForm;
import cc.telsafen.riverPatrol.report.ReportService;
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

public class PatrolIssueActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Seeded from the launch intent and overwritten when the location picker replies; an absent
     * key leaves 0.0.
     */
    private double lat;
    private double lng;

    private RecyclerView recyclerView;
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter gridImageAdapter;
    private EditText etIssueContent;

    private Handler handler;
    private TextView tvIssueType, tvLocChange;
    /**
     * Stays 0 until the wheel reply (case 4000) carries a positive id; it is sent as is in the
     * form.
     */
    private int typeId;

    /**
     * Shared by the photo upload, the form commit and the issue-type load, so only one request
     * should be in flight while it shows.
     */
    private SweetAlertDialog pDialog;

    /**
     * Area text from the launch intent, later replaced by the township or road found by the
     * reverse geocode.
     */
    private String towmStreet;

    private  String detailAddress;

    private String locationName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_issue);
        etIssueContent = (EditText) findViewById(R.id.et_issue_content);
        tvIssueType = (TextView) findViewById(R.id.tv_issue_type);
        // Order matters: initLocSelectedOption shows locationName, so the extras must be read
        // first, and the handler and dialog must exist before any click can start a request.
        initIntentData();
        initHandler();
        initTitleBar();
        initPicPicker();
        initProcessView("上报中");
        initLocSelectedOption();
    }

    private void initIntentData() {
        // Each extra is read through toString and reparsed, so the caller may pass a number or its
        // text; a missing key leaves the field at its default.
        if (getIntent().getExtras().get("lat") != null) {
            lat = Double.valueOf(getIntent().getExtras().get("lat").toString());
        }
        if (getIntent().getExtras().get("lng") != null) {
            lng = Double.valueOf(getIntent().getExtras().get("lng").toString());
        }

        if (getIntent().getExtras().get("towmStreet") != null) {
            towmStreet = getIntent().getExtras().get("towmStreet").toString();
        }

        if (getIntent().getExtras().get("locationName") != null) {
            locationName = getIntent().getExtras().get("locationName").toString();
        }

        if (getIntent().getExtras().get("detailAddress") != null) {
            detailAddress = getIntent().getExtras().get("detailAddress").toString();
        }
    }


    private void initProcessView(String hintMsg) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(hintMsg);
        pDialog.setCancelable(true);
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so every branch can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // network error
                    case 201:
                        Toast.makeText(PatrolIssueActivity.this, "网络异常,请稍后", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                        break;
                    // report committed
                    case 200:
                        // Server code 0 means the report was accepted; the coordinates go back to
                        // the caller in the result intent.
                        if (Integer.valueOf(msg.getData().get("code").toString()) == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putDouble("lat", lat);
                            bundle.putDouble("lng", lng);
                            intent.putExtras(bundle);
                            PatrolIssueActivity.this.setResult(Constants.ATY_RESULT_CODE, intent);
                            finish();
                        } else {
                            // On a rejected report the server's message is shown; the dialog is
                            // dismissed after either outcome.
                            String msgStr = msg.getData().get("msg").toString();
                            Toast.makeText(PatrolIssueActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        pDialog.dismiss();
                        break;
                    // images uploaded
                    case 203:
                        // Upload reply. On success the dialog stays open because formCommit starts
                        // a second request, whose 200 or 201 reply dismisses it; e.g. three
                        // uploaded images with ids 11, 12 and 13 give imgIds [11, 12, 13].
                        String code = msg.getData().get("code").toString();
                        if (Integer.valueOf(code) == 0) {
                            ArrayList<ImgResponse> imgs = (ArrayList<ImgResponse>) msg.getData().get("imgs");
                            List<Long> imgIds = new ArrayList<>();
                            for (ImgResponse imgResponse : imgs) {
                                imgIds.add(imgResponse.getId());
                            }
                            formCommit(imgIds);
                        } else {
                            String msgStr = msg.getData().get("msg").toString();
                            Toast.makeText(PatrolIssueActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        }
                        break;
                    // issue types loaded
                    case 204:
                        pDialog.dismiss();
                        // itChilds is built in parent order, so index i holds the children of
                        // itParents[i], as the two-level wheel expects. The wheel gets this
                        // handler, so the user's choice returns as case 4000.
                        List<IssueType> itParents = (List<IssueType>) msg.getData().get("itParents");
                        List<List<IssueType>> itChilds = new ArrayList<>();
                        if (itParents != null && itParents.size() > 0) {
                            for (int i = 0; i < itParents.size(); i++) {
                                itChilds.add(itParents.get(i).getChildren());
                            }
                        }
                        MyWheelViewHelper myWheelViewHelper = new MyWheelViewHelper();
                        OptionsPickerView optionsPickerView = myWheelViewHelper.initWheelView(PatrolIssueActivity.this, handler, itParents, itChilds);
                        optionsPickerView.show();
                        break;
                    // issue type selected in the wheel
                    case 4000:
                        // A missing or zero typeId keeps the previous choice, while the label is
                        // replaced whenever text is present.
                        if (msg.getData() != null) {
                            Bundle bundle = msg.getData();
                            if (bundle.getString("issueTypeStr") != null) {
                                tvIssueType.setText(bundle.getString("issueTypeStr"));
                            }
                            if (bundle.getInt("typeId") > 0) {
                                typeId = bundle.getInt("typeId");
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * A report needs both a type label and a note; otherwise a toast names the first one missing.
     * With photos, the compressed files are uploaded first (the picker is opened with
     * compress(true)) and formCommit runs later from case 203.
     */
    public void comfirmReport(View view) {
        if (KeyBoardUtils.isSoftInputShow(this)) {
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        if (!tvIssueType.getText().toString().equals("") && !etIssueContent.getText().toString().equals("")) {
            pDialog.show();
            if (selectList != null && selectList.size() > 0) {
                List<File> files = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    File file = new File(selectList.get(i).getCompressPath());
                    files.add(file);
                }
                ReportService.imgUpload(this, handler, files);
            } else {
                formCommit(null);
            }
        } else if (tvIssueType.getText().toString().equals("") || etIssueContent.getText().toString().equals("")) {
            // The type is checked before the note, so only one toast is shown even when both are
            // empty.
            if (tvIssueType.getText().toString().equals("")) {
                Toast.makeText(this, "问题类型不能为空，请选择问题类型", Toast.LENGTH_SHORT).show();
            } else if (etIssueContent.getText().toString().equals("")) {
                Toast.makeText(this, "问题内容不能为空，请输入问题内容", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A location field is sent only when the launch intent carried that key, with the field's
     * current value. A coordinate later chosen in the picker is therefore sent only if the launch
     * intent also had that key.
     */
    private void formCommit(List<Long> imgIds) {
        ReportForm reportForm = new ReportForm();
        if(getIntent() != null && getIntent().getExtras() != null){
            if (getIntent().getExtras().get("taskId") != null) {
                reportForm.setTaskId(Integer.valueOf(getIntent().getExtras().get("taskId").toString()));
            }

            if(getIntent().getExtras().get("towmStreet") !=null){
                reportForm.setArea(towmStreet);
            }

            if(getIntent().getExtras().get("detailAddress") !=null){
                reportForm.setAddress(detailAddress);
            }

            if(getIntent().getExtras().get("lat") !=null){
                reportForm.setLat(lat);
            }

            if(getIntent().getExtras().get("lng") !=null){
                reportForm.setLng(lng);
            }

            if(getIntent().getExtras().get("locationName") !=null){
                reportForm.setLocationName(locationName);
            }
        }
        // Type and note are always set; image ids are attached only when the upload returned some,
        // and null is passed when there were no photos.
        reportForm.setTypeId(typeId);
        reportForm.setNote(etIssueContent.getText().toString());
        if (imgIds != null && imgIds.size() > 0) {
            reportForm.setImgIds(imgIds);
        }
        ReportService.commit(this, handler, reportForm);
    }

    /**
     * Issue types are fetched on every tap; the reply (case 204) dismisses the dialog and opens
     * the wheel.
     */
    public void toWheelOption(View view) {
        if (KeyBoardUtils.isSoftInputShow(this)) {
            KeyBoardUtils.closeKeybord(etIssueContent, this);
        }
        pDialog.show();
        ReportService.getIssueType(this, handler);
    }

    private void initTitleBar() {
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("发现问题");
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.img_back);
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);
        topMenu.BundleEvent(this, topMenu.topMenuLeft);
    }

    private void initPicPicker() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Four columns, and the limit of nine matches the picker's maxSelectNum.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        gridImageAdapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter is given this list object, and onActivityResult replaces selectList with a
        // new one, so it must call setList again there.
        gridImageAdapter.setList(selectList);
        gridImageAdapter.setSelectMax(9);
        recyclerView.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    PictureSelector.create(PatrolIssueActivity.this).externalPicturePreview(position, selectList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the picture selector; ATY_RESULT_CODE is the result code sent back
        // by the location picker, which was also started with it as the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The selection is replaced as a whole; the picker was opened with the current
                    // selection preloaded, so earlier picks the user kept are still present.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        } else if (resultCode == Constants.ATY_RESULT_CODE) {
            if (data != null) {
                if (data.getExtras().get("lat") != null) {
                    lat = Double.valueOf(data.getExtras().get("lat").toString());
                }
                if (data.getExtras().get("lng") != null) {
                    lng = Double.valueOf(data.getExtras().get("lng").toString());
                }

                // The reverse geocode runs only when both coordinates came back, using a 5000 m
                // radius and AMap coordinates; its reply arrives later in onRegeocodeSearched.
                if (data.getExtras().get("lat") != null && data.getExtras().get("lng") != null) {
                    LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    GeocodeSearch geocoderSearch = new GeocodeSearch(this);
                    geocoderSearch.getFromLocationAsyn(query);
                    geocoderSearch.setOnGeocodeSearchListener(this);
                }

                // The picker's place name replaces the one shown in the location row.
                if (data.getExtras().get("locationName") != null) {
                    locationName = data.getExtras().get("locationName").toString();
                    tvLocChange.setText(locationName);
                }

                if(data.getExtras().get("detailAddress") !=null){
                    detailAddress = data.getExtras().get("detailAddress").toString();
                }
            }
        }
    }

    /**
     * Opens the gallery for one to nine images with camera capture allowed. Compression is on and
     * the current picks are preselected; the result comes back under CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(PatrolIssueActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .selectionMedia(selectList)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Other codes leave towmStreet unchanged.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                Log.i("aaa", "onRegeocodeSearched...");
                RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                // towmStreet changes only when the result lists at least one POI. The township is
                // preferred, falling back to the first road name, or "" when there is neither.
                if (regeocodeAddress != null && regeocodeAddress.getPois().size() > 0) {
                    if (!regeocodeAddress.getTownship().isEmpty()) {
                        towmStreet = regeocodeAddress.getTownship();
                    } else {
                        towmStreet = regeocodeAddress.getRoads().isEmpty() ? "" : regeocodeAddress.getRoads().get(0).getName();
                    }
                }
            }
        }
    }

    /**
     * Only reverse geocoding is requested, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Tapping the location row opens PatrolRepLocActivity with the current coordinates; its reply
     * is handled in onActivityResult.
     */
    private void initLocSelectedOption() {
        LinearLayout llLcoChange = (LinearLayout) findViewById(R.id.ll_patrol_loc_change);
        tvLocChange = (TextView) findViewById(R.id.tv_patrol_loc_change);
        tvLocChange.setText(locationName);

        llLcoChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.setClass(PatrolIssueActivity.this, PatrolRepLocActivity.class);
                startActivityForResult(intent, Constants.ATY_RESULT_CODE);
            }
        });
    }
}

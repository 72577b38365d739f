/*
 * Lets the user pick a place. On open it searches points of interest within 5000 metres of the lat
 * and lng passed in the intent. Each edit of the search box runs a keyword search in the saved
 * current city. Both searches share the query field and one callback, which fills the list only
 * when the result's query equals the latest one. Tapping a row returns its name, address and
 * coordinates with ATY_RESULT_CODE and closes the activity.
 */
package cc.telsafen.riverPatrol.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.utils.DensityUtils;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RepLocActivity extends Activity implements PoiSearch.OnPoiSearchListener {

    /**
     * This is read from preferences in onCreate. Both searches pass it as the search area, and the
     * keyword search is also limited to it.
     */
    private String city = "";//当前定位城市
    /**
     * This is the most recent query issued. onPoiSearched compares each result against it, so
     * every search replaces it before it starts.
     */
    private PoiSearch.Query query = null;
    private AutoCompleteTextView etSearch;
    private ListView lvSearchContent;

    private SimpleAdapter aAdapter;
    /**
     * These are the rows behind the list. Each map holds name, address, lat and lng as strings,
     * and clicks read coordinates back from it by position.
     */
    private List<HashMap<String, String>> listString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_report);

        // 初始化标题栏
        initTitleBar();
        //初始化搜索栏
        initSearchBar();

        // The starting intent must carry lat and lng extras. They are read through toString, so
        // numeric or text extras both parse.
        Bundle bundle = getIntent().getExtras();
        double lat = Double.valueOf(bundle.get("lat").toString());
        double lng = Double.valueOf(bundle.get("lng").toString());
        // The city is read before initLocBound because the query built there uses it.
        city = String.valueOf(SharedPreferencesUtils.getParam(this, Constants.SP_KEY_CUR_CITY, "", Constants.SP_FILE_NAME));
        LatLonPoint llp = new LatLonPoint(lat, lng);
        initLocBound(llp);

        // This must run after initSearchBar, which assigns the lvSearchContent used here.
        initSearchListItemListener();

    }

    /**
     * 顶部menu触发事件
     */
    private void initTitleBar() {
        TopMenuHeader topMenuHeader = new TopMenuHeader(getWindow().getDecorView());
        topMenuHeader.topMenuTitle.setText("选择地理位置");
        topMenuHeader.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenuHeader.topMenuTitle.setTextSize(18);

        topMenuHeader.topMenuRight.setVisibility(View.GONE);

        topMenuHeader.topMenuLeft.setVisibility(View.VISIBLE);
        topMenuHeader.topMenuLeft.setBackgroundResource(R.drawable.img_back);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topMenuHeader.topMenuLeft.getLayoutParams();
        params.width = DensityUtils.dip2px(RepLocActivity.this, 16F);
        params.height = DensityUtils.dip2px(RepLocActivity.this, 16F);

        topMenuHeader.BundleEvent(this, topMenuHeader.topMenuLeft);
    }

    /**
     * @param latLonPoint
     * @Title: initLocBound
     * @description 定位范围内的坐标点
     */
    private void initLocBound(LatLonPoint latLonPoint) {
        query = new PoiSearch.Query("", "", city);// 第一个参数表示查询关键字，第二个参数表示POI查询类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        // With a null point the query is still stored, but no nearby search starts.
        if (latLonPoint != null) {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // The search covers a circle of radius 5000 metres around the point, and true asks for
            // results sorted by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000, true));//设置周边搜索的中心点以及区域
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * @Title: initKeyWordSearch
     * @description 关键字查询
     */
    private void initKeyWordSearch(String keyWord) {
        query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示查询关键字，第二个参数表示POI查询类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码
        // Limits results to city so they do not spread to other areas.
        query.setCityLimit(true);
        // A new search starts on every text change. Because query was replaced first, only results
        // for the newest keyword match in onPoiSearched.
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * @Title: initSearchBar
     * @description 初始化搜索框
     */
    private void initSearchBar() {
        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        lvSearchContent = (ListView) findViewById(R.id.lv_search_content);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so adding only spaces repeats the same keyword search.
                String newText = s.toString().trim();
                initKeyWordSearch(newText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * @Title: initSearchListItemListener
     * @description 搜索结果列表监听
     */
    private void initSearchListItemListener() {
        lvSearchContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //ListView的点击事件逻辑，position为下标，值应该跟ListView填充的数据source顺序相同
                TextView tvName = (TextView) view.findViewById(R.id.poi_name);
                TextView tvAddress = (TextView) view.findViewById(R.id.poi_address);
                // Coordinates come from listString rather than from the row views, which show only
                // name and address. This relies on position matching the list order.
                double lat = Double.valueOf(listString.get(position).get("lat"));
                double lng = Double.valueOf(listString.get(position).get("lng"));
                Intent intent = new Intent();
                intent.putExtra("name", tvName.getText().toString());
                intent.putExtra("address", tvAddress.getText().toString());
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                // The caller gets the picked place in onActivityResult with this result code.
                setResult(Constants.ATY_RESULT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * POI数据查询回调方法
     * result 是查询到的POI数据，i是返回错误码，如果i的值为1000时表示查询成功
     */
    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // Any other code is ignored, so on failure the list keeps its previous contents.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Both the nearby and the keyword search call back here. A result whose query does
                // not equal the current one is dropped, so a late reply cannot overwrite newer
                // rows.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    //这是通过SimpleAdapter做数据填充
                    listString = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < poiItems.size(); j++) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", poiItems.get(j).getTitle());
                        // The address joins province, city and snippet with no separator. For
                        // example, parts "A", "B" and "C" give "ABC".
                        map.put("address", poiItems.get(j).getProvinceName()
                                + poiItems.get(j).getCityName()
                                + poiItems.get(j).getSnippet());
                        // Coordinates are stored as strings to fit the map type and are parsed
                        // back with Double.valueOf when a row is clicked.
                        map.put("lat", String.valueOf(poiItems.get(j).getLatLonPoint().getLatitude()));
                        map.put("lng", String.valueOf(poiItems.get(j).getLatLonPoint().getLongitude()));
                        listString.add(map);
                    }
                    // Only name and address are bound to the row's views, while lat and lng stay
                    // in the map for the click handler.
                    aAdapter = new SimpleAdapter(getApplicationContext(), listString, R.layout.item_layout_search_loc, new String[]{"name", "address"}, new int[]{R.id.poi_name, R.id.poi_address});
                    lvSearchContent.setAdapter(aAdapter);
                    aAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * POI详情查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

}

/*
 * Runs a river (channel) patrol screen on an AMap 2D map. The screen covers a start request, a
 * trace of location fixes every 3000 ms drawn as a line and cached point by point in
 * SharedPreferences, a duration label fed by broadcasts, and an end request that uploads the
 * cached trail. Button taps and connectivity broadcasts send start and end requests through
 * PatrolService with the fragment's Handler, and the Handler's 205 and 206 cases apply the replies
 * to the UI, the map and the caches. A persisted status of "patroling" or "endPatrol" lets a later
 * start tap offer to resume an unfinished patrol, and lets a restored connection upload a trail
 * that was ended offline. Static flags record whether a patrol is active, whether the end came
 * from the back key and whether a cached trail is being uploaded, and together they choose how a
 * 206 reply is handled.
 */
package cc.telsafen.riverPatrol.patrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.Service.TimeService;
import cc.telsafen.riverPatrol.comm.BackHandlerInterface;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.MyAMapHelper;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.comm.base.BasePatrolCacheReq;
import cc.telsafen.riverPatrol.utils.DensityUtils;
import cc.telsafen.riverPatrol.utils.NetWorkUtils;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtil;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;
import cc.telsafen.riverPatrol.utils.StringUtils;
import cc.telsafen.riverPatrol.utils.TimeUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosDialogUtil;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosNormalDialog;
import com.fishcoo.neardoo.mycorelib.view.dialog.OnButtonListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PatrolFragment extends Fragment {

    /**
     * Latest fix from the patrol trace client. It is static, so every instance shares it. Case 207
     * reads it while patrolling, and the reverse geocode search and the issue intent read it too.
     * It stays 0 until the first trace fix arrives.
     */
    private static double lat;
    private static double lng;
    /**
     * Server id of the current patrol. It is set from a successful 205 reply, or from the cached
     * id when a patrol is resumed, and it is sent with issue reports. Being static, it survives
     * the fragment being recreated within the process.
     */
    private static int taskId = 0;

    /**
     * True when the end was started by the back key. In the 206 reply and in the offline end it
     * selects the path that finishes the activity and exits the process.
     */
    private static boolean isBackExit = false;
    /**
     * Whether a patrol is running. It gates stopPatrol, makes case 207 prefer the trace fix over
     * the helper's fix, and decides whether the exit paths unregister the timer receiver.
     */
    private static boolean isPatrolingStatus = false;
    /**
     * Set just before an end request that uploads a cached trail, so that the 206 reply takes the
     * cache branch. Every 206 and 201 message clears it again.
     */
    private static boolean isPatrolCacheCommit = false;

    private MapView mMapView;
    /**
     * Inflated once and kept across onCreateView calls, so the views and listeners found in it
     * stay the same objects.
     */
    private View mRootView;
    /**
     * Locates the user outside a patrol. It is replaced by a new instance after every patrol end.
     * While patrolling, its own client is stopped and the trace client takes over.
     */
    private MyAMapHelper myAMapHelper;

    private AMap aMap;
    private ImageView ivStart;
    private LinearLayout llPatroling;

    /**
     * Receives the 1000, 201, 205, 206 and 207 messages. intiHandler builds a fresh instance after
     * each end, and the helper created right after is given the new one.
     */
    private Handler handler;

    //定位蓝点开始
    private LocationSource.OnLocationChangedListener mListener;
    //定位需要的数据
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Location client used only during a patrol. It is null when no trace is running, which is
     * what lets activate build a new one.
     */
    private AMapLocationClient mlocTraceClient = null;

    /**
     * False means the next successful trace fix creates the position marker; true means that fix
     * moves the existing marker.
     */
    private boolean mInitLocMarker = false;


    /**
     * Position marker during a patrol. It is set to null on each end so that addLocMarker creates
     * a new one next time.
     */
    private Marker mLocMarker;

    /**
     * Host activity, cast in onCreate; onStart hands this fragment to it.
     */
    protected BackHandlerInterface backHandlerInterface;

    /**
     * 时间控件
     */
    public static TextView tv_time;
    /**
     * Action the timer receiver filters on; each broadcast is expected to carry the elapsed time
     * in a "time" extra.
     */
    public static String TIME_CHANGED_ACTION = "com.yy.time.TIME_CHANGED_ACTION";
    /**
     * True when a resumed patrol found a cached duration. The receiver then counts on from that
     * value instead of showing the broadcast's own time.
     */
    private boolean hasPatrolTime = false;
    /**
     * Makes the receiver parse the cached duration only on the first broadcast; after that,
     * changeSecond is just incremented.
     */
    private boolean isInitPatrolTime = false;
    /**
     * Running duration in seconds of a resumed patrol, kept between broadcasts.
     */
    private long changeSecond;
    /**
     * Duration string read from the time cache when a patrol is resumed.
     */
    private String patrolTimeCacheStr;

    /**
     * Registered on the activity context in onCreate and unregistered on that same context in
     * onDestroy.
     */
    private NetBroadcastReceiver netBroadcastReceiver;

    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Registered on the application context by initTimer. Each broadcast updates the duration
        // label and writes the shown value to the time cache, so a later resume can continue from
        // it.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (TIME_CHANGED_ACTION.equals(action)) {

                // A new patrol shows the broadcast's time text unchanged and caches exactly that
                // text.
                if (!hasPatrolTime) {
                    String patrolTime = intent.getStringExtra("time");
                    tv_time.setText("巡河(渠)时长：" + patrolTime);
                    Log.i("asd", patrolTime);
                    SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_TIME, patrolTime, Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
                } else {
                    //将缓存的时长字符串转换为秒
                    if (patrolTimeCacheStr != null && !patrolTimeCacheStr.equals("")) {
                        // Example: if the cached string converts to 65 seconds, the first
                        // broadcast sets changeSecond to 65 and then to 66. Each later broadcast
                        // adds one more, whatever time the broadcast itself carries. An empty
                        // cached string updates nothing.
                        if (!isInitPatrolTime) {
                            changeSecond = TimeUtils.changeSecond(patrolTimeCacheStr);
                            isInitPatrolTime = true;
                        }
                        changeSecond = changeSecond + 1;
                        String changeHourMinuteSecond = TimeUtils.changeHourMinuteSecond(changeSecond);
                        tv_time.setText("巡河(渠)时长：" + changeHourMinuteSecond);
                        SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_TIME, changeHourMinuteSecond, Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
                    }
                }
            }
        }
    };

    /**
     * 计时开始时间缓存
     */
    private SharedPreferencesUtil util;
    /**
     * In-memory trail of the current patrol. Every trace fix appends one record and rewrites the
     * whole list to the trail cache. A resume loads the cached list into it, so new fixes continue
     * the old trail.
     */
    private List<BasePatrolCacheReq> patrolCacheReqsTemp = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once. Later calls reuse it and first detach it from its
        // old parent, because a view can belong to only one parent.
        if (mRootView == null) {

            Log.e("666", "PatrolFragment");

            mRootView = inflater.inflate(R.layout.fragment_patrol, container, false);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Runs on every call. The map view therefore gets onCreate again and the click listeners
        // are bound again, while the map itself is set up only once.
        initTitleBar();
        initMapView(savedInstanceState);
        return mRootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make sure that the hosting activity has implemented BackHandlerInterface
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            // cast the hosting activity as BackHandlerInterface
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }

        // The handler must exist before onCreateView, because initMapView passes it to the
        // location helper.
        intiHandler();

        // Registered here on the activity context and removed in onDestroy.
        initNetBroadReceiver();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view and reapplies the UI settings each time the
        // fragment resumes.
        mMapView.onResume();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands this fragment to the host each time it starts.
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * 处理返回键：标记为返回退出并结束巡河(渠)，返回true表示已处理该事件
     */
    public boolean onBackPressed() {

        isBackExit = true;
        // When no patrol is running, stopPatrol shows nothing, yet the key is still reported as
        // handled.
        stopPatrol();
        return true;
    }


    /**
     * Builds the handler that applies location, start and end results. The normal 206 end and the
     * offline end both rebuild it before creating a new location helper.
     */
    private void intiHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // 1000: stores the helper's current fix as strings in the general preference
                    // file.
                    case 1000:
                        /**
                         * 缓存当前定位点
                         */
                        SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_CUR_LAT,
                                String.valueOf(myAMapHelper.getCurLocLat()), Constants.SP_FILE_NAME);
                        SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_CUR_LNG,
                                String.valueOf(myAMapHelper.getCurLocLng()), Constants.SP_FILE_NAME);
                        break;
                    case 201:
                        // A failed cached upload keeps its caches; the next end is a normal one.
                        isPatrolCacheCommit = false;
                        Toast.makeText(getActivity(), "网络异常,请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    // 205 is the start reply. Code 0 means the patrol started and taskId holds its
                    // id; any other code shows the msg text.
                    case 205:
                        if (Integer.valueOf(msg.getData().get("code").toString()) == 0) {
                            //成功开始巡河(渠)
                            taskId = Integer.valueOf(msg.getData().get("taskId").toString());

                            /**
                             * 开始巡河(渠)后缓存taskId
                             */
                            SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_TRAIL_TASK_ID, taskId, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE);
                            //初始化计时器
                            initTimer();

                            isPatrolingStatus = true;
                            // Clearing the map removes every marker and line drawn before, so the
                            // location style is reapplied right after.
                            aMap.clear();

                            MyAMapHelper.initLocStyleUiSettings(aMap);
                            // Example: when the helper still reports 0 for either coordinate, no
                            // start point is cached or drawn, and latLngs keeps whatever it held.
                            if (myAMapHelper.getCurLocLat() != 0 && myAMapHelper.getCurLocLng() != 0) {

                                LatLng latLng = new LatLng(myAMapHelper.getCurLocLat(), myAMapHelper.getCurLocLng());

                                //起始定位点
                                //生成一个巡河起始点缓存文件
                                SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_TRAIL_START_LAT_CACHE, String.valueOf(myAMapHelper.getCurLocLat()), Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE);
                                SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_TRAIL_START_LNG_CACHE, String.valueOf(myAMapHelper.getCurLocLng()), Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE);

                                addPatrolStartMarker(latLng);
                                // Emptying latLngs and then adding the start point makes the first
                                // trace fix draw a segment that begins at the start marker.
                                latLngs.clear();
                                addLocTrace(latLng);
                            }
                            ivStart.setVisibility(View.GONE);
                            llPatroling.setVisibility(View.VISIBLE);
                            //此时需要重新启动一次定位，以更新最新开始巡河位置的定位，mInitLocMarker表示是否重启位置图标的标志开关
                            mInitLocMarker = false;

                            // The trace always starts in high accuracy; a fix with error code 4
                            // later restarts it with device sensors.
                            initIntervalLocService(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                            // Persisting patroling is what makes a later start tap, even in a new
                            // process, offer to resume or end this patrol.
                            SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS,
                                    "patroling", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                        } else {
                            Toast.makeText(getActivity(), msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 206:

                        // An accepted end request that came from the back key or from uploading a
                        // cached patrol is handled here instead of as a normal end. When both flags
                        // are set, the isPatrolCacheCommit branch runs. A refusal shows the server's
                        // message and keeps the caches.
                        if ((isBackExit || isPatrolCacheCommit) && Integer.valueOf(msg.getData().get("code").toString()) == 0) {
                            /**
                             * isBackExit:返回键退出时，清空缓存并结束进程
                             */
                            if (isPatrolCacheCommit) {
                                /**
                                 * isPatrolCacheCommit:提交缓存的巡河(渠)记录
                                 */
                                if (!showAutoCommitToast.equals("") && showAutoCommitToast.equals("autoCommit")) {
                                    //自动上传巡河(渠)记录
                                    Toast.makeText(getActivity(), "自动上传巡河(渠)记录成功", Toast.LENGTH_SHORT).show();
                                    showAutoCommitToast = "";
                                } else {
                                    //正常生成巡河(渠)记录
                                    Toast.makeText(getActivity(), "成功上报巡河(渠)记录", Toast.LENGTH_SHORT).show();
                                }
                                /**
                                 * 清空巡河记录和巡河时长记录
                                 */
                                SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
                                isPatrolCacheCommit = false;
                                // From here on, the timer receiver shows the broadcast time again
                                // rather than counting from a cached duration.
                                hasPatrolTime = false;
                            } else {
                                /**
                                 * 清空巡河记录和巡河时长记录
                                 */
                                SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
                                SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "endPatrol", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                                // Back-key path: the status is stored, the activity is finished
                                // and the process exits, so the lines after this branch are not
                                // reached.
                                getActivity().finish();
                                /**
                                 * 不在巡河状态时才取消注册计时广播
                                 */
                                if (!isPatrolingStatus) {
                                    try {
                                        // unregisterReceiver throws IllegalArgumentException for a
                                        // receiver that is not registered, and the empty catch
                                        // absorbs that.
                                        getActivity().getApplicationContext().unregisterReceiver(receiver);
                                    } catch (IllegalArgumentException e) {
                                    }
                                }
                                System.exit(0);
                            }
                        } else if (Integer.valueOf(msg.getData().get("code").toString()) == 0) {
                            //成功结束巡河(渠)
                            llPatroling.setVisibility(View.GONE);
                            ivStart.setVisibility(View.VISIBLE);
                            // Normal accepted end: the trace, the timer, the map and both caches
                            // are torn down in place. A fresh helper then locates in high accuracy
                            // when the network is up, or with device sensors otherwise.
                            stopTraceClient();
                            isPatrolingStatus = false;
                            stopTimer();
                            hasPatrolTime = false;
                            aMap.clear();
                            // The handler is rebuilt before the new helper is made, so the helper,
                            // the zoom and locate controls, and the 207 message below all use the
                            // new instance.
                            intiHandler();
                            myAMapHelper.mlocationClient = null;
                            // False so that the next patrol's first fix creates a new position
                            // marker.
                            mInitLocMarker = false;
                            mLocMarker = null;

                            /**
                             * 清空巡河记录和巡河时长记录
                             */
                            SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                            SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TIME_PERIOD);

                            myAMapHelper = new MyAMapHelper();
                            if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                                myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                            } else {
                                myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                            }
                            MyAMapHelper.initMapZoomLocBtn(mRootView, aMap, handler);
                            // Recentres the camera on the helper's fix, since no patrol is running
                            // any more.
                            handler.sendEmptyMessage(207);
                            isPatrolCacheCommit = false;
                        } else {
                            Toast.makeText(getActivity(), msg.getData().get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached for every 206 except the exit path, so even a refused end leaves
                        // the stored status at endPatrol.
                        SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "endPatrol", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                        isPatrolCacheCommit = false;
                        break;
                    //移动摄像头，跳转到定位
                    case 207:

                        LatLng latLng;
                        // During a patrol the helper's own client is stopped, so the trace fix in
                        // lat and lng is the current one.
                        if (isPatrolingStatus) {
                            latLng = new LatLng(lat, lng);
                        } else {
                            latLng = new LatLng(myAMapHelper.getCurLocLat(), myAMapHelper.getCurLocLng());
                        }
                        // 设置当前地图显示为当前位置
                        if (latLng != null &&
                                (0d != latLng.latitude) &&
                                0d != latLng.longitude) {
                            // A coordinate of exactly 0 means there is no fix yet, and the camera
                            // stays put. Otherwise the camera moves but keeps the current zoom
                            // level.
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
                        }

                        break;
                }
            }
        };
    }


    /**
     * 初始化特定textview，显示时间
     */
    private void initTimer() {
        // Finds the label, registers the tick receiver, stores a STARTTIME stamp and starts
        // TimeService. stopTimer undoes the service and the registration.
        tv_time = (TextView) mRootView.findViewById(R.id.tv_time);
        IntentFilter filter = new IntentFilter(TIME_CHANGED_ACTION);
        // Because it is registered on the application context, it must also be unregistered there,
        // as stopTimer and the exit paths do.
        getActivity().getApplicationContext().registerReceiver(receiver, filter);
        util = new SharedPreferencesUtil(getActivity());
        util.saveString("STARTTIME", StringUtils.gettime());
        getActivity().startService(new Intent(getActivity(), TimeService.class));
        tv_time.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the service and the tick receiver, then resets the label to zero and hides it. The
     * catch covers a receiver that is not registered.
     */
    private void stopTimer() {
        getActivity().stopService(new Intent(getActivity(), TimeService.class));
        try {
            getActivity().getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
        if (tv_time != null) {
            tv_time.setText("巡河(渠)时长：00时00分00秒");
            tv_time.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the last drawn point between fixes; addLocTrace joins it to the next fix.
     */
    private List<LatLng> latLngs = new ArrayList<>();

    /**
     * Set to autoCommit by the network receiver before its upload, and reset once the 206 reply
     * has shown the matching message.
     */
    private String showAutoCommitToast = "";

    /**
     * Binds the start, end and report-issue buttons. It is called from initMapView on every
     * onCreateView.
     */
    private void initClickEvent() {

        ivStart = (ImageView) mRootView.findViewById(R.id.iv_patrol_start);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status persisted by the 205 and 206 handlers and by the dialogs; patroling means
                // a patrol was started and never marked as ended.
                String isPatrolStatu = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));

                if (!isPatrolStatu.equals("") && isPatrolStatu.equals("patroling")) {
                    String hint = "您有未完成的巡河(渠)，是否继续?";

                    IosNormalDialog iosNormalDialog = IosDialogUtil.getNormalDialog(
                            "提示",
                            hint,
                            new OnButtonListener() {
                                @Override
                                public void onCanceClick() {
                                    //取消
                                    if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                                        Toast.makeText(getActivity(), "网络异常，已保存巡河(渠)记录在本地", Toast.LENGTH_SHORT).show();
                                        isPatrolingStatus = false;
                                    } else {
                                        List<BasePatrolCacheReq> dataList = SharedPreferencesUtils.getDataList(getActivity(), Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                        // Two or more points are uploaded with the cached task id,
                                        // and isPatrolCacheCommit makes 206 treat the reply as a
                                        // cache upload. A trail of one point or none is discarded
                                        // instead.
                                        if (dataList.size() > 1) {
                                            isPatrolCacheCommit = true;
                                            int taskId = Integer.valueOf(String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE)));
                                            //结束上次的巡河(渠)记录
                                            PatrolService.endPatrol(getActivity(), handler, taskId, dataList);
                                        } else {
                                            isPatrolingStatus = false;
                                            SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                            SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TIME_PERIOD);
                                        }
                                    }
                                    // Set in every case, so the next start tap begins a new patrol
                                    // instead of asking again.
                                    SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "endPatrol", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                                }

                                @Override
                                public void onComfirmClick(Object value) {
                                    //确定
                                    patrolCacheReqsTemp.clear();
                                    patrolCacheReqsTemp = SharedPreferencesUtils.getDataList(getActivity(), Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                    if (patrolCacheReqsTemp != null && patrolCacheReqsTemp.size() > 0) {
                                        // The task redraws the trail and restarts the trace and
                                        // the timer, and a cached duration makes the timer count
                                        // on from it. With no cached points nothing resumes and
                                        // the status stays patroling.
                                        new startPatrolCacheTask().execute();
                                        patrolTimeCacheStr = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_PATROL_TIME, "", Constants.SP_FILE_NAME_FOR_TIME_PERIOD));
                                        if (patrolTimeCacheStr != null && !patrolTimeCacheStr.equals("")) {
                                            hasPatrolTime = true;
                                        }
                                        SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "patroling", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                                    }
                                }
                            }
                    );
                    iosNormalDialog.setCancle("结束上一次");
                    iosNormalDialog.setComfirm("继续");
                    iosNormalDialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    // 不在巡河状态
                    if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), "请检查网络连接是否正常！", Toast.LENGTH_SHORT).show();
                    } else {
                        //实施巡河(渠)
                        patrolCacheReqsTemp.clear();
                        PatrolService.startPatrol(getActivity(), handler, myAMapHelper.curLocLat, myAMapHelper.curLocLng);
                    }
                }
            }
        });
        ImageView ivEnd = (ImageView) mRootView.findViewById(R.id.iv_patrol_end);
        ivEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //正常结束巡河(渠)
                isBackExit = false;
                // With isBackExit false, a normal end stays inside the app on every path.
                stopPatrol();
            }
        });
        ImageView ivFindIssue = (ImageView) mRootView.findViewById(R.id.iv_find_iuess);
        ivFindIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The issue report needs the network for its reverse geocode request.
                if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络异常，请开启网络", Toast.LENGTH_SHORT
                    ).show();
                } else {
                    searchTownStreeToIssueAty();
                }
            }
        });
    }

    /**
     * 巡河(渠)转为正常结束
     */
    private void stopPatrol() {
        // Asks for confirmation only while a patrol runs. On confirm it either ends the patrol
        // locally or sends the end request, whose reply arrives as 206.
        if (isPatrolingStatus) {
            String hint = "您确认要结束本次巡河(渠)吗？";
            final IosNormalDialog iosNormalDialog = IosDialogUtil.getNormalDialog(
                    "提示",
                    hint,
                    new OnButtonListener() {
                        @Override
                        public void onCanceClick() {
                            Log.i("asd", "nothing to do...");
                        }

                        @Override
                        public void onComfirmClick(Object value) {
                            // Offline end: only local state is torn down, and the trail stays
                            // cached for the network receiver to upload later.
                            if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
                                Toast.makeText(getActivity(), "网络异常，已保存巡河(渠)记录到本地", Toast.LENGTH_SHORT).show();
                                llPatroling.setVisibility(View.GONE);
                                ivStart.setVisibility(View.VISIBLE);
                                stopTraceClient();
                                isPatrolingStatus = false;
                                stopTimer();
                                aMap.clear();
                                /**
                                 * 返回键退出时结束进程
                                 */
                                if (isBackExit) {
                                    SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "endPatrol", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);
                                    getActivity().finish();
                                    /**
                                     * 不在巡河状态时才取消注册计时广播
                                     */
                                    if (!isPatrolingStatus) {
                                        try {
                                            getActivity().getApplicationContext().unregisterReceiver(receiver);
                                        } catch (IllegalArgumentException e) {
                                        }
                                    }
                                    System.exit(0);
                                }

                                // The same rebuild as the normal 206 end, except that
                                // mInitLocMarker is set to true here.
                                intiHandler();
                                mInitLocMarker = true;
                                mLocMarker = null;
                                myAMapHelper = new MyAMapHelper();
                                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                                    myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                                } else {
                                    myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                                }
                                MyAMapHelper.initMapZoomLocBtn(mRootView, aMap, handler);
                            } else {
                                List<BasePatrolCacheReq> dataList = SharedPreferencesUtils.getDataList(getActivity(), Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                // With two or more points the end goes to the server, and the
                                // trace keeps running until the 206 reply tears it down.
                                if (dataList.size() > 1) {
                                    int taskId = Integer.valueOf(String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE)));
                                    PatrolService.endPatrol(getActivity(), handler, taskId, dataList);
                                } else {
                                    //轨迹点不足，直接在本地结束巡河(渠)
                                    llPatroling.setVisibility(View.GONE);
                                    ivStart.setVisibility(View.VISIBLE);
                                    stopTraceClient();
                                    isPatrolingStatus = false;
                                    stopTimer();
                                    aMap.clear();
                                    // Unlike the 206 end, this leaves mInitLocMarker true until
                                    // the next start sets it to false.
                                    mInitLocMarker = true;
                                    mLocMarker = null;

                                    myAMapHelper = new MyAMapHelper();
                                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                                        myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                                    } else {
                                        myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                                    }
                                    MyAMapHelper.initMapZoomLocBtn(mRootView, aMap, handler);

                                    /**
                                     * 清空巡河记录和巡河时长记录
                                     */
                                    SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                    SharedPreferencesUtils.clear(getActivity(), Constants.SP_FILE_NAME_FOR_TIME_PERIOD);

                                }
                            }
                            // Persisted before any server reply, so endPatrol is already stored
                            // while an upload is still pending.
                            SharedPreferencesUtils.setParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "endPatrol", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS);

                            // Recentres only when the current helper reports a non-zero fix.
                            if (myAMapHelper.getCurLocLat() != 0 && myAMapHelper.getCurLocLng() != 0) {
                                LatLng latLng = new LatLng(myAMapHelper.getCurLocLat(), myAMapHelper.getCurLocLng());
                                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));
                            }
                        }
                    }
            );
            iosNormalDialog.setCancle("取消");
            iosNormalDialog.setComfirm("确定");
            iosNormalDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this request code that carry data add a marker; the data must hold lat
        // and lng extras.
        if (requestCode == Constants.ATY_RESULT_CODE && data != null) {
            double lat = Double.valueOf(data.getExtras().get("lat").toString());
            double lng = Double.valueOf(data.getExtras().get("lng").toString());
            LatLng latLng = new LatLng(lat, lng);
            // Builds the marker icon from an inflated layout view, then zooms to level 18 on the
            // point.
            View centerMarkView = LayoutInflater.from(getActivity()).inflate(R.layout.marker_center_point_dynamic, null);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(centerMarkView);
            addIssueMarker(bitmapDescriptor, latLng);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }


    /**
     * 通过经纬度获取乡镇或者街道
     */
    private void searchTownStreeToIssueAty() {

        //逆地址编码
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);

        // Reverse geocodes the latest trace fix held in lat and lng, searching up to 5000 metres
        // around it. The result is delivered asynchronously to the listener set below.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 5000f, GeocodeSearch.AMAP);

        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.getFromLocationAsyn(query);

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A failure code, or an address without a formatted address, ends here, and no
                // issue screen opens.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {

                        String repTowmStreet;
                        String repDetailAddress;
                        String repLocName;
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        // Uses the township when present and falls back to the first road's name, or
                        // "" when there is neither.
                        if (!regeocodeAddress.getTownship().isEmpty()) {
                            repTowmStreet = regeocodeAddress.getTownship();
                        } else {
                            repTowmStreet = regeocodeAddress.getRoads().isEmpty() ? "" : regeocodeAddress.getRoads().get(0).getName();
                        }
                        // Joins province, city and district without separators, skipping empty
                        // parts; the result prefixes the detail address.
                        String districtSpan = "";

                        if (regeocodeAddress.getProvince() != null && !regeocodeAddress.getProvince().equals("")) {
                            districtSpan = districtSpan + regeocodeAddress.getProvince().toString();
                        }
                        if (regeocodeAddress.getCity() != null && !regeocodeAddress.getCity().equals("")) {
                            districtSpan = districtSpan + regeocodeAddress.getCity().toString();
                        }
                        if (regeocodeAddress.getDistrict() != null && !regeocodeAddress.getDistrict().equals("")) {
                            districtSpan = districtSpan + regeocodeAddress.getDistrict().toString();
                        }

                        List<PoiItem> pois = regeocodeAddress.getPois();

                        repLocName = "";

                        repDetailAddress = "";
                        // Only the first POI is used. With no POIs, both the location name and the
                        // detail address are sent as empty strings.
                        if (pois != null && pois.size() > 0) {
                            if (!pois.get(0).getTitle().isEmpty()) {
                                double tarLat = pois.get(0).getLatLonPoint().getLatitude();
                                double tarLng = pois.get(0).getLatLonPoint().getLongitude();
                                LatLng llTarget = new LatLng(tarLat, tarLng);
                                LatLng llSource = new LatLng(lat, lng);
                                float calculateLineDistance = AMapUtils.calculateLineDistance(llSource, llTarget);
                                // Example: a first POI 2500 m from the fix gets its title plus
                                // (附近), while one 800 m away keeps its title alone.
                                if (calculateLineDistance > 2000) {
                                    /**
                                     *如果返回的第一个参考地址距离超过2公里，那么按照 “XXX(附近)”的形式来命名地点
                                     */
                                    repLocName = pois.get(0).getTitle() + "(附近)";
                                } else {
                                    repLocName = pois.get(0).getTitle();
                                }

                            } else {
                                repLocName = "暂无相关名称信息";
                            }
                            // The detail address is the district span plus the POI snippet. If the
                            // snippet is empty it is the span alone, and if both are empty it is a
                            // placeholder.
                            if (!pois.get(0).getSnippet().isEmpty()) {
                                repDetailAddress = districtSpan + (pois.get(0).getSnippet());
                            } else {
                                if (districtSpan.equals("")) {
                                    repDetailAddress = "暂无详细地址信息";
                                } else {
                                    repDetailAddress = districtSpan;
                                }
                            }
                        }
                        Intent intent = new Intent();
                        // taskId is 0 until a patrol has been started or resumed in this process.
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("towmStreet", repTowmStreet);
                        intent.putExtra("detailAddress", repDetailAddress);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        intent.putExtra("locationName", repLocName);

                        //跳转的地图界面
                        intent.setClass(getActivity(), PatrolIssueActivity.class);
                        // The request code matches the check in onActivityResult, which then draws
                        // the reported point.
                        startActivityForResult(intent, Constants.ATY_RESULT_CODE);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }


    /**
     * 巡河(渠)起点Marker
     */
    public void addPatrolStartMarker(LatLng latLng) {

        // Decodes the drawable on every call; aMap.clear removes this marker together with
        // everything else.
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_patrol_start_marker);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.position(latLng);
        aMap.addMarker(options);
    }

    /**
     * 巡河(渠)终点Marker
     */
    private void addPatrolEndMarker(LatLng latLng) {

        // Adds a marker at the point, then zooms the camera to level 18 on it.
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.gps_point_circle);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.position(latLng);
        aMap.addMarker(options);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    /**
     * 在地图上添加marker
     *
     * @param bitmapDescriptor
     * @param latLng
     */
    private void addIssueMarker(BitmapDescriptor bitmapDescriptor, LatLng latLng) {
        // The marker is fixed in place and cannot be dragged.
        MarkerOptions markerOption = new MarkerOptions().
                icon(bitmapDescriptor).
                position(latLng).
                draggable(false);
        aMap.addMarker(markerOption);
    }

    /**
     * 添加位置Maker
     *
     * @param latlng
     */
    public void addLocMarker(LatLng latlng) {
        // Creates the marker only when none exists, centred on the point by the 0.5 anchors; later
        // fixes move it with setPosition.
        if (mLocMarker == null) {
            Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.gps_point_circle_small);
            BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
            MarkerOptions options = new MarkerOptions();
            options.icon(des);
            options.anchor(0.5F, 0.5F);
            options.position(latlng);
            mLocMarker = aMap.addMarker(options);
        }
    }

    private void initTitleBar() {
        // Sets up the header with a title and a right-hand button that opens the patrol records
        // screen, and hides the left button.
        TopMenuHeader topMenuHeader = new TopMenuHeader(mRootView);
        topMenuHeader.topMenuTitle.setText("巡河(渠)");
        topMenuHeader.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenuHeader.topMenuTitle.setTextSize(18);
        topMenuHeader.topMenuRight.setText("巡河(渠)记录");
        topMenuHeader.topMenuRight.setTextColor(Color.parseColor("#ffffff"));
        topMenuHeader.topMenuRight.setTextSize(14);
        topMenuHeader.topMenuRight.setBackgroundResource(R.drawable.shape_corner_gray);
        // Padding is 10 dp left and right and 5 dp top and bottom, converted to pixels.
        topMenuHeader.topMenuRight.setPadding(
                DensityUtils.dip2px(getActivity(), 10), DensityUtils.dip2px(getActivity(), 5),
                DensityUtils.dip2px(getActivity(), 10), DensityUtils.dip2px(getActivity(), 5));
        topMenuHeader.topMenuRight.setVisibility(View.VISIBLE);

        topMenuHeader.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PatrolRecordWvActivity.class);
                startActivity(intent);
            }
        });

        topMenuHeader.topMenuLeft.setVisibility(View.GONE);
    }

    private void initMapView(Bundle savedInstanceState) {
        // onCreate is forwarded to the map view on every view creation, and the map view needs it
        // before use.
        mMapView = (MapView) mRootView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        llPatroling = (LinearLayout) mRootView.findViewById(R.id.ll_patroling);

        // The map and the location helper are set up once per fragment, because aMap lives on with
        // the reused root view.
        if (aMap == null) {

            aMap = mMapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

            myAMapHelper = new MyAMapHelper();
            //有网络时使用高精度定位，否则仅使用设备定位
            if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            } else {
                myAMapHelper.initLocationService(getActivity(), aMap, handler, AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }
            MyAMapHelper.initLocStyleUiSettings(aMap);
            MyAMapHelper.initMapZoomLocBtn(mRootView, aMap, handler);
        }
        initClickEvent();
    }


    /**
     * 开始定位
     */
    private void initIntervalLocService(AMapLocationClientOption.AMapLocationMode locationMode) {
        // Stops and releases the helper's own client so that only the trace client below reports
        // fixes while patrolling; every patrol end replaces the helper.
        if (myAMapHelper.mlocationClient != null && myAMapHelper.mlocationClient.isStarted()) {
            myAMapHelper.mlocationClient.stopLocation();
            myAMapHelper.mlocationClient.onDestroy();
        }
        // activate runs once the location layer is enabled below, and it builds the trace client
        // only when none exists, so repeated activations do not start a second client.
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {

                // The stored listener is what lets fixes through; after deactivate it is null, and
                // the callback then ignores fixes.
                mListener = onLocationChangedListener;
                if (mlocTraceClient == null) {
                    mlocTraceClient = new AMapLocationClient(getActivity());
                    // locationMode is this call's argument, so a restart after error 4 builds its
                    // client with device sensors.
                    mLocationOption = getIntervalLocOption(locationMode);
                    mlocTraceClient.setLocationOption(mLocationOption);
                    //设置定位监听
                    mlocTraceClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {

                            if (mListener != null && amapLocation != null) {

                                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                                    LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                                    // The first fix after a start or a resume creates the position
                                    // marker, and later fixes move it.
                                    if (!mInitLocMarker) {
                                        mInitLocMarker = true;
                                        //生成位置图标
                                        addLocMarker(location);
                                    } else {
                                        mLocMarker.setPosition(location);
                                    }

                                    // Published to the static fields read by case 207 and by the
                                    // issue report.
                                    lat = amapLocation.getLatitude();
                                    lng = amapLocation.getLongitude();

                                    //添加巡河轨迹
                                    addLocTrace(location);
                                    // Each fix becomes a cache record stamped in milliseconds, and
                                    // the whole list is rewritten each time. After 100 fixes, each
                                    // write holds 100 records, so the cache keeps the full trail
                                    // up to the last fix.
                                    BasePatrolCacheReq basePatrolCacheReq = new BasePatrolCacheReq();
                                    basePatrolCacheReq.setLat(amapLocation.getLatitude());
                                    basePatrolCacheReq.setLng(amapLocation.getLongitude());
                                    basePatrolCacheReq.setTime(String.valueOf(System.currentTimeMillis()));

                                    Log.i("patrolCacheReqsTemp", "巡河缓存list大小--->" + patrolCacheReqsTemp.size());

                                    patrolCacheReqsTemp.add(basePatrolCacheReq);

                                    SharedPreferencesUtils.setDataList(getActivity(), Constants.SP_KEY_TRAIL_DATA, patrolCacheReqsTemp, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                                } else if (amapLocation.getErrorCode() == 4) {
                                    // stopTraceClient sets the client to null, which lets the
                                    // nested initIntervalLocService build a new one in
                                    // device-sensor mode.
                                    stopTraceClient();
                                    //网络定位失败时改用仅设备定位
                                    initIntervalLocService(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                                } else if (amapLocation.getErrorCode() == 14 && !isShowLocTraceInfo) {
                                    Toast.makeText(getActivity(), "暂不支持室内定位，建议在室外环境再次尝试", Toast.LENGTH_SHORT).show();
                                    isShowLocTraceInfo = true;
                                } else {
                                    // Any other error is only logged; the client keeps running.
                                    String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                                    Log.e("AmapErr", errText);
                                }
                            }
                        }
                    });
                    mlocTraceClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                // Drops the listener and releases the trace client.
                mListener = null;
                stopTraceClient();
            }
        });
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);// 显示定位层并触发定位
    }

    /**
     * Stops the error 14 hint from repeating.
     */
    private boolean isShowLocTraceInfo = false;

    /**
     * Stops and releases the trace client, if there is one.
     */
    private void stopTraceClient() {
        if (mlocTraceClient != null) {
            // Called on every end path and before the error 4 restart, so that at most one trace
            // client exists.
            mlocTraceClient.stopLocation();
            mlocTraceClient.onDestroy();
            mlocTraceClient = null;
        }
    }

    /**
     * 设置巡河定位间隔 --3s
     */
    private AMapLocationClientOption getIntervalLocOption(AMapLocationClientOption.AMapLocationMode locationMode) {
        // Builds options for continuous fixes every 3000 ms in the given mode, with GPS first and
        // address lookup turned on.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        mOption.setLocationMode(locationMode);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式

        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭

        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效

        mOption.setInterval(3000);//可选，设置定位间隔。默认为2秒

        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true

        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false

        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用

        // A static call, so the protocol it sets is not tied to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP

        mOption.setSensorEnable(true);//可选，设置是否使用传感器。默认是false

        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差

        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true

        return mOption;
    }


    public void addLocTrace(LatLng latLng) {
        // Draws the trail one segment at a time. Example: with [A] held, adding B gives [A, B],
        // draws the A-B line and drops A, leaving [B]. A lone first point draws nothing.
        latLngs.add(latLng);
        if (latLngs != null && latLngs.size() > 1) {
            aMap.addPolyline((new PolylineOptions())
                    .addAll(latLngs)
                    .color(Color.parseColor("#FFC125")));
            latLngs.remove(latLngs.get(0));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // The map view keeps its own state in the same bundle.
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The timer receiver is unregistered here only when a trace client still exists.
        if (null != mlocTraceClient) {
            mlocTraceClient.onDestroy();
            getActivity().getApplicationContext().unregisterReceiver(receiver);
            mlocTraceClient = null;
            mLocationOption = null;
        }
        // Matches the activity-context registration in initNetBroadReceiver.
        getActivity().unregisterReceiver(netBroadcastReceiver);

    }

    /**
     * Reacts to connectivity changes. With a network up, it uploads a trail that was ended without
     * a connection; otherwise it warns that the network is down.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null && activeNetInfo.isAvailable()) {

                String isPatrolStatu = String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_PATROL_STATUS, "", Constants.SP_FILE_NAME_FOR_IS_KILL_PROCESS));

                // Only an ended patrol is uploaded here; a trail still marked patroling is left
                // for the resume dialog of the start button.
                if (!isPatrolStatu.equals("") && isPatrolStatu.equals("endPatrol")) {

                    List<BasePatrolCacheReq> basePatrolCacheReqs = SharedPreferencesUtils.getDataList(getActivity(), Constants.SP_KEY_TRAIL_DATA, Constants.SP_FILE_NAME_FOR_TRAIL_CACHE);
                    // Needs at least two points, the same threshold as a manual end.
                    if (basePatrolCacheReqs != null && basePatrolCacheReqs.size() > 1) {
                        Toast.makeText(getActivity(), "巡河(渠)记录上传中", Toast.LENGTH_SHORT).show();
                        // Makes the 206 reply show the automatic-upload message.
                        showAutoCommitToast = "autoCommit";

                        int taskId = Integer.valueOf(String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE)));

                        // Routes the 206 reply into the cache branch, which clears the caches on
                        // success, so the next connectivity change finds nothing to upload.
                        isPatrolCacheCommit = true;
                        //结束上次的巡河(渠)记录
                        PatrolService.endPatrol(getActivity(), handler, taskId, basePatrolCacheReqs);
                    }
                }


            } else {
                Toast.makeText(context, "网络异常，请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 初始化网络广播receiver
     */
    private void initNetBroadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // right away and start a pending upload when the fragment is created.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcastReceiver = new NetBroadcastReceiver();
        getActivity().registerReceiver(netBroadcastReceiver, intentFilter);
    }


    /**
     * Resumes a cached patrol. It reads the task id, turns the cached records into map points off
     * the UI thread, then redraws the trail and restarts the trace and the timer.
     */
    class startPatrolCacheTask extends AsyncTask<Void, Void, Void> {

        SweetAlertDialog pDialog;
        List<LatLng> spLatLngs = new ArrayList<>();

        public startPatrolCacheTask() {
            spLatLngs.clear();
            // Runs on the thread that creates the task, so taskId is set before execute and issue
            // reports use the resumed patrol's id.
            taskId = Integer.valueOf(String.valueOf(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_TRAIL_TASK_ID, 0, Constants.SP_FILE_NAME_TRAIL_TASK_ID_CACHE)));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only when there are points to load, and it can be
            // cancelled.
            if (patrolCacheReqsTemp != null && patrolCacheReqsTemp.size() > 0) {
                pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText("轨迹加载中,请稍后...");
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (patrolCacheReqsTemp != null && patrolCacheReqsTemp.size() > 0) {
                for (int i = 0; i < patrolCacheReqsTemp.size(); i++) {

                    // Each element goes through a Gson round trip and is read back as
                    // BasePatrolCacheReq before its coordinates are taken.
                    Gson gson = new Gson();
                    String toJson = gson.toJson(patrolCacheReqsTemp.get(i));
                    BasePatrolCacheReq patrolCacheR = gson.fromJson(toJson, BasePatrolCacheReq.class);

                    LatLng latLng = new LatLng(patrolCacheR.getLat(), patrolCacheR.getLng());
                    spLatLngs.add(latLng);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (patrolCacheReqsTemp != null && patrolCacheReqsTemp.size() > 0) {
                // pDialog exists here because the same non-empty check created it in onPreExecute.
                pDialog.dismiss();
                ivStart.setVisibility(View.GONE);
                llPatroling.setVisibility(View.VISIBLE);

                // Seeding the segment list with the last cached point before the trace restarts
                // makes the first live fix connect to the end of the old trail.
                aMap.clear();
                //存储了一部分巡河(渠)客户端缓存的数据，此时需要重启定位
                addLocTrace(spLatLngs.get(spLatLngs.size() - 1));
                //继续之前点
                initIntervalLocService(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                isPatrolingStatus = true;
                //初始化计时器
                initTimer();
                // False so that the first live fix creates the position marker, since the map was
                // just cleared.
                mInitLocMarker = false;
                // The whole cached trail is drawn again as a single polyline.
                aMap.addPolyline((new PolylineOptions())
                        .addAll(spLatLngs)
                        .color(Color.parseColor("#FFC125")));

                //恢复显示开始巡河的标志
                // No start point is cached when the patrol started before the first fix; it had no
                // start marker then either.
                if (!"".equals(SharedPreferencesUtils.getParam(getActivity(), Constants.SP_KEY_TRAIL_START_LAT_CACHE, "", Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE))) {
                    double cacheLng = Double.valueOf(String.valueOf(SharedPreferencesUtils.
                            getParam(getActivity(), Constants.SP_KEY_TRAIL_START_LNG_CACHE, "", Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE)));
                    double cacheLat = Double.valueOf(String.valueOf(SharedPreferencesUtils
                            .getParam(getActivity(), Constants.SP_KEY_TRAIL_START_LAT_CACHE, "", Constants.SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE)));


                    // The start coordinates are cached as strings and parsed back before the
                    // marker is drawn.
                    LatLng cacheLatLng = new LatLng(cacheLat, cacheLng);

                    addPatrolStartMarker(cacheLatLng);
                }

                // Binds the zoom and locate controls again to the current handler after the map
                // was cleared.
                MyAMapHelper.initMapZoomLocBtn(mRootView, aMap, handler);

            }
        }
    }


}

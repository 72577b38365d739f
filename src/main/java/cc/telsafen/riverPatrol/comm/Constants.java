/*
 * Holds the app's shared constants: one activity request and result code, a log tag,
 * SharedPreferences file names and the keys stored in those files. Callers pair keys with files
 * themselves; for example, MyAMapHelper writes SP_KEY_CUR_CITY into SP_FILE_NAME, and
 * ReportRecordWvActivity reads SP_KEY_TOKEN from that same file.
 */
package cc.telsafen.riverPatrol.comm;

public class Constants {

    /** 页面之间的请求码和结果码 */
    public static final int ATY_RESULT_CODE = 1001;

    public static final String LOG_REPORT_FRAGMENT = "ReportFragment";

    /**
     * Each kind of cached data gets its own preferences file, so a key read from a different file
     * than the one it was written to returns only the default.
     */
    public static final String SP_FILE_NAME = "river_patrol";
    public static final String SP_FILE_NAME_FOR_TIME_PERIOD = "river_patrol_time_period";
    public static final String SP_FILE_NAME_FOR_TRAIL_CACHE = "river_patrol_trail_cache";
    public static final String SP_FILE_NAME_FOR_TRAIL_START_POINT_CACHE = "river_patrol_trail_start_point";
    public static final String SP_FILE_NAME_FOR_IS_KILL_PROCESS = "river_patrol_status";
    public static final String SP_FILE_NAME_TRAIL_TASK_ID_CACHE = "river_patrol_task_id";

    public static final String SP_KEY_TOKEN = "token";
    public static final String SP_KEY_CUR_CITY = "cur_city";
    public static final String SP_KEY_PATROL_CUR_LAT = "patrol_cur_lat";
    public static final String SP_KEY_PATROL_CUR_LNG = "patrol_cur_lng";
    public static final String SP_KEY_PATROL_TIME = "patrol_time";
    public static final String SP_KEY_PATROL_STATUS = "patrol_status";
    public static final String SP_KEY_TRAIL_DATA = "trail_data";
    public static final String SP_KEY_TRAIL_TASK_ID = "trail_task_id";
    public static final String SP_KEY_TRAIL_START_LAT_CACHE = "trail_start_lat";
    public static final String SP_KEY_TRAIL_START_LNG_CACHE = "trail_start_lng";
}

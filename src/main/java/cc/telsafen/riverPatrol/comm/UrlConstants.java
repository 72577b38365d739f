/*
 * Holds the server base addresses, plus the relative paths and query fragments that callers join
 * into request URLs.
 */
package cc.telsafen.riverPatrol.comm;

/**
 * 服务器地址与接口路径。MAIN 和 WEB_SOCKET_URL 指向本机的服务器，测试可改写。
 */
public class UrlConstants {

    /**
     * Not final, so it can be reassigned at runtime; the paths below are appended directly after
     * it, so it must keep its trailing slash.
     */
    public static String MAIN = "http://localhost:8088/";

    public static String WEB_SOCKET_URL = "ws://localhost:8089/socket";

    public static final String METHOD_START_PATROL = "app/patrol/start";
    public static final String METHOD_END_PATROL = "app/patrol/end";
    public static final String METHOD_IMG_UPLOAD = "app/file/upload";
    public static final String METHOD_REPORT_COMMIT = "app/report/commit";
    public static final String METHOD_ISSUE_TYPE = "app/issue/types";
    public static final String METHOD_REPORT_RECORD = "app/report/record";
    public static final String METHOD_PATROL_RECORD = "app/patrol/record";
    public static final String APP_UPDATE_CHECK_URL = "app/version/check";

    /**
     * PARAM_TOKEN starts the query with "?" and PARAM_TYPE continues it with "&", so the type
     * parameter must come after the token, as in MAIN + path + PARAM_TOKEN + token + PARAM_TYPE +
     * type.
     */
    public static final String PARAM_TOKEN = "?token=";
    public static final String PARAM_TYPE = "&type=";
}

/*
 * Formats the current time with TIME_PATTERN, using a new SimpleDateFormat with the China locale
 * on each call.
 */
package cc.telsafen.riverPatrol.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间，格式为 TIME_PATTERN
     */
    public static String gettime() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date());
    }
}

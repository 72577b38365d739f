/*
 * Wraps a private SharedPreferences file, separate from the files named in Constants, with string
 * save and read. TimeService reads STARTTIME through this class, so that value must be written
 * here too.
 */
package cc.telsafen.riverPatrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 单个文件中的字符串缓存
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "river_patrol_util";

    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        // apply writes to disk asynchronously, but the new value is visible to reads right away.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key returns the empty-string default instead of null.
        return sp.getString(key, "");
    }
}

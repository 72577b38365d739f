/*
 * Stores and reads single values in a named private SharedPreferences file. The typed put or get
 * call is chosen from the runtime class of the value when writing, or of the default when reading,
 * so both sides must agree on type. A Double written here comes back only through a String
 * default, as text. Lists are stored as Gson JSON text under one key, and getDataList reads that
 * text back as BasePatrolCacheReq items only.
 */
package cc.telsafen.riverPatrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cc.telsafen.riverPatrol.comm.base.BasePatrolCacheReq;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 读写工具，按值的类型存取
 */
public class SharedPreferencesUtils {

    /**
     * String、Integer、Boolean、Float、Long 按各自类型保存，其它类型（如 Double）保存为文本
     */
    public static void setParam(Context context, String key, Object object, String fileName) {
        // apply() at the end updates the in-memory preferences at once and writes to disk in the
        // background, so a later getParam sees the value immediately.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Double and every other class end up here as text; a null value becomes "null",
            // because String.valueOf(Object) returns that for null.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object getParam(Context context, String key, Object defaultObject, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // String and every other default fall through to getString, and a null default stays null
        // rather than becoming "null". If the stored value has another type than the default, the
        // Android getter throws ClassCastException.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public static void clear(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static <T> void setDataList(Context context, String key, List<T> dataList, String fileName) {
        setParam(context, key, new Gson().toJson(dataList), fileName);
    }

    /**
     * 读取缓存的轨迹点，没有时返回空列表
     */
    public static List<BasePatrolCacheReq> getDataList(Context context, String key, String fileName) {
        // The empty default makes a missing key read as "", which counts as no list.
        String json = (String) getParam(context, key, "", fileName);
        if (json == null || json.equals("")) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // BasePatrolCacheReq items whatever element type setDataList was given.
        return new Gson().fromJson(json, new TypeToken<List<BasePatrolCacheReq>>() {
        }.getType());
    }
}

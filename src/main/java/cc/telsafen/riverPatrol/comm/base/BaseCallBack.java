/*
 * Base OkGo callback that parses a response body into T with Gson. By default it does nothing on
 * success and only logs errors.
 */
package cc.telsafen.riverPatrol.comm.base;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 按子类声明的泛型类型，用 Gson 解析返回内容
 */
public abstract class BaseCallBack<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        // T is read from the direct superclass's type argument, so a subclass must extend
        // BaseCallBack with a concrete type such as BaseResponse<X>; otherwise the cast fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().string(), type);
    }

    @Override
    public void onSuccess(T t, Call call, Response response) {
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        Log.e("BaseCallBack", "request failed: " + e);
    }
}

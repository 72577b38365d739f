// Stand-in for OkGo's request base, whose library is not served here: builds and runs an OkHttp call.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    private static Handler mainHandler;

    protected final String url;
    protected Object tag;
    private final List<String> paramKeys = new ArrayList<>();
    private final List<String> paramValues = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        paramKeys.add(key);
        paramValues.add(value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    /** The URL with the query parameters added. */
    protected HttpUrl buildUrl() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Bad URL: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (int i = 0; i < paramKeys.size(); i++) {
            builder.addQueryParameter(paramKeys.get(i), paramValues.get(i));
        }
        return builder.build();
    }

    protected abstract Request buildRequest(HttpUrl httpUrl);

    public <T> void execute(final AbsCallback<T> callback) {
        Request request;
        try {
            request = buildRequest(buildUrl());
        } catch (RuntimeException e) {
            postError(callback, null, null, e);
            return;
        }
        // Real OkGo also applies cache modes, retries and common headers, and calls the callback's
        // onBefore and onAfter hooks around the request. This stub enqueues one plain OkHttp call
        // and reports only through onSuccess or onError, both posted to the main thread.
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    postError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                T t;
                try {
                    t = callback.convertSuccess(response);
                } catch (Exception e) {
                    postError(callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                postSuccess(callback, t, call, response);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static <T> void postSuccess(final AbsCallback<T> callback, final T t,
                                        final Call call, final Response response) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t, call, response);
            }
        });
    }

    private static void postError(final AbsCallback<?> callback, final Call call,
                                  final Response response, final Exception e) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}

// Stand-in for OkGo's callback base, whose library is not served here.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Parses the response; runs on OkHttp's thread. */
    public abstract T convertSuccess(Response response) throws Exception;

    /** Runs on the main thread. */
    public abstract void onSuccess(T t, Call call, Response response);

    /** Runs on the main thread; response is null when the request failed before a reply. */
    public void onError(Call call, Response response, Exception e) {
    }
}

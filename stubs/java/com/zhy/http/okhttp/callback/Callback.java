/*
 * Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils): turns a response into T on the
 * worker thread; onError/onResponse/inProgress are then called on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the okhttp worker thread, for a 2xx response. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** call is null when the request could not be built (bad url). */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /** Download progress; nothing by default. */
    public void inProgress(float progress, long total) {
    }
}

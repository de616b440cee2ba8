/*
 * Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils), written from this app's calls:
 * OkHttpUtils.get()/post() .url(..) .addParams(..) [.addFile(..)] .build() .execute(callback).
 * Requests run asynchronously on one shared okhttp3 client; the callback's onError/onResponse
 * (and inProgress) run on the main looper.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Runs r on the main thread. */
    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Common part of the builders: url and string params, kept in the order added. */
    public static abstract class Builder<B extends Builder<B>> {
        protected String url;
        protected final Map<String, String> params = new LinkedHashMap<String, String>();

        @SuppressWarnings("unchecked")
        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B addParams(String key, String val) {
            params.put(key, val == null ? "" : val);
            return (B) this;
        }

        /** Adds each of the map's params, in its order. */
        @SuppressWarnings("unchecked")
        public B params(Map<String, String> params) {
            for (Map.Entry<String, String> e : params.entrySet()) addParams(e.getKey(), e.getValue());
            return (B) this;
        }

        public abstract RequestCall build();
    }

    /** GET: params go into the query string. */
    public static class GetBuilder extends Builder<GetBuilder> {
        @Override
        public RequestCall build() {
            // A null or unparsable url does not throw here, unlike okhttputils, which rejects a
            // null url with an IllegalArgumentException when the request is built; this stub
            // instead hands back a call whose execute reports the error through onError with a
            // null call.
            HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
            if (parsed == null) {
                return new RequestCall(null, new IllegalArgumentException("bad url: " + url));
            }
            HttpUrl.Builder ub = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), e.getValue());
            }
            return new RequestCall(new Request.Builder().url(ub.build()).get().build(), null);
        }
    }

    /** POST: a UTF-8 form body, or multipart/form-data once a file is added. */
    public static class PostFormBuilder extends Builder<PostFormBuilder> {
        private final List<Object[]> files = new ArrayList<Object[]>();

        public PostFormBuilder addFile(String name, String filename, File file) {
            files.add(new Object[]{name, filename, file});
            return this;
        }

        @Override
        public RequestCall build() {
            HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
            if (parsed == null) {
                return new RequestCall(null, new IllegalArgumentException("bad url: " + url));
            }
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder fb = new FormBody.Builder(Charset.forName("UTF-8"));
                for (Map.Entry<String, String> e : params.entrySet()) {
                    fb.add(e.getKey(), e.getValue());
                }
                body = fb.build();
            } else {
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    mb.addFormDataPart(e.getKey(), e.getValue());
                }
                for (Object[] f : files) {
                    String filename = (String) f[1];
                    String type = URLConnection.guessContentTypeFromName(filename);
                    MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                    mb.addFormDataPart((String) f[0], filename, RequestBody.create(mt, (File) f[2]));
                }
                body = mb.build();
            }
            return new RequestCall(new Request.Builder().url(parsed).post(body).build(), null);
        }
    }

    /** A built request; execute() sends it once. */
    public static class RequestCall {
        private final Request request;
        private final Exception buildError;

        RequestCall(Request request, Exception buildError) {
            this.request = request;
            this.buildError = buildError;
        }

        public <T> void execute(final Callback<T> callback) {
            // This stub calls no onBefore or onAfter hooks on the callback, which okhttputils'
            // execute calls around the request; the build error also reaches onError only later,
            // posted to the main looper.
            if (request == null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, buildError);
                    }
                });
                return;
            }
            client().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(callback, call, e);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            postError(callback, call, new IOException("HTTP " + response.code() + " for " + request.url()));
                            return;
                        }
                        final T result = callback.parseNetworkResponse(response);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    } catch (Exception e) {
                        postError(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static <T> void postError(final Callback<T> callback, final Call call, final Exception e) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e);
                }
            });
        }
    }
}

/*
 * Stand-in for OkGo's Request (OkGo is not served here): sends a GET with query parameters or a
 * POST with a form body through OkHttp and hands the answer to a StringCallback on the main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class Request<T, R extends Request> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final okhttp3.Request request;

    /**
     * In this stub one class takes the method as a string and all parameters at once. OkGo's own
     * Request is abstract, with GetRequest and PostRequest subclasses and parameters added through
     * chained calls.
     */
    public Request(String method, String url, Map<String, String> params) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build());
        }
        request = builder.build();
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart((Request<String, ? extends Request>) this);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response answer) throws IOException {
                deliver(main, callback, new Response<>(answer.code(), answer.body().string(), null));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, new Response<>(-1, null, e));
            }
        });
    }

    private static void deliver(Handler main, final StringCallback callback, final Response<String> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}

// Stand-in for OkGo 2.x's PostRequest: form parameters, sent with OkHttp.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Sends a form POST; the callback runs on the main thread (the reply is converted before). */
public class PostRequest {
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        form.add(key, value);
        return this;
    }

    public PostRequest params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    /**
     * Only onSuccess or onError ever reaches the callback here, whereas OkGo 2.x's execute also
     * calls the callback's onBefore and onAfter hooks.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).post(form.build()).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final T t = callback.convertSuccess(response);
                    main.post(() -> callback.onSuccess(t, call, response));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}

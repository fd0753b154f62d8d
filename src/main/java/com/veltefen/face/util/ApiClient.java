/*
 * Sends face-server requests. authenticate and saveImage build request objects, and post
 * serializes them to JSON, signs them and sends them asynchronously with OkHttp. The reply is
 * parsed into the given bean type and handed to the callback on the main thread. Address, port and
 * key are read from ErrorCodes on each post, so changes apply to the next request.
 */
package com.veltefen.face.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.veltefen.face.sdk.bean.BaseBean;
import com.veltefen.face.sdk.bean.ImageBean;
import com.veltefen.face.sdk.bean.RequestParams;
import com.veltefen.face.sdk.bean.api.ApiAuthen;
import com.veltefen.face.sdk.bean.api.ApiSaveImage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the requests as JSON to http://ip[:port]/face/api of the configured face server (ErrorCodes.tertiaryCode and
 * quaternaryCode), signed in the "sign" header (hex SHA-256 of the body followed by the app key).
 */
public class ApiClient {
    /**
     * Set by the ID-card face check while it runs (its app id and the card read's reqid), sent with each request.
     */
    public static RequestParams requestParams;
    /**
     * One client serves all requests, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void authenticate(HttpCallback<BaseBean> callback) {
        post(new ApiAuthen(), BaseBean.class, callback);
    }

    public static void saveImage(Bitmap bitmap, HttpCallback<ImageBean> callback) {
        ApiSaveImage request = new ApiSaveImage();
        // The bitmap travels as Base64 text in the image field.
        request.setImage(BitmapUtil.bitmapToBase64(bitmap));
        post(request, ImageBean.class, callback);
    }

    private static <T extends BaseBean> void post(BaseApiRequest request, final Class<T> type, final HttpCallback<T> callback) {
        // The field-based config serializes fields directly, so request classes need no getters.
        String body = JSON.toJSONString(request, new SerializeConfig(true));
        // An empty port leaves the default HTTP port; a port of "8080" adds ":8080" after the
        // host.
        String port = TextUtils.isEmpty(ErrorCodes.quaternaryCode) ? "" : ":" + ErrorCodes.quaternaryCode;
        // The signature covers the exact body string that is sent, so the body must not change
        // after signing.
        Request http = new Request.Builder().url("http://" + ErrorCodes.tertiaryCode + port + "/face/api")
                .header("sign", sign(body + ErrorCodes.secondaryCode))
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
        // OkHttp runs its callbacks on a background thread, and this handler moves every answer to
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(http).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(callback::onHttpFailed);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T bean = null;
                try {
                    // Non-2xx replies and bodies that fail to parse leave bean null, which is
                    // reported as an HTTP failure.
                    if (response.isSuccessful()) {
                        bean = JSON.parseObject(response.body().string(), type, new ParserConfig(true));
                    }
                } catch (RuntimeException ignored) {
                }
                final T answer = bean;
                main.post(() -> {
                    // Only onHttpFailed or onSuccess is called here, and a parsed reply without a
                    // result also counts as a failure.
                    if (answer == null || answer.getResult() == null) {
                        callback.onHttpFailed();
                    } else {
                        callback.onSuccess(answer);
                    }
                });
            }
        });
    }

    /**
     * Gives the hex form of the SHA-256 digest of the text's UTF-8 bytes.
     */
    private static String sign(String text) {
        try {
            return CodecUtil.bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one, so callers don't declare it.
            throw new IllegalStateException(e);
        }
    }
}

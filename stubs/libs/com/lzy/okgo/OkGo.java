// Stand-in for OkGo 2.x (com.lzy.net:okgo, not served by Maven Central): the called members, handing on to OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * System property okgo.server (e.g. http://127.0.0.1:8085), when set, takes the place of the
 * scheme, host and port of every request URL, so fixed hosts reach a local server.
 */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return builder;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = builder.build();
        return client;
    }

    public static PostRequest post(String url) {
        String server = System.getProperty("okgo.server");
        if (server != null) url = url.replaceFirst("^[a-zA-Z]+://[^/?#]+/?", server.replaceAll("/$", "") + "/");
        return new PostRequest(url);
    }
}

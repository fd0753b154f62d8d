/*
 * Streams a file from a URL to disk with OkHttp and reports progress and the result on the main
 * thread. AppUpdater is one shared object holding one NetManager, whose OkHttpClient and
 * main-thread Handler are reused for each download. download returns at once; the reply is read on
 * an OkHttp worker thread, each callback is posted to the main looper, and progress is posted only
 * when the whole percentage rises.
 */
package com.torveza.ui.downloadapk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK for the update check.
 */
public class AppUpdater {
    private static final AppUpdater INSTANCE = new AppUpdater();
    private final NetManager netManager = new NetManager();

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public NetManager getNetManager() {
        return netManager;
    }

    public static class NetManager {
        private final OkHttpClient client = new OkHttpClient();
        private final Handler main = new Handler(Looper.getMainLooper());

        /** Writes url into target; the callback hears progress, then success or failure. tag marks the call. */
        public void download(String url, final File target, final INetDownloadCallBack callBack, Object tag) {
            Request request = new Request.Builder().url(url).tag(tag).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callBack.failed(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Try-with-resources accepts a null resource, so a missing body reaches the
                    // check below instead of failing on close.
                    try (ResponseBody body = response.body()) {
                        // A non-2xx status or no body is thrown as an IOException, so it takes the
                        // same failed path as a read error; a 404 reports HTTP 404.
                        if (!response.isSuccessful() || body == null) {
                            throw new IOException("HTTP " + response.code());
                        }
                        long total = body.contentLength(), done = 0;
                        int last = -1;
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                                done += n;
                                // With a length of 1,000,000, 20,000 bytes read give 2. An unknown
                                // length gives -1, which never beats last's -1, so no progress is
                                // posted.
                                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                                if (percent > last) {
                                    last = percent;
                                    main.post(() -> callBack.progress(percent));
                                }
                            }
                        }
                        // Posted only after both streams are closed, so the whole file has been
                        // written when success runs.
                        main.post(() -> callBack.success(target));
                    } catch (IOException e) {
                        main.post(() -> callBack.failed(e));
                    }
                }
            });
        }
    }
}

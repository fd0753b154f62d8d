package com.torveza.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The ApiService on the server named by system property lock2.server (default
 * API.BASE_SERVER_IP); answers come as Strings, callbacks on the main thread.
 */
public class RetrofitManager {

    private static final RetrofitManager instance = new RetrofitManager();
    private String baseUrl;
    private ApiService service;

    public static RetrofitManager getInstance() {
        return instance;
    }

    public synchronized ApiService getRequestService() {
        String url = System.getProperty("lock2.server", API.BASE_SERVER_IP);
        url = url.endsWith("/") ? url : url + "/";
        if (!url.equals(baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder().baseUrl(url)
                    .callbackExecutor(main::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ApiService.class);
            baseUrl = url;
        }
        return service;
    }

    /**
     * Runs the request off the main thread and hands its result to listener on the main thread.
     */
    public DisposableObserver<String> doRequest(Observable<String> observable, final BaseObserverListener listener) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        listener.onComplete();
                    }
                });
    }

    /**
     * A multipart form: the file at filePath as "file", and dir as field key (the folder to store it in).
     */
    public RequestBody getUploadFileRequestBody(String filePath, String key, String dir) {
        File file = new File(filePath);
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(key, dir)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
    }
}

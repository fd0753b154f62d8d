/*
 * Implements the generic model as a GET on the shared Retrofit service; the map becomes query
 * parameters, and no request runs until something subscribes.
 */
package com.torveza.mvp;

import com.torveza.net.RetrofitManager;

import io.reactivex.Observable;

import java.util.Map;

public class CommonModel implements CommonContract.M_Model {

    @Override
    public Observable<String> requestGetModel(String url, Map<String, Object> params) {
        return RetrofitManager.getInstance().getRequestService().commonRequest(url, params);
    }
}

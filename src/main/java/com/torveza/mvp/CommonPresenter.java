/*
 * Presenter that fetches a path and passes the raw response text to its view.
 */
package com.torveza.mvp;

import com.torveza.net.RetrofitManager;
import com.torveza.net.RxObserverListener;

import java.util.Map;

public class CommonPresenter extends CommonContract.M_Presenter {

    @Override
    public void getResponseData(String url, Map<String, Object> params) {
        // view, model and rxManager are inherited and must be set before this runs; only success
        // reaches the view, and the other callbacks keep RxObserverListener's empty defaults.
        rxManager.addObserver(RetrofitManager.getInstance().doRequest(model.requestGetModel(url, params), new RxObserverListener(view) {
            @Override
            public void onSuccess(String result) {
                view.updateResponseView(result);
            }
        }));
    }

}

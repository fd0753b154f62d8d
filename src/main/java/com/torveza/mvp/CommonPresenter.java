package com.torveza.mvp;

import com.torveza.net.RetrofitManager;
import com.torveza.net.RxObserverListener;

import java.util.Map;

public class CommonPresenter extends CommonContract.M_Presenter {

    @Override
    public void getResponseData(String str, Map<String, Object> hashMap) {
        // The observer is handed to rxManager. Only onSuccess is overridden, so the other
        // callbacks keep RxObserverListener's empty defaults.
        rxManager.addObserver(RetrofitManager.getInstance().doRequest(model.requestGetModel(str, hashMap), new RxObserverListener(view) {
            @Override
            public void onSuccess(String result) {
                view.updateResponseView(result);
            }
        }));
    }

}

/*
 * Bundles the model, view and presenter types for one generic GET: the model yields the raw body
 * as an Observable<String>, which the presenter hands to the view as a string.
 */
package com.torveza.mvp;

import io.reactivex.Observable;

import java.util.Map;

public interface CommonContract {

    interface M_Model extends BaseModel {

        Observable<String> requestGetModel(String url, Map<String, Object> params);
    }

    interface M_View extends BaseView {

        void updateResponseView(String result);
    }

    abstract class M_Presenter extends BasePresenter<M_View, M_Model> {

        /**
         * 获取数据
         */
        public abstract void getResponseData(String url, Map<String, Object> params);
    }
}

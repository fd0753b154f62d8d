/*
 * Callback contract for one request: raw success text, a parsed business error, a thrown error,
 * and completion.
 */
package com.torveza.net;

import com.torveza.bean.ErrorBean;

public interface BaseObserverListener {

    void onSuccess(String result);

    void onBusinessError(ErrorBean errorBean);

    void onError(Throwable e);

    void onComplete();
}

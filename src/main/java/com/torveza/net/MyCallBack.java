/*
 * Retrofit callback that parses a raw string body into the BaseResponse subclass named by its
 * subclass's type argument, then dispatches on the body's code. A success code goes to onSuccess,
 * listed business codes go to onError, and any other code shows a toast. onErrorFinish follows
 * each failure except a non-200 HTTP status.
 */
package com.torveza.net;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.torveza.base.MyApplication;
import com.torveza.bean.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unchecked")
public abstract class MyCallBack<T extends BaseResponse> implements Callback<String> {

    @Override
    public void onResponse(Call<String> call, final Response<String> response) { //通过泛型的总类获得子类的运行类  代表当前类的泛型类型
        if (response.code() == 200) {
            try {
                // Parses with fastjson into the class from getActualTypeArgument; a non-JSON body
                // or a null code throws and lands in the catch.
                final BaseResponse o = JSONObject.parseObject(response.body(), (Type) getActualTypeArgument(this.getClass()));
                if (o.getCode().equals(API.httpSuccessCode)) {
                    Log.e("onResponse", "onResponse: ---success---200");
                    onSuccess((T) o);
                } else if (Arrays.asList(API.errorCode).contains(o.getCode())) {
                    Log.e("onResponse", "onResponse: ---1---" + API.errorCode);
                    //code为 办卡异常，信息应根据返回的值决定
                    onError((T) o);
                    onErrorFinish();
                } else {
                    Log.e("onResponse", "onResponse: ---2---" + API.errorCode);
                    //版本检查接口失败不提示
                    if (!response.raw().request().url().toString().contains(API.checkLastVersion)) {
                        Toast.makeText(MyApplication.getContext(), "操作失败" + (TextUtils.isEmpty(o.getMsg()) ? "" : ":" + o.getMsg()), Toast.LENGTH_SHORT).show();
                    }
                    onErrorFinish();
                }
            } catch (Exception e) {
                //返回的可能不是json
                Log.e("onResponse", "onResponse: ---2---" + e);
                // Also catches exceptions thrown by the subclass's onSuccess, which runs inside
                // this try.
                onErrorFinish();
            }
        } else {
            // A 500 status shows 请求失败500; no hook runs.
            Toast.makeText(MyApplication.getContext(), "请求失败" + response.code(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Yields a class only for a direct subclass with a concrete argument, such as an anonymous new
     * MyCallBack<X>(){}; an indirect subclass gets null, and an argument like List<X> fails the
     * Class cast.
     */
    public static Class<?> getActualTypeArgument(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (params != null && params.length > 0) {
                return (Class<?>) params[0];
            }
        }
        return null;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Toast.makeText(MyApplication.getContext(), "请求失败", Toast.LENGTH_SHORT).show();
        onErrorFinish();
    }

    protected abstract void onSuccess(T o);

    protected void onError(T o) {

    }

    protected void onErrorFinish() {
    }

}

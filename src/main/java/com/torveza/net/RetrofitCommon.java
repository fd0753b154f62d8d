/*
 * Static helpers that wrap the shared Retrofit ApiService calls and build the parameter maps those
 * calls carry. Each map builder returns a fresh HashMap, so callers may add keys, but iteration
 * order, and therefore query or JSON key order, is not insertion order. Maps sent through
 * @QueryMap must hold no null value, since Retrofit rejects a null entry; through the JSON helper,
 * fastjson omits null values by default. The Call-returning helpers send nothing until enqueue or
 * execute is called.
 */
package com.torveza.net;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.torveza.sharedpreferences.Sep;
import com.torveza.utils.AppUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Retrofit请求的封装及请求参数的组装
 */

public class RetrofitCommon {

    /**
     * get请求（异步Call）
     */

    public static Call<String> asyncCallHttp(String url, Map<String, Object> params) {
        // Map entries become query parameters. The path is encoded=true, so slashes in url stay
        // literal.
        return RetrofitManager.getInstance().getRequestService().commonCallRequest(url, params);
    }

    public static Call<String> asyncCallHttp(String url) {
        // Passes an empty map rather than null, so the GET simply has no query string.
        return RetrofitManager.getInstance().getRequestService().commonCallRequest(url, RetrofitCommon.empty());
    }

    /**
     * 模块请求（rxJava）1
     */
    public static Observable<String> asyncObservableHttp(String url, Map<String, Object> params) {
        // commonRequest's path is encoded=true, so a '/' in url stays a path separator.
        return RetrofitManager.getInstance().getRequestService().commonRequest(url, params);
    }

    /**
     * 模块请求（post）1
     */
    public static Call<String> asyncCallPostParseJson(String url, Map<String, Object> params) {
        // The map becomes the body: for example, phone and password entries become a JSON object
        // with those two keys, and nothing is added to the URL.
        String json = JSON.toJSONString(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // postJson's path is encoded=true, so a '/' in url is not escaped.
        return RetrofitManager.getInstance().getRequestService().postJson(url, body);
    }

    /**
     * 模块请求（post）1
     */
    public static Call<String> asyncCallPost(String url, RequestBody body) {
        // The caller supplies the body and its media type; nothing is added to either.
        return RetrofitManager.getInstance().getRequestService().postJson(url, body);
    }

    /**
     * 模块请求（post）2
     */
    public static Call<String> asynCallPostParams(String url, Map<String, Object> params) {
        // The map goes into the query string of a POST with no body, for example ids=3&status=1
        // appended to the path.
        return RetrofitManager.getInstance().getRequestService().postParams(url, params);
    }

    /**
     * 表单提交（url）
     */
    public static Call<String> asynCallPostParamByUrl(String url, Map<String, Object> params) {
        // Form-encoded body. A relative url is resolved against the base URL.
        return RetrofitManager.getInstance().getRequestService().postUrlEncode(url, params);
    }

    /**
     * get（url）
     */

    public static Call<String> asyncCallByUrl(String url, Map<String, Object> params) {
        // GET to url as given, with the map as query parameters.
        return RetrofitManager.getInstance().getRequestService().commonCallByUrl(url, params);
    }

    //0个
    public static Map<String, Object> empty() {
        // A new mutable map on each call, so one caller's additions never leak into another's.
        return new HashMap<String, Object>();
    }

    //1个
    public static Map<String, Object> onlyOne(String key, Object value) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put(key, value);
        // Logs the map, values included, at error level under tag TAG.
        Log.e("TAG", "onlyOne: -------" + hashMap);
        return hashMap;
    }

    public static Map<String, Object> getListEqu(String requId, String equName) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", requId);
        hashMap.put("equName", equName);
        return hashMap;
    }

    //2个
    public static Map<String, Object> sendSms(String businessType, String phone) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // The key is all lower case, unlike the parameter name.
        hashMap.put("businesstype", businessType);
        hashMap.put("phone", phone);
        return hashMap;
    }

    //2个
    public static Map<String, Object> updateStatus(String ids, int status) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("ids", ids);
        // Status is stored as a string, so in a JSON body it appears as "1" rather than 1; in a
        // query string both look the same.
        hashMap.put("status", status + "");
        return hashMap;
    }

    //2个
    public static Map<String, Object> searchQuartersByLoaction(double lat, double lng) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // Uses Double.toString formatting: 31.23 gives "31.23", but a magnitude below 0.001, such
        // as 0.0005, gives "5.0E-4".
        hashMap.put("lat", lat + "");
        hashMap.put("lng", lng + "");
        return hashMap;
    }

    public static Map<String, Object> register(String code, String key, String phone) {
        // Same three keys as updatePhone, and a superset of verifyCode.
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", code);
        hashMap.put("key", key);
        hashMap.put("phone", phone);
        return hashMap;
    }

    public static Map<String, Object> verifyCode(String code, String key) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", code);
        hashMap.put("key", key);
        return hashMap;
    }

    /**
     * Same keys as loginByPwd, but the arguments come in the opposite order, password first.
     */
    public static Map<String, Object> resetPwdAndLogin(String password, String phone) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("password", password);
        hashMap.put("phone", phone);
        return hashMap;
    }

    //2个
    public static Map<String, Object> getFirstAllGames(int page, int limit) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // Kept as Integer values, so a JSON body carries numbers while a query string shows their
        // decimal text.
        hashMap.put("page", page);
        hashMap.put("limit", limit);
        return hashMap;
    }

    //2个
    public static Map<String, Object> loginByPwd(String phone, String password) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("phone", phone);
        hashMap.put("password", password);
        return hashMap;
    }


    //2个
    public static Map<String, Object> getRoom(String requId, int id) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", requId);
        // id stays an Integer, unlike the string requId.
        hashMap.put("id", id);
        return hashMap;
    }

    //2个
    public static Map<String, Object> requIdAndFurId(String requId, String furId) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", requId);
        hashMap.put("furId", furId);
        return hashMap;
    }

    //3个
    public static Map<String, Object> openJur(String requId, String furId, String equId) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", requId);
        hashMap.put("furId", furId);
        hashMap.put("equId", equId);
        return hashMap;
    }

    //2个
    public static Map<String, Object> openDisable(String id, String type) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("id", id);
        hashMap.put("type", type);
        return hashMap;
    }

    //3个
    public static Map<String, Object> cardList(String requId, String furId, String type) {
        // Starts from requIdAndFurId's fresh map and adds type, giving three keys.
        Map<String, Object> hashMap = requIdAndFurId(requId, furId);
        hashMap.put("type", type);
        return hashMap;
    }

    public static Map<String, Object> submitFace(String faceImg, String id) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("faceImg", faceImg);
        hashMap.put("id", id);
        return hashMap;
    }

    public static Map<String, Object> setEquDoorTime(int doorTime, String equId) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("doorTime", doorTime);
        hashMap.put("equId", equId);
        return hashMap;
    }

    public static Map<String, Object> updateStatusByProperty(String equId, int status, String time, String isDelete) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("equId", equId);
        // status stays an Integer here, unlike updateStatus, which stores it as text; time and
        // isDelete pass through as strings.
        hashMap.put("status", status);
        hashMap.put("time", time);
        hashMap.put("isDelete", isDelete);
        return hashMap;
    }

    public static Map<String, Object> updatePhone(String code, String key, String phone) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", code);
        hashMap.put("key", key);
        hashMap.put("phone", phone);
        return hashMap;
    }

    public static Map<String, Object> updateMembersInfo(String birthday, String headImg, String lllwNumber, String nickname, String sex) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("birthday", birthday);
        hashMap.put("headImg", headImg);
        hashMap.put("lllwNumber", lllwNumber);
        hashMap.put("nickname", nickname);
        hashMap.put("sex", sex);
        return hashMap;
    }

    public static Map<String, Object> openDoorOnline(String serial, String password, int userId) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("serial", serial);
        hashMap.put("password", password);
        // userId stays an Integer.
        hashMap.put("userId", userId);
        return hashMap;
    }

    public static Map<String, Object> uploadPhoneMsg(Activity activity) {

        // The outer map carries a single key whose value is the inner map as JSON text, for
        // example dto={"deviceType":0,...}.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> msg = new HashMap<>();

        // Device model comes from Build.MODEL, the Android ID from AppUtils using the given
        // activity, and the phone from the Sep singleton; deviceType is the number 0 in the JSON.
        msg.put("deviceModel", Build.MODEL);
        msg.put("deviceNumber", AppUtils.getAndroidId(activity));
        msg.put("deviceType", 0);
        msg.put("phone", Sep.getInstance().getPhoneNum());

        // Serialized here, so the receiver gets a string rather than a nested map, and later
        // changes to msg do not reach it.
        map.put("dto", JSON.toJSONString(msg));
        return map;
    }

}

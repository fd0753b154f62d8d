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

    public static Call<String> asyncCallHttp(String str, Map<String, Object> hashMap) {
        // Map entries become query parameters. The path is encoded=true, so slashes in str stay
        // literal.
        return RetrofitManager.getInstance().getRequestService().commonCallRequest(str, hashMap);
    }

    public static Call<String> asyncCallHttp(String str) {
        // A fresh empty map, so no query parameters are added.
        return RetrofitManager.getInstance().getRequestService().commonCallRequest(str, RetrofitCommon.empty());
    }

    /**
     * 模块请求（rxJava）1
     */
    public static Observable<String> asyncObservableHttp(String str, Map<String, Object> hashMap) {
        // commonRequest's path is encoded=true, so a '/' in str stays a path separator.
        return RetrofitManager.getInstance().getRequestService().commonRequest(str, hashMap);
    }

    /**
     * 模块请求（post）1
     */
    public static Call<String> asyncCallPostParseJson(String str, Map<String, Object> map) {
        // The whole map becomes one JSON object body, e.g. {"phone":"1"}; fastjson leaves out null
        // values by default.
        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return RetrofitManager.getInstance().getRequestService().postJson(str, body);
    }

    /**
     * 模块请求（post）1
     */
    public static Call<String> asyncCallPost(String str, RequestBody body) {
        return RetrofitManager.getInstance().getRequestService().postJson(str, body);
    }

    /**
     * 模块请求（post）2
     */
    public static Call<String> asynCallPostParams(String str, Map<String, Object> hashMap) {
        // Although this is a POST, the map goes into the URL query string, not the body.
        return RetrofitManager.getInstance().getRequestService().postParams(str, hashMap);
    }

    /**
     * 表单提交（url）
     */
    public static Call<String> asynCallPostParamByUrl(String str, Map<String, Object> map) {
        // Form-encoded body. A relative str is resolved against the base URL.
        return RetrofitManager.getInstance().getRequestService().postUrlEncode(str, map);
    }

    /**
     * get（url）
     */

    public static Call<String> asyncCallByUrl(String str, Map<String, Object> hashMap) {
        // GET to str as given, with the map as query parameters.
        return RetrofitManager.getInstance().getRequestService().commonCallByUrl(str, hashMap);
    }

    //0个
    public static Map<String, Object> empty() {
        // Returns a new mutable map on each call, so callers may add entries.
        Map<String, Object> hashMap = new HashMap<String, Object>();
        return hashMap;
    }

    //1个
    public static Map<String, Object> onlyOne(String object, Object o) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put(object, o);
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
    public static Map<String, Object> sendSms(String str1, String str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("businesstype", str1);
        hashMap.put("phone", str2);
        return hashMap;
    }

    //2个
    public static Map<String, Object> updateStatus(String str1, int str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("ids", str1);
        // status is sent as text, e.g. 3 becomes "3".
        hashMap.put("status", str2 + "");
        return hashMap;
    }

    //2个
    public static Map<String, Object> searchQuartersByLoaction(double lat, double lng) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // Coordinates are sent as Double.toString text, e.g. 31.5 becomes "31.5", but 0.0001
        // becomes "1.0E-4".
        hashMap.put("lat", lat + "");
        hashMap.put("lng", lng + "");
        return hashMap;
    }

    public static Map<String, Object> register(String str1, String str2, String str3) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", str1);
        hashMap.put("key", str2);
        hashMap.put("phone", str3);
        return hashMap;
    }

    public static Map<String, Object> verifyCode(String str1, String str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("code", str1);
        hashMap.put("key", str2);
        return hashMap;
    }

    public static Map<String, Object> resetPwdAndLogin(String str1, String str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("password", str1);
        hashMap.put("phone", str2);
        return hashMap;
    }

    //2个
    public static Map<String, Object> getFirstAllGames(int str1, int str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // page and limit stay Integer values, unlike the stringified ints elsewhere.
        hashMap.put("page", str1);
        hashMap.put("limit", str2);
        return hashMap;
    }

    //2个
    public static Map<String, Object> loginByPwd(String str, String str1) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("phone", str);
        hashMap.put("password", str1);
        return hashMap;
    }


    //2个
    public static Map<String, Object> getRoom(String str, int str1) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", str);
        hashMap.put("id", str1);
        return hashMap;
    }

    //2个
    public static Map<String, Object> requIdAndFurId(String str, String str1) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", str);
        hashMap.put("furId", str1);
        return hashMap;
    }

    //3个
    public static Map<String, Object> openJur(String str, String str1, String str2) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("requId", str);
        hashMap.put("furId", str1);
        hashMap.put("equId", str2);
        return hashMap;
    }

    //2个
    public static Map<String, Object> openDisable(String str, String str1) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("id", str);
        hashMap.put("type", str1);
        return hashMap;
    }

    //3个
    public static Map<String, Object> cardList(String str, String str1, String str2) {
        // Reuses requIdAndFurId's new map, so the result holds requId, furId and type.
        Map<String, Object> hashMap = requIdAndFurId(str, str1);
        hashMap.put("type", str2);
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
        // doorTime stays an Integer, not text.
        hashMap.put("doorTime", doorTime);
        hashMap.put("equId", equId);
        return hashMap;
    }

    public static Map<String, Object> updateStatusByProperty(String equId, int status, String lllwUserNumber, String property) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("equId", equId);
        hashMap.put("status", status);
        // The keys sent are time and isDelete, taken from lllwUserNumber and property.
        hashMap.put("time", lllwUserNumber);
        hashMap.put("isDelete", property);
        return hashMap;
    }

    /**
     * Same key set as register: code, key and phone.
     */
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

    public static Map<String, Object> openDoorOnline(String serial, String lllwUserNumber, int property) {
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("serial", serial);
        // The keys sent are password and userId, taken from lllwUserNumber and property.
        hashMap.put("password", lllwUserNumber);
        hashMap.put("userId", property);
        return hashMap;
    }

    public static Map<String, Object> uploadPhoneMsg(Activity activity) {

        // The device fields are nested as one JSON string under dto rather than sent as separate
        // parameters, e.g. dto={"deviceType":0,...}.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> msg = new HashMap<>();

        msg.put("deviceModel", Build.MODEL);
        msg.put("deviceNumber", AppUtils.getAndroidId(activity));
        msg.put("deviceType", 0);
        msg.put("phone", Sep.getInstance().getPhoneNum());

        map.put("dto", JSON.toJSONString(msg));
        return map;
    }

}

/*
 * Entry point for starting the reader. initSdk stores the appId and context on the shared
 * ReadTracker, then checks the appId against two fixed digests. Only on a match does it set up the
 * card reader and the identity compositor, create a session id and upload logs. The two getters
 * hand out singleton instances, and getLPYReadCardSE returns the same ReadTracker that initSdk
 * configured.
 */
package com.zennevia.readcard.open;

import app.readcard.controller.PageRouterImpl;
import app.readcard.controller.ReadInitListenerAdapter;
import app.readcard.controller.ReadTracker;
import app.system.Md5Util;

import android.content.Context;

import com.zennevia.readcard.compound.IdentityCompoundFactory;
import com.zennevia.readcard.listener.OnResultListerner;
import com.zennevia.readcard.mamagerse.LPYReadCardSE;
import com.zennevia.readcard.mamagerse.PageRouterSE;
import com.zennevia.readcard.read.ReadIdCardFactory;

import java.util.UUID;

/**
 * describe：读卡类工厂方法
 */
public class LPYReadCardFactory {
    /**
     * 初始化读卡SDK
     *
     * @param context             上下文
     * @param appId               应用标识
     * @param appKey              应用密钥
     * @param overTimer           识别超时
     * @param overTimesNum        超时次数
     * @param onReadInitListerner 初始化结果回调
     */
    public static void initSdk(Context context, String appId, String appKey,
                               int overTimer, int overTimesNum, int mode, OnResultListerner onReadInitListerner) {
        // The appId and context are stored before the check, so they stay set even when the appId
        // is rejected.
        ReadTracker readSDK = ReadTracker.Holder.INSTANCE;
        readSDK.appId = appId;
        readSDK.context = context;
        // The appId is joined with a fixed suffix and MD5-hashed, and the result must equal one of
        // two fixed digests; otherwise only the failure branch runs.
        String app = appId + "804995f64e5859a7";
        // 校验appId是否已授权
        if (Md5Util.md5(app).equals("99ddd7d14599070985f2b0aeafbcebf3") || Md5Util.md5(app).equals("8e12c4bde5017145fc54e17577f36199")) {
            // Reader init results reach the caller through ReadInitListenerAdapter, which also
            // receives the shared tracker.
            ReadIdCardFactory.getReadIdCardSE().initSDK(context, appId, appKey,
                    overTimer, overTimesNum, mode, new ReadInitListenerAdapter(readSDK, onReadInitListerner));
            IdentityCompoundFactory.getIdentityCompoundSE().initSdk(context);
            // 生成本次会话标识：去掉"-"的大写UUID
            try {
                // A 36-character random UUID with four hyphens becomes 32 upper-case hex
                // characters; if any step throws, the session id is set to an empty string.
                ReadTracker.sessionId = UUID.randomUUID().toString();
                ReadTracker.sessionId = ReadTracker.sessionId.replace("-", "");
                ReadTracker.sessionId = ReadTracker.sessionId.toUpperCase();
            } catch (Exception e) {
                ReadTracker.sessionId = "";
            }
            readSDK.uploadLog();
        } else {
            // On a rejected appId the caller gets onFailed(60000), and onReadInitListerner must be
            // non-null or this call throws.
            onReadInitListerner.onFailed(60000);
        }
    }

    public static PageRouterSE getPageRouterSE() {
        return PageRouterImpl.PageRouterInstance.instance;
    }

    /***
     * 获取LPYReadCardSE接口实现类
     * */
    public static LPYReadCardSE getLPYReadCardSE() {
        return ReadTracker.Holder.INSTANCE;
    }

}

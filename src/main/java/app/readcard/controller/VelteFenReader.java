/*
 * Wraps the VelteFenSE card-reading engine behind ReadIdCardSE, with one shared instance in
 * VelteFenReaderInstance. initSDK keeps appId and builds the engine through VelteFenSEFactory,
 * passing a VelteFenInitCallback that receives this reader. startReadIdCard refuses to read while
 * the initialized flag is false, and setInitialized can change that flag. Each read attempt builds
 * a HardwareInfo from appId and the tag id, then passes it either to the failure callback or to
 * VelteFenReadCallback.
 */
package app.readcard.controller;

import android.content.Context;
import android.nfc.Tag;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.VelteFenSEFactory;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.zennevia.readcard.mamagerse.ReadIdCardSE;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.listener.OnReadCardInitListerner;
import com.zennevia.readcard.read.listener.OnResultListener;

import app.readcard.CardUtils;
import app.readcard.HardwareIdUtils;

/**
 * EidLink读卡SDK封装类（单例模式）
 * 负责EidLink读卡SDK的初始化和读卡操作
 */
public class VelteFenReader implements ReadIdCardSE {
    // 是否已初始化：标记SDK是否初始化成功
    public boolean initialized = false;
    // 应用ID：用于生成硬件ID
    public String appId;
    // VelteFenSE实例：EidLink读卡SDK的核心实例
    public VelteFenSE velteFenSE;
    // 读卡开始时间
    public long lastReadTime;

    /**
     * 初始化EidLink读卡SDK
     * 
     * @param context           上下文
     * @param appId             应用ID
     * @param listener          初始化回调监听器
     */
    @Override
    public void initSDK(Context context, String appId,
            String databaseUrlOrPath, int adaInitLevel, int leaiOpt, int useEidAppMode,
            OnReadCardInitListerner listener) {
        context.getApplicationContext();
        // startReadIdCard needs appId later to derive the hardware id. If initSDK has not run
        // first, appId is still null when it is passed to HardwareIdUtils.generate.
        this.appId = appId;
        
        // 创建初始化参数：包含所有SDK初始化所需的参数
        VeltefenInitParams params = new VeltefenInitParams(context, appId,
                databaseUrlOrPath, adaInitLevel, leaiOpt);
        
        // 获取EidLinkSE实例：使用工厂方法创建实例，并设置初始化回调
        this.velteFenSE = VelteFenSEFactory.getVelteFenSE(params, new VelteFenInitCallback(this, useEidAppMode, listener));
    }

    /**
     * 释放SDK资源
     * 清理SDK实例
     */
    @Override
    public void release() {
        // velteFenSE stays null until initSDK runs, so calling release before initialization does
        // nothing.
        if (this.velteFenSE != null) {
            // 释放EidLinkSE实例资源
            this.velteFenSE.release(); // 释放eidLinkSE
        }
    }

    /**
     * 开始读卡
     * 
     * @param tag      NFC Tag对象
     * @param listener 结果回调监听器
     */
    @Override
    public void startReadIdCard(Tag tag, OnResultListener listener) {
        // If reading or converting the tag id throws, the exception is swallowed and cardNumber
        // keeps this initial value, so the read still goes ahead.
        String cardNumber = "";
        try {
            // 将NFC标签ID转换为十六进制字符串（作为卡号）
            cardNumber = CardUtils.bytesToHex(tag.getId());
        } catch (Exception ignored) {
        }
        
        // 生成硬件ID：使用appId和卡号生成
        String hardWareId =HardwareIdUtils.generate(appId, cardNumber);

        // 创建硬件信息对象
        HardwareInfo hardwareInfo = new HardwareInfo();
        // HardwareInfo is built before the initialization check, so even the not-initialized
        // failure carries the hardware id.
        hardwareInfo.setHardWareId(hardWareId);
        
        // 检查SDK是否已初始化
        if (!initialized) {
            // SDK未初始化，返回失败
            listener.onFailed(60000, CardUtils.getErrorMessage(60000), hardwareInfo);
        } else {
            // SDK已初始化，记录当前时间并开始读卡
            lastReadTime = System.currentTimeMillis();
            // 调用EidLinkSE的读卡方法
            velteFenSE.readIDCard(1, tag, new VelteFenReadCallback(this, listener, hardwareInfo));
        }
    }

    /**
     * 设置初始化状态
     * @param velteFenReader 读卡器实例
     * @param initialized 初始化状态
     * @return 设置的初始化状态
     */
    public static boolean setInitialized(VelteFenReader velteFenReader, boolean initialized) {
        // 设置初始化状态
        velteFenReader.initialized = initialized;
        // Returns the value passed in, so a caller can set the flag and use the result in one
        // expression.
        return initialized;
    }

    /**
     * 获取EidLinkSE实例
     * @return VelteFenSE实例
     */
    @Override
    public VelteFenSE getVelteFenSE() {
        // This is null until initSDK has run.
        return velteFenSE;
    }

    /**
     * 静态内部类实现单例模式
     * 使用静态内部类的方式实现线程安全的单例，避免同步问题
     */
    public static class VelteFenReaderInstance {
        /**
         * VelteFenReader单例实例
         * 类加载时即创建实例
         */
        public static final VelteFenReader instance = new VelteFenReader();
    }
}

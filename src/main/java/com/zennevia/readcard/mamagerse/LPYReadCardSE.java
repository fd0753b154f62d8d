package com.zennevia.readcard.mamagerse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnIdCardCompoundListener;
import com.zennevia.readcard.listener.OnResultListerner;
import com.zennevia.readcard.read.bean.PointBean;
import com.zennevia.readcard.read.bean.ReadDetailsBean;
import com.zennevia.readcard.read.listener.OnResultListener;

/**
 * describe：读卡识别接口
 */
public interface LPYReadCardSE {
    /**
     * 初始化读卡SDK
     *
     * @param context       上下文
     * @param appId         应用标识
     * @param appKey        应用密钥
     * @param initListerner 初始化结果回调
     */
    public void initSDK(Context context, String appId, String appKey, int overTimer, int overTimesNum, int mode, OnResultListerner initListerner);

    /**
     * NFC可用状态检测：1可用;2NFC未打开;3不支持NFC
     */
    public int isNFCAvailable(Activity activity);

    /**
     * 开始执行NFC读卡
     * @param overTimer 超时时间
     * @param overTimeNumber 超时次数
     * @param resultListener 识别结果回调
     */
    void readIdCard(Activity context, int overTimer, int overTimeNumber, OnResultListener resultListener);

    /**
     * 打开NFC Reader Mode,优先接收NFC卡类标签,排斥其它NFC标签信息;
     * */
    public void enableReaderMode();

    /**
     * 关闭NFC Reader Mode
     * */
    public void disableReaderMode();

    /**
     * 当前Intent赋值
     * */
    void setIntent(Intent intent);

    /**
     * 上传埋点统计信息
     */
    void uploadLog();

    /**
     * 获取SDK版本
     */
     String getSdkVersion();

    /**
     * 埋点统计,当识别结束或取消操作时调用;
     * @param pointBean 点实体Bean
     * @param mReadDetailsBean 识别详情信息实体bean
     * */
    void doPoint(PointBean pointBean, ReadDetailsBean mReadDetailsBean);

    /**
     * 获取点实体Bean;
     * */
    public PointBean getPointBean();

    /**
     * 获取识别跟踪实体bean
     * */
    public ReadDetailsBean getReadDetailsBean();

    /**
     * 身份信息合成
     *
     * @param verifyMode 是否拍照
     * @param identityCard 身份信息
     * @param compoundListener 回调
     */
    void compoundIdCard(boolean verifyMode, IdentityCard identityCard, OnIdCardCompoundListener compoundListener);

    /**
     * 释放读卡与识别资源
     */
    void releaseResources();
}

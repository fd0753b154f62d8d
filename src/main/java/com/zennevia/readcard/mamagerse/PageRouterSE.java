package com.zennevia.readcard.mamagerse;

import android.app.Activity;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnReaderListener;
import com.zennevia.readcard.listener.OnResultPageEventListener;
import com.zennevia.readcard.read.bean.UIConfig;

/**
 * describe：页面跳转与监听设置
 */
public interface PageRouterSE {

    /**
     * 获取读卡页与结果页的UI样式;
     * */
    public UIConfig getUIConfig();

    /**
     * 打开读卡页
     *
     * @param uiConfig 界面配置
     */
    void toReadCardPage(Activity activity, UIConfig uiConfig);

    /**
     * 打开结果页
     */
    void toResultPage(Activity context, IdentityCard identityCard);

    /**
     * 显示进度用户提示
     */
    public void showLoading();

    /**
     * 隐藏进度用户提示
     */
    public void hideLoading();

    /**
     * 注册身份信息读取回调监听
     */
    public void addReadPageListener(OnReaderListener readerListener);

    /**
     * 移除身份信息读取回调监听
     */
    public void removeReadPageListener(OnReaderListener readerListener);

    /**
     * 移除所有身份读取监听
     */
    void removeAllReadPageListener();

    /**
     * 注册结果页面回调监听
     */
    public void addReadResultPageListener(OnResultPageEventListener responsePageListener);

    /**
     * 移除结果页面回调监听
     */
    public void removeReadResultPageListener(OnResultPageEventListener responsePageListener);

    /**
     * 移除全部结果页监听回调
     */
    void removeAllResultPageListener();

    /**
     * 关闭读卡页
     */
    public void closeReadPage();

}

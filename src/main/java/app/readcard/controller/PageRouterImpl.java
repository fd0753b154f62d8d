/*
 * Holds the state shared by the card-reading and result pages, reached through the single instance
 * in PageRouterInstance. Each listener slot keeps one reference, so adding replaces the previous
 * listener and removing sets the slot to null. toReadCardPage stores the UI config before starting
 * TKReadCardActivity, so that page can read it back through getUIConfig. toResultPage stores the
 * card data, then either passes it to resultPageListener when TKReadCardActivity is already on the
 * ActivityStack or launches that activity.
 */
package app.readcard.controller;

import android.app.Activity;
import android.content.Intent;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnLoadingListener;
import com.zennevia.readcard.listener.OnReaderListener;
import com.zennevia.readcard.listener.OnResultPageEventListener;
import com.zennevia.readcard.listener.OnToResultPageListener;
import com.zennevia.readcard.mamagerse.PageRouterSE;
import com.zennevia.readcard.read.bean.UIConfig;
import com.zennevia.readcard.ui.TKReadCardActivity;

import app.system.ActivityStack;

/**
 * 页面路由实现类（单例模式）
 * 负责读卡页面的跳转和管理
 */
public class PageRouterImpl implements PageRouterSE {
    
    // 结果页事件监听器：结果页各种事件的回调
    public OnResultPageEventListener resultPageEventListener;

    // 读卡页事件监听器：读卡过程的状态回调
    public OnReaderListener readerListener;
    
    // 加载状态监听器：显示/隐藏加载框的回调
    public OnLoadingListener loadingListener;

    // 身份证数据
    public IdentityCard identityCard;
    
    // 结果数据监听器
    public OnToResultPageListener resultPageListener;
    
    // UI配置：自定义界面样式
    public UIConfig uiConfig;

    /**
     * 添加读卡页监听器
     * 
     * @param listener 读卡页事件监听器
     */
    @Override
    public void addReadPageListener(OnReaderListener listener) {
        // A null argument is ignored, so the previously stored listener stays in place instead of
        // being cleared.
        if (listener != null) {
            // 保存监听器引用
            this.readerListener = listener;
        }
    }

    /**
     * 添加结果页监听器
     * 
     * @param listener 结果页事件监听器
     */
    @Override
    public void addReadResultPageListener(OnResultPageEventListener listener) {
        // Same rule as addReadPageListener: null keeps the current result-page listener, and a
        // non-null one replaces it because only one is held.
        if (listener != null) {
            // 保存监听器引用
            this.resultPageEventListener = listener;
        }
    }

    /**
     * 关闭读卡页面
     * 结束所有Activity
     */
    @Override
    public void closeReadPage() {
        // 结束所有Activity
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 确保UI配置对象存在
     * 如果不存在则创建默认配置
     * 
     * @return UI配置对象
     */
    public UIConfig ensureUIConfig() {
        // Creates a default config the first time one is needed, so getUIConfig and
        // ReadResultFragment never receive null, even if toReadCardPage was never called.
        if (uiConfig == null) {
            // 创建默认UI配置
            uiConfig = new UIConfig();
        }
        // 返回UI配置对象
        return uiConfig;
    }

    /**
     * 移除所有读卡页监听器
     */
    @Override
    public void removeAllReadPageListener() {
        // 清空读卡页监听器
        this.readerListener = null;
    }

    /**
     * 移除所有结果页监听器
     */
    @Override
    public void removeAllResultPageListener() {
        if (resultPageEventListener != null) {
            // 清空结果页监听器
            this.resultPageEventListener = null;
        }
    }

    /**
     * 移除读卡页监听器
     * 
     * @param listener 要移除的监听器
     */
    @Override
    public void removeReadPageListener(OnReaderListener listener) {
        // The argument is not compared with the stored listener, so any reader listener that is
        // held gets cleared.
        if (readerListener != null) {
            // 清空读卡页监听器
            this.readerListener = null;
        }
    }

    /**
     * 移除结果页监听器
     * 
     * @param listener 要移除的监听器
     */
    @Override
    public void removeReadResultPageListener(OnResultPageEventListener listener) {
        // Here the check is on the argument, not the field: passing null leaves the stored
        // listener in place, while any non-null argument clears it whatever it is.
        if (listener != null) {
            // 清空结果页监听器
            this.resultPageEventListener = null;
        }
    }

    /**
     * 跳转到读卡页
     * 
     * @param fromActivity 来源Activity
     * @param config       UI配置
     */
    @Override
    public void toReadCardPage(Activity fromActivity, UIConfig config) {
        // 如果配置为null，创建默认配置
        if (config == null) {
            // Substituting a default keeps uiConfig non-null after this call, so getUIConfig
            // returns this object instead of building another.
            config = new UIConfig();
        }
        // 保存UI配置
        this.uiConfig = config;
        // 跳转到读卡Activity
        fromActivity.startActivity(new Intent(fromActivity, TKReadCardActivity.class));
    }

    /**
     * 获取UI配置
     * 
     * @return UI配置对象
     */
    @Override
    public UIConfig getUIConfig() {
        // 返回toReadCardPage保存的UI配置对象，未保存时为默认配置
        return ensureUIConfig();
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoading() {
        // No method of this class assigns loadingListener, so until it is set through the public
        // field, hideLoading and showLoading do nothing.
        if (loadingListener != null) {
            // 通知加载监听器隐藏加载框
            loadingListener.hideLoading();
        }
    }

    /**
     * 显示加载框
     */
    @Override
    public void showLoading() {
        if (loadingListener != null) {
            // 通知加载监听器显示加载框
            loadingListener.showLoading();
        }
    }

    /**
     * 跳转到结果页
     * 
     * @param fromActivity 来源Activity
     * @param data         身份证数据
     */
    @Override
    public void toResultPage(Activity fromActivity, IdentityCard data) {
        // 保存身份证数据
        this.identityCard = data;
        
        // 检查读卡Activity是否已存在
        if (ActivityStack.getInstance().hasActivity(TKReadCardActivity.class)) {
            // 如果已存在，通过监听器传递结果数据
            if (resultPageListener != null) {
                // 通知结果页显示数据
                resultPageListener.onResultData(data);
            }
        } else {
            // 如果不存在，启动读卡Activity并附带resources标记
            Intent intent = new Intent(fromActivity, TKReadCardActivity.class);
            // Only this launch path adds the "resources" extra, and toReadCardPage starts the same
            // activity without it. identityCard was stored above, so the new activity can read it
            // from this instance.
            intent.putExtra("resources", 1);
            fromActivity.startActivity(intent);
        }
    }

    /**
     * 单例持有者
     * 使用静态内部类实现单例模式
     */
    public static class PageRouterInstance {
        /** 页面路由单例实例 */
        public static final PageRouterImpl instance = new PageRouterImpl();
    }
}

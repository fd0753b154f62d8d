package app.readcard.controller;

import com.zennevia.readcard.listener.OnResultListerner;
import com.zennevia.readcard.read.listener.OnReadCardInitListerner;

/**
 * 初始化监听适配器
 * 将底层SDK的初始化回调转换为UI层回调
 */
public class ReadInitListenerAdapter implements OnReadCardInitListerner {

    /**
     * Every callback forwards to this listener without a null check, so the listener passed to the
     * constructor must not be null.
     */
    public final OnResultListerner resultListener;
    
    /**
     * 构造函数
     * @param tracker 读卡跟踪器（当前未使用）
     * @param listener 结果回调监听器
     */
    public ReadInitListenerAdapter(ReadTracker tracker, OnResultListerner listener) {
        // 保存结果回调监听器引用
        this.resultListener = listener;
    }

    /**
     * 初始化失败回调
     * 将错误码传递给UI层
     * 
     * @param errorCode 错误码
     */
    @Override
    public void onFailed(int errorCode) {
        // 调用UI层的失败回调
        this.resultListener.onFailed(errorCode);
    }

    /**
     * 初始化成功回调
     * 通知UI层初始化成功
     */
    @Override
    public void onSuccess() {
        // 调用UI层的成功回调
        this.resultListener.onSuccess();
    }
}

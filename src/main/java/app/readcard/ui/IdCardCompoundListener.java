/*
 * Receives the result of building the card images and applies it to a ReadResultFragment. On
 * failure it dismisses the fragment's loading dialog, reports onPageLoadError to the result-page
 * listener held by PageRouterImpl, and finishes every activity on the stack. On success it stores
 * the front, back and scaled full bitmaps on the fragment, shows them, and reveals the confirm
 * button and hint text. initView must already have set the fragment's views and loadingController
 * before either callback arrives.
 */
package app.readcard.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.compound.util.BitmapUtils;
import com.zennevia.readcard.listener.OnIdCardCompoundListener;
import com.zennevia.readcard.listener.OnResultPageEventListener;

import app.readcard.controller.PageRouterImpl;
import app.system.ActivityStack;

/**
 * 身份证照片合成监听器
 * 监听身份证照片合成的回调事件
 */
public class IdCardCompoundListener implements OnIdCardCompoundListener {
    
    /** 所属的结果页Fragment：用于回调更新UI */
    public final ReadResultFragment fragment;

    /**
     * 构造函数
     * 
     * @param fragment 所属的结果页Fragment
     */
    public IdCardCompoundListener(ReadResultFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 合成开始回调
     * 空实现
     */
    @Override // com.zennevia.readcard.listener.OnIdCardCompoundListener
    public void onStart() {
    }

    /**
     * 合成失败回调
     * 隐藏加载框，通知页面加载错误，关闭页面
     * 
     * @param throwable 异常对象
     */
    @Override // com.zennevia.readcard.listener.OnIdCardCompoundListener
    public void onFailed(Throwable throwable) {
        // 隐藏加载框
        this.fragment.loadingController.dismissDialog();
        
        // 通知结果页事件监听器：页面加载错误
        OnResultPageEventListener resultListener = PageRouterImpl.PageRouterInstance.instance.resultPageEventListener;
        // The listener is optional. finishAll below runs either way, so the pages close even when
        // there is no one to notify.
        if (resultListener != null) {
            // 回调页面加载错误
            resultListener.onPageLoadError();
        }
        // 关闭所有Activity
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 合成成功回调
     * 隐藏加载框，显示合成的照片，显示确认按钮
     * 
     * @param identityCard 身份证数据（包含合成的照片）
     */
    @Override // com.zennevia.readcard.listener.OnIdCardCompoundListener
    public void onSuccess(IdentityCard identityCard) {
        // 隐藏加载框
        this.fragment.loadingController.dismissDialog();
        
        // 获取完整照片
        Bitmap fullBitmap = identityCard.getFullBitmap();
        // 获取正反面照片
        this.fragment.frontBitmap = identityCard.getFrontBitmap();
        // ReadResultFragment.finishWithResult later passes these fields to onPageClose, so they
        // must be set before the confirm button is revealed below.
        this.fragment.backBitmap = identityCard.getBackBitmap();
        
        // 对完整照片进行缩放处理
        this.fragment.fullBitmap = BitmapUtils.scaleBitmap(fullBitmap, 1.0f);
        
        // 显示正面照片
        Bitmap frontBitmap = this.fragment.frontBitmap;
        // Each image is set only when both the bitmap and its view exist. If either is missing,
        // that view is left as it was.
        if (frontBitmap != null && this.fragment.frontImageView != null) {
            this.fragment.frontImageView.setImageBitmap(frontBitmap);
        }
        
        // 显示反面照片
        Bitmap backBitmap = this.fragment.backBitmap;
        if (backBitmap != null && this.fragment.backImageView != null) {
            this.fragment.backImageView.setImageBitmap(backBitmap);
        }
        
        // 显示确认按钮和提示文字
        this.fragment.confirmButton.setVisibility(View.VISIBLE);
        // The confirm button and hint are revealed only after the bitmaps are stored, so a confirm
        // click hands finishWithResult the images from this callback.
        this.fragment.infoText.setVisibility(View.VISIBLE);
    }
}

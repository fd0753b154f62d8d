/*
 * Shows the result page after a card read. initView binds the header, back and confirm controls,
 * styles the confirm button from the shared UIConfig and creates the loading dialog.
 * IdCardCompoundListener later fills in the images and reveals the confirm button through the
 * public fields. Entering and leaving the page each record a timestamp on the shared ReadTracker's
 * identityConfirm data and call doPoint, and leaving also uploads the log. Either button passes
 * its action code and the stored bitmaps to the result-page listener, then finishes every
 * activity.
 */
package app.readcard.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevia.readcard.R;
import com.zennevia.readcard.listener.OnResultPageEventListener;
import com.zennevia.readcard.read.bean.PointBean;
import com.zennevia.readcard.read.bean.ReadDetailsBean;
import com.zennevia.readcard.read.bean.UIConfig;

import app.readcard.CardUtils;
import app.readcard.controller.PageRouterImpl;
import app.readcard.controller.ReadTracker;
import app.system.ActivityStack;
import app.system.ScreenUtils;

/**
 * 读卡结果页Fragment
 * 显示读卡成功后的身份证照片
 */
public class ReadResultFragment extends BaseReadFragment implements View.OnClickListener {
    
    // 正面照片Bitmap：身份证正面照片
    public Bitmap frontBitmap;
    
    // 反面照片Bitmap：身份证反面照片
    public Bitmap backBitmap;
    
    // 完整照片Bitmap（缩放后）
    public Bitmap fullBitmap;
    
    // 加载框：照片合成完成后关闭
    public LoadingDialog loadingController;
    
    // 正面照片视图：显示正面照片
    public ImageView frontImageView;
    
    // 提示文字视图：显示操作提示
    public TextView infoText;
    
    // 反面照片视图：显示反面照片
    public ImageView backImageView;
    
    // 确认按钮：确认读卡结果
    public TextView confirmButton;
    
    // 埋点数据：保存读卡详细数据
    public ReadDetailsBean details;
    
    // 点位Bean：保存点位信息
    public PointBean pointBean;
    
    // 返回按钮布局：返回按钮的容器
    public LinearLayout backLayout;

    /**
     * 初始化数据
     * 获取埋点数据并记录进入时间
     * 
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 获取单例ReadTracker
        ReadTracker tracker = ReadTracker.Holder.INSTANCE;
        // 获取详细数据对象
        this.details = tracker.readDetails;
        
        // 记录进入确认页的时间
        this.details.identityConfirm.setEnterTime(System.currentTimeMillis());
        // 获取点位信息并埋点记录
        this.pointBean = tracker.currentPoint;
        // Records the entry point with enterTime already set. onDestroyView reuses the same
        // pointBean and details, so both events share one data object.
        tracker.doPoint(pointBean, details);
    }

    /**
     * 初始化视图
     * 设置状态栏边距、绑定事件、配置按钮样式
     * 
     * @param view 根视图
     */
    @Override
    public void initView(View view) {
        // 初始化头部布局（主要为了设置状态栏边距）
        RelativeLayout headLayout = view.findViewById(R.id.layout_head);
        // 获取状态栏高度
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        // 如果状态栏高度大于0，设置布局的上边距
        if (statusBarHeight > 0) {
            // The cast requires the header's parent to be a LinearLayout. The top margin is set to
            // the status bar height, so a 72 px status bar pushes the header down by 72 px, and
            // the other margins become 0.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            headLayout.setLayoutParams(params);
        }
        
        // 初始化返回按钮
        backLayout = view.findViewById(R.id.ll_back);
        // 初始化确认按钮
        confirmButton = view.findViewById(R.id.btn_base);
        // 初始化正面照片视图
        frontImageView = view.findViewById(R.id.iv_card_mage);
        // 初始化反面照片视图
        backImageView = view.findViewById(R.id.iv_card_mage_back);
        // 初始化提示文字视图
        infoText = view.findViewById(R.id.tv_text1);
        // 创建加载框
        this.loadingController = new LoadingDialog(context);
        
        // 设置返回按钮点击监听器
        backLayout.setOnClickListener(this);
        // 设置确认按钮点击监听器
        confirmButton.setOnClickListener(this);
        
        // 设置确认按钮样式
        UIConfig uiConfig = PageRouterImpl.PageRouterInstance.instance.ensureUIConfig();
        // 创建带圆角和边框的背景
        GradientDrawable background = CardUtils.createBackgroundDrawable(this.context, -1, 8, -1, 
                uiConfig.getSureMessageBgColor(), uiConfig.getSureMessageBgColor());
        // Both colours come from the same UIConfig, which ensureUIConfig creates with defaults if
        // toReadCardPage never stored one.
        confirmButton.setBackground(background);
        // 设置按钮文字颜色
        confirmButton.setTextColor(Color.parseColor(uiConfig.getSureMessageTextColor()));
    }

    /**
     * 获取布局ID
     * 
     * @return Fragment布局资源ID
     */
    @Override
    public int getLayoutId() {
        // initView looks up layout_head, ll_back, btn_base, iv_card_mage, iv_card_mage_back and
        // tv_text1 by id, so this layout must contain all of them.
        return R.layout.fragment_read_card_result_lpy;
    }

    /**
     * 点击事件处理
     * 
     * @param view 被点击的视图
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // 如果是返回按钮
        if (view.getId() == R.id.ll_back) {
            // 回调结果页事件监听器，返回操作代码1
            finishWithResult(OnResultPageEventListener.BACK_TOP_ICON);
        }
        // 如果是确认按钮
        if (view.getId() == R.id.btn_base) {
            // 回调结果页事件监听器，返回操作代码2
            finishWithResult(OnResultPageEventListener.BACK_SURE_BTN);
        }
    }

    /**
     * 回调结果页事件监听器并关闭页面
     * 
     * @param action 操作类型：1=返回，2=确认
     */
    public final void finishWithResult(int action) {
        // 获取结果页事件监听器
        OnResultPageEventListener resultListener = PageRouterImpl.PageRouterInstance.instance.resultPageEventListener;
        // With no listener, no result is delivered, but finishAll still closes the pages. The
        // bitmaps are null if IdCardCompoundListener.onSuccess has not run.
        if (resultListener != null) {
            // 回调页面关闭事件
            resultListener.onPageClose(action, this.frontBitmap, this.backBitmap, this.fullBitmap);
        }
        // 关闭所有Activity
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Fragment销毁时调用
     * 完成埋点上报
     */
    @Override
    public void onDestroyView() {
        // The tracking below uses details and pointBean from initData, so it assumes initData ran
        // before this view is destroyed.
        super.onDestroyView();
        // 记录离开确认页的时间
        this.details.identityConfirm.setLeaveTime(System.currentTimeMillis());
        
        // 埋点记录
        ReadTracker tracker = ReadTracker.Holder.INSTANCE;
        // This second doPoint, now with leaveTime set, follows the one in initData, and uploadLog
        // runs only after both have been recorded.
        tracker.doPoint(this.pointBean, this.details);
        
        // 上报日志
        tracker.uploadLog();
    }
}

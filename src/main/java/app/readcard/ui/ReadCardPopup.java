/*
 * Full-screen popup that guides reading an ID card over NFC: it inflates its views once, holds the
 * countdown timer and the read state, and counts attempts in rounds of three. ReadStateListener
 * switches its views between reading, failed and success layouts and sets readState, and the two
 * buttons act on that state. dismissWithAnimation plays the exit animations before ReadSuccessTask
 * reports any success and dismisses. On dismiss it restores the window alpha, stops the timer and
 * hands control back to the owning fragment through the callback, which must be a ReadCardBridge.
 */
package app.readcard.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.R;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.ui.ReadErrorCode;
import com.zennevia.readcard.ui.ReaderState;

import java.util.Timer;

import app.readcard.controller.ReadTracker;
import app.readcard.ui.ReadCardFragment.ReadCardBridge;

public class ReadCardPopup extends PopupWindow implements PopupWindow.OnDismissListener {
    public View rootView;
    public ConstraintLayout mainView;
    public TextView titleText;
    public TextView timeText;          // 剩余读卡时间
    /**
     * Replaced with a new Timer on each read start; cancelTimer cancels it and sets it to null.
     */
    public Timer countdownTimer;
    public int totalSeconds;  // 总时间（秒）
    public int elapsedSeconds; // 已经过去的时间（用于计时）

    public TextView removeText;
    public LottieAnimationView lottieView;
    public ImageView cardImage;
    public TextView stateText;
    public TextView clickText;
    public TextView otherButton;

    /**
     * Hosting activity, used for resources, the UI thread and the window alpha.
     */
    public Activity activity;
    public View bgView;
    /**
     * onDismiss and the result listener cast this to ReadCardBridge, so it must be one.
     */
    public ReadCallback callback;
    /**
     * roundNumber counts finished rounds of three; after the first updateAttempt, attemptCount
     * stays within 1..3.
     */
    public int roundNumber = 0;
    public int attemptCount = 0;
    /**
     * Timeouts (code 10005) counted across rounds and copied into the fragment's tracking info.
     */
    public int overTimeCount = 0;
    /**
     * Set by the result listener and by resetToReady; both button handlers branch on it.
     */
    public ReaderState readState;

    /**
     * The round rolls over before counting, so starting from 0 successive calls give 1, 2, 3, then
     * round 1 with attempt 1 again.
     */
    public static void updateAttempt(ReadCardPopup popup) {
        if (popup.attemptCount == 3) {
            popup.roundNumber += 1;
            popup.attemptCount = 0;
        }
        popup.attemptCount += 1;
    }

    // 恢复到待读卡状态
    public void resetToReady() {
        ReadTracker.Holder.INSTANCE.reset();
        // Stopping the timer here means no further countdown ticks are scheduled once timeText is
        // hidden.
        cancelTimer();

        titleText.setVisibility(View.VISIBLE);
        titleText.setText("已准备好读取");
        timeText.setVisibility(View.INVISIBLE);
        if (lottieView.isAnimating()) {
            lottieView.pauseAnimation();
        }

        removeText.setVisibility(View.GONE);
        // Undoes the blue text colour set on success, so the prompt shows in dark grey again.
        stateText.setTextColor(Color.parseColor("#333333"));

        lottieView.setVisibility(View.INVISIBLE);

        cardImage.setVisibility(View.VISIBLE);
        cardImage.setBackground(activity.getResources().getDrawable(R.drawable.iv_id_card_lpy));

        stateText.setVisibility(View.VISIBLE);
        stateText.setText("请把身份证贴紧手机背面NFC区域");

        clickText.setVisibility(View.VISIBLE);
        clickText.setText("取消");

        otherButton.setVisibility(View.INVISIBLE);

        // DEFAULT makes the cancel button close the popup.
        readState = ReaderState.DEFAULT;

        // 停止动画
        if (null != lottieView) {
            lottieView.cancelAnimation();
        }
    }

    /**
     * Gets failures from the result listener with the attempt and round counts, and onError from
     * the button handlers when reading cannot continue.
     */
    public abstract static class ReadCallback {
        public abstract void onReadFailed(int code, String msg, HardwareInfo info, int attemptCount, int roundNumber);

        public abstract void onError(int code, String msg);
    }

    @Override
    public void onDismiss() {
        // 恢复页面透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);

        // The timer is stopped here as well, because the popup can close in the middle of a
        // countdown.
        cancelTimer();
        // Throws ClassCastException if the callback is not a ReadCardBridge.
        ReadCardFragment fragment = ((ReadCardBridge) callback).fragment;
        // Each dismissal adds one to the fragment's read attempts; the check is an equality, so
        // only the third dismissal makes the choose-other button visible.
        fragment.readAttempts += 1;
        if (fragment.readAttempts == 3) {
            fragment.chooseOtherButton.setVisibility(View.VISIBLE);
        }

        fragment.enableNfcReaderMode();
        // onStart pauses the fragment's gift animation, so it is replayed here, but only when it
        // exists and is not already running.
        if (fragment.giftAnimation != null && !fragment.giftAnimation.isAnimating()) {
            fragment.giftAnimation.playAnimation();
        }

    }


    public ReadCardPopup(Activity activity) {
        this.activity = activity;
        // Views are inflated and bound during construction, so every view field is set before any
        // listener or button uses it.
        initViews(activity);

    }

    /**
     * Setting the field to null makes a second call do nothing; a cancelled java.util.Timer cannot
     * schedule again, so each new countdown needs a new Timer.
     */
    public final void cancelTimer() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 播放退出动画，结束后执行回调并关闭弹窗
     */
    public static void dismissWithAnimation(ReadCardPopup popup, VeltefenResult result, HardwareInfo info) {
        Animation zoomOut = AnimationUtils.loadAnimation(popup.activity, R.anim.popuwindow_bg_out);
        // setFillAfter keeps both views in their end state until the delayed dismiss removes the
        // popup.
        zoomOut.setFillAfter(true);
        popup.bgView.startAnimation(zoomOut);

        Animation slideOut = AnimationUtils.loadAnimation(popup.activity, R.anim.popuwindow_bottom_out);
        slideOut.setFillAfter(true);
        popup.mainView.startAnimation(slideOut);

        // Null result and info mean dismiss without success tracking.
        new Handler().postDelayed(new ReadSuccessTask(popup, result, info), 250);
    }

    // 初始化视图
    public final void initViews(Activity context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_read_card_lpy, null);

        setContentView(rootView);
        // Match-parent size, with clipping disabled below, lets the window cover the whole screen
        // and extend past its bounds.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so key events go to the activity rather than to the popup.
        setFocusable(false);
        // Registering itself routes every dismissal, including the one in ReadSuccessTask, through
        // onDismiss.
        setOnDismissListener(this);

        setClippingEnabled(false);

        titleText = rootView.findViewById(R.id.tv_title);
        timeText = rootView.findViewById(R.id.tv_read_time);
        cardImage = rootView.findViewById(R.id.iv_card_mage);
        lottieView = rootView.findViewById(R.id.lot_image);
        stateText = rootView.findViewById(R.id.tv_state);
        clickText = rootView.findViewById(R.id.tv_click);
        otherButton = rootView.findViewById(R.id.tv_to_other);
        bgView = rootView.findViewById(R.id.view_bg);
        mainView = rootView.findViewById(R.id.view_main);
        removeText = rootView.findViewById(R.id.tv_text_remove);

        // Reports the failure that matches readState through onError; in any other state a click
        // does nothing.
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readState == ReaderState.READ_OUT_TIME) {
                    callback.onError(ReadErrorCode.READ_OUT_TIME, "读卡超时");
                }
                if (readState == ReaderState.READ_FAILED) {
                    callback.onError(ReadErrorCode.READ_ERROR, "读卡失败");
                }
                if (readState == ReaderState.NOT_SUPPORT_NFC) {
                    callback.onError(ReadErrorCode.READ_NOT_SUPPORT_NFC, "设备不支持NFC");
                }
            }
        });
        clickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While ready or reading, a click exits without result data; after an error,
                // failure or timeout it resets to the ready layout; without NFC it reports an
                // error. READ_SUCCESS matches no case.
                switch (readState) {
                    case DEFAULT:
                    case READING:
                        // 取消读卡
                        ReadCardPopup.dismissWithAnimation(ReadCardPopup.this, null, null);
                        break;
                    case READ_ERROR:
                    case READ_FAILED:
                    case READ_OUT_TIME:
                        resetToReady();
                        break;
                    case NOT_SUPPORT_NFC:
                        callback.onError(ReadErrorCode.READ_NOT_SUPPORT_NFC, "设备不支持NFC");
                }


            }
        });
    }

}

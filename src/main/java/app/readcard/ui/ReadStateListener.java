/*
 * Drives the read-card popup from reader results. onStart begins a countdown and the reading
 * layout, onFailed picks one of four layouts by error code and attempt count, and onSuccess plays
 * a success animation that leads to the animated exit. It changes the popup's timer, counters,
 * views and readState directly, and records tracking data on the fragment reached through the
 * popup's callback, which must be a ReadCardBridge. Failures and successes that arrive after the
 * popup has closed are ignored.
 */
package app.readcard.ui;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.R;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.bean.ReadErrorBean;
import com.zennevia.readcard.read.listener.OnResultListener;
import com.zennevia.readcard.ui.ReaderState;

import java.util.Timer;

import app.readcard.CardUtils;
import app.readcard.controller.ReadTracker;
import app.readcard.ui.ReadCardFragment.ReadCardBridge;

public class ReadStateListener extends OnResultListener {

    public final ReadCardPopup popup;

    public ReadStateListener(ReadCardPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onStart() {

        // The running countdown is stopped before a new Timer replaces it, so only one timer ticks
        // at a time.
        popup.cancelTimer();
        popup.totalSeconds = 4;
        popup.elapsedSeconds = 0;

        popup.countdownTimer = new Timer();
        // With delay 0 the first tick runs at once and shows 3, then 2 and 1; the tick at three
        // seconds cancels the timer.
        popup.countdownTimer.schedule(new CountdownTask(popup), 0, 1000);

        popup.titleText.setVisibility(View.VISIBLE);
        popup.titleText.setText("正在读取...");
        popup.timeText.setVisibility(View.VISIBLE);

        popup.lottieView.setImageAssetsFolder("images/");
        // Loads the looping reading animation from assets on every start, replacing whatever
        // animation was set before.
        popup.lottieView.setAnimation("lottie/reading_circle.json");
        popup.lottieView.loop(true);
        popup.lottieView.playAnimation();
        popup.lottieView.setVisibility(View.VISIBLE);

        popup.cardImage.setVisibility(View.INVISIBLE);

        popup.stateText.setVisibility(View.VISIBLE);
        popup.stateText.setText("请不要移动身份证");

        popup.clickText.setVisibility(View.VISIBLE);
        popup.clickText.setText("取消");

        popup.otherButton.setVisibility(View.INVISIBLE);

        // 埋点处理
        ReadCardFragment fragment = ((ReadCardBridge) popup.callback).fragment;
        // The gift animation stays paused while reading; onDismiss resumes it.
        fragment.giftAnimation.pauseAnimation();
        // Tracking records the attempt and round before the outcome updates them, so the first
        // read sends 0 and 0.
        fragment.enterNfcInfo.setTimesNumber(popup.attemptCount);
        fragment.enterNfcInfo.setRoundNumber(popup.roundNumber);
        ReadTracker.Holder.INSTANCE.doPoint(fragment.pointBean, fragment.readDetails);

        // READING keeps the cancel button closing the popup during a read.
        popup.readState = ReaderState.READING;

    }

    @Override
    public void onFailed(int code, String msg, HardwareInfo info) {

        // popup移除窗口
        if (!popup.isShowing()) {
            // The popup may close in the middle of a read; late results must not touch its views
            // or counters.
            return;
        }

        // 次数累加
        ReadCardPopup.updateAttempt(popup);

        // 超时
        if (code == 10005) {
            // Checked before the attempt-3 branch, so a timeout on the third attempt still shows
            // this layout; the count goes into enterNfcInfo below.
            popup.overTimeCount += 1;

            popup.cancelTimer();

            popup.titleText.setVisibility(View.VISIBLE);
            popup.titleText.setText("长时间未感应到身份证");
            popup.timeText.setVisibility(View.INVISIBLE);

            if (popup.lottieView.isAnimating()) {
                popup.lottieView.cancelAnimation();
            }
            popup.lottieView.setVisibility(View.INVISIBLE);

            popup.cardImage.setVisibility(View.VISIBLE);
            popup.cardImage.setBackground(popup.activity.getResources().getDrawable(R.drawable.sdk_img_nocard_lpy));

            popup.stateText.setVisibility(View.GONE);

            popup.clickText.setVisibility(View.VISIBLE);
            // Under READ_OUT_TIME this button resets to the ready layout, and the other button
            // reports READ_OUT_TIME.
            popup.clickText.setText("继续读取");

            popup.otherButton.setVisibility(View.VISIBLE);

            popup.readState = ReaderState.READ_OUT_TIME;

            // 埋点
            ReadCardFragment fragment = ((ReadCardBridge) popup.callback).fragment;

            fragment.enterNfcInfo.setOverTimeNumber(popup.overTimeCount);

            // 停止动画
            if (null != popup.lottieView) {
                popup.lottieView.cancelAnimation();
            }

        } else if (code == -20001
                || code == -20002
                || code == -20003
                || code == -20004
                || code == -22003) {
            // 回调实名制错误信息
            if (popup.callback != null) {
                // These five codes are reported before the views change, using the already updated
                // attempt and round.
                popup.callback.onReadFailed(code, msg, info, popup.attemptCount, popup.roundNumber);
            }

            popup.cancelTimer();

            popup.titleText.setVisibility(View.INVISIBLE);
            popup.timeText.setVisibility(View.INVISIBLE);

            if (popup.lottieView.isAnimating()) {
                popup.lottieView.cancelAnimation();
            }
            popup.lottieView.setVisibility(View.INVISIBLE);

            popup.cardImage.setVisibility(View.VISIBLE);
            popup.cardImage.setBackground(popup.activity.getResources().getDrawable(R.drawable.iv_img_nowifi));

            popup.stateText.setVisibility(View.VISIBLE);
            popup.stateText.setText("网络故障，请检查网络连接");

            // The button is hidden and readState is left as it was, because the popup closes by
            // itself after the delay.
            popup.clickText.setVisibility(View.INVISIBLE);
            popup.clickText.setText("重新加载");

            popup.otherButton.setVisibility(View.GONE);

            // 等2秒中后将view消失掉
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No result data is passed, so ReadSuccessTask only dismisses; the 2000 ms
                    // delay keeps the network message on screen.
                    ReadCardPopup.dismissWithAnimation(popup, null, null);
                }
            }, 2000);

            // 本轮第3次读取失败
        } else if (popup.attemptCount == 3) {

            // Reached on a round's third attempt only when the code is neither the timeout nor one
            // of the network codes, which take their own branches even then.
            popup.cancelTimer();

            popup.titleText.setVisibility(View.VISIBLE);
            popup.titleText.setText("未能读取成功");
            popup.timeText.setVisibility(View.INVISIBLE);

            // The error animation plays once and its view stays visible, unlike the other failure
            // layouts.
            popup.lottieView.setImageAssetsFolder("images/");
            popup.lottieView.setAnimation("lottie/read_error.json");
            popup.lottieView.loop(false);
            popup.lottieView.playAnimation();
            popup.lottieView.setVisibility(View.VISIBLE);

            popup.cardImage.setVisibility(View.INVISIBLE);

            popup.stateText.setVisibility(View.GONE);

            popup.clickText.setVisibility(View.VISIBLE);
            popup.clickText.setText("继续读取");

            popup.otherButton.setVisibility(View.VISIBLE);

            // 数据埋点
            ReadCardFragment fragment = ((ReadCardBridge) popup.callback).fragment;
            // Each third-attempt failure appends one JSON error entry; the whole list is set on
            // readDetails and sent with success set to false.
            ReadErrorBean bean = new ReadErrorBean(String.valueOf(code), msg, popup.roundNumber, popup.attemptCount);
            fragment.readErrorList.add(CardUtils.toJson(bean));
            fragment.readDetails.setReadErrorBeans(fragment.readErrorList);
            fragment.pointBean.setmSuccess(false);
            ReadTracker.Holder.INSTANCE.doPoint(fragment.pointBean, fragment.readDetails);

            // READ_FAILED lets the cancel button reset and the other button report READ_ERROR.
            popup.readState = ReaderState.READ_FAILED;

        } else {
            // An ordinary failure shows a retry hint with no buttons, then returns to the ready
            // layout after 1000 ms.
            popup.cancelTimer();

            popup.titleText.setVisibility(View.INVISIBLE);
            popup.timeText.setVisibility(View.INVISIBLE);

            if (popup.lottieView.isAnimating()) {
                popup.lottieView.pauseAnimation();
            }
            popup.lottieView.setVisibility(View.INVISIBLE);

            popup.cardImage.setVisibility(View.VISIBLE);
            popup.cardImage.setBackground(popup.activity.getResources().getDrawable(R.drawable.iv_read_error_lpy));

            popup.stateText.setVisibility(View.VISIBLE);
            popup.stateText.setText("请移开身份证\n再次贴紧手机背面NFC区域");

            popup.clickText.setVisibility(View.GONE);
            popup.clickText.setText("继续读取");

            popup.otherButton.setVisibility(View.GONE);

            // Posted before readState is set, but it runs later on the UI thread, so
            // resetToReady's DEFAULT replaces the READ_ERROR set below.
            new Handler().postDelayed(new ResetToReadyTask(popup), 1000);
            // 回调实名制错误信息
            popup.callback.onReadFailed(code, msg, info, popup.attemptCount, popup.roundNumber);

            popup.readState = ReaderState.READ_ERROR;

            // 停止动画
            if (null != popup.lottieView) {
                popup.lottieView.cancelAnimation();
            }
        }

    }

    @Override
    public void onSuccess(VeltefenResult result, HardwareInfo info) {
        // popup移除窗口
        if (!popup.isShowing()) {
            // Same guard as onFailed: a success after the popup has closed is dropped, with no
            // tracking, no callback and no exit.
            return;
        }


        // 次数累加
        ReadCardPopup.updateAttempt(popup);

        // Success also counts as an attempt; the countdown stops so it cannot overwrite or cancel
        // the success layout.
        popup.cancelTimer();

        popup.titleText.setVisibility(View.INVISIBLE);
        popup.timeText.setVisibility(View.INVISIBLE);

        popup.lottieView.setImageAssetsFolder("images/");
        popup.lottieView.setAnimation("lottie/ok.json");
        popup.lottieView.loop(false);
        // Added before playAnimation so the end of the single play is caught; listeners pile up on
        // lottieView, so the listener removes all of them when it fires.
        popup.lottieView.addAnimatorListener(new SuccessAnimationListener(popup, result, info));

        popup.removeText.setVisibility(View.VISIBLE);

        popup.lottieView.playAnimation();
        popup.lottieView.setVisibility(View.VISIBLE);

        popup.cardImage.setVisibility(View.INVISIBLE);
        popup.cardImage.setBackground(popup.activity.getResources().getDrawable(R.drawable.iv_read_error_lpy));

        popup.stateText.setVisibility(View.VISIBLE);
        popup.stateText.setText("读取成功");
        // Blue success text; resetToReady restores the grey.
        popup.stateText.setTextColor(Color.parseColor("#0A7AFF"));

        popup.clickText.setVisibility(View.GONE);
        popup.clickText.setText("继续读取");

        popup.otherButton.setVisibility(View.GONE);

        // READ_SUCCESS matches no case in the cancel button's switch, so clicks do nothing while
        // the exit runs.
        popup.readState = ReaderState.READ_SUCCESS;

    }


}

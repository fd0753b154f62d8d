/*
 * Waits for the end of the popup's success animation, then starts the animated exit, carrying the
 * read result and hardware info.
 */
package app.readcard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.read.bean.HardwareInfo;

public class SuccessAnimationListener extends AnimatorListenerAdapter {
    public final ReadCardPopup popup;
    public final VeltefenResult result;
    public final HardwareInfo info;

    public SuccessAnimationListener(ReadCardPopup popup, VeltefenResult result, HardwareInfo info) {
        this.popup = popup;
        this.result = result;
        this.info = info;
    }

    //动画结束时调用
    @Override
    public void onAnimationEnd(Animator animation) {
        // Removes every listener on the view, this one included, so later animations on the same
        // view do not start the exit again.
        popup.lottieView.removeAllAnimatorListeners();
        ReadCardPopup.dismissWithAnimation(popup, result, info);
    }
}

/*
 * Wraps a Dialog built from a loading layout and a custom style: showDialog shows it and starts an
 * animation on its image, and dismissDialog hides it unless the activity is finishing.
 */
package app.readcard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zennevia.readcard.R;

public class LoadingDialog {
    public Context context;
    public Dialog dialog;

    /**
     * @param context 上下文
     */
    public LoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        // 得到加载view
        View v = inflater.inflate(R.layout.view_loading_lpy, null);
        // 创建自定义样式dialog
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(v);
        // Touches outside the dialog do not close it, so it stays up until dismissDialog is
        // called.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        // This cast requires the context to be an Activity and throws ClassCastException
        // otherwise; showDialog checks the type instead.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        ImageView imageView = dialog.findViewById(R.id.img);
        if (context instanceof Activity) {
            // Showing is skipped while the activity is finishing, since its window is going away.
            if (((Activity) context).isFinishing()) {
                return;
            }
            dialog.show();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        imageView.startAnimation(animation);
    }

}

/*
 * Puts each subclass's content under a shared title bar. Both setContentView overloads end in the
 * View one, which inflates activity_base and adds the content into base_content. The bar becomes
 * visible on the first setTitle after that. onCreate registers the activity with ActivityCollector
 * and onDestroy removes it. The handler hides the single loading dialog on either of two
 * BluetoothOperatorBroadcast message codes.
 */
package com.torveza.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast;
import com.torveza.utils.ActivityCollector;
import com.torveza.utils.DialogUtils;
import com.torveza.utils.dialog.NiceDialog;
import com.ysxsoft.lock2.R;

/**
 * Base of the app's screens: a title bar shown once a title is set, toasts, a loading dialog, and a
 * handler that hides that dialog when a door-open attempt ends.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Bound to the main looper, so a message sent from any thread hides the dialog on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BluetoothOperatorBroadcast.Companion.getOPEN_DOOR_WHAT()
                    || msg.what == BluetoothOperatorBroadcast.Companion.getHIDE_DIALOG()) {
                hideLoadingDialog();
            }
        }
    };
    private NiceDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this runs ahead of a
        // subclass's setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        ActivityCollector.INSTANCE.addActivit(this);
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        ActivityCollector.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's own layout size is dropped; the View overload
        // then adds it with -1, -1, which is MATCH_PARENT both ways.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base);
        ((ViewGroup) findViewById(R.id.base_content)).addView(view, -1, -1);
        findViewById(R.id.base_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.base_right).setOnClickListener(v -> onRightTvClick());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tv = findViewById(R.id.base_title);
        // Before setContentView the base layout is absent and tv is null, so a title set that
        // early only reaches the window title.
        if (tv != null) {
            tv.setText(title);
            findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colour of the title bar's texts (back, title, right).
     */
    public void setMyTitleColor(int color) {
        for (int id : new int[]{R.id.base_back, R.id.base_title, R.id.base_right}) {
            ((TextView) findViewById(id)).setTextColor(color);
        }
    }

    /**
     * Click on the title bar's right text.
     */
    public void onRightTvClick() {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccessToast() {
        showToast("操作成功");
    }

    public void showLoadingDialog(String msg) {
        // Dismisses any current dialog first, so at most one is referenced and it can still be
        // hidden.
        hideLoadingDialog();
        loadingDialog = DialogUtils.showLodingDialog(this, msg);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Allowing state loss lets this run after onSaveInstanceState, as in onDestroy,
            // without an IllegalStateException.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
}

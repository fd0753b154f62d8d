/*
 * DialogFragment that shows a caller-chosen layout with no frame. When a listener is given it must
 * be a DialogBridge: its fragment supplies the context, the close and NFC-settings buttons get
 * click handlers, and the settings button is coloured from the UI config. Dismissal cancels that
 * fragment's NFC timer, and once the activity exists the window is sized to wrap its content.
 */
package app.readcard.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennevia.readcard.R;
import com.zennevia.readcard.read.bean.ActivityState;
import com.zennevia.readcard.read.bean.UIConfig;

import java.util.Objects;

import app.readcard.CardUtils;
import app.readcard.controller.PageRouterImpl.PageRouterInstance;
import app.readcard.ui.ReadCardFragment.DialogBridge;

public class ReadDialogFragment extends DialogFragment {

    /**
     * Layout resource to inflate; 0 means none, which makes onCreateView close the dialog.
     */
    public int layoutId;
    public DialogListener listener;
    /**
     * Stored only; nothing in this class reads it.
     */
    public ActivityState activityState;

    /** Used by the system to recreate a shown dialog, after rotation; its layout and listener are gone, so it closes. */
    public ReadDialogFragment() {
        this(0, null, null);
    }

    public ReadDialogFragment(int layoutId, DialogListener listener, ActivityState activityState) {
        this.listener = listener;
        this.layoutId = layoutId;
        this.activityState = activityState;
        // Set in the constructor so the no-frame style applies before the dialog is created.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogStyleLpy);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-argument path gives 0 here; the dialog dismisses without state loss, because this
        // can run during state restore, and returns no view.
        if (layoutId == 0) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        if (listener != null) {
            // Throws ClassCastException if the listener is any DialogListener other than a
            // DialogBridge.
            DialogBridge bridge = (DialogBridge) listener;
            // The layout must contain rel_close and btn_base views; if either is missing, setting
            // its listener throws NullPointerException.
            TextView close = view.findViewById(R.id.rel_close);
            close.setOnClickListener(new DismissClickListener(bridge));
            TextView btnBase = view.findViewById(R.id.btn_base);
            UIConfig config = PageRouterInstance.instance.ensureUIConfig();
            ReadCardFragment fragment = bridge.fragment;
            // parseColor throws IllegalArgumentException if the configured colour string is
            // malformed; the background uses the configured colour for both of its colour
            // arguments.
            btnBase.setTextColor(Color.parseColor(config.getOpenNfcBtnTextColor()));
            btnBase.setBackground(CardUtils.createBackgroundDrawable(fragment.context,
                    -1, 8, -1, config.getOpenNfcBtnBgColor(), config.getOpenNfcBtnBgColor()));
            btnBase.setOnClickListener(new NfcSettingsClickListener(bridge));
        }
        return view;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no listener there is no fragment, so there is no NFC timer to cancel.
        if (listener != null) {
            ReadCardFragment fragment = ((DialogBridge) listener).fragment;
            fragment.cancelNfcTimer();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull fails fast if there is no dialog; the window is then set to wrap its
        // content instead of the style's size.
        WindowManager.LayoutParams params = Objects.requireNonNull(getDialog()).getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(params.width, params.height);
    }

    /**
     * Empty marker type; where it is used, the code casts it to DialogBridge.
     */
    public interface DialogListener {
    }
}

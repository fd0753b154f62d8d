package app.readcard.sdk.controller;

import android.app.Activity;

import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.listener.OnResultListener;

import java.util.TimerTask;

import app.readcard.CardUtils;
import app.readcard.controller.ReadTracker;

/**
 * Runs on the Timer's thread when no card was sensed in time and reports 10005 to the read listener on the UI thread.
 */
public class NfcTimeoutTask extends TimerTask {
    public final ReadTracker tracker;

    public NfcTimeoutTask(ReadTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        final Activity activity = tracker.activity;
        final OnResultListener listener = tracker.readListener;
        if (activity == null || listener == null || activity.isFinishing()) {
            return;
        }
        final HardwareInfo info = new HardwareInfo();
        info.setHardWareId("");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(10005, CardUtils.getErrorMessage(10005), info);
            }
        });
    }
}

package app.readcard.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.compound.IdentityCompoundFactory;
import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnIdCardCompoundListener;
import com.zennevia.readcard.listener.OnResultListerner;
import com.zennevia.readcard.mamagerse.LPYReadCardSE;
import com.zennevia.readcard.open.LPYReadCardFactory;
import com.zennevia.readcard.read.NFCStateCode;
import com.zennevia.readcard.read.ReadIdCardFactory;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.bean.PointBean;
import com.zennevia.readcard.read.bean.ReadDetailsBean;
import com.zennevia.readcard.read.listener.OnResultListener;

import java.util.Timer;

import app.readcard.CardUtils;
import app.readcard.sdk.controller.NfcTimeoutTask;

/**
 * The read-card SDK: NFC state, reader mode, the read with its time-out, tracking points and the card picture.
 */
public class ReadTracker implements LPYReadCardSE {
    public static String sessionId;

    public String appId;
    public Context context;
    public Activity activity;
    public OnResultListener readListener;
    public boolean readStarted;
    public int retryCount;
    public int timeoutSeconds;
    public NfcAdapter nfcAdapter;
    public Timer timeoutTimer;
    public Intent intent;
    public PointBean currentPoint = new PointBean();
    public ReadDetailsBean readDetails = new ReadDetailsBean();

    public ReadTracker() {
        readDetails.setEnterNFC(new ReadDetailsBean.enterNFC());
        readDetails.setIdentityConfirm(new ReadDetailsBean.identityConfirm());
    }

    /**
     * Goes through the factory, so the app-id check applies.
     */
    @Override
    public void initSDK(Context context, String appId, String appKey, int overTimer, int overTimesNum, int mode, OnResultListerner initListerner) {
        LPYReadCardFactory.initSdk(context, appId, appKey, overTimer, overTimesNum, mode, initListerner);
    }

    @Override
    public int isNFCAvailable(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) {
            return NFCStateCode.NFC_NOT_SUPPORT;
        }
        return adapter.isEnabled() ? NFCStateCode.NFC_AVAILABLE : NFCStateCode.NFC_NOT_OPEN;
    }

    @Override
    public void readIdCard(Activity context, int overTimer, int overTimeNumber, OnResultListener resultListener) {
        activity = context;
        readListener = resultListener;
        readStarted = true;
        retryCount = overTimeNumber;
        timeoutSeconds = overTimer;
        if (context == null || context.isFinishing() || (nfcAdapter = NfcAdapter.getDefaultAdapter(context)) == null
                || isNFCAvailable(context) == NFCStateCode.NFC_NOT_OPEN) {
            return;
        }
        resetReadState();
        if (timeoutSeconds > 0 && readListener != null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new NfcTimeoutTask(this), timeoutSeconds * 1000L);
        }
        startRead();
    }

    /**
     * Ready for the next card: the time-out starts again.
     */
    public void reset() {
        if (readStarted) {
            readIdCard(activity, timeoutSeconds, retryCount, readListener);
        }
    }

    public void resetReadState() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public void startRead() {
        enableReaderMode();
    }

    @Override
    public void enableReaderMode() {
        if (nfcAdapter == null || activity == null || activity.isFinishing()) {
            return;
        }
        Bundle options = new Bundle();
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 200);
        nfcAdapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                resetReadState();
                ReadIdCardFactory.getReadIdCardSE().startReadIdCard(tag, new UiThreadListener(activity, readListener));
            }
        }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options);
    }

    @Override
    public void disableReaderMode() {
        if (nfcAdapter != null && activity != null) {
            nfcAdapter.disableReaderMode(activity);
        }
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void doPoint(PointBean pointBean, ReadDetailsBean details) {
        if (pointBean == null || details == null) {
            return;
        }
        pointBean.setAppId(appId);
        pointBean.setmUUID(sessionId);
        currentPoint = pointBean;
        readDetails = details;
    }

    /**
     * No collecting server is known: the last point goes to the log.
     */
    @Override
    public void uploadLog() {
        Log.d("ReadTracker", CardUtils.toJson(currentPoint) + CardUtils.toJson(readDetails));
    }

    @Override
    public String getSdkVersion() {
        return "1.0.0";
    }

    @Override
    public PointBean getPointBean() {
        return currentPoint;
    }

    @Override
    public ReadDetailsBean getReadDetailsBean() {
        return readDetails;
    }

    @Override
    public void compoundIdCard(boolean verifyMode, IdentityCard identityCard, OnIdCardCompoundListener compoundListener) {
        IdentityCompoundFactory.getIdentityCompoundSE().compounIdentityPic(verifyMode, identityCard, compoundListener);
    }

    @Override
    public void releaseResources() {
        resetReadState();
        readStarted = false;
        disableReaderMode();
        ReadIdCardFactory.getReadIdCardSE().release();
    }

    /**
     * Read events come on the NFC thread; the listener drives views, so they go to the UI thread.
     */
    static class UiThreadListener extends OnResultListener {
        final Activity activity;
        final OnResultListener listener;

        UiThreadListener(Activity activity, OnResultListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }

        @Override
        public void onFailed(final int code, final String msg, final HardwareInfo info) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(code, msg, info);
                }
            });
        }

        @Override
        public void onSuccess(final VeltefenResult result, final HardwareInfo info) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result, info);
                }
            });
        }
    }

    public static class Holder {
        public static final ReadTracker INSTANCE = new ReadTracker();
    }
}

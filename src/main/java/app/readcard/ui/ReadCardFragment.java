/*
 * Runs the read-card landing page: it styles the header and buttons from the router's UIConfig.
 * The start button checks the network and NFC state, then either opens the reading popup and
 * starts ReadTracker with a timeout, or shows the NFC tip dialog and polls until NFC is on.
 * pointBean and readDetails, built in initData after initView, are the shared tracking record.
 * Entering, each failure, manual NFC opening and leaving update it and pass it to doPoint. Leaving
 * through the back area or the other-method button reports a cancel to the router's listener and
 * finishes every activity in the stack.
 */
package app.readcard.ui;

import app.readcard.CardUtils;
import app.readcard.sdk.controller.NfcTimeoutTask;
import app.readcard.controller.ReadTracker;
import app.readcard.controller.PageRouterImpl.PageRouterInstance;
import app.system.ActivityStack;
import app.system.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zennevia.readcard.R;
import com.zennevia.readcard.listener.OnReaderListener;
import com.zennevia.readcard.read.NFCStateCode;
import com.zennevia.readcard.read.bean.ActivityState;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.bean.PointBean;
import com.zennevia.readcard.read.bean.ReadDetailsBean;
import com.zennevia.readcard.read.bean.ReadErrorBean;
import com.zennevia.readcard.read.bean.UIConfig;
import com.zennevia.readcard.ui.ReadErrorCode;
import com.zennevia.readcard.ui.ReaderState;
import com.zennevia.readcard.widget.NoNetTipView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

public class ReadCardFragment extends BaseReadFragment implements View.OnClickListener{
    public NoNetTipView noNetTip;
    public OnReaderListener readerListener;
    public LottieAnimationView giftAnimation;
    public TextView startReadButton, chooseOtherButton;
    public TextView bottomTipText, titleText;
    /**
     * Polls NFC state while the tip dialog is up; cancelNfcTimer runs before each new one is made,
     * so at most one timer is held here.
     */
    public Timer nfcTimer;
    public ReadCardPopup nfcPopup;
    // NFC未开启时的提示框
    public ReadDialogFragment nfcTipDialog;
    public LoadingDialog loadingDialog;
    public LinearLayout backLayout;
    /**
     * Set in initData and copied into pointBean, so every doPoint of one page visit carries the
     * same id.
     */
    public String sequenceId;
    public PointBean pointBean;
    public ReadDetailsBean readDetails;
    public ReadDetailsBean.enterNFC enterNfcInfo;
    public ReadDetailsBean.identityConfirm identityInfo;
    public int readAttempts = 0;
    /**
     * Grows by one JSON entry per failed read and is handed whole to readDetails each time, so
     * every failure report also carries all earlier ones.
     */
    public ArrayList<String> readErrorList = new ArrayList<>();

    /**
     * Passed into the tip dialog's constructor and pushed to it again by setDialogState;
     * onDestroyView sets it to ON_DESTROY.
     */
    public ActivityState activityState;

    /**
     * The start button reads the dialog's state and shows the dialog only when it is ON_RESUME.
     * Nothing happens once the dialog reference has been cleared.
     */
    public final void setDialogState(ActivityState state) {
        if (nfcTipDialog != null) {
            nfcTipDialog.activityState = state;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_read_card_lpy;
    }

    @Override
    public void initView(View view) {
        // Runs from onViewCreated, after onCreateView set activity, so the status-bar lookup and
        // reader mode below see the host activity.
        loadingDialog = new LoadingDialog(context);
        RelativeLayout headLayout = view.findViewById(R.id.layout_head);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        // Pushes the header down by the status bar height, e.g. a 72 px bar gives a 72 px top
        // margin; zero or less leaves the layout as inflated. The cast needs the header's layout
        // params to be LinearLayout ones.
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            headLayout.setLayoutParams(params);
        }
        // Returns without effect if the activity is gone or the device has no NFC adapter.
        enableNfcReaderMode();
        giftAnimation = view.findViewById(R.id.lt_gift);
        startReadButton = view.findViewById(R.id.tv_start_read);
        chooseOtherButton = view.findViewById(R.id.tv_choose_other);
        noNetTip = view.findViewById(R.id.no_net);
        backLayout = view.findViewById(R.id.ll_back);
        titleText = view.findViewById(R.id.tv_text1);
        bottomTipText = view.findViewById(R.id.tv_bottomTipText);

        // 读卡过程弹窗界面
        nfcPopup = new ReadCardPopup(activity);
        // The popup reports fatal errors and read failures back here; the bridge holds this
        // fragment.
        nfcPopup.callback = new ReadCardBridge(this) {
            @Override
            public void onError(int error, String errMsg) {
                // The listener is read from the router at each event, so the one set there at that
                // moment is the one called.
                readerListener = PageRouterInstance.instance.readerListener;
                if (readerListener != null) {
                    readerListener.onReadFailed(error, errMsg);
                }
                // A fatal error ends the whole flow: the listener hears first, then every stacked
                // activity is finished.
                ActivityStack.getInstance().finishAll();
            }

            @Override
            public void onReadFailed(int error, String errMsg, HardwareInfo hardwareInfo, int attemptCount, int roundNumber) {
                // These five codes also flash the no-network tip; every failure, whatever its
                // code, is reported below.
                if (error == -20001 || error ==  -20002 || error ==  -20003 || error ==  -20004 || error ==  -22003) {
                    noNetTip.setVisibility(View.VISIBLE);
                    // The tip stays up for 1000 ms before HideNoNetTipTask runs on this thread's
                    // looper.
                    new Handler().postDelayed(new HideNoNetTipTask(noNetTip), 1000);
                }
                // 上报读卡错误信息
                readErrorList.add(CardUtils.toJson(new ReadErrorBean(String.valueOf(error),errMsg,roundNumber,attemptCount)));
                readDetails.setReadErrorBeans(readErrorList);
                pointBean.setmSuccess(false);
                ReadTracker.Holder.INSTANCE.doPoint(pointBean, readDetails);
            }
        };

        // Reports READ_CANCEL_THREE where the back area reports READ_CANCEL; both then finish
        // every activity in the stack.
        chooseOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readerListener = PageRouterInstance.instance.readerListener;
                if (readerListener != null) {
                    readerListener.onReadFailed(ReadErrorCode.READ_CANCEL_THREE, "用户取消读取");
                }
                ActivityStack.getInstance().finishAll();
            }
        });

        startReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes first: reading only goes ahead on a connected Wi-Fi or
                // mobile network. No active network, a disconnected one, or any other type only
                // flashes the tip for 1000 ms.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected() ||
                        (networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                                networkInfo.getType() !=
                                        ConnectivityManager.TYPE_MOBILE)) {
                    noNetTip.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new HideNoNetTipTask(noNetTip), 1000);
                } else {
                    ReadTracker readTracker = ReadTracker.Holder.INSTANCE;
                    // NFC_AVAILABLE and NFC_NOT_SUPPORT share the popup path, NFC_NOT_OPEN shows
                    // the tip dialog, and any other code does nothing.
                    switch (readTracker.isNFCAvailable(activity)) {
                        // nfc开启或设备不支持NFC，弹出读卡弹窗
                        case NFCStateCode.NFC_AVAILABLE:
                        case NFCStateCode.NFC_NOT_SUPPORT:
                            // 点击开始读取，暂停礼物动效
                            if (giftAnimation != null && giftAnimation.isAnimating()) {
                                giftAnimation.pauseAnimation();
                            }
                            // Without an activity in the popup, the click has no effect beyond
                            // pausing the gift animation.
                            if (nfcPopup.activity != null) {
                                Rect rect = new Rect();
                                nfcPopup.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                int height = nfcPopup.activity.getWindow().getDecorView().getHeight();
                                // The y offset lifts the popup above whatever the visible frame
                                // leaves out at the bottom: a 2400 px decor view whose visible
                                // frame ends at 2274 gives an offset of 126 px.
                                nfcPopup.showAtLocation(nfcPopup.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, height - rect.bottom);
                                View backgroundView = nfcPopup.bgView;
                                Animation backgroundAnimation = AnimationUtils.loadAnimation(nfcPopup.activity, R.anim.popuwindow_bg_in);
                                // Fill-after holds the background and the bottom sheet at their
                                // final frame once the enter animations end.
                                backgroundAnimation.setFillAfter(true);
                                backgroundView.startAnimation(backgroundAnimation);
                                View bottomLayout = nfcPopup.mainView;
                                Animation bottomAnimation = AnimationUtils.loadAnimation(nfcPopup.activity, R.anim.popuwindow_bottom_in);
                                bottomAnimation.setFillAfter(true);
                                bottomLayout.startAnimation(bottomAnimation);
                                // NFC state is read again against the popup's activity to choose
                                // between the unsupported screen and a real read.
                                if (readTracker.isNFCAvailable(nfcPopup.activity) == NFCStateCode.NFC_NOT_SUPPORT) {
                                    // 设备不支持NFC
                                    nfcPopup.resetToReady();
                                    nfcPopup.titleText.setVisibility(View.VISIBLE);
                                    nfcPopup.titleText.setText("不支持NFC");
                                    nfcPopup.timeText.setVisibility(View.INVISIBLE);
                                    if (nfcPopup.lottieView.isAnimating()) {
                                        nfcPopup.lottieView.cancelAnimation();
                                    }
                                    nfcPopup.lottieView.setVisibility(View.INVISIBLE);
                                    nfcPopup.cardImage.setVisibility(View.VISIBLE);
                                    nfcPopup.cardImage.setBackground(nfcPopup.activity.getResources()
                                            .getDrawable(R.drawable.sdk_img_nonfc_lpy));
                                    nfcPopup.stateText.setVisibility(View.VISIBLE);
                                    nfcPopup.stateText.setText("该设备不支持NFC功能");
                                    nfcPopup.clickText.setVisibility(View.VISIBLE);
                                    nfcPopup.clickText.setText("尝试其他方式");
                                    nfcPopup.otherButton.setVisibility(View.INVISIBLE);
                                    nfcPopup.readState = ReaderState.NOT_SUPPORT_NFC;
                                    LottieAnimationView readingAnimation = nfcPopup.lottieView;
                                    if (readingAnimation != null) {
                                        readingAnimation.cancelAnimation();
                                    }
                                } else {
                                    // 开始读卡，并启动超时计时
                                    Activity popupActivity = nfcPopup.activity;
                                    // The tracker is a shared singleton, so this click overwrites
                                    // its activity, listener and settings before any read starts:
                                    // 3 retries and a 10 second timeout.
                                    ReadStateListener readCallback = new ReadStateListener(nfcPopup);
                                    readTracker.activity = popupActivity;
                                    readTracker.readListener = readCallback;
                                    readTracker.readStarted = true;
                                    readTracker.retryCount = 3;
                                    readTracker.timeoutSeconds = 10;
                                    if (popupActivity != null && !popupActivity.isFinishing()) {
                                        HardwareInfo info;
                                        // The adapter is fetched and stored on the tracker in the
                                        // same test. With no adapter, or a state of NFC_NOT_OPEN,
                                        // a HardwareInfo with an empty id is built and no read
                                        // starts.
                                        if ((readTracker.nfcAdapter = NfcAdapter.getDefaultAdapter(popupActivity)) == null) {
                                            info = new HardwareInfo();
                                            info.setHardWareId("");
                                        } else if (readTracker.isNFCAvailable(popupActivity) != NFCStateCode.NFC_NOT_OPEN) {
                                            // Read state is reset before the timeout is armed and
                                            // the read begins.
                                            readTracker.resetReadState();
                                            try {
                                                // NfcTimeoutTask fires once after timeoutSeconds *
                                                // 1000 ms, here 10 * 1000 = 10000 ms, and the timer
                                                // is kept as the tracker's timeoutTimer. Any
                                                // exception here is swallowed, so startRead still
                                                // runs.
                                                if (readTracker.timeoutSeconds > 0 && readTracker.readListener != null) {
                                                    Activity trackerActivity = readTracker.activity;
                                                    if (trackerActivity != null && !trackerActivity.isFinishing()) {
                                                        Timer timer = new Timer();
                                                        timer.schedule(new NfcTimeoutTask(readTracker), readTracker.timeoutSeconds * 1000);
                                                        readTracker.timeoutTimer = timer;
                                                    }
                                                }
                                            } catch (Exception e) {}
                                            readTracker.startRead();
                                        } else {
                                            info = new HardwareInfo();
                                            info.setHardWareId("");
                                        }
                                    }
                                    // Runs whether or not a read started, putting the popup into
                                    // its ready state.
                                    nfcPopup.resetToReady();
                                }
                            }
                            break;
                        // nfc 未开启，弹框提示
                        case NFCStateCode.NFC_NOT_OPEN:
                            // 仅在前台状态时显示提示框
                            FragmentManager childFragmentManager = getChildFragmentManager();
                            // The dialog appears only while its recorded state is ON_RESUME; the
                            // polling below starts either way.
                            if (nfcTipDialog.activityState == ActivityState.ON_RESUME) {
                                nfcTipDialog.show(childFragmentManager, "nfc");
                            }
                            // Cancelling first means repeated clicks leave a single polling timer.
                            // It starts with no delay and stops only when cancelNfcTimer runs.
                            cancelNfcTimer();
                            nfcTimer = new Timer();
                            // 每五百毫秒尝试一次
                            nfcTimer.schedule(new NfcCheckTask(ReadCardFragment.this), 0, 500);
                            break;
                        default:
                    }
                }
            }
        });
        // Created after the click listener is set but before any click can run, so the
        // NFC_NOT_OPEN branch finds it; it receives activityState as it is at this moment.
        nfcTipDialog = new ReadDialogFragment(R.layout.dialog_tip_nfc_lpy, new DialogBridge(this), activityState);
        backLayout.setOnClickListener(this);
        // 播放礼物动效
        giftAnimation.post(new Runnable() {
            @Override
            public void run() {
                giftAnimation.playAnimation();
            }
        });
        // 设置界面样式
        UIConfig uiConfig = PageRouterInstance.instance.ensureUIConfig();
        titleText.setText(uiConfig.getReadTitle());
        titleText.setTextColor(Color.parseColor(uiConfig.getReadTitleColor()));
        startReadButton.setTextColor(Color.parseColor(uiConfig.getReadBtnTextColor()));
        GradientDrawable btnBg = CardUtils.createBackgroundDrawable(context, -1, 8, -1, uiConfig.getReadBtnBgColor(), uiConfig.getReadBtnBgColor());
        startReadButton.setBackground(btnBg);
        bottomTipText.setText(uiConfig.getBottomTipText());
        bottomTipText.setTextColor(Color.parseColor(uiConfig.getBottomTipTextColor()));
        Drawable bottomDrawable = uiConfig.getBottomTipImageDrawable();
        // A config without a bottom image falls back to the bundled iv_save_lpy drawable, placed
        // left of the text.
        if (bottomDrawable == null) {
            bottomDrawable = getResources().getDrawable(R.drawable.iv_save_lpy);
        }
        bottomTipText.setCompoundDrawablesWithIntrinsicBounds(bottomDrawable, null, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back by initData, so a recreated page keeps its visit's sequence id.
        outState.putString("UUID", sequenceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A recreated fragment reuses its saved id; a first creation gets a random UUID string.
        if (savedInstanceState != null) {
            sequenceId = savedInstanceState.getString("UUID");
        } else {
            sequenceId = UUID.randomUUID().toString();
        }
        // Fresh tracking objects are built on every call, recreated or not. enterNFC and
        // identityConfirm are linked into readDetails before the first report.
        pointBean = new PointBean();
        readDetails = new ReadDetailsBean();
        enterNfcInfo = new ReadDetailsBean.enterNFC();
        identityInfo = new ReadDetailsBean.identityConfirm();
        readDetails.setEnterNFC(enterNfcInfo);
        readDetails.setIdentityConfirm(identityInfo);
        // This first doPoint records the entry time and whether NFC was already on; NfcCheckTask
        // later adds whether it was opened by hand.
        enterNfcInfo.setEnterTime(System.currentTimeMillis());
        enterNfcInfo.setNfcOpened(ReadTracker.Holder.INSTANCE.isNFCAvailable(activity) == NFCStateCode.NFC_AVAILABLE);
        pointBean.setSequenceId(sequenceId);
        ReadTracker.Holder.INSTANCE.doPoint(pointBean, readDetails);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener, in initView.
        if (v.getId() == R.id.ll_back) {
            readerListener = PageRouterInstance.instance.readerListener;
            if (readerListener != null) {
                readerListener.onReadFailed(ReadErrorCode.READ_CANCEL, "用户取消读取");
            }
            ActivityStack.getInstance().finishAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 埋点
        enterNfcInfo.setLeaveTime(System.currentTimeMillis());
        ReadTracker.Holder.INSTANCE.doPoint(pointBean, readDetails);
        ReadTracker.Holder.INSTANCE.uploadLog();
        // From here the dialog holds ON_DESTROY, so the ON_RESUME check in the start button's
        // handler no longer passes.
        activityState = ActivityState.ON_DESTROY;
        setDialogState(activityState);
        onDestroy();

        if (nfcPopup != null) {
            nfcPopup.dismiss();
        }

        // The polling timer stops here, before onDetach clears activity, which NfcCheckTask reads
        // on every run.
        cancelNfcTimer();
        ReadTracker.Holder.INSTANCE.releaseResources();
        // 销毁时若提示框弹窗未关闭
        if (nfcTipDialog != null && nfcTipDialog.getDialog() != null && nfcTipDialog.getDialog().isShowing()) {
            nfcTipDialog.dismiss();
            nfcTipDialog = null;
        }
        // 动效资源回收
        if (giftAnimation != null) {
            giftAnimation.cancelAnimation();
        }
    }


    /**
     * 启动NFC读取器模式。
     */
    public final void enableNfcReaderMode() {
        // Reader mode needs a live activity, so a finishing one or a device without an adapter
        // leaves it off.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            return;
        }

        // 设置卡片存在检测间隔
        Bundle options = new Bundle();
        // While a tag is in the field, its presence is checked every 200 ms.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 200);

        // 启用读取器模式
        nfcAdapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {

            }
        }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE, options);
    }


    // 取消检查NFC状态的定时器任务
    public final void cancelNfcTimer() {
        // Further calls do nothing once the field is null.
        if (nfcTimer != null) {
            nfcTimer.cancel();
            nfcTimer = null;
        }
    }

    /**
     * The popup's callback: ReadCardPopup and its listeners reach this fragment through it.
     */
    public abstract static class ReadCardBridge extends ReadCardPopup.ReadCallback {
        public final ReadCardFragment fragment;

        public ReadCardBridge(ReadCardFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The NFC tip dialog's listener: its buttons reach this fragment through it.
     */
    public static class DialogBridge implements ReadDialogFragment.DialogListener {
        public final ReadCardFragment fragment;

        public DialogBridge(ReadCardFragment fragment) {
            this.fragment = fragment;
        }
    }
}

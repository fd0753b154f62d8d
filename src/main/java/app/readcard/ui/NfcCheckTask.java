/*
 * Polls on a timer thread for NFC being switched on while the NFC tip dialog is open. Each run
 * moves to the UI thread through the fragment's activity. On a hit it marks NFC as opened by hand,
 * dismisses the dialog and reports the updated read details.
 */
package app.readcard.ui;

import app.readcard.controller.ReadTracker;

import com.zennevia.readcard.read.NFCStateCode;

import java.util.TimerTask;

public class NfcCheckTask extends TimerTask {
    public final ReadCardFragment parentFragment;

    public NfcCheckTask(ReadCardFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void run() {
        // 确保在UI线程中执行
        parentFragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // NFC已开启且提示框仍在显示时，记录手动开启NFC并关闭提示框
                if (ReadTracker.Holder.INSTANCE.isNFCAvailable(parentFragment.activity) == NFCStateCode.NFC_AVAILABLE &&
                        parentFragment.nfcTipDialog != null &&
                        parentFragment.nfcTipDialog.getDialog() != null &&
                        parentFragment.nfcTipDialog.getDialog().isShowing()) {
                    // The flag is set before doPoint, so this report already carries it.
                    parentFragment.enterNfcInfo.setHandOpenNfc(true);
                    parentFragment.nfcTipDialog.dismiss();
                    ReadTracker.Holder.INSTANCE.doPoint(parentFragment.pointBean, parentFragment.readDetails);

                }
            }

        });
    }
}

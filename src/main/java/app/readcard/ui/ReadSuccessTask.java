/*
 * Last step of the popup's exit, run after the exit animations. When both result and info are
 * present it records a successful read in the fragment's tracking data and reports the request id
 * to the router's reader listener; in either case it then dismisses the popup, which runs its
 * onDismiss.
 */
package app.readcard.ui;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.read.bean.HardwareInfo;

import app.readcard.controller.PageRouterImpl.PageRouterInstance;
import app.readcard.controller.ReadTracker;
import app.readcard.ui.ReadCardFragment.ReadCardBridge;

public class ReadSuccessTask implements Runnable {

    public final ReadCardPopup popup;
    public final VeltefenResult result;
    public final HardwareInfo info;

    public ReadSuccessTask(ReadCardPopup popup, VeltefenResult result, HardwareInfo info) {
        this.popup = popup;
        this.result = result;
        this.info = info;
    }

    @Override
    public void run() {
        // 埋点处理
        if (null != result && null != info) {
            // Needs the popup's callback to be a ReadCardBridge.
            ReadCardFragment fragment = ((ReadCardBridge) popup.callback).fragment;
            fragment.enterNfcInfo.setObtainReqId(true);
            fragment.pointBean.setmSuccess(true);
            ReadTracker.Holder.INSTANCE.doPoint(fragment.pointBean, fragment.readDetails);

            // 业务回调处理
            fragment.readerListener = PageRouterInstance.instance.readerListener;
            if (fragment.readerListener != null) {
                fragment.readerListener.onReadSuccess(result.reqId, info);
            }
        }
        popup.dismiss();
    }
}

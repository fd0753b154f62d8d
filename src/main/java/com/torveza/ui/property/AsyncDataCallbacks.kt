package com.torveza.ui.property

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper

import com.belrotia.callback.ConnectCallback
import com.torveza.base.MyApplication
import com.torveza.bean.BaseResponse
import com.torveza.net.MyCallBack
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R

/** AsyncDataActivity's scan timer, on the main thread. */
class AsyncHandler : Handler(Looper.getMainLooper())

/** Once connected to the controller at address, fetches its key (then authenticates); else says so. */
open class AddressConnectCallback(private val address: String, private val activity: AsyncDataActivity, private val name: String) :
    ConnectCallback {
    override fun onConnSuccess() = activity.runOnUiThread { activity.getCurrentDeviceKey(name) }

    override fun onConnFailed() = activity.runOnUiThread {
        activity.hideLoadingDialog()
        activity.showToast(activity.getString(R.string.property_connect_failed, name, address))
    }
}

/** The same for a controller found by the scan. */
class DeviceConnectCallback(device: BluetoothDevice, activity: AsyncDataActivity) :
    AddressConnectCallback(device.address, activity, device.name)

/** The server's answer to the sync report (updateStatus). */
class OnNoticeAsyncResultCallback : MyCallBack<BaseResponse>() {
    override fun onSuccess(t: BaseResponse) = AppUtils.shortToast(MyApplication.getContext().getString(R.string.property_sync_done))
}

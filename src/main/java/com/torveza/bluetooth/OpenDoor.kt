/*
 * Opens a door lock over Bluetooth through the BlueLockPub SDK. openDoor either reuses a lock
 * found earlier, or checks that Bluetooth and location are on, asks for permissions, starts the
 * SDK and schedules a ten-second scan through mHandler. The first matching device becomes
 * currentDhDevice and, when openDoor started the flow, triggers a server check of the user's door
 * right. A right of 1 posts ONE_KEY_OPEN, which unlocks on a background thread. The SDK's result
 * returns through mHandler, which shows a toast and signals the caller's handler; getInstance
 * keeps one shared instance and points it at the latest caller.
 */
package com.torveza.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Message
import android.util.Log

import com.dh.bluelock.imp.BlueLockPubCallBackBase
import com.dh.bluelock.`object`.LEDevice
import com.dh.bluelock.pub.BlueLockPub
import com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast
import com.torveza.base.BaseActivity
import com.torveza.bean.OpenJurResponse
import com.torveza.log.SLog
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.utils.AppUtils
import com.torveza.utils.Utils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import retrofit2.Call

/**
 * Built only through getInstance; the constructor values are var so a reused instance can take a
 * new caller's values.
 */
open class OpenDoor private constructor(var context: BaseActivity,
                                var furId:String,  //房间号
                                var requId:String, var handler:Handler
) {
    /**
     * 门禁模块
     */
    private val BASIC_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)


    /**
     * 大豪蓝牙锁回调
     */

    private  val openDoorCallBack = 102 //开门回调
    /**
     * These codes and openDoorCallBack are the what values mHandler switches on; they only need to
     * differ from one another.
     */
    private  val SCAN_DEVICE = 2 //扫描蓝牙设备

    private  val STOP_SCAN = 3

    private  val ONE_KEY_OPEN = 4

    /**
     * True from initDhData until the unlock result arrives or the scan ends with no lock; while
     * true, a granted permission does not start the SDK again.
     */
    private var isConnected:Boolean=false

    /**
     * Set by any matching scan result and never cleared in this class, so once a lock has been
     * seen, STOP_SCAN no longer reports a missing device.
     */
    private var hasScannedDaHaoLock=false

    /**
     * Set only by openDoor; while false, a found lock is stored but no door check starts.
     */
    private var isInitByOpen=false

    //控制蓝牙操作的类
    var blueLockPub: BlueLockPub? = null

    private var currentContent: Context? = null

   /**
    * Once set, openDoor skips Bluetooth setup and scanning and goes straight to the server check.
    */
   var currentDhDevice: LEDevice? = null

    /**
     * 处理大豪蓝牙功能
     */

    private val mHandler = object : Handler() {
        // A Handler built with no arguments uses the looper of the thread that built it, so SDK
        // events forwarded here are handled on that thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what==openDoorCallBack){
                // arg1 holds the SDK result: 0 counts as success, any other value as failure.
                if (msg.arg1 != 0)
                {
                    AppUtils.shortToast(" 开锁失败")
                    handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
                }
                else {
                    handler.sendEmptyMessage(BluetoothOperatorBroadcast.OPEN_DOOR_WHAT)
                    AppUtils.shortToast(" 开锁成功")
                }
                // Scanning stops and isConnected is cleared after either result, so a later
                // attempt can start the SDK again.
                blueLockPub!!.stopScanDevice()
                isConnected=false

            }else if(msg.what==SCAN_DEVICE){  //扫描设备
                // The scan starts 500 ms after initDhData and lasts 10 000 ms.
                blueLockPub!!.scanDevice(10 * 1000)
            }else if(msg.what==STOP_SCAN) {  //停止扫描设备
                // When a lock was found, this message does nothing and the scan runs on until the
                // unlock result stops it.
                if (!hasScannedDaHaoLock) {
                    Utils.showToast(context, "未匹配到门禁设备，请靠近后重试!")
                    blueLockPub!!.stopScanDevice()
                    handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
                    isConnected = false
                }
            }else if(msg.what==ONE_KEY_OPEN){  //一键开锁
                // Does nothing when no lock is stored.
                currentDhDevice?.apply {
                    Log.e("TAG", "handleMessage:-----------------1")
                    var bleDeviceId = currentDhDevice!!.deviceId
                    // The unlock call runs on a new thread; its result comes back through
                    // openCloseDeviceCallBack.
                    Thread{
                        blueLockPub?.oneKeyOpenDevice(currentDhDevice, bleDeviceId, "12345678")
                    }.start()
                }
            }

        }
    }


    /**
     * An inner class, so the SDK's scan and unlock events can read and write this OpenDoor's
     * fields.
     */
    inner class BlueLockPubCallBack : BlueLockPubCallBackBase() {
        override fun scanDeviceCallBack(ledevice: LEDevice, result: Int, rssi: Int) {
            // Only a name containing "O_" or "One" is a door lock; other devices are passed over.
            if (!ledevice.deviceName.contains("O_") && !ledevice.deviceName.contains("One")) return
            hasScannedDaHaoLock=true
            // Only the first lock reported is kept. Later scan results are ignored.
            if (currentDhDevice == null) {
                currentDhDevice = ledevice
                Log.e("search :", "搜索到大豪蓝牙设备,设备名称：" + ledevice.deviceName)
                SLog("search :", "搜索到大豪蓝牙设备,设备名称：" + ledevice.deviceName).start()
                // The lock starts the permission check.
                if(isInitByOpen){  //只执行一次
                    var bleDeviceId = currentDhDevice!!.deviceId
                    checkOpenPermission(bleDeviceId)
                }
            }
        }

        override fun scanDeviceEndCallBack(result: Int) {}

        override fun connectingDeviceCallBack(result: Int) {}
        override fun disconnectDeviceCallBack(result: Int, nCommand: Int) {}
        /**
         * The result is wrapped in a Message so that mHandler handles it on its own thread, not
         * the thread that called back.
         */
        override fun openCloseDeviceCallBack(result: Int, battery: Int, vararg params: String) {
            var message=Message()
            message.what=openDoorCallBack
            message.arg1=result
            Log.i("aaaa", "openCloseDeviceCallBack: $result")
            mHandler.sendMessage(message)
        }
        override fun connectDeviceCallBack(result: Int, deviceType: Int) {

        }
    }


    /**
     * 初始化蓝牙sdk
     *
     */

    private var blueLockCallBack:BlueLockPubCallBack?=null

    /**
     * Returns at once when Bluetooth or location is off; otherwise shows the loading dialog and
     * requests the four permissions, with one callback for each.
     */
    @Throws(Exception::class)
    fun initBluetoothOpen(){
        if (checkPermission(context)) {
            val permissions = RxPermissions(context)
            permissions.requestEach(*BASIC_PERMISSIONS).subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission?) {
                    // A refusal ends this attempt, so the loading dialog that checkPermission showed goes.
                    if (!permission!!.granted) handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
                    if (permission.granted) {
                        // Each granted permission reaches this point; isConnected lets only the
                        // first one start the SDK for this attempt.
                        if(!isConnected) {
                             initDhData()
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        AppUtils.shortToast("未授权，开门功能将受影响")
                    } else if (permissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        AppUtils.shortToast("定位功能关闭，开门功能将受影响")
                    }

                }

            })
        }
    }

    /**
     * 初始化大豪数据
     */
    private fun initDhData(){
        // Set first so that the remaining permission callbacks of the same request skip
        // initialisation.
        isConnected=true
        blueLockPub = BlueLockPub.bleLockInit(context)
        blueLockPub!!.bleInit(context)
        blueLockCallBack= BlueLockPubCallBack()
        blueLockPub!!.setLockMode(2, null, false)
        blueLockPub!!.setResultCallBack(blueLockCallBack)
        // Drops pending scan, stop and unlock messages from an earlier attempt, so an old
        // STOP_SCAN cannot end this scan early.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessageDelayed(SCAN_DEVICE, 500)
        // Example timeline: the scan starts at 500 ms and would run to 10 500 ms, but STOP_SCAN
        // arrives at 10 000 ms and ends the attempt if no lock was seen.
        mHandler.sendEmptyMessageDelayed(STOP_SCAN, 10000)
    }


    /**
     * 检查开门功能权限
     */
    private fun checkOpenPermission(equId: String) {
        // Sends requId, furId and the lock's device id; the reply's data.jur decides what happens
        // next.
        RetrofitCommon.asyncCallHttp("/api/acs/intelligence/openJur", RetrofitCommon.openJur(requId, furId, equId)).enqueue(object : MyCallBack<OpenJurResponse>() {
           override  fun onSuccess(t: OpenJurResponse) {
                Log.e("dh 检测开门权限 :", "dh 检测开门权限，请求参数，设备名称：" + currentDhDevice!!.deviceName + ",设备ID:" + equId)
                //检测开门权限接口请求成功，继续
                if(t.data.jur==0){  //无开门权限
                    Utils.showToast(context, "您当前无开门权限哦~")
                    handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
                }else if(t.data.jur==1){  //一键开门
                    mHandler.sendEmptyMessage(ONE_KEY_OPEN)
                }
            }
            // An error reply hides the dialog, just as a transport failure below does.
            override fun onErrorFinish() {
                super.onErrorFinish()
                handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                super.onFailure(call, t)
                handler.sendEmptyMessage(BluetoothOperatorBroadcast.HIDE_DIALOG)
            }
        })
    }




    private fun checkPermission(context: Context): Boolean {
        val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!adapter.isEnabled) {
            AppUtils.shortToast("蓝牙未开启")
            return false
        }
        if (!isLocServiceEnable(context)) {
            AppUtils.shortToast("位置服务未开启")
            return false
        }
        // The dialog appears only after both checks pass; every later outcome sends HIDE_DIALOG or
        // OPEN_DOOR_WHAT.
        this.context.showLoadingDialog("开门中...")
        return true
    }

    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager: LocationManager? =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val gps: Boolean = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either the GPS provider or the network provider being enabled is enough.
        return gps || network
    }





    /**
     * The first call scans for a lock; later calls reuse the stored lock and only repeat the
     * server check.
     */
    fun openDoor(){
        Log.e("TAG", "openDoor: -----------1")
        if(currentDhDevice==null){
            Log.e("TAG", "openDoor: -----------2")
            isInitByOpen=true
            initBluetoothOpen()
        }else{
            Log.e("TAG", "openDoor: -----------3")
            val bleDeviceId = currentDhDevice!!.deviceId
            checkOpenPermission(bleDeviceId)
        }
    }


    /**
     * 单例模式
     */
    companion object {
        @Volatile
        var instance: OpenDoor? = null

        /**
         * An existing instance is returned without locking after its fields are updated; only the
         * first creation takes the class lock and checks again inside it.
         */
        fun getInstance(context: BaseActivity,
                        furId: String,  //房间号
                        requId: String, handler: Handler): OpenDoor {
            // An existing instance takes the later caller's screen, house and handler.
            instance?.let {
                it.context = context
                it.furId = furId
                it.requId = requId
                it.handler = handler
                return it
            }
            return instance ?: kotlin.synchronized(OpenDoor::class) {
                instance ?: OpenDoor(
                        context, furId,requId,  handler
                ).also {
                    instance = it
                }
            }
        }
    }


}

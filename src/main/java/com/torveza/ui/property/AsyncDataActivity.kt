/*
 * Synchronises a door-access device's card whitelist over Bluetooth LE with a server. onCreate
 * either connects straight to the device named in the intent or scans for 3 s for a matching
 * device. Authentication starts from getCurrentDeviceKey and authBluetoothDevice, and the device's
 * replies arrive as broadcasts in MyBroadcastReceiver, which stores the device ID and challenge in
 * GlobalValue, answers the challenge, then loads the device's record. The two buttons fetch card
 * numbers and send them in batches of 25, adds before deletes. Each acknowledgement triggers the
 * next batch, and the last one reports completion to the server.
 */
package com.torveza.ui.property

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torveza.base.BaseActivity
import com.torveza.bean.GetDeviceResponse
import com.torveza.bean.ListCommandAllCardResponse
import com.torveza.bean.ListCommandResponse
import com.torveza.bean.ListEquResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.utils.AppUtils
import com.belrotia.util.TimeUtils
import com.torveza.utils.Utils
import com.torveza.widget.dialog.WaitImportWhiteNameDialog
import com.umeng.analytics.MobclickAgent
import com.belrotia.GlobalValue.GlobalValue
import com.belrotia.main.BleController
import com.belrotia.protocol.ProtocolAPI
import com.belrotia.protocol.ProtocolCommand
import com.belrotia.service.BleService
import com.belrotia.util.AuthUtil
import com.ysxsoft.lock2.R

import java.security.SecureRandom

/**
 * BLE commands leave through "ACTION_BLE_SEND_COMMEND" broadcasts, and replies come back only
 * through the receiver registered in onCreate, so every sync step is driven by incoming broadcasts
 * rather than by return values.
 */
class AsyncDataActivity : BaseActivity() {
    /**
     * Created in onCreate and then dereferenced with !! everywhere, so each use assumes onCreate
     * has already run.
     */
    private var dialog: WaitImportWhiteNameDialog? = null

    private var villageId = ""
    private var mBleController: BleController? = null
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    private var mBroadcastReceiver: AsyncDataActivity.MyBroadcastReceiver? = null
    var mRandom: Byte = 0
    private var mDevice: BluetoothDevice? = null
    /**
     * ProtocolAPI builds the byte commands for connect, auth reply, whitelist add and delete, and
     * heartbeat reply. It is shared by every send path here.
     */
    private val mProtocolAPI = ProtocolAPI.getInstance()
    /**
     * Set only when requestListEqu finds the entry whose equNumber equals deviceName.
     * requestCommandData reads its equId.
     */
    private var currentDeviceInfo: ListEquResponse.DataBean? = null
    /**
     * Set to true when a batch sync starts; the next heartbeat broadcast dismisses the sync dialog
     * and clears the flag.
     */
    private var isImportWhiteName = false
    private var isDeleteWhitName = false
    private val SCAN_TIME_MS: Long = 3000
    /**
     * Used only to post and cancel mScanRunnable, which is the timed scan stop.
     */
    private val mHandler = AsyncHandler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_async_data)
        setTitle("数据同步")
        // A missing extra is an empty string, so a missing or empty name leads to scanning below.
        villageId = intent.getStringExtra("villageId").orEmpty()
        deviceName = intent.getStringExtra("name").orEmpty()
        // The address is used only by the direct-connect path; the scan path takes the address
        // from the found device.
        deviceAddress = intent.getStringExtra("address").orEmpty()

        // The same BleController singleton is closed again in onDisConnectBle via getInstance.
        mBleController = BleController.getInstance().init(this)
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // BIND_AUTO_CREATE creates BleService if it is not already running. The connection object
        // ignores both callbacks, so binding here only keeps the service up.
        bindService(Intent(this, BleService::class.java), mBleProtocolConnection, Context.BIND_AUTO_CREATE)
        // Registered before any connect or scan starts, so the authentication reply cannot arrive
        // before the receiver exists.
        onRegisterReceiver()

        dialog = WaitImportWhiteNameDialog.show(this)
        dialog!!.setTitle("导入白名单")

        // When Bluetooth or location service is off, neither a scan nor a connect is started; the
        // user sees only the toast from checkPermission.
        if (checkPermission(this)) {
            if (deviceName.isEmpty()) {
                scanLLLW_BluetoothDevice(true)
            } else {
                showLoadingDialog("正在连接蓝牙设备")
                connectBluetooth(deviceName, deviceAddress)
            }
        }

        // Syncs the pending add/delete commands for the current device, which must already have
        // been loaded by requestListEqu.
        findViewById<TextView>(R.id.aad_asyncData).setOnClickListener {
            requestCommandData()
        }

        // Pushes every card listed for the village as an add; this path never deletes.
        findViewById<TextView>(R.id.aad_asyncAllData).setOnClickListener {
            Log.e("TAG", "onCreate: ---------aad_asyncAllData")

            requestAllCommandData()
        }

    }

    /**
     * Both lists hold 8-character card strings; they are cleared at the start of each request and
     * stay filled until the next one, which onNoticeAsyncResult relies on.
     */
    private var addCommandList = ArrayList<String>()
    private var deleteCommandList = ArrayList<String>()

    /**
     * Index of the next 25-card batch to send. The receiver advances it on each acknowledgement
     * and resets it to 0 after the last batch.
     */
    private var addCurrentIndex = 0
    private var deleteCurrentIndex = 0

    /**
     * Number of batches, found by rounding the card count up to a multiple of
     * operatorWhiteNameNum.
     */
    private var addCount = 0
    private var deleteCount = 0

    /**
     * Card counts that are fixed when a request succeeds. The batch slices are bounded by these
     * values, not by the current list sizes.
     */
    private var addNumber = 0
    private var deleteNumber = 0

    /**
     * Batch size: at most 25 cards go into one whitelist command.
     */
    private val operatorWhiteNameNum = 25
    /**
     * Both values are sent back in the updateStatus call. requestListEqu sets them from the device
     * record, and requestCommandData overwrites them with the command list's values.
     */
    private var commandTime = ""
    private var equId = ""


    /**
     * Comes from the intent or from the scanned device's name, and is matched against equNumber in
     * requestListEqu.
     */
    private var deviceName = ""
    private var deviceAddress = ""


    /**
     * Resets the delete side to zero so that, after the last add batch, the receiver goes straight
     * to onNoticeAsyncResult instead of starting deletes.
     */
    private fun requestAllCommandData() {
        addCommandList.clear()
        deleteCommandList.clear()
        deleteNumber = 0
        deleteCount = 0

        val params = RetrofitCommon.onlyOne("requId",villageId)
        // Fetches every card for villageId. Unlike requestCommandData, there is no add/delete type
        // and no time or equId in the reply.
        RetrofitCommon.asyncCallHttp("/api/plant/getCardByRequId", params).enqueue(object : MyCallBack<ListCommandAllCardResponse>() {
            override fun onSuccess(t: ListCommandAllCardResponse) {
                Log.e("TAG", "onCreate: ---------" + t.data)
                t.data.forEach {
                    // The full-card path also requires hex digits; it only adds.
                    if (Utils.isMacthHexString(it) && it.length== 8)
                       addCommandList.add(it)
                }
                // Counted after filtering, so cards rejected by the hex and length check are never
                // sent.
                addNumber = addCommandList.size
                if (addNumber == 0) {
                    showToast("没有需要同步的数据")
                } else {
                    dialog!!.showDialog()
                    dialog!!.setContent("开始同步数据")
                    dialog!!.showProgressBar(true)
                    dialog!!.setProgress(0)

                    isImportWhiteName = true
                    // Ceiling division: 60 cards gives 60 % 25 = 10, so 60 / 25 + 1 = 3 batches;
                    // 50 cards gives 50 % 25 = 0, so 2 batches.
                    addCount = if (addNumber % operatorWhiteNameNum == 0) addNumber / operatorWhiteNameNum else addNumber / operatorWhiteNameNum + 1
                    if (addNumber > 0) {
                        onBleAddWhiteName()
                    }
                }
            }
        })
    }

    /**
     * Fetches the pending commands for the loaded device. Type 0 entries become adds, type 1
     * entries become deletes, and any other type is ignored.
     */
    private fun requestCommandData() {
        addCommandList.clear()
        deleteCommandList.clear()
        val params = RetrofitCommon.onlyOne("equId", currentDeviceInfo!!.equId)
        RetrofitCommon.asyncCallHttp("/equCommand/listCommand", params).enqueue(object : MyCallBack<ListCommandResponse>() {
            override fun onSuccess(t: ListCommandResponse) {
                commandTime = t.data.time
                equId = t.data.equId
                t.data.list.forEach {
                    Log.i("aaaa", "2---------" + it.cardNumber)
                    // Entries whose card number is not exactly 8 characters are skipped, which
                    // keeps each card the same byte length after hex conversion.
                    if (it.cardNumber.length != 8)
                        return@forEach
                    if (it.type == 0) {
                        addCommandList.add(it.cardNumber)
                    } else if (it.type == 1) {
                        deleteCommandList.add(it.cardNumber)
                    }
                }
                addNumber = addCommandList.size
                deleteNumber = deleteCommandList.size
                // With nothing to send, no dialog is shown and no BLE traffic starts.
                if (addNumber + deleteNumber == 0) {
                    Log.i("aaaa", "2---------addNumber + deleteNumber")
                    showToast("没有需要同步的数据")
                } else {
                    dialog!!.showDialog()
                    dialog!!.setContent("开始同步数据")
                    dialog!!.showProgressBar(true)
                    dialog!!.setProgress(0)

                    isImportWhiteName = true
                    addCount = if (addNumber % operatorWhiteNameNum == 0) addNumber / operatorWhiteNameNum else addNumber / operatorWhiteNameNum + 1
                    deleteCount = if (deleteNumber % operatorWhiteNameNum == 0) deleteNumber / operatorWhiteNameNum else deleteNumber / operatorWhiteNameNum + 1
                    // Adds always run first. Deletes start here only when there are no adds;
                    // otherwise the receiver chains them after the last add acknowledgement.
                    if (addNumber > 0) {
                        onBleAddWhiteName()
                    } else {
                        onBleDeleteWhiteName()
                    }
                }
            }
        })
    }

    /**
     * Runs after the final batch is acknowledged. It reports status 1 with commandTime and equId,
     * plus a flag of "1" when the finished sync contained deletes and "0" when it did not.
     */
    private fun onNoticeAsyncResult() {
        dialog!!.showProgressBar(false)
        dialog!!.setContent("数据同步成功，正在处理")
        MobclickAgent.onEvent(mContext, "syncCompleteEventId")

        var isHaveEndEquCommand = "0"
        if (deleteCommandList.size > 0) {
            isHaveEndEquCommand = "1"
        }

        RetrofitCommon.asyncCallHttp("/equCommand/updateStatus", RetrofitCommon.updateStatusByProperty(equId, 1, commandTime, isHaveEndEquCommand)).enqueue(OnNoticeAsyncResultCallback())
    }

    private fun onBleDeleteWhiteName() {
        deleteWhiteList()
    }

    private fun onBleAddWhiteName() {
        addWhiteList()
    }

    /**
     * Sends the batch at addCurrentIndex. With addNumber 60: index 0 gives 0+25<60, so [0,25);
     * index 1 gives 50<60, so [25,50); index 2 gives 75<60 false, so [50,60). With exactly 50
     * cards, index 1 takes the else branch and still slices [25,50).
     */
    private fun addWhiteList() {
        val subList: List<String>?
        if (addCurrentIndex * operatorWhiteNameNum + operatorWhiteNameNum < addNumber) {
            subList = addCommandList.subList(addCurrentIndex * operatorWhiteNameNum, (addCurrentIndex + 1) * operatorWhiteNameNum)
        } else {
            subList = addCommandList.subList(addCurrentIndex * operatorWhiteNameNum, addNumber)
        }
        var dataList = ArrayList<ByteArray>()
        // Each card's hex string is turned into bytes and reversed in place, so the bytes are
        // packed in reverse order of the hex text.
        subList.forEach {
            var data = Utils.hexStringToBytes(it)
            Utils.reverseBytes(data)
            dataList.add(data)
        }
        var command: ByteArray? = null

        try {
            // globalDeviceID holds the ID reported by the device during authentication.
            command = mProtocolAPI.bleAddWhiteList(GlobalValue.globalDeviceID, dataList)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(mContext, R.string.msg_add_white_list_fail)
            hideLoadingDialog()
            return
        }
        // A null command likewise ends the chain without any message to the user.
        if (command == null) {
            return
        }
        // The command is handed off by broadcast. Its reply comes back to MyBroadcastReceiver as
        // BLE_CMD_WHILE_LIST_CONFIG_RESPONSE, whose first byte selects the next step.
        val intentMsg = Intent()
        intentMsg.action = "ACTION_BLE_SEND_COMMEND"
        intentMsg.putExtra("ACTION_BLE_SEND_COMMEND", command)
        Utils.sendBroadcast(mContext, intentMsg)
    }

    /**
     * Mirrors addWhiteList using the delete list, deleteCurrentIndex and deleteNumber, with the
     * same slice bounds.
     */
    private fun deleteWhiteList() {
        val subList: List<String>?
        if (deleteCurrentIndex * operatorWhiteNameNum + operatorWhiteNameNum < deleteNumber) {
            subList = deleteCommandList.subList(deleteCurrentIndex * operatorWhiteNameNum, (deleteCurrentIndex + 1) * operatorWhiteNameNum)
        } else {
            subList = deleteCommandList.subList(deleteCurrentIndex * operatorWhiteNameNum, deleteNumber)
        }
        var dataList = ArrayList<ByteArray>()
        subList.forEach {
            var data = Utils.hexStringToBytes(it)
            Utils.reverseBytes(data)
            dataList.add(data)
        }
        var command: ByteArray? = null
        try {
            command = mProtocolAPI.bleDeleteWhiteList(GlobalValue.globalDeviceID, dataList)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(mContext, R.string.msg_delete_white_list_fail)
            hideLoadingDialog()
            return
        }
        if (command == null) {
            return
        }
        val intentMsg = Intent()
        intentMsg.action = "ACTION_BLE_SEND_COMMEND"
        intentMsg.putExtra("ACTION_BLE_SEND_COMMEND", command)
        Utils.sendBroadcast(mContext, intentMsg)
    }

    /**
     * Called once authentication succeeds. It records an analytics event with requId and equName,
     * then loads the device records for the village and name.
     */
    private fun requestListEqu() {
        Log.i("aaaa", "1---------requestListEqu")
        var params = HashMap<String, String>()
        params.put("requId", villageId)
        params.put("equName", deviceName)

        MobclickAgent.onEvent(mContext, "syncDeviceNameEventId", params)

        RetrofitCommon.asyncCallHttp("/equCommand/listEqu", RetrofitCommon.getListEqu(villageId, deviceName)).enqueue(object : MyCallBack<ListEquResponse>() {
            override fun onSuccess(t: ListEquResponse) {

                // Every matching entry overwrites currentDeviceInfo and refreshes the UI, so if
                // several entries match, the last one wins.
                t.data.forEach {
                    if (deviceName == it.equNumber) {
                        currentDeviceInfo = it
                        // A null lastTime becomes a single space, so commandTime is never null
                        // when it is sent in updateStatus.
                        if (currentDeviceInfo!!.lastTime == null) {
                            commandTime = " "
                        } else {
                            commandTime = currentDeviceInfo!!.lastTime
                        }
                        equId = currentDeviceInfo!!.equId
                        updateUi(it)
                        Log.i("aaaa", "2---------requestListEqu")
                    }

                }
            }

            // On a request error, the loading dialog is hidden and the BLE link is dropped, so the
            // user must start again.
            override fun onErrorFinish() {
                super.onErrorFinish()
                Log.i("aaaa", "3---------requestListEqu")
                hideLoadingDialog()
                onDisConnectBle()
            }
        })
    }

    /**
     * Also hides the loading dialog, which ends the "connecting" state once the device record is
     * known.
     */
    private fun updateUi(info: ListEquResponse.DataBean) {
        hideLoadingDialog()
        findViewById<LinearLayout>(R.id.device_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.aad_deviceId).text = info.equId
        findViewById<TextView>(R.id.aad_deviceType).text = info.equType
        findViewById<TextView>(R.id.aad_deviceLocation).text = info.equPosition
        findViewById<TextView>(R.id.aad_deviceName).text = info.equNumber
        findViewById<TextView>(R.id.aad_asyncNum).text = info.quantity.toString()
        findViewById<TextView>(R.id.aad_lastAsyncTime).text = info.lastTime
    }

    override fun onDestroy() {
        super.onDestroy()
        onDisConnectBle()
        // mBroadcastReceiver is always assigned in onCreate through onRegisterReceiver, so the !!
        // holds once onCreate has run.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver!!)
    }

    /**
     * Clearing mDevice lets a later scan accept a device again, because the scan callback only
     * picks one while mDevice is null.
     */
    private fun onDisConnectBle() {
        BleController.getInstance().closeBleConn()
        Utils.sendBroadcast(this, Intent("ACTION_BLE_DIS_CONNECTED"))
        mDevice = null
    }

    /**
     * Guards against starting a second LE scan while one is running.
     */
    private var mScanning = false
    /**
     * 开始或停止扫描附近的门禁设备
     */
    private fun scanLLLW_BluetoothDevice(enable: Boolean) {
        // The loading dialog is shown for both start and stop calls. On stop it is hidden only in
        // the no-device branch or by the later connect steps.
        showLoadingDialog("正在搜索附近的门禁设备")
        if (enable) {
            if (mScanning) {
                return
            }
            mScanning = true
            mBluetoothAdapter.startLeScan(mLeScanCallback)
            // The scan stops itself after SCAN_TIME_MS, which is 3000 ms.
            mHandler.postDelayed(mScanRunnable, SCAN_TIME_MS)
        } else {
            // When the stop comes from the scan callback, mDevice is already set, so this branch
            // runs only when the timer expires without a match.
            if (mDevice == null) {
                Utils.showToast(this, "附近没有需要同步数据的设备")
                hideLoadingDialog()
                findViewById<TextView>(R.id.none_data_msg).visibility = View.VISIBLE
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback)
            // Removing the runnable stops the timed stop from firing again after an early stop.
            mHandler.removeCallbacks(mScanRunnable)
            mScanning = false
        }
    }

    private val mScanRunnable = Runnable { scanLLLW_BluetoothDevice(false) }

    /**
     * Null devices and devices without a name are ignored. The first device whose name contains
     * "LinLiLinWai" is kept, and later results are dropped because mDevice is then non-null.
     */
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        if (device == null) {
            return@LeScanCallback
        }
        if (device.name == null) {
            return@LeScanCallback
        }
        if (mDevice == null) {
            if (device.name.toString().contains("LinLiLinWai")) {
                mDevice = device
                deviceName = device.name
                // Connecting starts before the scan is stopped; stopping then finds mDevice set
                // and shows no "not found" message.
                connectBluetooth(mDevice!!)
                scanLLLW_BluetoothDevice(false)
            }

        }
    }

    /**
     * Returns true only when the Bluetooth adapter is enabled and location service is on. Each
     * failed check shows its own toast.
     */
    private fun checkPermission(context: Context): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            AppUtils.shortToast("蓝牙未开启")
            return false
        }
        if (!isLocServiceEnable(context)) {
            AppUtils.shortToast("位置服务未开启")
            return false
        }
        return true
    }

    /**
     * 链接蓝牙
     */
    private fun connectBluetooth(name: String, address: String) {
        // Connects by address; the name is passed to the callback object along with the address
        // and this activity. Nothing happens when mBleController is null.
        if (mBleController != null) {
            mBleController!!.connect(0, address, AddressConnectCallback(address, this, name))
        }
    }

    private fun connectBluetooth(device: BluetoothDevice) {
        if (mBleController != null) {
            // Scan-path variant that passes the found BluetoothDevice itself to its callback.
            mBleController!!.connect(0, device.address, DeviceConnectCallback(device, this))
        }
    }

    /**
     * Loads the device's secretKey by name and stores its bytes in globalDeviceKey, which
     * onSendResponse uses to answer the challenge. When data is null, the previous key stays in
     * place. Authentication starts after a 1000 ms pause in either case.
     */
    fun getCurrentDeviceKey(deviceName: String) {
        val params = HashMap<String, Any>()
        params["name"] = deviceName
        RetrofitCommon.asyncCallHttp("/api/plant/getEquInfoByName", params).enqueue(object : MyCallBack<GetDeviceResponse>() {
            override fun onSuccess(t: GetDeviceResponse) {

                if (t.data != null) {
                    val secretKey = t.data.secretKey
                    GlobalValue.globalDeviceKey = Utils.hexStringToBytes(secretKey)
                }

                try {
                    Thread.sleep(1000)
                    authBluetoothDevice()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sets the global device ID to four 0xFF bytes before building the connect command. The real
     * ID replaces it when BLE_CMD_AUTH_RESPONSE arrives.
     */
    private fun authBluetoothDevice() {
        Log.i("aaaa", "connectBluetooth: 开始认证")
        GlobalValue.globalDeviceID = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())
        val rand = SecureRandom()

        // toByte keeps only the low 8 bits of the random int, so the random value fits in one
        // byte.
        val random = rand.nextInt().toByte()

        try {
            val command = mProtocolAPI.bleConnect(GlobalValue.globalDeviceID, random)
            val intentMsg = Intent("ACTION_BLE_SEND_COMMEND")
            intentMsg.putExtra("ACTION_BLE_SEND_COMMEND", command)
            Utils.sendBroadcast(this, intentMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * Registers through LocalBroadcastManager, so only in-process broadcasts for these eight
     * actions reach the receiver.
     */
    private fun onRegisterReceiver() {
        mBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("BLE_CMD_AUTH_RESPONSE")
        intentFilter.addAction("BLE_CMD_SYNC_TIME_RESPONSE")
        intentFilter.addAction("BLE_CMD_SET_OPEN_TIME_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE")
        intentFilter.addAction("ACTION_BLE_RECEIVE_TIMEOUT")
        intentFilter.addAction("BLE_CMD_REBOOT_RESPONSE")
        intentFilter.addAction("BLE_CMD_WHILE_LIST_CONFIG_RESPONSE")
        intentFilter.addAction("BLE_CMD_HEADERBEAT_RESPONSE")
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver!!, intentFilter)
    }

    /**
     * Inner class, so it can read and advance the activity's batch indices and counts and call its
     * send methods directly.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "BLE_CMD_AUTH_RESPONSE" -> {
                    // The device ID, the challenge byte (defaulting to 0xFF when missing) and the
                    // payload all come from the same intent.
                    val deviceID = intent.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID")
                    GlobalValue.globalDeviceID = deviceID
                    val recdata = intent.getByteArrayExtra(intent.action)
                    GlobalValue.globalRandom = intent.getByteExtra("ACTION_BLE_CMD_STATUS", 0xFF.toByte())
                    try {
                        // The payload must have at least five bytes; bytes 1 to 4 become
                        // globalDeviceTime. A null or short payload throws, and the handler
                        // returns without finishing authentication.
                        val recstatus = recdata!![0]
                        GlobalValue.globalDeviceTime[0] = recdata[1]
                        GlobalValue.globalDeviceTime[1] = recdata[2]
                        GlobalValue.globalDeviceTime[2] = recdata[3]
                        GlobalValue.globalDeviceTime[3] = recdata[4]
                    } catch (e: Exception) {
                        return
                    }

                    // Only a 4-byte ID completes authentication: the challenge is answered, the
                    // device is marked connected, and the device record is requested.
                    if (deviceID != null && deviceID.size == 4) {
                        System.arraycopy(deviceID, 0, GlobalValue.globalDeviceID, 0, deviceID.size)
                        onSendResponse(GlobalValue.globalRandom)
                        Log.i("aaaa", "connectBluetooth: 认证成功")
                        GlobalValue.globalIsConnectDevice = true
                        requestListEqu()
                    } else {
                        Utils.showToast(mContext, com.hansion.h_ble.R.string.msg_device_id_error)
                    }
                }
                "BLE_CMD_SYNC_TIME_RESPONSE" -> {
                }
                "BLE_CMD_SET_OPEN_TIME_RESPONSE", "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE" -> {
                    // Both actions share this branch; the payload bytes are decoded as UTF-8 text
                    // and shown as a toast.
                    val versionBytes = intent.getByteArrayExtra(intent.action)
                    if (versionBytes == null) {
                        Utils.showToast(mContext, "获取固件版本失败")
                    } else {
                        try {
                            Utils.showToast(mContext, String(versionBytes))
                        } catch (e: Exception) {
                            Utils.showToast(mContext, "获取固件版本失败")
                        }

                    }
                }
                "ACTION_BLE_RECEIVE_TIMEOUT" -> {
                }
                "BLE_CMD_REBOOT_RESPONSE" -> {
                }
                "BLE_CMD_WHILE_LIST_CONFIG_RESPONSE" -> {
                    // The first payload byte tells which whitelist operation is being
                    // acknowledged.
                    var data: ByteArray? = intent.extras!!.getByteArray(intent.action)
                    if (data != null && data.isNotEmpty()) {
                        try {
                            val cmd = data[0]
                            if (cmd == ProtocolCommand.WHITE_LIST_OPERATE_CODE_ADD) {
                                // Progress is computed before the index is incremented, using
                                // integer division. With 3 add batches and no deletes, the
                                // acknowledgements show 0, 33 and 66. The divisor cannot be zero,
                                // because a sync only starts when at least one list is non-empty.
                                dialog!!.setProgress(((deleteCurrentIndex + addCurrentIndex) * 100) / (addCount + deleteCount))
                                addCurrentIndex++
                                if (addCurrentIndex < addCount) {
                                    // Waits 20 ms before sending the next batch.
                                    Thread.sleep(20)
                                    addWhiteList()
                                } else {
                                    // Resetting the index to 0 lets a later sync start from the
                                    // first batch.
                                    addCurrentIndex = 0
                                    if (deleteNumber > 0) {

                                        onBleDeleteWhiteName()
                                    } else {
                                        onNoticeAsyncResult()
                                    }
                                }
                            } else if (cmd == ProtocolCommand.WHITE_LIST_OPERATE_CODE_DELETE) {
                                dialog!!.setProgress(((deleteCurrentIndex + addCurrentIndex) * 100) / (addCount + deleteCount))

                                deleteCurrentIndex++
                                if (deleteCurrentIndex < deleteCount) {
                                    Thread.sleep(20)
                                    deleteWhiteList()

                                } else {
                                    deleteCurrentIndex = 0

                                    onNoticeAsyncResult()
                                }
                            } else if (cmd == ProtocolCommand.WHITE_LIST_OPERATE_CODE_NUM) {
                                // Bytes 1 and 2 are read as the device's whitelist count and shown
                                // in a toast.
                                val value = Utils.byte2ToInt(Utils.getSubArray(data, 1, 2))
                                val msg = Utils.getString(mContext, R.string.msg_get_whitelist_count_success) + "， 白名单数量 = " + value
                                Utils.showToast(mContext, msg)
                            }
                        } catch (e: Exception) {
                            // Any exception, including an interrupted sleep, only shows a toast;
                            // the batch chain does not continue.
                            Utils.showToast(mContext, "同步失败" + e.message)
                        }

                    } else {
                        // An empty or missing payload also stops the chain, with the add-failure
                        // message shown for both adds and deletes.
                        Utils.showToast(mContext, R.string.msg_add_white_list_fail)
                    }
                }
                "BLE_CMD_HEADERBEAT_RESPONSE" -> {
                    // The first heartbeat after a sync starts closes the sync dialog.
                    if (isImportWhiteName) {
                        dialog!!.dismiss()
                        isImportWhiteName = false
                    }

                    val seq = intent.getByteExtra("seq", 0.toByte())
                    val intentMsg = Intent()
                    intentMsg.action = "ACTION_BLE_SEND_COMMEND"
                    val command: ByteArray?
                    try {
                        // Each heartbeat is answered with its own seq byte and the current
                        // timestamp, using the stored device ID.
                        command = mProtocolAPI.bleResponseHeartbeat(GlobalValue.globalDeviceID, seq, TimeUtils.getNowTimeStamp())
                        intentMsg.putExtra("ACTION_BLE_SEND_COMMEND", command)
                        Utils.sendBroadcast(mContext, intentMsg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Both callbacks are empty; the binding in onCreate is kept only for its effect of creating
     * the service.
     */
    private val mBleProtocolConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
        }
    }

    /**
     * Derives the answer from the device's challenge byte and globalDeviceKey, so
     * getCurrentDeviceKey must have stored the key first. If building the command throws, no
     * answer is sent and the failure is only printed.
     */
    private fun onSendResponse(challenge: Byte) {
        try {
            val value = AuthUtil.authenticationWord(challenge, GlobalValue.globalDeviceKey)

            val command = mProtocolAPI.bleConnectResponse(GlobalValue.globalDeviceID, value.toInt())
            val intentMsg = Intent("ACTION_BLE_SEND_COMMEND")
            intentMsg.putExtra("ACTION_BLE_SEND_COMMEND", command)
            Utils.sendBroadcast(mContext, intentMsg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

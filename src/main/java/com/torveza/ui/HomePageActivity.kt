/*
 * Home screen that hosts two pager pages and runs a door-open flow from the middle tab button. A
 * tap checks login and the default room and house, then branches on the brand type. One branch
 * goes straight to the OpenDoor helper. The other runs a Bluetooth LE path: a 3-second scan, a
 * server lookup of the device key, a server permission check, a BleController connect, and an auth
 * and open exchange. That exchange goes out as ACTION_BLE_SEND_COMMEND local broadcasts and comes
 * back through the inner receiver. The async callbacks share mDevice, mScanning, furId and requId,
 * and the GlobalValue device ID, key, random and time.
 */
package com.torveza.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.widget.Button
import android.widget.RadioGroup
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.bean.GetDeviceResponse
import com.torveza.bean.OpenJurResponse
import com.torveza.bluetooth.OpenDoor
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.homeFragment.HomeFragemt
import com.torveza.ui.homeFragment.MyFragment
import com.torveza.ui.homeFragment.MyHomePagerVPAdapter
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.login.MobileLoginActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.belrotia.util.TimeUtils
import com.torveza.utils.Utils
import com.belrotia.GlobalValue.GlobalValue
import com.belrotia.callback.ConnectCallback
import com.belrotia.main.BleController
import com.belrotia.protocol.ProtocolAPI
import com.belrotia.service.BleService
import com.belrotia.util.AuthUtil
import com.ysxsoft.lock2.R
import java.security.SecureRandom

class HomePageActivity : BaseActivity() {


    /**
     * Pages in pager order: index 0 is HomeFragemt and index 1 is MyFragment, the same indices the
     * two radio buttons select.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Built without an explicit looper, so posts run on the looper of the thread that creates the
     * activity; it carries the scan timeout and the delayed open command.
     */
    private val mHandler: Handler = object : Handler() {}
    private val mProtocolAPI: ProtocolAPI = ProtocolAPI.getInstance()
    /**
     * Set in onCreate; connect goes through a safe call, so a null controller skips connecting
     * without a callback.
     */
    private var mBleController: BleController? = null
    /**
     * Lock chosen by the current scan. While it is non-null, the scan callback takes no further
     * match and a scan stop skips the not-found handling. A failed connect, a denied permission
     * and a disconnect clear it.
     */
    private var mDevice: BluetoothDevice? = null
    private lateinit var mBluetoothAdapter: BluetoothAdapter //蓝牙适配器
    /**
     * Scan length in milliseconds: the stop runnable is posted this long after a scan starts.
     */
    private val SCAN_DELETE_TIME_MS = 3000L
    /**
     * Random byte of the latest open command, drawn again on every openDoor call.
     */
    var mRandom = 0.toByte()
    /**
     * Copied from Sep's default room and house on each tab tap; the permission check and the
     * OpenDoor helper read them later.
     */
    private var furId = ""
    private var requId = ""

    /**
     * True from startLeScan to stopLeScan, so a second tap during a scan does not start a parallel
     * scan or post a second timeout.
     */
    private var mScanning = false

    //连接到服务。该操作是通过服务异步， onServiceConnected（）调用后触发。
    private val mBleProtocolConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        // Runtime permission requests exist only from API 23; older versions grant at install
        // time.
        if (Build.VERSION.SDK_INT >= 23) {
            mayRequestLocation()
        }
        mBleController = BleController.getInstance().init(this)
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bindService(Intent(this, BleService::class.java), mBleProtocolConnection, Context.BIND_AUTO_CREATE)
        fragments.add(HomeFragemt())
        fragments.add(MyFragment())
        findViewById<ViewPager>(R.id.homepage_content).adapter =
            MyHomePagerVPAdapter(fragments, supportFragmentManager, 1)


        // A radio selection moves the pager, and the page listener below moves the radio back, so
        // the two stay in step whichever one the user touches.
        findViewById<RadioGroup>(R.id.hp_radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.firstPageRB -> {
                    findViewById<ViewPager>(R.id.homepage_content).currentItem = 0
                }

                R.id.myPageRB -> {
                    findViewById<ViewPager>(R.id.homepage_content).currentItem = 1
                }

                else -> {

                }
            }

        }


        findViewById<ViewPager>(R.id.homepage_content).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Checks the radio child at the page's index, so the group's child order must
                // match the fragments list.
                findViewById<RadioGroup>(R.id.hp_radioGroup)
                    .check(findViewById<RadioGroup>(R.id.hp_radioGroup).getChildAt(position).id)
            }
        })

        // Start of the door-open flow. A user who is not logged in goes to login, and an empty
        // default room or house goes to MyHouseActivity. Otherwise operatorOpenDoor runs with the
        // IDs read just now.
        findViewById<Button>(R.id.tab_middle).setOnClickListener {
            furId = Sep.getInstance().defRoomId
            requId = Sep.getInstance().defHouseId
            if (!Sep.getInstance().isLogin) {
                startActivity(Intent(this, MobileLoginActivity::class.java))
            } else {
                if (TextUtils.isEmpty(furId) || TextUtils.isEmpty(requId)) {
                    startActivity(Intent(this, MyHouseActivity::class.java))
                } else {
                    operatorOpenDoor()
                }
            }

        }


    }


    private fun checkNewVersion() {
        val name = AppUtils.getVersionName(this)
        RetrofitCommon.asyncCallHttp("/api/version/selectIsNew", RetrofitCommon.onlyOne("versionNumber", name))
            .enqueue(object : MyCallBack<BaseResponse>() {
                override fun onSuccess(t: BaseResponse) {
                }
            })
    }


    private fun operatorOpenDoor() {
        // Brand 0 shows a toast and opens nothing, 1 and 3 take the BLE scan path, and 2 calls the
        // OpenDoor helper directly. Any other value does nothing.
        when (AppConfig.CURRENT_BRAND_TYPE) {
            0 -> {
                showToast("未绑定设备")
                hideLoadingDialog()
            }
            1, 3 -> {
                initBluetoothOpen()
            }
            2 -> {
                OpenDoor.getInstance(this, furId, requId, handler).openDoor()
            }

        }
    }


    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Registered here and dropped in onPause, so BLE responses are handled only while the
        // activity is in the foreground.
        onRegisterReceiver()
    }

    //检测是否打开GPS权限
    @RequiresApi(Build.VERSION_CODES.M)
    private fun mayRequestLocation() {
        // If any of the five permissions is missing, a rationale toast appears for each one the
        // system flags, and then all five are requested together under code 0, the code
        // onRequestPermissionsResult checks.
        val coarseLocation =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val fineLocation =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val readStorage =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStorage =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)

        if (coarseLocation != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED || callPhone != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                Utils.showToast(this, R.string.msg_requset_permision)
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                Utils.showToast(this, R.string.msg_requset_permision)
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                Utils.showToast(this, R.string.msg_requset_permision)
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                Utils.showToast(this, R.string.msg_requset_permision)
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Utils.showToast(this, R.string.msg_requset_permision)
            }
            //申请权限
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE
                ), 0
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Request code 0 matches mayRequestLocation. Only the first result, ACCESS_COARSE_LOCATION
        // by the array order there, is checked, and a denial closes the activity. An interrupted
        // request gives no results and changes nothing.
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 用户拒绝了定位权限申请
                finish()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun initBluetoothOpen() {
        // When it passes, checkPermission also shows the loading dialog, so every later end of the
        // BLE flow has to hide it.
        if (checkPermission(this)) {
            scanLLLW_BluetoothDevice(true)
        }
    }

    //扫描灵犁灵外蓝牙的方法
    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        if (device == null) {
            return@LeScanCallback
        } else if (device.name == null) {
            return@LeScanCallback
        } else if (mDevice == null && device.name.contains("LinLiLinWai")) {
            // Set before stopping the scan so the stop branch sees a device and skips the
            // not-found handling.
            mDevice = device
            scanLLLW_BluetoothDevice(false)
            getCurrentDeviceKey(mDevice!!.name)
        } else if (mDevice == null && device.name.contains("awork")) {
            // Drops the first six characters of the name, e.g. "aworkX1234" gives "1234".
            val deviceId = device.name.substring(6)
            getXishiInfo(deviceId)
        }
    }
    //接受扫描时是停止的runable
    private val mScanRunnable = Runnable { scanLLLW_BluetoothDevice(false) }

    /**
     * Starting does nothing while a scan runs. Stopping, reached from the timeout or from a match,
     * first handles the no-match case. Brand 3 disconnects and falls back to the OpenDoor helper,
     * while other brands toast not-found and hide the dialog. Then the scan, the pending timeout
     * and the flag are cleared.
     */
    private fun scanLLLW_BluetoothDevice(isEnable: Boolean) {
        if (isEnable) {
            if (mScanning) {
                return
            }
            mScanning = true

            mBluetoothAdapter.startLeScan(mLeScanCallback)
            // Removed again on an early stop, so a later timeout cannot run the not-found branch
            // after mDevice has been cleared by a failure or a disconnect.
            mHandler.postDelayed(mScanRunnable, SCAN_DELETE_TIME_MS)
        } else {
            if (mDevice == null) {
                when (AppConfig.CURRENT_BRAND_TYPE) {
                    3 -> {
                        onDisConnectBle()
                        OpenDoor.getInstance(this, furId, requId, handler).openDoor()
                    }
                    else -> {
                        Utils.showToast(this, "未匹配到门禁设备，请靠近后重试!")
                        hideLoadingDialog()
                    }

                }
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback)
            mHandler.removeCallbacks(mScanRunnable)
            mScanning = false
        }

    }

    private fun getXishiInfo(deviceId: String) {
        RetrofitCommon.asyncCallHttp("/api/acs/xs/record/getXSEquInfo", RetrofitCommon.onlyOne("name", deviceId))
            .enqueue(object : MyCallBack<BaseResponse>() {
                override fun onSuccess(t: BaseResponse) {
                }
            })
    }


    /**
     * Returns true only when the default adapter is on and GPS or network location is enabled.
     * Only the true case shows the loading dialog; false just toasts what is off.
     */
    private fun checkPermission(context: Context): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter.isEnabled) {
            if (isLocServiceEnable(context)) {
                showLoadingDialog("开门中")
                return true
            } else {
                AppUtils.shortToast("位置服务未开启")
            }
        } else {
            AppUtils.shortToast("蓝牙未开启")
        }
        return false
    }

    private fun connectBluetooth(leDeviceBean: BluetoothDevice) {
        // A failed connect hides the dialog and forgets the device, so the next scan takes a new one.
        mBleController?.connect(0, leDeviceBean.address,
            object : ConnectCallback {
                override fun onConnSuccess() {
                    authBluetoothDevice()
                }

                override fun onConnFailed() {
                    mDevice = null
                    hideLoadingDialog()
                }
            })


    }

    /**
     * Sends the advertised name to the server. On data, the hex secretKey becomes the global
     * device key used later in the auth reply, and equId goes to the permission check.
     */
    private fun getCurrentDeviceKey(deviceName: String) {
        val map = HashMap<String, Any>()
        map["name"] = deviceName

        RetrofitCommon.asyncCallHttp("/api/plant/getEquInfoByName", map)
            .enqueue(object : MyCallBack<GetDeviceResponse>() {
                override fun onSuccess(getDeviceResponse: GetDeviceResponse) {
                    if (getDeviceResponse.data != null) {
                        GlobalValue.globalDeviceKey = Utils.hexStringToBytes(getDeviceResponse.data.secretKey)
                        checkOpenPermission(getDeviceResponse.data.equId)
                    } else {
                        // The server knows no such device: nothing to open.
                        hideLoadingDialog()
                    }

                }

            })

    }

    /**
     * Asks the server whether the default house and room may open this device. jur 0 toasts,
     * clears the lock and hides the dialog, and jur 1 connects to the scanned device. Other values
     * do nothing.
     */
    private fun checkOpenPermission(equId: String) {
        RetrofitCommon.asyncCallHttp("/api/acs/intelligence/openJur", RetrofitCommon.openJur(requId, furId, equId))
            .enqueue(object : MyCallBack<OpenJurResponse>() {
                override fun onSuccess(t: OpenJurResponse) {
                    if (t.data.jur == 0) {
                        showToast("无权限")
                        mDevice = null
                        hideLoadingDialog()
                    } else if (t.data.jur == 1) {
                        connectBluetooth(mDevice!!)
                    }
                }

            })


    }

    /**
     * First BLE step after connecting: builds a connect command with a four-byte all-0xFF device
     * ID and a fresh random byte, then broadcasts it. The device answers with
     * BLE_CMD_AUTH_RESPONSE, whose handler replaces the global ID.
     */
    internal fun authBluetoothDevice() {
        GlobalValue.globalDeviceID = byteArrayOf(0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte())
        val random = SecureRandom().nextInt().toByte()
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            intent.putExtra("ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleConnect(GlobalValue.globalDeviceID, random))
            Utils.sendBroadcast(this, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager: LocationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps: Boolean = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network: Boolean = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }


    /**
     * 注册广播
     */
    fun onRegisterReceiver() {
        // A new receiver instance is made on each resume, and onPause unregisters whichever
        // instance is current, so the two calls must stay paired.
        mBroadcastReceiver =
            DevicePage1FragmentBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("BLE_CMD_AUTH_RESPONSE")
        filter.addAction("BLE_CMD_SYNC_TIME_RESPONSE")
        filter.addAction("BLE_CMD_SET_OPEN_TIME_RESPONSE")
        filter.addAction("BLE_CMD_SET_DEVICE_ID_RESPONSE")
        filter.addAction("ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE")
        filter.addAction("BLE_CMD_OPEN_DOOR_RESPONSE")
        filter.addAction("ACTION_BLE_CMD_APPLY_KEY_RESPONSE")
        filter.addAction("ACTION_BLE_RECEIVE_TIMEOUT")
        filter.addAction("ACTION_BLE_CMD_CHECK_FLASH_RESPONSE")
        filter.addAction("ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE")
        filter.addAction("ACTION_BLE_CMD_UPLOAD_RESPONSE")
        filter.addAction("ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE")
        filter.addAction("BLE_CMD_REBOOT_RESPONSE")
        filter.addAction("BLE_CMD_HEADERBEAT_RESPONSE")
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver!!,
            filter
        )
    }

    override fun onPause() {
        super.onPause()
        // Relies on onResume having registered a receiver; the !! throws if none was set.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver!!)
    }

    private var mBroadcastReceiver: DevicePage1FragmentBroadcastReceiver? = null

    /**
     * Turns BLE response broadcasts into the next step of the open flow. Byte payloads sit in an
     * extra named after the action itself.
     */
    inner class DevicePage1FragmentBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                /**
                 * 开门回复
                 */
                "BLE_CMD_OPEN_DOOR_RESPONSE" -> {
                    // The dialog is hidden before the null check, so a missing payload also clears
                    // it and ends with the failure toast.
                    hideLoadingDialog()
                    val array = intent.getByteArrayExtra(action) ?: return Utils.showToast(mContext, R.string.msg_oper_failed)
                    Utils.showToast(mContext, R.string.msg_open_door_success)
                    hideLoadingDialog()
                    // Blocks the receiving thread for 100 ms after the success toast, then
                    // disconnects and clears mDevice so the next tap can scan again.
                    Thread.sleep(100);
                    onDisConnectBle()
                }
                /**
                 *  REQUEST_CONNECT_RESPONSE
                 */
                "BLE_CMD_AUTH_RESPONSE" -> {
                    // Stores the device ID, the device's random (the status extra, 0xFF if absent)
                    // and payload bytes 1 to 4 as device time. A null or shorter-than-five-byte
                    // payload lands in the catch and returns, so neither the auth reply nor the
                    // open command is sent.
                    val id = intent.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID")
                    GlobalValue.globalDeviceID = id
                    val timeStamp =
                        intent.getByteArrayExtra(action)
                    GlobalValue.globalRandom = intent.getByteExtra("ACTION_BLE_CMD_STATUS", 0xff.toByte())
                    try {
                        val status = timeStamp!![0]
                        GlobalValue.globalDeviceTime[0] = timeStamp[1]
                        GlobalValue.globalDeviceTime[1] = timeStamp[2]
                        GlobalValue.globalDeviceTime[2] = timeStamp[3]
                        GlobalValue.globalDeviceTime[3] = timeStamp[4]
                    } catch (e: Exception) {
                        return
                    }

                    // Only a four-byte ID goes on. The auth reply is sent with the device's
                    // random, the connected flag is set, and the open command is posted 100 ms
                    // later on mHandler, after the reply.
                    if (id != null && id.size == 4) {
                        System.arraycopy(id, 0, GlobalValue.globalDeviceID, 0, id.size)
                        onSendResponse(GlobalValue.globalRandom)
                        GlobalValue.globalIsConnectDevice = true
                        mHandler.postDelayed({ openDoor() }, 100)
                    } else {
                        Utils.showToast(mContext, com.hansion.h_ble.R.string.msg_device_id_error)
                    }
                }
                //本机回复
                "BLE_CMD_HEADERBEAT_RESPONSE" -> {
                    // Heartbeat answer: echoes the device's seq (0 if absent) with the current
                    // timestamp and the global device ID.
                    val sendIntent = Intent()
                    val seq = intent.getByteExtra("seq", 0.toByte())
                    sendIntent.action = "ACTION_BLE_SEND_COMMEND"
                    try {
                        sendIntent.putExtra("ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleResponseHeartbeat(GlobalValue.globalDeviceID, seq, TimeUtils.getNowTimeStamp()))
                        Utils.sendBroadcast(mContext, sendIntent)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }
                /**
                 * 时差回复
                 */
                "BLE_CMD_SYNC_TIME_RESPONSE" -> {
                }
                /**
                 * 设置门开启时间
                 */
                "BLE_CMD_SET_OPEN_TIME_RESPONSE",
                /**
                 * 获取设备版本
                 */
                "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE" -> {
                    // Shared by the open-time and firmware-version replies: the payload is shown
                    // as UTF-8 text, and a missing payload gets a failure toast.
                    val bytes = intent.getByteArrayExtra(action) ?: return Utils.showToast(mContext, "获取固件版本失败")
                    try {
                        Utils.showToast(mContext, String(bytes))
                    } catch (e: java.lang.Exception) {
                        Utils.showToast(mContext, "获取固件版本失败")
                    }
                }

                /**
                 * 上传BUF里的二进制数据结果
                 */
                "ACTION_BLE_CMD_UPLOAD_RESPONSE" -> {
                }
                /**
                 * 查询BUF里的二进制数据结果
                 */
                "ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE" -> {
                }
                /**
                 * 清空BUF里的二进制数据结果
                 */
                "ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE" -> {
                }
                /**
                 * 设置设备ID返回值
                 */
                "BLE_CMD_SET_DEVICE_ID_RESPONSE" -> {
                }
                /**
                 * 查询SPI FLASH数据回复
                 */
                "ACTION_BLE_CMD_CHECK_FLASH_RESPONSE",
                /**
                 * 接收超时
                 */
                "ACTION_BLE_RECEIVE_TIMEOUT" -> {
                }
            }
        }
    }

    private fun openDoor() {
        // Builds the open command from a fresh random byte, the ID taken from the auth reply, and
        // a one-byte auth word computed from that random. If building fails, it toasts failure and
        // hides the dialog.
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            mRandom = SecureRandom().nextInt().toByte()
            intent.putExtra(
                "ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleOpenDoor(
                    mRandom, GlobalValue.globalDeviceID,
                    byteArrayOf(AuthUtil.authenticationWord(mRandom))
                )
            )
            Utils.sendBroadcast(mContext, intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(mContext, R.string.msg_open_door_fail)
            hideLoadingDialog()
        }
    }

    /**
     * 发送鉴权回复
     */
    private fun onSendResponse(random: Byte) {
        // Answers the auth challenge with an auth word made from the device's random and the key
        // set in getCurrentDeviceKey. The key is always set first because connecting happens only
        // after the key lookup and the permission check.
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            intent.putExtra(
                "ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleConnectResponse(
                    GlobalValue.globalDeviceID, AuthUtil.authenticationWord(
                        random,
                        GlobalValue.globalDeviceKey
                    ).toInt()
                )
            )
            Utils.sendBroadcast(mContext, intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears mDevice, closes the controller's connection and broadcasts ACTION_BLE_DIS_CONNECTED.
     * It runs after a successful open and before the brand-3 fallback.
     */
    private fun onDisConnectBle() {
        mDevice = null
        BleController.getInstance().closeBleConn()
        val intent = Intent("ACTION_BLE_DIS_CONNECTED")
        Utils.sendBroadcast(this, intent)
    }

}

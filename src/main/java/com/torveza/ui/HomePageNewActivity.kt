/*
 * Runs the home screen: a three-page pager, a first-run guide of animated hints, and door opening
 * by Bluetooth LE or by server request. The guide moves forward through a tap, the activity result
 * that follows it, and then swipes caught by onTouch, with the flags toUp, toLeft and toRight
 * keeping the steps in order. A door opening starts in openTheDoor and branches in
 * operatorOpenDoor on AppConfig.CURRENT_BRAND_TYPE, which is read as a bitmask of device families
 * (bits 1, 2 and 4). On the BLE path, a timed scan picks the first matching device; server calls
 * then fetch its key and check access, and after that connect, token, auth response and open-door
 * commands go out as broadcasts. Replies come back to the inner receiver, which is registered in
 * onResume and removed in onPause, while device id, key and random bytes sit in GlobalValue.
 */
package com.torveza.ui

import android.Manifest
import android.annotation.SuppressLint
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
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.bean.GetDeviceResponse
import com.torveza.bean.OpenJurResponse
import com.torveza.bean.VersionUpdataResponse
import com.torveza.bean.XishiInfoResponse
import com.torveza.bluetooth.OpenDoor
import com.torveza.log.SLog
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.homeFragment.HomeNewFragment
import com.torveza.ui.homeFragment.MyFragment
import com.torveza.ui.homeFragment.MyHomePagerVPAdapter
import com.torveza.ui.homeFragment.PropertyServiceFragment
import com.torveza.ui.house.ChooseRequartersActivity
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.login.MobileLoginActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.belrotia.util.TimeUtils
import com.torveza.utils.Utils
import com.torveza.widget.dialog.CheckLoginOutDialog
import com.belrotia.GlobalValue.GlobalValue
import com.belrotia.callback.ConnectCallback
import com.belrotia.main.BleController
import com.belrotia.protocol.ProtocolAPI
import com.belrotia.service.BleService
import com.belrotia.util.AuthUtil
import com.ysxsoft.lock2.R

import kotlinx.android.synthetic.main.activity_home_new_page.*

import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashMap

import kotlin.math.abs

/**
 * Deprecation warnings are silenced because the class uses deprecated platform calls such as
 * startLeScan, stopLeScan, getDefaultAdapter and startActivityForResult.
 */
@Suppress("DEPRECATION")
open class HomePageNewActivity : BaseActivity() ,View.OnTouchListener{

    /**
     * House id, read again from Sep.defHouseId on each openTheDoor call and sent with every
     * openJur request and to OpenDoor.
     */
    private var requId:String=""

    /**
     * Last pointer position seen in onTouch; set back to 0 after each swipe is recognised.
     */
    private var x=0f
    private var y=0f
    /**
     * Assigned in onCreate; any scan started before then would throw on this lateinit field.
     */
    private lateinit var mBluetoothAdapter:BluetoothAdapter
    /**
     * Pointer position at ACTION_DOWN; onTouch subtracts it from the up position to get the swipe
     * offsets.
     */
    private var downX=0f
    private var downY=0f
    /**
     * Shared protocol builder that produces every command buffer sent to the BLE service.
     */
    private val mProtocolAPI: ProtocolAPI=ProtocolAPI.getInstance()

    /** 蓝牙扫描停止时间  */
    private val SCAN_DELETE_TIME_MS = (10*1000).toLong()

    /**
     * Room id, read from Sep.defRoomId together with requId; both must be non-empty before
     * operatorOpenDoor runs.
     */
    private var furId:String=""

    private val sep=Sep.getInstance()

    /**
     * Order matters: permissions are asked for first, the BLE controller and adapter are set up,
     * the service is bound, and only then does initPages set the layout that every synthetic view
     * reference depends on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mayRequestLocation()
        // The result of init is kept in mBleController, which connectBluetooth calls through a
        // safe call.
        mBleController=  BleController.getInstance().init(this)
        mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter()
        // BIND_AUTO_CREATE starts BleService if it is not running; the connection callbacks are
        // empty, so the binding only keeps the service alive while this activity is bound.
        bindService(Intent(this, BleService::class.java), mBleProtocolConnection, Context.BIND_AUTO_CREATE)
        initPages()
    }

    /** Sets the layout, its pages and the first-run guide; a subclass shows its own pages here. */
    protected open fun initPages() {
        // Has to run before any synthetic view below is touched, since those views come from this
        // layout.
        setContentView(R.layout.activity_home_new_page)
        // List order is pager order: position 0 property service, 1 home, 2 my page.
        fragments.add(PropertyServiceFragment())
        fragments.add(HomeNewFragment())
        fragments.add(MyFragment())
        homepage_content.adapter = MyHomePagerVPAdapter(fragments, supportFragmentManager, 1)
        // Page changes move the guide forward only while Sep still says the guide should be shown;
        // otherwise only the base behaviour runs.
        homepage_content.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (sep.isShowGuidePage()){
                    // Position 1 runs onGuideFor1, 2 runs onGuideFor3 and 3 runs onGuideFor2; any
                    // other position, including 0, leaves the overlays as they are.
                    when(position){
                        1 -> {
                            onGuideFor1()
                        }
                        2 ->{
                            onGuideFor3()
                        }
                        3 ->{
                            onGuideFor2()
                        }
                    }
                }
                super.onPageSelected(position)
            }

            // Hides the step-5, step-6 and step-2 hints, clearing each animation first so a hidden
            // hand does not go on animating.
            private fun onGuideFor3() {
                guide_6_hand.clearAnimation()
                guide_6_bg.visibility=View.INVISIBLE
                guide_6_tipTxt.visibility=View.INVISIBLE
                guide_6_hand.visibility=View.INVISIBLE
                guide_step2_hand.clearAnimation()
                guide_step2_hand.visibility=View.GONE
                down_arrow.visibility=View.GONE
                downTip.visibility=View.GONE
                down_tip_text.visibility=View.GONE
                guide_5_hand.clearAnimation()
                guide_5_hand.visibility=View.INVISIBLE
                guide_5_tipTxt.visibility=View.INVISIBLE
                guide_5_downArrow.visibility=View.INVISIBLE
                guide_5_bg.visibility=View.INVISIBLE
            }

            // Hides steps 5 and 6, then restarts the step-5 hint: the hand slides 185 px left over
            // 1200 ms and starts over forever.
            private fun onGuideFor2() {
                guide_5_hand.clearAnimation()
                guide_5_hand.visibility=View.INVISIBLE
                guide_5_tipTxt.visibility=View.INVISIBLE
                guide_5_downArrow.visibility=View.INVISIBLE
                guide_5_bg.visibility=View.INVISIBLE
                guide_6_hand.clearAnimation()
                guide_6_bg.visibility=View.INVISIBLE
                guide_6_tipTxt.visibility=View.INVISIBLE
                guide_6_hand.visibility=View.INVISIBLE
                // Replaces the shared translateAnimation field, so later steps see only the newest
                // animation.
                translateAnimation = TranslateAnimation(0f, -185f, 0f, 0f)
                translateAnimation.duration = 1200
                translateAnimation.repeatMode = Animation.RESTART
                translateAnimation.repeatCount = Animation.INFINITE
                guide_5_bg.visibility=View.VISIBLE
                guide_5_tipTxt.visibility=View.VISIBLE
                guide_5_hand.visibility=View.VISIBLE
                guide_5_hand.startAnimation(translateAnimation)
            }

            // Hides the step-5 and step-6 hints; toActiveGuide adds nothing after that.
            private fun onGuideFor1() {
                guide_5_hand.clearAnimation()
                guide_5_hand.visibility=View.INVISIBLE
                guide_5_tipTxt.visibility=View.INVISIBLE
                guide_5_downArrow.visibility=View.INVISIBLE
                guide_5_bg.visibility=View.INVISIBLE

                guide_6_hand.clearAnimation()
                guide_6_bg.visibility=View.INVISIBLE
                guide_6_tipTxt.visibility=View.INVISIBLE
                guide_6_hand.visibility=View.INVISIBLE
                toActiveGuide()
            }
        })
        // Opens on the middle page, the home page.
        homepage_content.currentItem = 1
        // Turns the guide off for good: the overlay is hidden, the global flag is cleared and
        // false is stored, so later launches skip it.
        notNotice.setOnClickListener{
            quiescentPage.visibility=View.GONE
            AppConfig.guildShowing=false
            Sep.getInstance().setShowGuidePage(false)
        }

        // Decides once at start whether the guide overlay and its global flag are shown.
        if (sep.isShowGuidePage()){
            toQuiescentGuide()
            AppConfig.guildShowing=true
        }else{
            quiescentPage.visibility=View.GONE
        }
        // Once posted, this runnable resizes view and posts itself again, so it runs on every pass
        // of the handler's queue.
        runnable= Runnable {
                resetViewHight(-1)
            handler.post(runnable)
        }
        // Step 1 of the guide: opens quarter selection with fromGuide set and hides the step-1
        // hints; step 2 starts in onActivityResult.
        toAuthQuarters.setOnClickListener{
            val intent = Intent(this, ChooseRequartersActivity::class.java)
            intent.putExtra("fromGuide",true)
            // onActivityResult checks neither this request code 100 nor the result code, so any
            // return while the guide is on starts step 2.
            startActivityForResult(intent,100)
            toAuthQuarters.visibility=View.GONE
            step1.visibility=View.GONE
            guide_top_hand.clearAnimation()
            guide_top_hand.visibility=View.GONE
            step1Text.visibility=View.GONE
        }
    }

    /**
     * Step 2 of the guide: shows the downward hint, with the hand moving 200 px down over 1200 ms
     * forever, and sends quiescentPage touches to onTouch, where a downward swipe moves the guide
     * on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Sep.getInstance().isShowGuidePage()){
            guide_step2_hand.visibility=View.VISIBLE
            down_arrow.visibility = View.VISIBLE
            downTip.visibility = View.VISIBLE
            down_tip_text.visibility = View.VISIBLE
            guide_step2_hand.visibility=View.VISIBLE
            translateAnimation = TranslateAnimation(0f, 0f, 0f, 200f)
            translateAnimation.duration = 1200
            translateAnimation.repeatMode = Animation.RESTART
            translateAnimation.repeatCount = Animation.INFINITE
            guide_step2_hand.startAnimation(translateAnimation)
            quiescentPage.setOnTouchListener(this)
        }
    }

    /**
     * Shared by all guide steps; each step builds a new animation into it before starting it, and
     * reading it before any step runs would throw.
     */
    private lateinit var translateAnimation: Animation
    /**
     * Step 1 shows only the pulsing hand from scaleAnimation.
     */
    private fun toQuiescentGuide() {
        scaleAnimation()
    }

    private fun toActiveGuide() {
    }

    /**
     * Entry point for opening a door. Login is checked before house and room, so a logged-out user
     * goes to login even with stored ids; a missing house or room id opens MyHouseActivity instead
     * of trying a door.
     */
    fun openTheDoor(){
        furId = Sep.getInstance().defRoomId
        requId=Sep.getInstance().defHouseId
        if (!Sep.getInstance().isLogin){
            startActivity(Intent(this,MobileLoginActivity::class.java))
            return
        }
        if (TextUtils.isEmpty(furId) || TextUtils.isEmpty(requId)){
            startActivity(Intent(this,MyHouseActivity::class.java))
        }else{
            operatorOpenDoor()
        }
    }

    /**
     * Sends the current version name. When data is present and isIsNew is false it only logs; when
     * data is null or isIsNew is true it goes on to operatorOpenDoor.
     */
    private fun checkNewVersion(){
        var map=RetrofitCommon.onlyOne("versionNumber",AppUtils.getVersionName(this))
        RetrofitCommon.asyncCallHttp("/api/version/selectIsNew",map)
            .enqueue(
                object :MyCallBack<VersionUpdataResponse>(){
                    override fun onSuccess(vsBean: VersionUpdataResponse) {
                        if (vsBean.data!=null&&!vsBean.data.isIsNew){
                            SLog("version :","有新版本").start()
                        }else{
                            operatorOpenDoor()
                        }
                    }
                }
        )
    }


    /**
     * 开门操作
     */
    private fun operatorOpenDoor(){
        // Disconnecting first also clears mDevice; the scan callback takes a device only while
        // mDevice is null, so without this a device left from an earlier attempt would block every
        // match.
        onDisConnectBle()
        // Only the exact values 2 and 0 skip scanning. For example, type 3 (bits 1 and 2) falls
        // into else: it scans for bit-1 devices, and if the scan ends with no match,
        // scanLLLW_BluetoothDevice falls back to OpenDoor because bit 2 is set.
        when(AppConfig.CURRENT_BRAND_TYPE){
            1 -> {//LLLW 设备
                initBluetoothOpen()
            }
            2 ->{//大豪
                OpenDoor.getInstance(this,furId,requId,handler)
                    .openDoor()
            }

            4 ->{//喜视
                initBluetoothOpen()
            }
            0 ->{//未设置设备
                showToast("未绑定设备")
                hideLoadingDialog()
            }
            else ->{//多种设备组合
                initBluetoothOpen()
            }
        }
    }

    /**
     * Each resume registers a new receiver instance, and onPause removes it, so BLE replies are
     * handled only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        onRegisterReceiver()
    }


    /**
     * Random byte of the last open-door command; openDoor derives the auth word sent with that
     * command from it.
     */
    var mRandom=0.toByte()

    //请求地理权限
    private fun mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseLocation = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            val fineLocation = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val readStorage = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writeStorage = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val callPhone = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            )
            if (coarseLocation != PackageManager.PERMISSION_GRANTED || fineLocation != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED || writeStorage != PackageManager.PERMISSION_GRANTED || callPhone != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
                    Utils.showToast(this, R.string.msg_requset_permision)

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
                    Utils.showToast(this, R.string.msg_requset_permision)

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                    Utils.showToast(this, R.string.msg_requset_permision)

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
                    Utils.showToast(this, R.string.msg_requset_permision)

                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CALL_PHONE
                    )
                )
                    Utils.showToast(this, R.string.msg_requset_permision)

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE
                    ),
                    0
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            0 -> {
                // Only the first result is checked. That is ACCESS_COARSE_LOCATION, because it
                // comes first in the request array, so the array order matters. Denying it closes
                // the screen; an interrupted request gives no results and changes nothing.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    finish()
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun initXiShiOpen(){

    }
    /**
     * checkPermission also shows the loading dialog when it returns true, so every later outcome
     * of the scan has to hide it.
     */
    private fun initBluetoothOpen(){
        if (checkPermission(this)){
            scanLLLW_BluetoothDevice(true)
        }else{
            showToast("未检测到蓝牙权限,请退出重试")
        }
    }
    /**
     * Stops a second start while a scan is running; set back to false whenever a stop request
     * runs.
     */
    private var mScanning: Boolean = false

    /**
     * Timeout path: stops the scan and, if nothing matched, runs the no-device fallback.
     */
    private val mScanRunnable=Runnable{
        scanLLLW_BluetoothDevice(false)
    }

    /**
     * 开始或停止扫描门禁设备
     * @param enable
     */
    private fun scanLLLW_BluetoothDevice(enable: Boolean) {
        if (enable) {
            if (!mScanning) {
                mScanning = true
                mBluetoothAdapter.startLeScan(mLeScanCallback)
                handler.postDelayed(mScanRunnable, SCAN_DELETE_TIME_MS)
            }
        } else {
            if (mDevice==null){
                // Bit test on the brand mask: 6 and 2 gives 2, so it falls back to OpenDoor; 5 and
                // 2 gives 0, so it shows the no-device toast.
                if ((AppConfig.CURRENT_BRAND_TYPE and 2)==2){
                    Log.i("aaaa", "scanLLLW_BluetoothDevice: 开始大豪逻辑");
                    onDisConnectBle()
                    OpenDoor.getInstance(this@HomePageNewActivity,furId,requId,handler)
                            .openDoor()
                }else{
                    Utils.showToast(this@HomePageNewActivity,"未匹配到门禁设备，请靠近后重试!")
                    hideLoadingDialog()
                }
            }
            // Stops the same callback instance that startLeScan was given.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // Removes the pending timeout so a stop that has already run does not run again 10 s
            // later.
            handler.removeCallbacks(mScanRunnable);

            mScanning=false
        }
    }


    /**
     * Device chosen for the current attempt; null means none. Set by the scan callback and cleared
     * by onDisConnectBle, a failed connection or a denied access check.
     */
    private var mDevice:BluetoothDevice?=null

    /**
     * First of three chained server calls on this path: name id to serial, serial to access check,
     * then the open request.
     */
    private fun getXishiInfo(deviceId: String){
        val map=RetrofitCommon.onlyOne("name",deviceId)
        RetrofitCommon.asyncCallHttp("/api/acs/xs/record/getXSEquInfo",map)
                .enqueue(
                        object : MyCallBack<XishiInfoResponse>() {
                            override fun onSuccess(t: XishiInfoResponse) {
                                val serial = t.data.serial
                                checkXishiOpenPermission(serial)
                            }
                        }
                )
    }

    /**
     * Calls the same openJur endpoint as checkOpenPermission, but the body is read as a
     * BaseResponse, so reaching onSuccess is enough to go on and open.
     */
    private fun checkXishiOpenPermission(serial:String){
        val map=RetrofitCommon.openJur(requId,furId,serial)
        RetrofitCommon.asyncCallHttp("/api/acs/intelligence/openJur",map)
                .enqueue(
                        object : MyCallBack<BaseResponse>() {
                            override fun onSuccess(t: BaseResponse) {
                                openXishiDoor(serial)
                            }
                        }
                )
    }

    //打开喜视门禁
    internal fun openXishiDoor(serial: String){
        val map=RetrofitCommon.onlyOne("equId",serial)
        RetrofitCommon.asyncCallHttp("/api/lock/openLock",map)
                .enqueue(
                        object:MyCallBack<BaseResponse>(){
                            override fun onSuccess(t: BaseResponse) {
                                showToast("开门成功")
                                hideLoadingDialog()
                            }
                        }
                )

    }

    /**
     * 蓝牙检索回调
     */
    private val mLeScanCallback: BluetoothAdapter.LeScanCallback =
        BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
            Log.i("aaaa", "搜索到蓝牙设备:");
            // Called for each advertisement the scan sees, often many times per device; the
            // mDevice == null checks make the first accepted device win.
            if (device != null) {
                if (device.name != null){
                    Log.i("aaaa", "搜索到蓝牙设备:" + device.name + AppConfig.CURRENT_BRAND_TYPE)
                    // A name containing the first pattern is taken only when brand bit 1 is set;
                    // if the bit is clear, the device is ignored, the second pattern is not
                    // checked, and the scan goes on.
                    if (mDevice==null&&device.name.contains("LinLiLinWai")) {
                        SLog("search :","搜索到自研蓝牙设备,设备名称：${device.name}").start()
                            //邻里邻外的
                            if ((AppConfig.CURRENT_BRAND_TYPE and 1)==1) {//取出末位，自研门禁
                                mDevice=device
                                scanLLLW_BluetoothDevice(false)
                                // The key download is looked up by the same device name the server
                                // knows.
                                getCurrentDeviceKey(mDevice!!.name)
                            }
                    }else{
                        if (mDevice==null&&device.name.contains("awork")){
                            SLog("search :","搜索到喜视蓝牙设备,设备名称：${device.name}").start()
                            if ((AppConfig.CURRENT_BRAND_TYPE and 4) == 4) {
                                mDevice=device
                                scanLLLW_BluetoothDevice(false)
                                val deviceName= device.name
                                // Drops the first six characters of the name and sends the rest as
                                // the device id; a ten-character name leaves its last four.
                                var deviceId=deviceName.substring(6)
                                getXishiInfo(deviceId)
                            }
                        }
                    }

                }
            }

        }
    //检查蓝牙和位置服务是否开启
    private fun checkPermission(context: Context):Boolean{
        val blueAdapter=BluetoothAdapter.getDefaultAdapter()
        if (!blueAdapter.isEnabled){
            AppUtils.shortToast("蓝牙未开启")
            return false
        }
        if (!isLocServiceEnable(context)){
            AppUtils.shortToast("位置服务未开启")
            return false
        }
        showLoadingDialog("开门中")
        return true
    }
    /**
     * A successful connection goes straight to the token step. A failure hides the dialog and
     * forgets the device, so the next scan takes a new one.
     */
    internal fun connectBluetooth(leDeviceBean: BluetoothDevice){
        //邻里邻外的
        mBleController?.connect(0,leDeviceBean.address,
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


    //设备密钥下载
    private fun getCurrentDeviceKey(deviceName:String){
        // The only request field is the advertised device name.
        val map=HashMap<String,Any>()
        map["name"]=deviceName
        RetrofitCommon.asyncCallHttp("/api/plant/getEquInfoByName",map)
            .enqueue(
                object : MyCallBack<GetDeviceResponse>() {
                    override fun onSuccess(getDeviceResponse: GetDeviceResponse) {
                        if (getDeviceResponse.data!=null){
                            // The hex secret becomes the byte key that onSendResponse uses for the
                            // auth word.
                            GlobalValue.globalDeviceKey= Utils.hexStringToBytes( getDeviceResponse.data.secretKey)
                            checkOpenPermission(getDeviceResponse.data.equId, deviceName)
                        } else {
                            // The server knows no such device: nothing to open.
                            hideLoadingDialog()
                        }
                    }
                }
            )
    }

    //门禁权限校验
    private fun checkOpenPermission(equId:String,deviceName:String){
        val map=RetrofitCommon.openJur(requId,furId,equId)
        RetrofitCommon.asyncCallHttp("/api/acs/intelligence/openJur",map)
            .enqueue(
                object : MyCallBack<OpenJurResponse>() {
                    override fun onSuccess(t: OpenJurResponse) {
                        if (t.data.jur == 0) { showToast("无权限"); mDevice = null; hideLoadingDialog(); return }
                        // mDevice may have been cleared while the request was in flight; if so, no
                        // connection is tried.
                        mDevice?.let { connectBluetooth(it) }
                    }
                }
            )
    }

    //token认证
    internal fun authBluetoothDevice(){

        // Four 0xFF bytes serve as the device id in the connect command; the auth response then
        // replaces it with the id the device reports.
        GlobalValue.globalDeviceID=  byteArrayOf(0xff.toByte(),0xff.toByte(), 0xff.toByte(), 0xff.toByte())
        // The token is nextInt cut to its low 8 bits; 0x12345678 becomes 0x78.
        val token=SecureRandom().nextInt().toByte();
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            val buf= mProtocolAPI.bleConnect(GlobalValue.globalDeviceID,token)
            intent.putExtra("ACTION_BLE_SEND_COMMEND", buf)
            // The reply comes back to the receiver as BLE_CMD_AUTH_RESPONSE.
            Utils.sendBroadcast(this, intent)
        } catch (e:Exception){
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are empty, so no binder is kept; the binding only keeps BleService running.
     */
    private val mBleProtocolConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }


    /**
     * True if either the GPS or the network provider is on; both off makes checkPermission refuse
     * to scan.
     */
    private fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * Null until onCreate, so connectBluetooth does nothing if called earlier.
     */
    private var mBleController: BleController? = null

    /**
     * Registers through LocalBroadcastManager, so only in-process local broadcasts with these 14
     * actions reach the receiver.
     */
    fun onRegisterReceiver() {
        mBroadcastReceiver=DevicePage1FragmentBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("BLE_CMD_AUTH_RESPONSE")
        intentFilter.addAction("BLE_CMD_SYNC_TIME_RESPONSE")
        intentFilter.addAction("BLE_CMD_SET_OPEN_TIME_RESPONSE")
        intentFilter.addAction("BLE_CMD_SET_DEVICE_ID_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE")// 获取固件版本号
        intentFilter.addAction("BLE_CMD_OPEN_DOOR_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_APPLY_KEY_RESPONSE")// 申请密钥
        intentFilter.addAction("ACTION_BLE_RECEIVE_TIMEOUT")
        intentFilter.addAction("ACTION_BLE_CMD_CHECK_FLASH_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_UPLOAD_RESPONSE")
        intentFilter.addAction("ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE")
        intentFilter.addAction("BLE_CMD_REBOOT_RESPONSE")
        intentFilter.addAction("BLE_CMD_HEADERBEAT_RESPONSE")
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver!!, intentFilter)
    }
    /**
     * Set in onRegisterReceiver; the non-null assertion in onPause relies on onResume having run
     * first.
     */
    private var mBroadcastReceiver:DevicePage1FragmentBroadcastReceiver?=null
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver!!)
    }
    /**
     * Drives the BLE handshake from replies: the auth response leads to the open command, and the
     * open response ends the attempt.
     */
    inner class DevicePage1FragmentBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action=intent.action
            when(action){
                "BLE_CMD_AUTH_RESPONSE" -> {//鉴权返回
                    val deviceid = intent.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID")
                    GlobalValue.globalDeviceID = deviceid
                    val payload = intent.getByteArrayExtra(action)
                    // The device's challenge byte comes in the status extra; it is 0xFF when that
                    // extra is missing.
                    GlobalValue.globalRandom= intent.getByteExtra("ACTION_BLE_CMD_STATUS",0xFF.toByte())
                    try {
                        // Bytes 1 to 4 of the payload are the device time. A null payload or one
                        // shorter than five bytes throws here, and the handler returns, so no open
                        // command follows.
                        val deviceMode = payload!![0]
                        GlobalValue.globalDeviceTime[0] = payload[1]
                        GlobalValue.globalDeviceTime[1] = payload[2]
                        GlobalValue.globalDeviceTime[2] = payload[3]
                        GlobalValue.globalDeviceTime[3] = payload[4]
                    }catch (e:Exception){
                        return
                    }
                    // Only a four-byte id goes on. The auth-word reply is broadcast before the
                    // open command, which is sent 100 ms later.
                    if (deviceid!=null&&deviceid.size==4) {
                        System.arraycopy(deviceid, 0, GlobalValue.globalDeviceID, 0, deviceid.size)
                        onSendResponse(GlobalValue.globalRandom)
                        GlobalValue.globalIsConnectDevice=true
                        handler.postDelayed({//鉴权后延迟0.1s开门
                            openDoor()
                        },100)
                    }else{
                        Utils.showToast(mContext, com.hansion.h_ble.R.string.msg_device_id_error)
                    }
                }
                "BLE_CMD_SYNC_TIME_RESPONSE" -> {

                }
                "BLE_CMD_OPEN_DOOR_RESPONSE" -> {
                    // The dialog is hidden whatever the result. A non-null payload counts as
                    // success and is followed by a disconnect; a null payload shows the failure
                    // toast.
                    hideLoadingDialog()
                    val payload = intent.getByteArrayExtra(action)
                    if (payload != null) {
                        Utils.showToast(mContext, R.string.msg_open_door_success)
                        hideLoadingDialog()
                        Thread.sleep(100L)
                        onDisConnectBle()
                    } else {
                        Utils.showToast(mContext, R.string.msg_oper_failed)
                    }

                }
                "BLE_CMD_SET_DEVICE_ID_RESPONSE" -> {

                }
                "BLE_CMD_SET_OPEN_TIME_RESPONSE", "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE" -> {
                    // Both actions end here: the payload is turned into a string with Kotlin's
                    // default UTF-8 and shown; a null payload or an error shows the failure toast.
                    val fw = intent.getByteArrayExtra(action)
                    if (fw != null) {
                        try {
                            Utils.showToast(mContext, String(fw))
                        }catch (e:Exception){
                            Utils.showToast(mContext,"获取固件版本失败")
                        }
                    }else{
                        Utils.showToast(mContext,"获取固件版本失败")
                    }

                }
                "ACTION_BLE_CMD_CHECK_FLASH_RESPONSE" -> {
                }

                "ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE" -> {

                }

                "ACTION_BLE_RECEIVE_TIMEOUT" -> {

                }
                "ACTION_BLE_CMD_UPLOAD_RESPONSE" -> {
                }
                "ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE" -> {

                }
                "BLE_CMD_HEADERBEAT_RESPONSE" -> {
                    // Answers each heartbeat with the seq from the request (0 if missing), the
                    // current device id and the current timestamp.
                    val sendIntent = Intent()
                    val seq = intent.getByteExtra("seq", 0)
                    sendIntent.action = "ACTION_BLE_SEND_COMMEND"
                    try {
                        val buf = mProtocolAPI.bleResponseHeartbeat(GlobalValue.globalDeviceID, seq,
                                TimeUtils.getNowTimeStamp())
                        sendIntent.putExtra("ACTION_BLE_SEND_COMMEND", buf)
                        Utils.sendBroadcast(mContext, sendIntent)
                    } catch (e:Exception){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each call makes a fresh random byte, stores it in mRandom, and sends it with its one-byte
     * auth word from AuthUtil. A failure here shows a toast and hides the dialog.
     */
    private fun openDoor() {
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            mRandom = SecureRandom().nextInt().toByte()
            val buf= mProtocolAPI.bleOpenDoor(mRandom, GlobalValue.globalDeviceID,
                    byteArrayOf(AuthUtil.authenticationWord(mRandom)))
            intent.putExtra("ACTION_BLE_SEND_COMMEND",buf)
            Utils.sendBroadcast(mContext, intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(mContext, R.string.msg_open_door_fail)
            hideLoadingDialog()
        }

    }

    /**
     * Answers the device's challenge: AuthUtil combines the random with globalDeviceKey, so
     * getCurrentDeviceKey must have stored the key before the auth response comes in.
     */
    private fun onSendResponse(random: Byte){
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
           val  buf=  mProtocolAPI.bleConnectResponse(GlobalValue.globalDeviceID,
                    AuthUtil.authenticationWord(random, GlobalValue.globalDeviceKey).toInt())
            intent.putExtra("ACTION_BLE_SEND_COMMEND", buf)
            Utils.sendBroadcast(mContext,intent)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    private var mDeviceAddress: String = ""
    private var mDeviceName: String = ""

    /**
     * Called before every attempt, in the no-match fallback and after a successful open: it
     * forgets the device, closes the link and tells the service the link is down.
     */
    internal fun onDisConnectBle() {
        mDevice=null
        BleController.getInstance().closeBleConn()
        Utils.sendBroadcast(this, Intent("ACTION_BLE_DIS_CONNECTED"))
    }

    /**
     * Swipe threshold in pixels: a gesture counts if either axis moves more than 10. A move of 8
     * across and 12 down counts and is vertical.
     */
    private val minOffset=10
    private var showHalf=false
    private var inExperiencePeriod=false
    private var haveExperience=false
    private var haveHouse=false
    /**
     * Step-1 pulse: the hand shrinks to 75 percent around its top-left corner every 800 ms,
     * forever; fillAfter keeps the last frame when stopped.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun scaleAnimation() {

        val scaleAnimation = ScaleAnimation(1f, 0.75f, 1f, 0.75f)
        scaleAnimation.duration = 800
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.fillAfter = true
        guide_top_hand.startAnimation(scaleAnimation)
    }
    private var maxOffsetY=0


    private var animationTime=0L
    private var countStartTime=0L
    private var countEndTime=0L

    /**
     * Filled once in initPages; list index equals pager position.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()

    /**
     * Builds a linear loop that moves 300 px down every 1500 ms. The listener keeps thread CPU
     * times, not wall time, in locals, and the end callback posts runnable after 5000 ms.
     */
    private fun translationAnimation(){
        var startTime=0L
        var endTime=0L
        translateAnimation = TranslateAnimation(0f, 0f, 0f, 300f)
        translateAnimation.duration = 1500
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.fillBefore=true
        translateAnimation.interpolator = LinearInterpolator()
        translateAnimation.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
                endTime=SystemClock.currentThreadTimeMillis()
            }

            override fun onAnimationStart(animation: Animation?) {
                startTime=SystemClock.currentThreadTimeMillis()
            }

            override fun onAnimationEnd(animation: Animation?) {
                handler.postDelayed(runnable,5000)
            }

        })
    }

    private lateinit var runnable:Runnable

    private var viewAddCount=0

    /**
     * -1 sets view to its measured height plus 3 px (200 becomes 203); any other value shrinks it
     * to 1 px. View must have ConstraintLayout params or the cast throws.
     */
    internal fun resetViewHight(viewHeight:Int){
        val layoutParams: ConstraintLayout.LayoutParams= view.layoutParams as ConstraintLayout.LayoutParams
        if (viewHeight==-1){
            layoutParams.height= view.measuredHeight+3
        }else{
            layoutParams.height=1
        }
        view.layoutParams=layoutParams
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event!!.action){
            MotionEvent.ACTION_DOWN ->{
                Log.i("aaaa","down")
                downX=event.x
                downY=event.y
            }
            MotionEvent.ACTION_MOVE ->{
                Log.i("aaaa","move")
                x=event.x
                y=event.y
            }

            MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP ->{
                Log.i("aaaa","cancel,up")
                x=event.x
                y=event.y
                var xOffset=x-downX
                var yOffset=y-downY
                // Example: down at (100,100) and up at (40,110) gives offsets -60 and 10; -60
                // passes the threshold and is the larger size, so it counts as a left swipe.
                if (abs(xOffset)>minOffset||abs(yOffset)>minOffset){
                    if (abs(xOffset)>abs(yOffset)){
                        // Last step: goes back to page 1, hides the overlay and asks whether to
                        // guide again next time; the callback passed to the dialog stores false.
                        if (xOffset>0){//向右滑
                            if (toRight){
                                AppConfig.guildShowing=false
                                guide_6_hand.clearAnimation()
                                guide_6_bg.visibility=View.INVISIBLE
                                guide_6_tipTxt.visibility=View.INVISIBLE
                                guide_6_hand.visibility=View.INVISIBLE
                                homepage_content.currentItem=1
                                quiescentPage.visibility=View.GONE
                                val dialog = CheckLoginOutDialog.show(mContext){
                                    Sep.getInstance().setShowGuidePage(false)
                                }
                                dialog.setContent("亲爱的邻里邻外用户，新手操作流程下次打开APP后是否需要再次指引")
                                dialog.setSureTxt("不需要")
                                dialog.setCancelTxt("需要")
                                dialog.setTitle("提示")
                                toRight=false
                            }
                        }else{
                            // Moves the pager to page 2 and starts the step-6 hint, with the hand
                            // sliding 185 px right, then allows only the right swipe.
                            if (toLeft){//向左滑
                                guide_5_hand.clearAnimation()
                                guide_5_hand.visibility=View.INVISIBLE
                                guide_5_tipTxt.visibility=View.INVISIBLE
                                guide_5_downArrow.visibility=View.INVISIBLE
                                guide_5_bg.visibility=View.INVISIBLE
                                homepage_content.currentItem=2
                                translateAnimation = TranslateAnimation(0f, 185f, 0f, 0f)
                                translateAnimation.duration = 1200
                                translateAnimation.repeatMode = Animation.RESTART
                                translateAnimation.repeatCount = Animation.INFINITE
                                guide_6_bg.visibility=View.VISIBLE
                                guide_6_tipTxt.visibility=View.VISIBLE
                                guide_6_hand.visibility=View.VISIBLE
                                guide_6_hand.startAnimation(translateAnimation)
                                toLeft=false
                                toRight=true
                            }
                        }
                    }else{
                        // Shows the success image for 1 s, then the step-5 hint, which slides 185
                        // px left.
                        if (yOffset>0&&toUp){//向下滑
                            guide_step2_hand.clearAnimation()
                            guide_step2_hand.visibility=View.GONE
                            down_arrow.visibility=View.GONE
                            downTip.visibility=View.GONE
                            down_tip_text.visibility=View.GONE
                            guide_open_success.visibility=View.VISIBLE
                            handler.postDelayed(Runnable {
                                guide_open_success.visibility=View.INVISIBLE
                                guide_5_hand.visibility=View.VISIBLE
                                guide_5_tipTxt.visibility=View.VISIBLE
                                guide_5_downArrow.visibility=View.VISIBLE
                                guide_5_bg.visibility=View.VISIBLE
                                translateAnimation = TranslateAnimation(0f, -185f, 0f, 0f)
                                translateAnimation.duration = 1200
                                translateAnimation.repeatMode = Animation.RESTART
                                translateAnimation.repeatCount = Animation.INFINITE
                                guide_5_hand.startAnimation(translateAnimation)
                                // toLeft is set only when the delayed block runs, so a left swipe
                                // during that second is ignored.
                                toLeft=true
                            },1000)
                            toUp=false
                        }
                    }
                    // Resets only after a swipe past the threshold; the next ACTION_DOWN
                    // overwrites downX and downY anyway.
                    x=0f
                    y=0f
                    downX=0f
                    downY=0f
                    if (showHalf){
                        showHalf=false

                    }
                }

            }

        }
        // Consumes every event, so quiescentPage gets no other touch handling while attached.
        return true
    }

    /**
     * Initial state: only the downward swipe is accepted.
     */
    private var toUp=true
    private var toLeft=false
    private var toRight=false
}

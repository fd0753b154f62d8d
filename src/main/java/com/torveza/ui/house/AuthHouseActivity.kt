/*
 * Collects a person's name, ID number, user type and optional building details for one housing
 * request and submits them for authorisation. onCreate reads the request ids from the intent and
 * asks the server for the auth levels. That answer prefills and may lock the name and ID fields,
 * decides whether the face-verification row shows, and decides whether a rules popup must be
 * confirmed before submitting. When face verification is required, the camera permission, a local
 * format check, the face SDK and a server identity check run in that order, and only a 200 answer
 * clears the isHasFaceVerify gate that requestAuthHouse checks. A card-reading path fetches
 * identity data by request id, shows it on the reader's result page and copies name and ID number
 * into the form when that page is confirmed.
 */
package com.torveza.ui.house

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.veltefen.face.sdk.FaceSdkManager
import com.veltefen.face.sdk.OnGetResultListener
import com.zennevia.readcard.compound.entity.IdentityCard
import com.zennevia.readcard.compound.util.BitmapUtils
import com.zennevia.readcard.compound.util.ByteUtils
import com.zennevia.readcard.listener.OnReaderListener
import com.zennevia.readcard.listener.OnResultPageEventListener
import com.zennevia.readcard.open.LPYReadCardFactory
import com.zennevia.readcard.read.bean.HardwareInfo
import com.torveza.base.BaseActivity
import com.torveza.bean.CommonResponse
import com.torveza.bean.RequAuthLevelModel
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.utils.AppUtils
import com.torveza.utils.DisplayUtils
import com.torveza.utils.Utils
import com.torveza.widget.ClearEditText
import com.torveza.widget.dialog.SureDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class AuthHouseActivity : BaseActivity() {
    /**
     * Holds whichever popup was shown last; the rules, user-type and card-type popups all reassign
     * it, so dismiss closes only the latest one.
     */
    private var popupWindow: PopupWindow? = null
    private lateinit var requName: String
    private lateinit var requId: String
    /**
     * Built from the int extra "currentId" as text, so a missing extra gives "-1"; it is sent as
     * furId both when loading auth levels and when submitting.
     */
    private lateinit var lastId: String
    /**
     * When true the building-info row is shown, and requestAuthHouse refuses an empty building
     * field and adds its text as floorSupplement.
     */
    private var isFillinHouseInfo = false

    /**
     * Assigned only when the auth-level request succeeds; requestAuthHouse checks isInitialized
     * before reading it, because the request is asynchronous and may never answer.
     */
    private lateinit var requAuthLevelModel: RequAuthLevelModel

    /**
     * Set only by the rules popup's confirm button, which unlocks after a countdown, and never
     * reset while the screen lives.
     */
    private var isReadAgreement = false

    /**
     * Starts true so submission is allowed unless the auth-level answer demands face verification;
     * that answer clears it, and only a successful server identity check sets it again.
     */
    private var isHasFaceVerify = true

    /**
     * Filled by getIDCardInfo while the card result page is built and read when that page is
     * confirmed, so the values shown there are the ones copied into the form.
     */
    private var cardName = ""
    private var cardIdNumber = ""

    private lateinit var userPhone: String
    /**
     * Both listeners are built in onCreate and detached from the card-reading page router in
     * onDestroy.
     */
    private lateinit var onReaderListener: OnReaderListener
    private lateinit var onResultPageEventListener: OnResultPageEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_house)
        // getStringExtra returns null for a missing extra and Kotlin's toString on null yields the
        // text "null", so a missing extra becomes that text rather than failing.
        requName = intent.getStringExtra("requName").toString()
        requId = intent.getStringExtra("requId").toString()
        lastId = intent.getIntExtra("currentId", -1).toString()

        isFillinHouseInfo = intent.getBooleanExtra("isFillinHouseInfo", false)
        if (isFillinHouseInfo) {
            findViewById<LinearLayout>(R.id.aah_loudonginfo_ll).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.aah_loudonginfo_ll).visibility = View.GONE
        }

        // These three views start hidden; getRequAuthLevelRequest later shows the tips text and
        // the face row when its answer requires them.
        findViewById<Button>(R.id.applyuse).visibility = View.GONE
        findViewById<TextView>(R.id.wenxintips).visibility = View.GONE
        findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE

        rxPermissions = RxPermissions(this)
        permission = arrayOf(Manifest.permission.CAMERA)

        findViewById<TextView>(R.id.aah_requName).text = requName
        userPhone = Sep.getInstance().phoneNum
        // The face SDK is initialised here, before any button can start a face capture.
        FaceRecognitionManager.initTwoElementFaceSdk()
        // 获取状态值信息
        getRequAuthLevelRequest()
        // Disabling the button for one second swallows repeated taps so one burst of taps sends at
        // most one submission; requestAuthHouse callbacks also re-enable it when the server
        // answers.
        findViewById<Button>(R.id.submit_auth_house).setOnClickListener {
            findViewById<Button>(R.id.submit_auth_house).isEnabled = false
            handler.postDelayed({
                findViewById<Button>(R.id.submit_auth_house).isEnabled = true
            }, 1000)
            requestAuthHouse()
        }
        // Face verification starts with the camera permission request; validation and capture
        // follow in startTwoElementFace.
        findViewById<TextView>(R.id.faceverifyBtn).setOnClickListener {
            requestPermission()
        }
        onReaderListener = object : OnReaderListener {
            // The reader's loading indicator stays up for two seconds, then the identity data is
            // fetched for the returned request id.
            override fun onReadSuccess(reqId: String, hardwareInfo: HardwareInfo) {
                LPYReadCardFactory.getPageRouterSE().showLoading()
                Handler().postDelayed(Runnable {
                    LPYReadCardFactory.getPageRouterSE().hideLoading()
                    getDataFromServer(reqId)
                }, 2000)
            }

            override fun onReadFailed(errorCode: Int, message: String) {
                showToast(message)
            }
        }
        onResultPageEventListener = object : OnResultPageEventListener {
            override fun onPageClose(
                action: Int,
                frontBitmap: Bitmap,
                backBitmap: Bitmap,
                fullBitmap: Bitmap
            ) {
                // Only the confirm action copies the card's name and number; any other close
                // leaves the form untouched. The fields are then disabled and their focus-change
                // handler called with false, the same locking applied after a successful face
                // check and for users already at auth level 4.
                if (action == OnResultPageEventListener.BACK_SURE_BTN){
                    findViewById<ClearEditText>(R.id.aah_realName).setText(cardName)
                    findViewById<ClearEditText>(R.id.aah_IdCard).setText(cardIdNumber)
                    findViewById<ClearEditText>(R.id.aah_realName).isEnabled = false
                    findViewById<ClearEditText>(R.id.aah_IdCard).isEnabled = false
                    findViewById<ClearEditText>(R.id.aah_realName).onFocusChange(findViewById<ClearEditText>(R.id.aah_realName),false)
                    findViewById<ClearEditText>(R.id.aah_IdCard).onFocusChange(findViewById<ClearEditText>(R.id.aah_IdCard),false)
                }
            }

            override fun onPageLoadError() {
            }
        }
    }
    // 姓名身份证号
    private fun startTwoElementFace(){
        // Reads the fields and rejects a bad name or ID number with a toast before any camera
        // work, then runs the face capture; the token it yields goes to twoElementFaceFromServer,
        // and a failed capture only shows a toast.
        var name = findViewById<ClearEditText>(R.id.aah_realName).text.toString()
        var idCard = findViewById<ClearEditText>(R.id.aah_IdCard).text.toString()

        if (!AppUtils.checkRealName(name)) {
            AppUtils.shortToast("姓名不合法")
            return
        }
        if (!AppUtils.checkIdCard(idCard)) {
            AppUtils.shortToast("身份证不合法")
            return
        }

        FaceRecognitionManager.twoElementFace(this, object : OnGetResultListener {
            override fun onSuccess(token: String) {
                // 解析人脸获取到的tokenId,去请求二元接口
                twoElementFaceFromServer(token)
            }

            override fun onFailed(code: String, reason: String, detail: String) {
                showToast("人脸识别失败，请重试")
            }
        })
    }
    /**
     * Sends name, ID number and face token to the server. The fields are read again here, so the
     * values checked are whatever the form holds when the capture finishes. The loading dialog is
     * hidden on success, error finish and failure alike.
     */
    private fun twoElementFaceFromServer(tokenId:String){
        showLoadingDialog("")
        var name = findViewById<ClearEditText>(R.id.aah_realName).text.toString()
        var idCard = findViewById<ClearEditText>(R.id.aah_IdCard).text.toString()
        var map = HashMap<String, Any>()
        map.put("name", name)
        map.put("idNum", idCard)
        map.put("tokenId", tokenId)
        RetrofitCommon.asynCallPostParams("/api/acs/lllwAcsMemberRequ/getSimpleIdentityAndLiving", map)
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    hideLoadingDialog()
                    // Only code 200 locks the fields, hides the face row and sets isHasFaceVerify
                    // so requestAuthHouse stops blocking; any other code leaves the form editable,
                    // and the server's message is shown in both cases.
                    var errorCode = t.code.toInt()
                    if (errorCode == 200) {
                        findViewById<ClearEditText>(R.id.aah_realName).isEnabled = false
                        findViewById<ClearEditText>(R.id.aah_IdCard).isEnabled = false
                        findViewById<ClearEditText>(R.id.aah_realName).onFocusChange(findViewById<ClearEditText>(R.id.aah_realName),false)
                        findViewById<ClearEditText>(R.id.aah_IdCard).onFocusChange(findViewById<ClearEditText>(R.id.aah_IdCard),false)
                        findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE
                        isHasFaceVerify = true
                    }
                    showToast(t.msg.toString())
                }

                override fun onErrorFinish() {
                    super.onErrorFinish()
                    hideLoadingDialog()
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    super.onFailure(call, t)
                    hideLoadingDialog()
                }
            })
    }


    /**
     * Shows the usage rules at the bottom of the screen. Cancel only closes the popup; confirm
     * closes it and sets isReadAgreement, after which the next submit tap passes the rules check.
     * Confirm stays disabled until querenCountDown finishes.
     */
    private fun showshiyongroleWindow(){
        val rootView = findViewById<View>(R.id.main)
        val popView = View.inflate(this, R.layout.pop_apply_rule, null)
        // 找到popup布局中的控件
        popView.findViewById<Button>(R.id.cancelrole)
            .setOnClickListener { v ->
                popupWindow!!.dismiss()
            }
        popView.findViewById<Button>(R.id.querenrole)
            .setOnClickListener { v ->
                popupWindow!!.dismiss()
                isReadAgreement = true
            }

        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        DisplayUtils.getDisplayHeight(mContext)
        popupWindow = PopupWindow(popView, popupWidth, popupHeight)
        //点击其他地方消失
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 显示popupWindow
        popupWindow!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        popupWindow!!.isFocusable = true
        var btnquren = popView.findViewById<Button>(R.id.querenrole)
        // 倒计时结束后才可点击确认
        querenCountDown(btnquren)
    }

    /**
     * Disables the confirm button on each tick of a five-second timer with one-second ticks and
     * enables it when the timer finishes, so the rules stay on screen about five seconds before
     * they can be accepted.
     */
    private fun querenCountDown(btnquren: Button){
        val timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnquren.isEnabled = false
            }

            override fun onFinish() {
                btnquren.isEnabled = true
            }
        }
        timer.start()
    }

    private fun openFace() {
        FaceSdkManager.setDetectionTime(10)
        FaceSdkManager.setModel(true, true, true, true, 4)
        FaceSdkManager.start(this, object : OnGetResultListener {
            override fun onSuccess(token: String) {
                showToast("token----" + token)
            }

            override fun onFailed(code: String, reason: String, detail: String) {
                showToast("s----" + code)
            }
        })
    }

    private fun openFace(reqId: String) {
        FaceRecognitionManager.cloudReaderFace(this, reqId,
            object : FaceRecognitionManager.OnResultListener {
                override fun onSuccess(result: String?) {
                    getDataFromServer(reqId)
                }

                override fun onFailed(msg: String?) {
                    showToast(msg)
                }
            })
    }

    /**
     * Media type and client shared by the JSON POST requests this class builds directly with
     * OkHttp.
     */
    val JSON = "application/json".toMediaType()
    val client = OkHttpClient()

    private fun identitySimples(name: String, idNum: String) {
        if (!AppUtils.checkRealName(name)) {
            AppUtils.shortToast("姓名不合法")
            return
        }
        if (!AppUtils.checkIdCard(idNum)) {
            AppUtils.shortToast("身份证不合法")
            return
        }

        val json = JSONObject()
        json.put("name", name)
        json.put("idNum", idNum)
        val body = json.toString().toRequestBody(JSON)
        val request = Request.Builder()
            .url("http://203.0.113.10:8889/demo/test/identity/simples")
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                runOnUiThread {
                    showToast("" + e)
                }
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                var responsedata = response.body?.string()
                val resmap = getMap(responsedata)
                var success = resmap.get("success").toString()
                runOnUiThread {
                    if ("true" == success) {
                        showToast("姓名与身份证号码验证通过")
                        findViewById<ClearEditText>(R.id.aah_realName).isEnabled = false
                        findViewById<ClearEditText>(R.id.aah_IdCard).isEnabled = false
                    } else {
                        showToast("姓名与身份证号码不匹配")
                    }
                }
            }
        })
    }

    /**
     * Posts the request id as JSON and parses the reply twice: getMap on the body, then getMap
     * again on the text of its data entry. That works because getMap keeps nested objects as
     * JSONObject values, whose toString is their JSON text. UI work is posted with runOnUiThread
     * because these callbacks run on an OkHttp worker thread.
     */
    private fun getDataFromServer(reqId: String) {
        val json = JSONObject()
        json.put("reqId", reqId)
        val body = json.toString().toRequestBody(JSON)
        val request = Request.Builder()
            .url("http://203.0.113.10:8889/demo/test/identities/all/")
            .addHeader("Content-Type", "application/json")
            .post(body)
            .build()

        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                runOnUiThread {
                    showToast("请求失败，请稍后重试")
                }
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                var responsedata = response.body?.string()
                val responseMap = getMap(responsedata)
                val dataMap = getMap(responseMap.get("data").toString())
                // Only the field names are logged; the values are the card holder's identity.
                Log.e("denipmap", "onResponse: ----denipmap-----" + dataMap.keys)
                // An error page, a body that is not JSON or one without data is a failed request.
                if (dataMap.isEmpty()) {
                    runOnUiThread { showToast("请求失败，请稍后重试") }
                    return
                }
                runOnUiThread {
                    showToast("------" + responsedata)
                    // The result page receives an IdentityCard built from the data map; building
                    // it also stores name and number for the page-close listener.
                    LPYReadCardFactory.getPageRouterSE()
                        .toResultPage(this@AuthHouseActivity, getIDCardInfo(dataMap))
                }
            }
        })
    }

    /**
     * Builds the card from fixed keys of the data map; a missing key gives the text "null", since
     * toString is called on a null value. The validity text is beginTime and endTime joined with
     * no separator, so "A" and "B" give "AB". Name and ID number are also kept in cardName and
     * cardIdNumber for when the result page is confirmed.
     */
    private fun getIDCardInfo(dataMap: Map<String, Any?>): IdentityCard {
        val name: String = dataMap["name"].toString()
        val sex: String = dataMap["sex"].toString()
        val nation: String = dataMap["nation"].toString()
        val dateOfBirth: String = dataMap["birthDate"].toString()
        val address: String = dataMap["address"].toString()
        val idNumber: String = dataMap["idNum"].toString()
        // 保存姓名身份证到外面把
        cardName = name
        cardIdNumber = idNumber

        // The picture entry is decoded from Base64 into the card's head image.
        val headImg = Utils.base64ToBitmap(dataMap["picture"].toString())!!

        val cardIssuer =
            dataMap["signingOrganization"].toString() // 发证机关
        val expDate =
            dataMap["beginTime"].toString() + dataMap["endTime"]
        return IdentityCard(
            name,
            sex,
            nation,
            dateOfBirth,
            address,
            idNumber,
            cardIssuer,
            expDate,
            headImg
        )
    }

    /**
     * Removing the reader listeners from the page router keeps it from holding callbacks into a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LPYReadCardFactory.getPageRouterSE().removeReadPageListener(onReaderListener)
        LPYReadCardFactory.getPageRouterSE().removeReadResultPageListener(onResultPageEventListener)
    }

    /**
     * 获取 就绪状态的值信息
     */
    private fun getRequAuthLevelRequest(){
        // Sends requId and lastId through the shared helper; the answer drives prefill, field
        // locking, the face row and the rules notice.
        var params = RetrofitCommon.requIdAndFurId(requId,lastId)
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getRequAuthLevel",params)
            .enqueue(object : MyCallBack<RequAuthLevelModel>() {
                override fun onSuccess(t: RequAuthLevelModel) {
                    Log.e("TAG", "RequAuthLevelModel------"+t.data.phone )
                    requAuthLevelModel = t


                    // Only a non-empty saved name or ID number replaces the field's text.
                    if(requAuthLevelModel.data.realname != null && requAuthLevelModel.data.realname.length!=0){
                        findViewById<ClearEditText>(R.id.aah_realName).setText(requAuthLevelModel.data.realname)
                    }

                    if(requAuthLevelModel.data.idCard != null && requAuthLevelModel.data.idCard.length!=0){
                        findViewById<ClearEditText>(R.id.aah_IdCard).setText(requAuthLevelModel.data.idCard)
                    }

                    // userAuthLevel 4 locks both fields and hides the face row, whatever
                    // appAuthLevel is.
                    if (requAuthLevelModel.data.userAuthLevel != null &&requAuthLevelModel.data.userAuthLevel.length!=0){
                        if (requAuthLevelModel.data.userAuthLevel.toInt()==4){
                            findViewById<ClearEditText>(R.id.aah_realName).isEnabled = false
                            findViewById<ClearEditText>(R.id.aah_IdCard).isEnabled = false
                            findViewById<ClearEditText>(R.id.aah_realName).onFocusChange(findViewById<ClearEditText>(R.id.aah_realName),false)
                            findViewById<ClearEditText>(R.id.aah_IdCard).onFocusChange(findViewById<ClearEditText>(R.id.aah_IdCard),false)
                            findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE
                        }

                    }

                    // 判断是否需要显示人脸验证
                    Log.e("TAG", "onSuccess: ----显示/不显示" )
                    // The face row shows only when appAuthLevel is 4 and userAuthLevel is missing,
                    // empty or not 4, and showing it clears isHasFaceVerify. For example,
                    // appAuthLevel "4" with userAuthLevel "2" shows the row and blocks submitting,
                    // while appAuthLevel "4" with userAuthLevel "4", or appAuthLevel "1", hides it
                    // and leaves the flag as it was.
                    if (requAuthLevelModel.data.appAuthLevel != null && requAuthLevelModel.data.appAuthLevel.length!=0){
                        if (requAuthLevelModel.data.appAuthLevel.toInt()==4){
                            if(requAuthLevelModel.data.userAuthLevel != null && requAuthLevelModel.data.userAuthLevel.length!=0){
                                if (requAuthLevelModel.data.userAuthLevel.toInt()==4){
                                    Log.e("TAG", "onSuccess: ----不显示" )
                                    findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE
                                }else{
                                    Log.e("TAG", "onSuccess: ----显示" )
                                    findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.VISIBLE
                                    isHasFaceVerify = false
                                }
                            }else{
                                Log.e("TAG", "onSuccess: ----显示" )
                                findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.VISIBLE
                                isHasFaceVerify = false
                            }
                        }else{
                            Log.e("TAG", "onSuccess: ----不显示" )
                            findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE
                        }
                    }else {
                        Log.e("TAG", "onSuccess: ----不显示" )
                        findViewById<LinearLayout>(R.id.faceverifyll).visibility = View.GONE
                    }

                    // isApplyAuth shows the tips text here; in requestAuthHouse it also makes the
                    // rules popup mandatory and is sent with the submission.
                    if (requAuthLevelModel.data.isApplyAuth){
                        findViewById<TextView>(R.id.wenxintips).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.wenxintips).visibility = View.GONE
                    }

                }
            })
    }


    /**
     * 请求认证
     */
    private fun requestAuthHouse() {
        // Checks run in a fixed order, each returning with a toast: building info when required,
        // then name and ID format only when non-blank, so blank values pass and are sent as empty
        // strings, then the auth-level answer, the rules popup and the face gate.
        var realName = findViewById<ClearEditText>(R.id.aah_realName).text.toString()
        var idCard = findViewById<ClearEditText>(R.id.aah_IdCard).text.toString()
        var type = findViewById<TextView>(R.id.aah_type).text.toString()       // 用户类型
        var loudongInfo = findViewById<ClearEditText>(R.id.aah_loudonginfo).text.toString()
        // The label written by the user-type popup is mapped to a member code; each of the four
        // labels gives its own code and any other text gives an empty string.
        var memberType = when(type){
            "业主" -> "1"
            "租客" -> "10"
            "家属" -> "20"
            "访客" -> "30"
            else -> ""
        }
        if (isFillinHouseInfo && loudongInfo.length == 0){
            AppUtils.shortToast("请输入楼栋信息")
            return
        }

        if (realName.trim().isNotEmpty() && !AppUtils.checkRealName(realName)) {
            AppUtils.shortToast("姓名不合法")
            return
        }
        if (idCard.trim().isNotEmpty() && !AppUtils.checkIdCard(idCard)) {
            AppUtils.shortToast("身份证不合法")
            return
        }

        // The rules and the phone sent below come with the auth-level answer; without it nothing is sent.
        if (!::requAuthLevelModel.isInitialized) {
            AppUtils.shortToast("请求失败，请稍后重试")
            return
        }
        // 需要申请授权且未阅读使用规则时，先弹出使用规则窗口
        if (requAuthLevelModel.data.isApplyAuth && !isReadAgreement){
            showshiyongroleWindow()
            // Returning leaves submission to a second tap once the rules are confirmed; confirming
            // the popup does not submit by itself.
            return
        }

        // This is false only when the auth-level answer required face verification and no server
        // identity check has succeeded since.
        if (!isHasFaceVerify){
            AppUtils.shortToast("请进行人脸认证")
            return
        }
        val map = HashMap<String, Any>()
        // authChannel is always 0; floorSupplement is added only when the building row is shown,
        // and appAuthLevel only when the server sent a non-empty one.
        map["authChannel"] = 0
        map["requId"] = requId
        map["furId"] = lastId
        map["realname"] = realName
        map["idCard"] = idCard
        map["memberType"] = memberType
        map["isApplyAuth"] = requAuthLevelModel.data.isApplyAuth
        if (isFillinHouseInfo) map["floorSupplement"] = loudongInfo
         if (requAuthLevelModel.data.appAuthLevel != null && requAuthLevelModel.data.appAuthLevel.length!=0){
            map["appAuthLevel"] = requAuthLevelModel.data.appAuthLevel
        }
        // The phone sent comes from the auth-level answer, not from userPhone read at start-up.
        map["phone"] = requAuthLevelModel.data.phone


        // Device description is brand and model joined by a comma, as in "BRAND,MODEL".
        map.put("EquipmentType",Build.BRAND + ","+ Build.MODEL)

        showLoadingDialog("正在提交认证信息")
        RetrofitCommon.asynCallPostParams("/api/acs/lllwAcsMemberRequ/applyAuthSubmit", map)
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    // On success an analytics event is recorded and the screen closes 500 ms after
                    // the toast is shown.
                    MobclickAgent.onEvent(mContext,"houseVerifyEventId")
                    hideLoadingDialog()
                    findViewById<Button>(R.id.submit_auth_house).isEnabled = true
                    showToast("提交成功")
                    Handler().postDelayed({
                        this@AuthHouseActivity.finish()
                    }, 500)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    super.onFailure(call, t)
                    hideLoadingDialog()
                }
                
                // Error finish re-enables submit and hides the loading dialog so the user can try
                // again.
                override fun onErrorFinish() {
                    super.onErrorFinish()
                    findViewById<Button>(R.id.submit_auth_house).isEnabled = true

                    hideLoadingDialog()
                }
            })
    }

    private fun showDialog() {
        SureDialog.show(this) {
            this@AuthHouseActivity.finish() // 整个业务结束，关闭界面
        }
    }

    /**
     * Requested as one group through RxPermissions; set in onCreate before any button can trigger
     * the request.
     */
    private lateinit var permission: Array<String>
    private var rxPermissions: RxPermissions? = null

    /**
     * 申请相机权限
     */
    private fun requestPermission() {
        // The request runs only once rxPermissions exists, which onCreate ensures;
        // startTwoElementFace runs when the request emits its result.
        if (this.rxPermissions != null) {
            rxPermissions?.request(*permission)?.subscribe { startTwoElementFace() }
        }
    }

    /**
     * Public with a single View parameter, the signature Android needs for a handler named in a
     * layout's onClick attribute; the two ids open the user-type and card-type pickers.
     */
    fun onMyClick(view: View) {
        when (view.id) {
            R.id.aah_clickUserType -> {
                showPopupwindow()
            }
            R.id.aah_clickCardType -> {
                showCardTypePopupwindow()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("aaaa", "onActivityResult: $requestCode")
    }

    /**
     * Last picked labels; they persist between openings of the pickers, so confirming without a
     * new pick writes the default or the previous choice.
     */
    private var userTypeMsg = "业主"
    private var cardTypeMsg = "中国居民身份证"

    /*
    * 弹出选择用户类型 popupwindow
    * */
    private fun showPopupwindow() {
        // A radio change only records the label; the aah_type text, which requestAuthHouse maps to
        // memberType, changes only on confirm. Cancel leaves the view as it was but keeps the
        // recorded label for the next confirm.
        val rootView = findViewById<LinearLayout>(R.id.main)
        val popView = View.inflate(this, R.layout.popup_user_type, null)
        // 找到popup布局中的控件
        val radioGroup = popView.findViewById<RadioGroup>(R.id.pop_radioGroup)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val rb = popView.findViewById<RadioButton>(checkedId)
            userTypeMsg = rb.text.toString()

        }
        popView.findViewById<TextView>(R.id.pop_cancel)
            .setOnClickListener { v -> dismiss() }
        popView.findViewById<TextView>(R.id.pop_sure)
            .setOnClickListener { v ->
                dismiss()
                findViewById<TextView>(R.id.aah_type).text = userTypeMsg
            }
        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow = PopupWindow(popView, popupWidth, popupHeight)
        //点击其他地方消失
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 显示popupWindow
        popupWindow!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        popupWindow!!.isFocusable = true
    }

    /*
   * 弹出选择证件类型 popupwindow
   * */
    private fun showCardTypePopupwindow() {
        // Same picker pattern for the card type: the recorded label reaches aah_cardType only on
        // confirm.
        val rootView = findViewById<LinearLayout>(R.id.main)
        val popView = View.inflate(this, R.layout.popup_card_type, null)
        // 找到popup布局中的控件
        val radioGroup = popView.findViewById<RadioGroup>(R.id.pop_radioGroup)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val rb = popView.findViewById<RadioButton>(checkedId)
            cardTypeMsg = rb.text.toString()

        }
        popView.findViewById<TextView>(R.id.pop_cancel)
            .setOnClickListener { v -> dismiss() }
        popView.findViewById<TextView>(R.id.pop_sure)
            .setOnClickListener { v ->
                dismiss()
                findViewById<TextView>(R.id.aah_cardType).text = cardTypeMsg
            }
        val popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow = PopupWindow(popView, popupWidth, popupHeight)
        //点击其他地方消失
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 显示popupWindow
        popupWindow!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        popupWindow!!.isFocusable = true
    }

    /**
     * Closes whichever popup popupWindow last held; a null field means no popup has been shown
     * yet.
     */
    private fun dismiss() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }

    }

    /**
     * json转map
     */
    fun getMap(jsonString: String?): Map<String, Any> {
        // Copies the top-level keys of a JSON object into a map, keeping values as org.json
        // returns them, so nested objects stay JSONObject and JSON nulls stay JSONObject.NULL.
        // Text that does not parse as a JSON object gives an empty map, since the parse finishes
        // before any key is copied.
        val jsonObject: JSONObject
        val map = HashMap<String, Any>()
        try {
            jsonObject = JSONObject(jsonString)
            val keyIter: Iterator<String> = jsonObject.keys()
            var key: String
            var value: Any
            while (keyIter.hasNext()) {
                key = keyIter.next()
                value = jsonObject.get(key)
                map[key] = value
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    private fun headImgToBitmap(): Bitmap {
        var stream = BitmapUtils.openAssets(this, "headdata.txt")
        return BitmapUtils.byteArrToBitmap(
            ByteUtils.hexStringToByteArr(readFile(stream!!))
        )
    }

    private fun readFile(inputStream: InputStream): String {
        val builder = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                builder.append(line)
            }
            reader.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return builder.toString()
    }


}

/*
 * Reads an identity card over NFC through a card-reading SDK. It can add a face comparison step,
 * then fetches the card holder's data from a server using the read's request id and shows it on
 * the SDK's result page. The button opens the SDK read page, and a successful read waits two
 * seconds. It then calls either openFace or getDataFromServer, depending on isOpenFace, which both
 * the switch and the permission result write. The HTTP response is turned into an IdentityCard,
 * which also fills cardName and cardIdNumber for finishWithCardData when the result page closes.
 * Both SDK listeners registered in onCreate are removed in onDestroy.
 */
package com.torveza.ui.house

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Switch
import com.zennevia.readcard.compound.entity.IdentityCard
import com.zennevia.readcard.listener.OnReaderListener
import com.zennevia.readcard.listener.OnResultPageEventListener
import com.zennevia.readcard.open.LPYReadCardFactory
import com.zennevia.readcard.read.NFCStateCode
import com.zennevia.readcard.read.bean.HardwareInfo
import com.torveza.base.BaseActivity
import com.torveza.utils.AppUtils
import com.torveza.utils.Utils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ysxsoft.lock2.R
import java.io.IOException
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class NFCCardAuthActivity : BaseActivity() {
    /**
     * One client is shared by every lookup this activity sends.
     */
    val client = OkHttpClient()
    // 创建JSON数据的MediaType对象
    val JSON = "application/json".toMediaType()
    /**
     * Assigned in onCreate before the switch listener exists, so requestPermission never sees it
     * uninitialised.
     */
    private lateinit var permission: Array<String>
    private var onReaderListener: OnReaderListener? = null
    private var rxPermissions: RxPermissions? = null
    private var isOpenFace: Boolean = false
    private var onResultPageEventListener: OnResultPageEventListener? = null
    /**
     * Both stay empty until getIDCardInfo runs, and finishWithCardData returns whatever they hold.
     */
    private var cardName = ""
    private var cardIdNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_nfccard)
        rxPermissions = RxPermissions(this)
        permission = arrayOf(Manifest.permission.CAMERA)
        findViewById<Button>(R.id.btn_start_read_card)
            .setOnClickListener(View.OnClickListener {
                //1.先判断NFC能否使用
                val nfcState: Int = LPYReadCardFactory.getLPYReadCardSE().isNFCAvailable(this)
                // A closed NFC adapter ends the click silently, with no message.
                if (nfcState == NFCStateCode.NFC_NOT_OPEN) {
                    return@OnClickListener
                }
                //2. 再判断当前机型是否支持
                val phoneNfcState: Int = LPYReadCardFactory.getLPYReadCardSE().isNFCAvailable(this)
                if (phoneNfcState == NFCStateCode.NFC_NOT_SUPPORT) {
                    AppUtils.shortToast("\u8be5\u2f3f\u673a\u4e0d\u2f40\u6301NFC\u529f\u80fd")
                    return@OnClickListener
                }

                //3. 跳转读卡界面
                LPYReadCardFactory.getPageRouterSE().toReadCardPage(this, null)
            })

        findViewById<Switch>(R.id.face_switch).setOnCheckedChangeListener { _, isChecked ->
            isOpenFace = isChecked
            // The flag is set at once, and the permission result may set it again or force it to
            // false.
            requestPermission(isChecked)
        }

        //NFC读卡回调侦听
        onReaderListener = object : OnReaderListener {
            // After a 2000 ms pause with the SDK loading view shown, reqId goes to the face check
            // or straight to the server lookup.
            override fun onReadSuccess(reqId: String, hardwareInfo: HardwareInfo) {
                LPYReadCardFactory.getPageRouterSE().showLoading()
                Handler().postDelayed({
                    LPYReadCardFactory.getPageRouterSE().hideLoading()
                    if (isOpenFace) openFace(reqId) else getDataFromServer(reqId)
                },2000)
            }

            // A failed read only shows the SDK's message, and the activity stays open.
            override fun onReadFailed(errorCode: Int, message: String) {
                showToast(message)
            }
        }
        LPYReadCardFactory.getPageRouterSE().addReadPageListener(onReaderListener)

        //NFC检查结果页面侦听
        onResultPageEventListener = object : OnResultPageEventListener {
            // The bitmaps are not used; only the top-icon and confirm-button actions return a
            // result, and any other action leaves the activity open.
            override fun onPageClose(action: Int, frontBitmap: Bitmap, backBitmap: Bitmap, fullBitmap: Bitmap) {

                if (action == OnResultPageEventListener.BACK_TOP_ICON) {
                    finishWithCardData()
                }
                if (action == OnResultPageEventListener.BACK_SURE_BTN) {
                    finishWithCardData()
                }
            }

            override fun onPageLoadError() {
            }

        }
        LPYReadCardFactory.getPageRouterSE().addReadResultPageListener(onResultPageEventListener)
    }

    private fun finishWithCardData() {
        val intent = Intent()
        intent.putExtra("name",cardName)
        intent.putExtra("idcard",cardIdNumber)
        // The caller receives the extras "name" and "idcard" with RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The server lookup only runs if the face comparison succeeds; a failure shows the reason and
     * the flow stops there.
     */
    private fun openFace(reqId: String) {
        //调用人脸实名比对sdk
        FaceRecognitionManager.cloudReaderFace(
            this@NFCCardAuthActivity,
            reqId,
            object : FaceRecognitionManager.OnResultListener {
                override fun onSuccess(orderSerialNo: String?) {
                    getDataFromServer(reqId)
                }

                override fun onFailed(reason: String?) {
                    showToast(reason)
                }
            })
    }

    /**
     * Posts {"reqId": reqId} as JSON. OkHttp runs these callbacks on a background thread, so every
     * UI call is wrapped in runOnUiThread.
     */
    private fun getDataFromServer(reqId: String) {
        // 创建JSON对象并添加参数
        val json = JSONObject().apply {
            put("reqId", reqId)
        }
        // 创建JSON请求体
        val requestBody = json.toString().toRequestBody(JSON)
        // 创建POST请求
        val request = Request.Builder()
            .url("http://203.0.113.10:8889/demo/test/identities/all/")
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build()

        // 发送请求并获取响应
        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call, e: IOException) {
                // 请求失败的处理
                runOnUiThread {
                    showToast("请求失败，请稍后重试")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // 请求成功的处理
                val originString = response.body?.string()
                val map = getMap(originString)
                // The body is parsed twice: first the outer object, then its "data" value as text.
                // If "data" is missing, map["data"] is null and becomes "null". JSONObject("null")
                // throws, so getMap returns an empty map and the failure branch runs.
                var dataMap = getMap(map["data"].toString())
                // Only the field names are logged; the values are the card holder's identity.
                Log.e("denipmap", "onResponse: ----denipmap-----" + dataMap.keys)
                // An error page, a body that is not JSON or one without data is a failed request.
                if (dataMap.isEmpty()) {
                    runOnUiThread { showToast("请求失败，请稍后重试") }
                    return
                }
                runOnUiThread {
                    showToast("------"+originString)
                    LPYReadCardFactory.getPageRouterSE().toResultPage(this@NFCCardAuthActivity, getIDCardInfo(dataMap))
                }
            }
        })
    }

    /**
     * Keys that are missing turn into the text "null" through toString. This also stores the name
     * and id number for finishWithCardData.
     */
    private fun getIDCardInfo(dataMap: Map<String, Any>): IdentityCard {
        var name = dataMap["name"].toString()
        var sex = dataMap["sex"].toString()
        var nation = dataMap["nation"].toString()
        var dateOfBirth = dataMap["birthDate"].toString()
        var address = dataMap["address"].toString()
        var idNumber = dataMap["idNum"].toString()

        cardName = name
        cardIdNumber = idNumber
        var base64Picture = dataMap["picture"].toString()
        val headImg: Bitmap = Utils.base64ToBitmap(base64Picture)
        var cardIssuer = dataMap["signingOrganization"].toString()
        var beginTime = dataMap["beginTime"].toString() //有效期开始时间
        var endTime = dataMap["endTime"].toString() //有效期结束时间
        // The validity period is the start text followed directly by the end text, with no
        // separator.
        var expDate = beginTime+endTime

        return IdentityCard(name,sex,nation,dateOfBirth,address,idNumber,cardIssuer,expDate,headImg)
    }

    override fun onDestroy() {
        super.onDestroy()
        LPYReadCardFactory.getPageRouterSE().removeReadPageListener(onReaderListener)
        LPYReadCardFactory.getPageRouterSE().removeReadResultPageListener(onResultPageEventListener)
    }
    /**
     * Copies only top-level keys, so nested objects stay JSONObject values whose toString gives
     * JSON text again. JSON nulls arrive as JSONObject.NULL, so the !! holds, and a parse failure
     * returns an empty map.
     */
    fun getMap(jsonString: String?): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        try {
            val jsonObject = JSONObject(jsonString)
            val iterator: Iterator<String> = jsonObject.keys()
            var key: String? = null
            var value: Any? = null
            while (iterator.hasNext()) {
                key = iterator.next()
                value = jsonObject.get(key)
                map[key] = value!!
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    //权限申请
    private fun requestPermission(isCheck:Boolean) {
        // Unchecking the switch also goes through this request. A denial unchecks the switch,
        // which fires its listener once more with false. Setting the switch to the value it
        // already has does not fire the listener, so this ends.
        rxPermissions?.request(*permission)
            ?.subscribe { granted ->
                if (granted == true) {
                    isOpenFace = isCheck
                    findViewById<Switch>(R.id.face_switch).isChecked=isCheck
                } else {
                    isOpenFace = false
                    findViewById<Switch>(R.id.face_switch).isChecked=false
                }
            }
    }
}

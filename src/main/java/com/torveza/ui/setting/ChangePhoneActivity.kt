/*
 * Moves the account to a new phone number in two requests. Send checks the number, asks for an SMS
 * code and keeps the returned key and the number it went to. Submit then sends the typed code with
 * that key and number to updatePhone. On success it stores the new phone in the saved login and
 * closes.
 */
package com.torveza.ui.setting

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.bean.SmsResponse
import com.torveza.net.API
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.ysxsoft.lock2.R

/**
 * 更换手机号: an SMS code goes to the new phone, then updatePhone moves the account to it.
 */
class ChangePhoneActivity : BaseActivity() {
    /**
     * Stays empty until a code has been sent, which lets submit refuse before any code exists.
     */
    private var key = ""
    /**
     * Submit uses this number, not the field's current text, so editing the field after sending
     * does not change the target.
     */
    private var sentPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setTitle(R.string.change_phone_title)
        val send = findViewById<TextView>(R.id.acp_send)
        send.setOnClickListener {
            val phone = findViewById<EditText>(R.id.acp_phone).text.toString().trim()
            // Eleven digits: 1, then 3 to 9, then nine more; 13800000000 passes, 12800000000
            // fails.
            if (!phone.matches(Regex("^1[3456789]\\d{9}$"))) {
                showToast(getString(R.string.change_phone_wrong))
                return@setOnClickListener
            }
            // The code is requested with the register type.
            RetrofitCommon.asynCallPostParams(API.sendSms, RetrofitCommon.sendSms(API.registerType, phone))
                .enqueue(object : MyCallBack<SmsResponse>() {
                    override fun onSuccess(t: SmsResponse) {
                        key = t.key
                        sentPhone = phone
                        showToast(getString(R.string.change_phone_sent))
                        // Send stays disabled for 60 seconds; onTick shows whole seconds left, so
                        // 59999 ms shows 59.
                        send.isEnabled = false
                        object : CountDownTimer(60000, 1000) {
                            override fun onTick(left: Long) {
                                send.text = getString(R.string.change_phone_wait, left / 1000)
                            }

                            override fun onFinish() {
                                send.setText(R.string.change_phone_send)
                                send.isEnabled = true
                            }
                        }.start()
                    }
                })
        }
        findViewById<TextView>(R.id.acp_submit).setOnClickListener {
            val code = findViewById<EditText>(R.id.acp_code).text.toString().trim()
            if (key.isEmpty() || code.isEmpty()) {
                showToast(getString(R.string.change_phone_no_code))
                return@setOnClickListener
            }
            RetrofitCommon.asyncCallHttp(API.updatePhone, RetrofitCommon.updatePhone(code, key, sentPhone))
                .enqueue(object : MyCallBack<BaseResponse>() {
                    override fun onSuccess(t: BaseResponse) {
                        val sep = Sep.getInstance()
                        // Keeps the saved alertPwd and showPropertyManager flags and replaces only
                        // the phone.
                        sep.saveLogin(sentPhone, sep.isAlertPwd, sep.isShowPropertyManager)
                        showSuccessToast()
                        finish()
                    }
                })
        }
    }
}

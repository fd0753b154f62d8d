/*
 * Runs the SMS code step for either registration or password recovery, as chosen by the "type"
 * extra. onCreate asks the server to send a code straight away, and the SMS response supplies key,
 * which later requests send along with the typed code. When the code view reports a complete
 * entry, type 1 logs in by SMS code and then opens the home screen, while type 2 checks the code
 * and then opens SetNewPwdActivity. The isRequesting flag and the progress dialog held in
 * mNiceDialog stop repeated input from firing overlapping requests.
 */
package com.torveza.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torveza.base.BaseActivity
import com.torveza.bean.LoginResponse
import com.torveza.bean.SmsResponse
import com.torveza.bean.VerifyCodeResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.HomePage_Three_Activity
import com.torveza.utils.ActivityCollector
import com.torveza.utils.AppUtils
import com.torveza.utils.DialogUtils
import com.torveza.utils.dialog.NiceDialog
import com.torveza.widget.VerifyCodeView
import com.ysxsoft.lock2.R
import retrofit2.Call
import java.util.HashMap

class VerifyCodeActivity : BaseActivity() {

    /**
     * Each submit method sets this flag, and a timer clears it one second later, not the server
     * answer, so a second complete entry within that second is dropped.
     */
    private var isRequesting = false
    private var mNiceDialog: NiceDialog? = null
    private var type = 0
    /**
     * Lazily resolves to this same instance.
     */
    val verifyCodeActivityInstance: VerifyCodeActivity by lazy { this }
    private var phoneNum = ""
    /**
     * Filled from the SMS response in getVerifyCode and sent with the typed code in both submit
     * paths.
     */
    private var key = ""
    /**
     * Sent as the purpose of the SMS; it keeps its initial value for any type other than 1 or 2.
     */
    private var sendSmsType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_code)
        type = intent.getIntExtra("type", 0)
//        1注册2忘记密码
        phoneNum = intent.getStringExtra("phoneNum")!!
        if (type == 1) {
            sendSmsType = "MEMBER_REGISTER"
        } else if (type == 2) {
            sendSmsType = "MEMBER_RETRIEVE_PASSWORD"
        }
        // The code is requested before the listener is set, so its key can arrive while the user
        // is still typing.
        getVerifyCode()
        findViewById<TextView>(R.id.avc_tip).text = "验证码已发送至手机${phoneNum}"
        setTitle("输入验证码")
        setMyTitleColor(Color.WHITE)
        // The listener fires once for each completed entry, and each branch reads the current
        // content back from the view.
        findViewById<VerifyCodeView>(R.id.verifyCode_edit).setInputCompleteListener(object : VerifyCodeView.InputCompleteListener {
            override fun inputComplete() {
                if (type == 1) {
                    registerAccount(findViewById<VerifyCodeView>(R.id.verifyCode_edit).getEditContent())
                } else if (type == 2) {
                    verifyCode(findViewById<VerifyCodeView>(R.id.verifyCode_edit).getEditContent())
                }
            }

            override fun invalidContent() {

            }
        })
        findViewById<VerifyCodeView>(R.id.verifyCode_edit).setEditText()
        // The click starts the countdown at once, which disables the button before the server
        // answers; a successful send starts a countdown again.
        findViewById<TextView>(R.id.reSendCode).setOnClickListener {
            getVerifyCode()
            updateCountDown()
        }
    }

    private fun forgetPassword(verifyCode: String) {
        val intent = Intent(this, SetNewPwdActivity::class.java)
        intent.putExtra("phone", phoneNum)
        intent.putExtra("code", verifyCode)
        intent.putExtra("codekey", key)
        startActivity(intent)
    }

    private fun verifyCode(verifyCode: String) {
        if (isRequesting) return
        isRequesting = true

        // Releases the guard after 1000 ms, whatever state the request is in.
        Handler().postDelayed({ isRequesting = false }, 1000)
        RetrofitCommon.asynCallPostParams(
            "/api/member/auth/verifycode",
            RetrofitCommon.verifyCode(verifyCode, key)
        ).enqueue(object : MyCallBack<VerifyCodeResponse>() {
            override fun onSuccess(t: VerifyCodeResponse) {
                // Only a data value of 1 counts as a match; any other value shows the wrong-code
                // toast.
                if (t.data == 1) {
                    val intent = Intent(this@VerifyCodeActivity, SetNewPwdActivity::class.java)
                    intent.putExtra("phone", phoneNum)
                    startActivity(intent)
                    finish()
                } else {
                    showToast("验证码错误")
                }

            }

        })

    }

    private fun registerAccount(verifyCode: String) {
        if (isRequesting) return
        isRequesting = true

        Handler().postDelayed({ isRequesting = false }, 1000)
        val params = HashMap<String, Any>()
        params["code"] = verifyCode
        params["key"] = key
        params["phone"] = phoneNum
        params["authChannel"] = 0
        // The device is identified by brand and model joined with a comma.
        params["EquipmentType"] = Build.BRAND + "," + Build.MODEL
        showProgressDialog("")
        RetrofitCommon.asynCallPostParams(
            "/api/member/auth/loginBySmsCode",
            params
        ).enqueue(object : MyCallBack<LoginResponse>() {
            // Saves the login data, then starts the home screen before ActivityCollector.finishAll
            // runs.
            override fun onSuccess(t: LoginResponse) {
                hideProgressDialog()
                AppUtils.saveLoginMessage(t)
                val intent = Intent(this@VerifyCodeActivity, HomePage_Three_Activity::class.java)
                startActivity(intent)
                ActivityCollector.finishAll()
            }

            // Every overridden callback runs the base handling and also hides the dialog.
            override fun onFailure(call: Call<String?>, t: Throwable) {
                super.onFailure(call, t)
                hideProgressDialog()
            }

            override fun onError(t: LoginResponse?) {
                super.onError(t)
                hideProgressDialog()
            }

            override fun onErrorFinish() {
                super.onErrorFinish()
                hideProgressDialog()
            }
        })
    }

    private fun getVerifyCode() {
        RetrofitCommon.asynCallPostParams(
            "/api/member/auth/sendsms",
            RetrofitCommon.sendSms(sendSmsType, phoneNum)
        ).enqueue(object : MyCallBack<SmsResponse>() {
            override fun onSuccess(t: SmsResponse) {
                showToast("验证码已发送")
                // Each successful send replaces the earlier key, so a submit carries the key of
                // the latest code.
                key = t.key
                updateCountDown()
            }
        })
    }

    private fun updateCountDown() {
        // The timer runs for 30 * 2 * 1000 = 60000 ms and ticks every 1000 ms; a tick with 45000
        // ms left shows "45" before the suffix, and onFinish enables the button again.
        object : CountDownTimer((30 * 2 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.reSendCode).isEnabled = false
                findViewById<TextView>(R.id.reSendCode).text =
                    (millisUntilFinished / 1000).toString() + "秒后重新获取验证码"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.reSendCode).text = "重新获取验证码"
                findViewById<TextView>(R.id.reSendCode).isEnabled = true
                cancel()
            }
        }.start()
    }

    fun showProgressDialog(message: String?) {
        // A dialog is created only when none is held, so repeated calls show a single dialog;
        // hideProgressDialog sets the field back to null, so the next call makes a new one.
        if (mNiceDialog == null) {
            val activity = mContext as AppCompatActivity
            mNiceDialog = DialogUtils.showLodingDialog(activity, message)
        }
    }

    fun hideProgressDialog() {
        if (mNiceDialog != null) {
            mNiceDialog!!.dismiss()
            mNiceDialog = null
        }
    }
}

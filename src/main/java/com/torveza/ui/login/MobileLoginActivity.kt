/*
 * Runs the phone-number login screen, which switches between an SMS-code mode and a password mode
 * held in loginType. The type toggle calls changeUiToPwd or changeUiToVerifyCode, which swap
 * labels, the password area and the agreement text. Two text watchers and changeUiToVerifyCode
 * share inputPhoneNumDone to decide when submit is enabled. On submit the agreement checkbox is
 * tested first, then checkPhoneNum validates the number; code mode hands the number to
 * VerifyCodeActivity, and password mode posts it with the password and opens the home screen on
 * success. The lower link means guest entry in code mode and password reset in password mode.
 */
package com.torveza.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import com.torveza.base.BaseActivity
import com.torveza.base.MyApplication
import com.torveza.bean.LoginResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.HomePageActivity
import com.torveza.ui.HomePage_Three_Activity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_mobile_login.*

import java.util.regex.Pattern

class MobileLoginActivity : BaseActivity() {
    /**
     * 两种登录方式，0：验证码，1：密码
     */
    var loginType = VerifyCodeLoginType

    companion object {
        /**
         * These are the two values of loginType, and every when on loginType in this class
         * branches on these two only.
         */
        const val VerifyCodeLoginType = 0
        const val pwdLoginType = 1

        // 使用volatile关键字确保多线程环境下的可见性
        @Volatile
        private var instance: MobileLoginActivity? = null

        // 提供全局访问点
        fun getInstance(): MobileLoginActivity {
            return instance ?: synchronized(this) {
                instance ?: MobileLoginActivity().also { instance = it }
            }
        }
    }
    /**
     * Lazily resolves to this activity itself, and TextClick passes it as the context when opening
     * the agreement pages.
     */
    val mobileLoginActivityInstance: MobileLoginActivity by lazy { this }
    /**
     * True only while the phone field holds exactly 11 characters; the phone watcher sets it, and
     * the password watcher and changeUiToVerifyCode read it.
     */
    private var inputPhoneNumDone: Boolean = false
    /**
     * Re-read from the phone field on each submit or reset click just before validation.
     */
    private var phoneNum: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_login)

        /**
         * 跳转验证码界面
         * type: 1-登录/注册 2-忘记密码
         */
        val intent = Intent(this, VerifyCodeActivity::class.java)

        if (AppConfig.defPhone == false) { //手机无默认号码，隐藏返回按钮
            mobileLoginBack.visibility = View.GONE
        } else {
            mobileLoginBack.visibility = View.VISIBLE
        }

        mobileLoginPhoneEdit.isEnabled = true
        mobileLoginPhoneEdit.isFocusable = true
        mobileLoginPhoneEdit.isFocusableInTouchMode = true
        mobileLoginPhoneEdit.requestFocus()

        mobileLoginBottomTips.text = this.codeTipsTxt
        // LinkMovementMethod lets the ClickableSpans in the agreement text receive taps; the
        // screen starts in code mode, so the code-mode text is shown first.
        mobileLoginBottomTips.movementMethod = LinkMovementMethod.getInstance()

        // 获取验证码，登录点击事件
        mobileLoginSubmit.setOnClickListener {
            // The agreement checkbox gates both modes, so nothing is validated or sent until it is
            // ticked.
            if (!mobileLoginBottomRB.isChecked) {
                showToast("请仔细阅读《服务协议》和《隐私协议》内容并同意")
                return@setOnClickListener
            }
            when (loginType) {
                //获取验证码
                VerifyCodeLoginType -> {
                    phoneNum = mobileLoginPhoneEdit.text.toString()
                    if (checkPhoneNum(phoneNum)) {
                        // The one Intent built at the top of onCreate is reused, and putExtra
                        // replaces the earlier "type" and "phoneNum", so type 1 here or type 2
                        // from the reset link reflects only the latest click.
                        intent.putExtra("type", 1)
                        intent.putExtra("phoneNum", phoneNum)
                        startActivity(intent)
                    }
                }


                pwdLoginType -> {//密码登录
                    phoneNum = mobileLoginPhoneEdit.text.toString()
                    val pwd = mobileLogin_pwd_et.text.toString()
                    // An empty password is rejected before the phone check, so only this toast
                    // shows when both inputs are wrong.
                    if (TextUtils.isEmpty(pwd)) {
                        showToast("密码不能为空")
                        return@setOnClickListener
                    }
                    if (checkPhoneNum(phoneNum)) {
                        // Only onSuccess is overridden here, so failures get whatever handling
                        // MyCallBack itself provides.
                        RetrofitCommon.asynCallPostParams(
                            "/api/member/auth/loginByPwd",
                            RetrofitCommon.loginByPwd(phoneNum, pwd)
                        ).enqueue(object : MyCallBack<LoginResponse>() {
                            override fun onSuccess(t: LoginResponse) {
                                // Login data is stored before the home screen opens, and finish()
                                // then removes this screen from the back stack.
                                AppUtils.saveLoginMessage(t)
                                startActivity(
                                    Intent(
                                        this@MobileLoginActivity,
                                        HomePage_Three_Activity::class.java
                                    )
                                )
                                finish()
                            }
                        })
                    }

                }
            }
        }

        //返回按钮
        mobileLoginBack.setOnClickListener {
            finish()
        }
        //验证码或密码登录切换
        loginTypeTv.setOnClickListener {
            when (loginType) {
                VerifyCodeLoginType -> changeUiToPwd()
                pwdLoginType -> changeUiToVerifyCode()
            }

        }

        //密码显示隐藏
        mobileLogin_pwd_eye.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                // Hide password
                mobileLogin_pwd_et.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                // Show password
                mobileLogin_pwd_et.inputType =
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            // Changing inputType can move the cursor, so it is put back at the end of the current
            // text.
            mobileLogin_pwd_et.setSelection(mobileLogin_pwd_et.text.toString().length)
        }


        forgetOrGuest.setOnClickListener {
            when (loginType) {
                VerifyCodeLoginType -> {
                    // 游客登录
                    AppUtils.clear()
                    // Guest entry clears stored login data first and opens HomePageActivity rather
                    // than HomePage_Three_Activity.
                    startActivity(Intent(this, HomePageActivity::class.java))
                    finish()
                }

                pwdLoginType -> { // 忘记密码
                    phoneNum = mobileLoginPhoneEdit.text.toString()
                    if (checkPhoneNum(phoneNum)) {
                        intent.putExtra("type", 2)
                        intent.putExtra("phoneNum", phoneNum)
                        startActivity(intent)
                    }
                }
            }
        }

        mobileLoginPhoneEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val length = editable!!.length
                // A phone number counts as complete only at exactly 11 characters. In code mode
                // that alone enables submit. In password mode the password also needs its 6
                // characters. Any other length disables submit in both modes.
                if (length == 11) {
                    inputPhoneNumDone = true
                    // Example: the phone reaches 11 characters in password mode with a 4-character
                    // password; the condition fails and submit keeps its state until the password
                    // watcher sees 6 characters.
                    if (loginType == VerifyCodeLoginType || mobileLogin_pwd_et.text.length >= 6)
                    mobileLoginSubmit.isEnabled = true
                } else {
                    inputPhoneNumDone = false
                    mobileLoginSubmit.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 主要用于设置登录按钮点击状态变化
        mobileLogin_pwd_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val length = editable!!.length
                // Six or more password characters enable submit only when inputPhoneNumDone is
                // already true, and fewer always disable it, in either mode.
                if (length >= 6) {
                    if (inputPhoneNumDone) {
                        mobileLoginSubmit.isEnabled = true
                    }

                } else {
                    mobileLoginSubmit.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Submit's enabled state is not touched here; the next edit to either field updates it.
     */
    private fun changeUiToPwd() {
        loginType = pwdLoginType
        loginTypeTv.text = "验证码登录"
        forgetOrGuest.text = "忘记密码？"
        mobileLoginSubmit.text = "登录"
        mobileLogin_pwd_area.visibility = View.VISIBLE
        mobileLoginBottomTips.text = this.pwdTipsTxt

        // 将居中属性切换为靠左
        loginTypeTv.gravity = Gravity.LEFT
    }

    private fun changeUiToVerifyCode() {
        loginType = VerifyCodeLoginType
        loginTypeTv.text = "密码登录"
        forgetOrGuest.text = ""
        mobileLoginSubmit.text = "获取短信验证码"
        // In code mode a complete phone number alone enables submit.
        mobileLoginSubmit.isEnabled = inputPhoneNumDone
        mobileLogin_pwd_area.visibility = View.GONE
        mobileLoginBottomTips.text = this.codeTipsTxt

        // 还原居中属性
        loginTypeTv.gravity = Gravity.CENTER
    }

    /**
     * Built fresh on each read. In the 30-character text, spans 17–23 and 24–30 (end exclusive)
     * cover 《用户协议》 and 《隐私政策》, so a tap on either title runs TextClick with 1 or 2.
     */
    private val codeTipsTxt: SpannableString
        get() {
            val str = "首次登录会自动创建账号，且代表同意《用户协议》和《隐私政策》"

            val tipsContent = SpannableString(str)
            tipsContent.setSpan(TextClick(1), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tipsContent.setSpan(TextClick(2), 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return tipsContent
        }
    /**
     * Same pattern for the 20-character password-mode text: 7–13 covers 《用户协议》 and 14–20 covers
     * 《隐私政策》.
     */
    private val pwdTipsTxt: SpannableString
        get() {
            val str = "我已阅读并同意《用户协议》和《隐私政策》"

            val tipsContent = SpannableString(str)
            tipsContent.setSpan(TextClick(1), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tipsContent.setSpan(TextClick(2), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return tipsContent
        }

    private val tipsTxt: SpannableString
        get() {
            val str = "注册/登录即代表同意邻里邻外服务协议及隐私协议"

            val tipsContent = SpannableString(str)
            tipsContent.setSpan(TextClick(1), 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tipsContent.setSpan(TextClick(2), 19, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return tipsContent
        }

    /**
     * The type value selects which agreement page opens, and any value other than 1 or 2 does
     * nothing on tap.
     */
    inner class TextClick(var type: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            when (type) {
                1 -> {// 用户协议
                    AppUtils.startWebView(
                        mobileLoginActivityInstance,
                        "服务协议",
                        "http://agreements.example/wxinfo/xy_yh"
                    )
                }

                2 -> {//隐私政策
                    AppUtils.startWebView(
                        mobileLoginActivityInstance,
                        "隐私政策",
                        "http://agreements.example/wxinfo/xy_app"
                    )
                }
            }
        }

        /**
         * The super call keeps ClickableSpan's default link styling, and only the text color is
         * replaced afterwards.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.YELLOW // highlight color of text
        }
    }

    /**
     * Requires 11 digits, starting with 1 and then a digit from 3 to 9; 13812345678 passes and
     * 12812345678 fails at the second digit. Empty input and a mismatch each show their own toast
     * through the application context and return false.
     */
    private fun checkPhoneNum(phoneNum: String): Boolean {
        if (phoneNum.isNotEmpty()) {
            val phoneNumberPattern = "^1[3456789]\\d{9}\$"
            return if (Pattern.matches(phoneNumberPattern, phoneNum)) {
                true
            } else {
                Toast.makeText(
                    MyApplication.context,
                    "请输入有效的手机号码",
                    Toast.LENGTH_SHORT
                ).show()
                false
            }
        } else {
            Toast.makeText(
                MyApplication.context,
                "请输入手机号码",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
    }
}

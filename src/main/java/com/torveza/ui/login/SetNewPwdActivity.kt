/*
 * Sets a new password for the phone number passed in by the previous screen and signs the user in
 * with it. A text watcher enables submit from 8 characters on, and submit runs resetPwdAndLogin,
 * which rejects spaces and checks AppUtils.checkPwd before posting the number and the new
 * password. On success the login data is saved, the home screen opens and
 * ActivityCollector.finishAll() is called.
 */
package com.torveza.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import com.torveza.base.BaseActivity
import com.torveza.bean.LoginResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.HomePage_Three_Activity
import com.torveza.utils.ActivityCollector
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_set_new_pwd.*

/**
 * 设置新密码页
 */
class SetNewPwdActivity : BaseActivity() {
    private lateinit var phoneNum: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_pwd)
        title = "设置新密码"
        setMyTitleColor(Color.WHITE)
        // A missing "phone" extra becomes the text "null", since string concatenation turns null
        // into its string form.
        phoneNum = "" + intent.getStringExtra("phone")

        mobileLogin_set_pwd_eye.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mobileLogin_pwd_et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                mobileLogin_pwd_et.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            // Puts the cursor back at the end after the input type change.
            mobileLogin_pwd_et.setSelection(mobileLogin_pwd_et.text.toString().length)
        }
        // 登录点击事件
        mobileSetNewPwdSubmit.setOnClickListener { v ->
            val newPwd = mobileLogin_pwd_et.text.toString()
            resetPwdAndLogin(newPwd)
        }

        mobileLogin_pwd_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Only the length is checked here; the full rules run in resetPwdAndLogin on
                // submit.
                mobileSetNewPwdSubmit.isEnabled = editable!!.length >= 8
            }
        })
    }

    /**
     * 重置密码并登录
     * @param newPwd
     */
    private fun resetPwdAndLogin(newPwd: String) {
        // Spaces are refused first, with their own message, before the rule check and the
        // 8-character minimum.
        if (newPwd.contains(" ")) {
            showToast("密码不符合规范，包含空格，请重新输入")
            return
        }
        if (AppUtils.checkPwd(newPwd) && newPwd.trim().length >= 8) {
            RetrofitCommon.asynCallPostParams("api/member/auth/loginByResetPwd", RetrofitCommon.resetPwdAndLogin(newPwd, phoneNum))
                .enqueue(object : MyCallBack<LoginResponse>() {
                    override fun onSuccess(t: LoginResponse) {
                        // Login data is saved before the home screen starts, and then
                        // ActivityCollector.finishAll() is called rather than finish().
                        AppUtils.saveLoginMessage(t)
                        val intent = Intent(
                            this@SetNewPwdActivity,
                            HomePage_Three_Activity::class.java
                        )
                        startActivity(intent)
                        ActivityCollector.finishAll()
                    }
                })
        } else {
            // A failure of either checkPwd or the length check shows this one message.
            showToast("请输入密码长度8-20位且至少包含大写字母、小写字母、数字或特殊符号中的任意三种")
        }
    }
}

/*
 * Sets a new password and logs in with it in a single request. The click handler rejects input in
 * a fixed order: a space, fewer than 8 characters, failing AppUtils.checkPwd on either field, then
 * a mismatch between the two. Only then does it post the password with the phone number stored in
 * Sep. On success it saves the returned login data, opens AlterResultActivity and closes itself.
 */
package com.torveza.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.torveza.base.BaseActivity
import com.torveza.bean.LoginResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.utils.AppUtils
import com.torveza.widget.ClearEditText
import com.ysxsoft.lock2.R

class ReSetPwdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        setTitle("重置密码")
        findViewById<Button>(R.id.nextBtn)!!.setOnClickListener(View.OnClickListener {
            var newPwd = findViewById<ClearEditText>(R.id.writeNewPwd).text
            var reNewPwd = findViewById<ClearEditText>(R.id.reWriteNewPwd).text
            if (newPwd.toString().contains(" ")) {
                showToast("密码不符合规范，包含空格，请重新输入")
                return@OnClickListener
            }
            // Spaces were already rejected above, so the trim changes nothing here and the count
            // is the raw length.
            if (newPwd.toString().trim().length < 8) {
                showToast("请输入密码长度8-20位且至少包含大写字母、小写字母、数字或特殊符号中的任意三种")
                return@OnClickListener
            }
            // This branch has no return; the else keeps the request from running after the toast.
            if (!AppUtils.checkPwd(newPwd.toString()) || !AppUtils.checkPwd(reNewPwd.toString())) {
                showToast("请输入密码长度8-20位且至少包含大写字母、小写字母、数字或特殊符号中的任意三种")
            }else {
                if (newPwd.toString() != reNewPwd.toString()) {
                    showToast("2次密码输入不一致")
                    return@OnClickListener
                }
                // The confirm field is sent, which equals the first field once the check above has
                // passed.
                RetrofitCommon.asynCallPostParams("api/member/auth/loginByResetPwd", RetrofitCommon.resetPwdAndLogin(reNewPwd.toString(), Sep.getInstance().phoneNum)).
                    enqueue(object : MyCallBack<LoginResponse>(){
                    override fun onSuccess(t: LoginResponse) {
                        AppUtils.saveLoginMessage(t)
                        var intent = Intent(this@ReSetPwdActivity, AlterResultActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                })

            }
        })
    }
}

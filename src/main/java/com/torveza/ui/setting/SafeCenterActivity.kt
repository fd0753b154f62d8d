/*
 * Security centre screen: shows the stored phone number with part of it hidden by
 * AppUtils.hideKeywords, and labels the password row as change or set from the Sep flag. Its click
 * handler opens the phone-change screen or the password-reset screen.
 */
package com.torveza.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.torveza.sharedpreferences.Sep
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R

class SafeCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_center)
        setTitle("安全中心")
        findViewById<TextView>(R.id.oldPhoneTv)!!.setText(AppUtils.hideKeywords(Sep.instance.phoneNum,3,4))
        // Only the label differs; both labels lead to the same reset screen below.
        if (Sep.getInstance().isAlertPwd) {
            findViewById<TextView>(R.id.alertPwd)!!.setText("修改密码")
        } else {
            findViewById<TextView>(R.id.alertPwd)!!.setText("设置密码")
        }

    }
    fun onMyClick(view : View) {
        when(view.id) {
            R.id.changePhone -> {
                startActivity(Intent(this, ChangePhoneActivity::class.java))
            }

            R.id.alterPwd -> {
                startActivity(Intent(this, ReSetPwdActivity::class.java))
            }
        }
    }

}

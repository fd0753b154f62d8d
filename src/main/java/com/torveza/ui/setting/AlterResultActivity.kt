/*
 * A plain result screen after a password change: it sets its layout and title, and its done button
 * just closes it.
 */
package com.torveza.ui.setting

import android.os.Bundle
import android.view.View
import com.torveza.base.BaseActivity
import com.ysxsoft.lock2.R

/**
 * 修改结果: shown after ReSetPwdActivity changed the password.
 */
class AlterResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alter_result)
        setTitle(R.string.alter_result_title)
        findViewById<View>(R.id.aar_done).setOnClickListener { finish() }
    }
}

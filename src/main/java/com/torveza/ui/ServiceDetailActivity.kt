package com.torveza.ui

import android.os.Bundle
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.ysxsoft.lock2.R

/**
 * One service tile of ServiceFragment: shows the service named by the "title" extra.
 */
class ServiceDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_detail)
        val title = intent.getStringExtra("title") ?: ""
        setTitle(title)
        findViewById<TextView>(R.id.asd_title).text = title
    }
}

/*
 * Feedback screen with a live character counter against a 500-character limit, plus a submit
 * button that only shows a toast.
 */
package com.torveza.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.ysxsoft.lock2.R

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setTitle("意见反馈")

        findViewById<EditText>(R.id.feedbackEt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Past 500 the counter stops updating and every further change shows a toast; this
                // watcher does not trim the text.
                if (s!!.length <= 500) {
                    findViewById<TextView>(R.id.et_length).text = s.length.toString() + "/500"
                } else {
                    showToast("超字数限制")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<Button>(R.id.submit_fb).setOnClickListener { showToast("待接口支持") }
    }
}

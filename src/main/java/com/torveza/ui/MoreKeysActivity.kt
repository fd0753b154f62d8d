/*
 * Shows activity_more_keys in BaseActivity's content area, then sets the title, which also makes
 * the title bar visible.
 */
package com.torveza.ui

import android.os.Bundle
import com.torveza.base.BaseActivity
import com.ysxsoft.lock2.R

/**
 * 更多钥匙 (HomeThreeFragment's morekeys).
 */
class MoreKeysActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_keys)
        setTitle(R.string.more_keys_title)
    }
}

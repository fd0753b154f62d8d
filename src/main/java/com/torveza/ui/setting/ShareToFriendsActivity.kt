/*
 * Share-to-friends screen: shows its layout under a white title, and on each open it pops a toast
 * and writes an error-level log line, both naming the class.
 */
package com.torveza.ui.setting

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.torveza.base.BaseActivity
import com.torveza.base.MyApplication
import com.ysxsoft.lock2.R

/**
 * 分享好友
 */
class ShareToFriendsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_to_friends)
        setTitle("分享好友")
        // The title text colour is set to white for this screen only.
        setMyTitleColor(Color.WHITE)
        Toast.makeText(MyApplication.getContext(),"ShareToFriendsActivity",Toast.LENGTH_SHORT).show()
        Log.e("ShareToFriendsActivity", "onCreate: --------------ShareToFriendsActivity", )
    }
}

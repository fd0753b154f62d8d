/*
 * Settings screen. onCreate fills in the version name and wires each row. The update row asks the
 * server about the current version and, when a newer one exists, offers an update through an app
 * market or a direct download. The log-out and close-account rows each confirm in a dialog first.
 * Closing the account calls the server, then runs the same local log-out, which clears stored
 * data, opens the mobile login screen and finishes the tracked activities.
 */
package com.torveza.ui.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.bean.VersionUpdataResponse
import com.torveza.net.API
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.login.MobileLoginActivity
import com.torveza.utils.ActivityCollector
import com.torveza.utils.AppUtils
import com.torveza.widget.dialog.AppUpdateDialog
import com.torveza.widget.dialog.CheckLoginOutDialog
import com.ysxsoft.lock2.R

/**
 * Package names of app-market clients; toMarket probes them in its own order, not in this
 * declaration order.
 */
const val BAIDUASSISTANT = "com.baidu.appsearch"
const val WANDOUJIAASSISTANT = "com.wandoujia.phoenix2"
const val YYB = "com.tencent.android.qqdownloader"
const val HUAWEI = "com.huawei.appmarket"
const val OPPO = "com.oppo.market"
const val VIVO = "com.bbk.appstore"
const val XIAOMI = "com.xiaomi.market"
const val HEYTOPMARKET = "com.heytop.market"
const val HEYTAPMARKET = "com.heytap.market"

const val WEB_YINGYONGBAO_MARKET_URL =
    "https://sj.qq.com/appdetail/com.ysxsoft.lock2"

const val WEB_OURSERVICE_URL =
    "http://app.community-portal.example/#/"

const val DOWNLOAD_OURSERVICE_URL =
    "http://app.community-portal.example/app.apk"
const val DOWNLOAD_PUGONGYING_URL ="https://www.pgyer.com/app/installUpdate/APP_KEY_PLACEHOLDER?sig=SIG_PLACEHOLDER"

/**
 * 设置: security centre, share, update check, log-out and account closing.
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle(R.string.setting_title)
        findViewById<TextView>(R.id.set_version).text = AppUtils.getVersionName(this)
        findViewById<View>(R.id.set_safe_center).setOnClickListener {
            // Opens the security centre only when AppUtils.checkLogin passes.
            if (AppUtils.checkLogin(this)) startActivity(Intent(this, SafeCenterActivity::class.java))
        }
        findViewById<View>(R.id.set_share).setOnClickListener { startActivity(Intent(this, ShareToFriendsActivity::class.java)) }
        findViewById<View>(R.id.set_update).setOnClickListener { checkVersion() }
        findViewById<View>(R.id.set_logout).setOnClickListener {
            CheckLoginOutDialog.show(mContext) { logout() }.setContent(getString(R.string.setting_logout_ask))
        }
        findViewById<View>(R.id.set_close).setOnClickListener {
            CheckLoginOutDialog.show(mContext) { closeAccount() }.setContent(getString(R.string.setting_close_ask))
        }
        // Logged-out users never see the log-out and close-account rows, so those actions run only
        // for a logged-in user.
        if (!Sep.getInstance().isLogin) {
            findViewById<View>(R.id.set_logout).visibility = View.GONE
            findViewById<View>(R.id.set_close).visibility = View.GONE
        }
    }

    /** isNew false means the server holds a newer version. */
    private fun checkVersion() {
        // Sends the installed version name for the server to compare.
        RetrofitCommon.asyncCallHttp(API.checkLastVersion, RetrofitCommon.onlyOne("versionNumber", AppUtils.getVersionName(this)))
            .enqueue(object : MyCallBack<VersionUpdataResponse>() {
                override fun onSuccess(t: VersionUpdataResponse) {
                    // A missing data object counts as up to date, so no update dialog appears.
                    if (t.data == null || t.data.isIsNew) {
                        showToast(getString(R.string.setting_newest))
                        return
                    }
                    val dialog = AppUpdateDialog.show(mContext) { toMarket() }
                    dialog.setTitle(getString(R.string.setting_new_version))
                    dialog.setContent(getString(R.string.setting_new_version_tip))
                    dialog.setSureTxt(getString(R.string.setting_to_update))
                    dialog.setCancelTxt(getString(R.string.setting_cancel))
                }
            })
    }

    /** Opens the first app market installed on the phone at this app, else the download page. */
    private fun toMarket() {
        // The first package in this list with a launch intent, meaning it is installed and
        // launchable, wins.
        val market = listOf(HUAWEI, XIAOMI, OPPO, HEYTAPMARKET, HEYTOPMARKET, VIVO, YYB, BAIDUASSISTANT, WANDOUJIAASSISTANT)
            .firstOrNull { packageManager.getLaunchIntentForPackage(it) != null }
        startActivity(
            if (market != null) Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).setPackage(market)
            else Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_OURSERVICE_URL))
        )
    }

    private fun closeAccount() {
        // Local data is cleared only after the server accepts the request; on failure the user
        // stays logged in.
        RetrofitCommon.asyncCallHttp(API.fakeDeleteAccount).enqueue(object : MyCallBack<BaseResponse>() {
            override fun onSuccess(t: BaseResponse) = logout()
        })
    }

    private fun logout() {
        // startActivity only queues the launch, so the login screen does not exist yet when
        // finishAll closes the rest and is left running.
        AppUtils.clear()
        startActivity(Intent(this, MobileLoginActivity::class.java))
        ActivityCollector.finishAll()
    }
}

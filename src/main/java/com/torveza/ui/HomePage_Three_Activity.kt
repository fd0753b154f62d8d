package com.torveza.ui

import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.torveza.ui.homeFragment.MyHomePagerVPAdapter
import com.torveza.ui.newHomeFragment.HomeThreeFragment
import com.torveza.ui.newHomeFragment.MyNotificationFragment
import com.torveza.ui.newHomeFragment.MyThreeFragment
import com.torveza.ui.newHomeFragment.ServiceFragment
import com.ysxsoft.lock2.R

//小米
const val XIAOMI = "com.xiaomi.market"

//华为
const val HUAWEI = "com.huawei.appmarket"

//OPPO
const val OPPO = "com.oppo.market"

//VIVO
const val VIVO = "com.bbk.appstore"

//豌豆荚Assistant
const val WANDOUJIAASSISTANT = "com.wandoujia.phoenix2"

//百度手机Assistant
const val BAIDUASSISTANT = "com.baidu.appsearch"

//应用宝Assistant
const val YYB = "com.tencent.android.qqdownloader"

//HEYTOP
const val HEYTOPMARKET = "com.heytop.market"

//OPPO手机
const val HEYTAPMARKET = "com.heytap.market"

//应用宝   https://sj.qq.com/
const val WEB_YINGYONGBAO_MARKET_URL = "https://sj.qq.com/appdetail/com.ysxsoft.lock2"


//蒲公英  https://www.pgyer.com/

const val DOWNLOAD_PUGONGYING_URL = "https://www.pgyer.com/app/installUpdate/APP_KEY_PLACEHOLDER?sig=SIGNATURE_PLACEHOLDER"


//自己服务器

const val DOWNLOAD_OURSERVICE_URL = "http://app.download-host.example/app.apk"

/**
 * The part after '#' is a URL fragment. Browsers do not send it to the server, so only the root
 * path is requested.
 */
const val WEB_OURSERVICE_URL="http://app.download-host.example/#/"

/**
 * Home: the four tabs of newHomeFragment over the door chain of HomePageNewActivity (permissions,
 * BleService, the BLE receiver and openTheDoor), without its pages and guide.
 */
class HomePage_Three_Activity : HomePageNewActivity() {
    private val tabs = arrayListOf<Fragment>(HomeThreeFragment(), ServiceFragment(), MyNotificationFragment(), MyThreeFragment())

    override fun initPages() {
        setContentView(R.layout.activity_home_three)
        val pager = findViewById<ViewPager>(R.id.three_content)
        val group = findViewById<RadioGroup>(R.id.three_tabs)
        pager.adapter = MyHomePagerVPAdapter(tabs, supportFragmentManager, 1)
        // Radio buttons and pages share their order: home, services, notifications, mine.
        group.setOnCheckedChangeListener { g, id -> pager.currentItem = g.indexOfChild(g.findViewById(id)) }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = group.check(group.getChildAt(position).id)
        })
    }

    /** 扫码: the QR scan of NFCActivity, asking for the camera first. */
    fun punchScanAction() = NFCActivity.startQrCode(this)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NFCActivity.onQrCodePermissionsResult(this, requestCode, grantResults)
    }

    /** Shows the "door opened" banner for two seconds. */
    fun showOpenSuccessView() {
        val view = findViewById<View>(R.id.three_open_success)
        view.visibility = View.VISIBLE
        handler.postDelayed({ view.visibility = View.GONE }, 2000)
    }
}

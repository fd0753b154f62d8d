/*
 * Builds a tabbed pager of door-opening fragments from the styleValue bitmask passed by
 * AiLockActivity. Tabs and fragments are added in the same fixed order, card, bluetooth, face, so
 * tab positions match page indexes. Listeners in both directions keep the pager and the tabs in
 * step. A toFace extra of 1 jumps to the page counted last.
 */
package com.torveza.ui.house

import android.os.Bundle
import android.text.Html
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.torveza.base.BaseActivity
import com.torveza.ui.homeFragment.MyHomePagerVPAdapter
import com.torveza.ui.house.ailockFragment.BluetoothOpen
import com.torveza.ui.house.ailockFragment.CardOpen
import com.torveza.ui.house.ailockFragment.FaceOpen
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_ai_lock_detail.*

class AiLockDetailActivity : BaseActivity() {

    private var styleValue = 0
    private var fragments = ArrayList<Fragment>()
    // Goes up by one for each page added, so it ends as the last page's index; for example,
    // styleValue 5 gives card at 0 and face at 1, so faceIndex is 1.
    private var faceIndex = -1
    var requId: String = ""
    var furId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ai_lock_detail)

        // A missing extra becomes the text "null" rather than an empty string.
        requId = intent.getStringExtra("requId").toString()
        furId = intent.getStringExtra("furId").toString()
        // The default -1 has every bit set, so a missing extra adds all three tabs.
        styleValue = intent.getIntExtra("styleValue", -1)
        val toFace = intent.getIntExtra("toFace", 0)

        fragments = ArrayList()
        // Bit 0 is card, bit 1 bluetooth and bit 2 face, matching the flags set in AiLockActivity.
        if (styleValue and 0x01 == 1) {
            tabs.addTab(tabs.newTab().setText(Html.fromHtml("刷卡开门")))
            fragments.add(CardOpen())
            faceIndex++
        }
        if (styleValue shr 1 and 0x01 == 1) {
            tabs.addTab(tabs.newTab().setText(Html.fromHtml("蓝牙开门")))
            fragments.add(BluetoothOpen())
            faceIndex++
        }
        if (styleValue shr 2 and 0x01 == 1) {
            tabs.addTab(tabs.newTab().setText(Html.fromHtml("人脸识别")))
            fragments.add(FaceOpen())
            faceIndex++
        }
        // Fragments are passed in tab order, so a tab's position is also its page index.
        aald_viewpager.adapter = MyHomePagerVPAdapter(fragments, supportFragmentManager, 1)
        aald_viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                aald_viewpager.setCurrentItem(tab!!.position)
            }
        })

        // Runs after the listeners are attached, so the tabs follow this page change.
        if (toFace == 1) {
            aald_viewpager.currentItem = faceIndex
        }
    }
}

/*
 * Hosts two tabbed pages, one listing the user's own applications and one listing requests to
 * review, and keeps a ViewPager and a TabLayout in step in both directions. It also shows a badge
 * with the count of unreviewed requests, which it loads from the server when the screen is
 * created. Fragments call operationRequest to change a request's status, which reloads that badge,
 * and call parseValue to turn a member type code into a label.
 */
package com.torveza.ui.house

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.bean.CommonResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.homeFragment.MyHomePagerVPAdapter
import com.torveza.ui.house.vhfragment.MyApplyFragment
import com.torveza.ui.house.vhfragment.MyVerifyFragment
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_verify_house.*

class VerifyHouseActivity : BaseActivity() {
    // The order here must match the tabs added above, so that a tab's position is also its page
    // index.
    private var fragments = ArrayList<Fragment>()
    // Holds the last count returned by the server; the badge text comes from the same response.
    private var authNum = 0//未审核的数量
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_house)
        setTitle("房屋审核")
        tabs.addTab(tabs.newTab().setText(R.string.my_apply))
        tabs.addTab(tabs.newTab().setText(R.string.my_verify))

        fragments = ArrayList()
        fragments.add(MyApplyFragment())
        fragments.add(MyVerifyFragment())

        vh_viewpager.adapter = MyHomePagerVPAdapter(fragments, supportFragmentManager, 1)
        // Swiping a page moves the tab indicator, and the tab listener below moves the page on a
        // tap; each direction needs its own listener.
        vh_viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                vh_viewpager.setCurrentItem(tab!!.position)
            }
        })

        // The call is asynchronous, so the badge stays in its layout state until the count
        // arrives.
        requestAuthNum()
        addNewHouse.setOnClickListener {
            startActivity(Intent(this, ChooseRequartersActivity::class.java))
        }
    }

    private fun requestAuthNum() {
        RetrofitCommon.asyncCallHttp("/api/acs/lllwAcsMemberRequ/count")
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    authNum = t.data as Int
                    // A count of zero hides the badge; a count of 3 shows it with the text "3".
                    if (authNum > 0) {
                        uncheckNum.visibility = View.VISIBLE
                        uncheckNum.text = t.data.toString()
                    } else {
                        uncheckNum.visibility = View.GONE
                    }
                }
            })
    }


    // Sends the new status for id. On success, every status except 3 also refreshes the
    // pending-count badge. answered runs once the server has accepted or refused it.
    fun operationRequest(id: String, status: Int, answered: () -> Unit = {}) {

        RetrofitCommon.asyncCallHttp(
            "/api/acs/lllwAcsMemberRequ/updateStatus",
            RetrofitCommon.updateStatus(id, status)
        )
            .enqueue(object : MyCallBack<BaseResponse>() {
                override fun onSuccess(t: BaseResponse) {
                    showSuccessToast()
                    // For status 3 the badge count is left as it is; every other status reloads
                    // it.
                    if (status != 3) {
                        requestAuthNum()
                    }
                    answered()
                }

                // Callers waiting on answered are released on failure as well, not only on
                // success.
                override fun onErrorFinish() = answered()
            })
    }

    // Only the codes 1, 10, 20 and 30 have labels; any other code yields an empty string, though
    // the return type is declared as Any.
    fun parseValue(memberType: Int): Any {
        return when (memberType) {
            1 -> "业主"
            10 -> "租客"
            20 -> "家属"
            30 -> "访客"
            else -> ""
        }
    }
}

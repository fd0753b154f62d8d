/*
 * Runs the personal "mine" tab: it inflates fragment_my_new, then in onActivityCreated fills the
 * masked phone number, wires the entry clicks and, for a logged-in user, asks the server for the
 * default house. Most entries first pass AppUtils.checkLogin before opening their screen. The
 * default house answer is written into Sep and into AppConfig.CURRENT_BRAND_TYPE, and the
 * household entry later reads the stored id back from Sep. Member info is fetched again on every
 * onResume and kept in info, which the personal-info click hands on as Intent extras.
 */
package com.torveza.ui.newHomeFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torveza.bean.GetDefaultRes
import com.torveza.bean.InfoResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.house.ApplyRecordActivity
import com.torveza.ui.house.HouseholdManagerActivity
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.property.PropertyManagerActivity
import com.torveza.ui.setting.MyInfoActivity
import com.torveza.ui.setting.SettingActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.torveza.utils.byKotlin.APPUtils
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.fragment_my_new.view.*

class MyThreeFragment : Fragment() {
    // Set in onActivityCreated; the click handlers and the household check use it, so it must not
    // be read before that callback has run.
    private lateinit var mContext: Context
    // Last member data from requestMyInfo; it stays null until the first successful answer, and
    // the personal-info click has a fallback for that case.
    private var info: InfoResponse.DataBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_new, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity()

        // The stored phone number is passed through AppUtils.hideKeywords with 3 and 4 before
        // display. The name is left blank until requestMyInfo fills it.
        requireView().my_phone_tv.text = AppUtils.hideKeywords(Sep.instance.phoneNum, 3, 4)
        requireView().my_name_tv.text = ""

        requireView().mine_myHouse.setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                startActivity(Intent(activity, MyHouseActivity::class.java))
            }
        }
        requireView().mine_property.setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                startActivity(Intent(activity, PropertyManagerActivity::class.java))
            }
        }
        requireView().toMyInfo.setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                val intent = Intent(activity, MyInfoActivity::class.java)
                // When info is loaded, its four fields become extras; otherwise empty strings and
                // sex "1" are sent, so MyInfoActivity always gets all four keys.
                info?.let {
                    intent.putExtra("lllwNumber", it.lllwNumber)
                    intent.putExtra("nickName", it.nickName)
                    intent.putExtra("sex", it.sex)
                    intent.putExtra("birthday", it.birthday)
                } ?: let {
                    intent.putExtra("lllwNumber", "")
                    intent.putExtra("nickName", "")
                    intent.putExtra("sex", "1")
                    intent.putExtra("birthday", "")
                }
                startActivity(intent)
            }
        }

        // Both branches set the property entry and its divider line, so the screen always matches
        // the current stored flag.
        if (!Sep.getInstance().isShowPropertyManager) {
            requireView().mine_property.visibility = View.GONE
            requireView().secondLine.visibility = View.GONE
        } else {
            requireView().mine_property.visibility = View.VISIBLE
            requireView().secondLine.visibility = View.VISIBLE
        }

        requireView().mine_houseHold.setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                // The id is written by requestDefHouseMsg. When it is empty, the user is sent to
                // MyHouseActivity instead of the household manager.
                val defHouseId = Sep.getInstance().defHouseId
                if (defHouseId.isEmpty()) {
                    toMyhouseActivity()
                    return@setOnClickListener
                }
                startActivity(Intent(mContext, HouseholdManagerActivity::class.java))
            }
        }
        requireView().mine_aiLock.setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                startActivity(Intent(mContext, ApplyRecordActivity::class.java))
            }
        }
        // Settings is the only entry here that opens without a checkLogin call.
        requireView().mine_Setting.setOnClickListener {
            startActivity(Intent(mContext, SettingActivity::class.java))
        }
        // Runs once per onActivityCreated, while member info reloads on every resume.
        if (Sep.getInstance().isLogin) {
            requestDefHouseMsg()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the name is fetched again each time the user comes back to this
        // tab.
        if (Sep.getInstance().isLogin) {
            requestMyInfo()
        }
    }

    private fun toMyhouseActivity() {
        startActivity(Intent(activity, MyHouseActivity::class.java))
    }

    private fun requestDefHouseMsg() {
        // A null floorName counts as "no default house". Then the four stored values are cleared
        // to empty strings and the brand type is reset to 0.
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getDefalut").enqueue(object : MyCallBack<GetDefaultRes>() {
            override fun onSuccess(t: GetDefaultRes) {
                if (t.data.floorName != null) {
                    Sep.getInstance().saveDefHouse(t.data.requName)
                    Sep.getInstance().saveDefRoom(t.data.floorName)
                    Sep.getInstance().saveDefHouseId(t.data.requId)
                    // furId is stored through toString, unlike the other three values.
                    Sep.getInstance().saveDefRoomId(t.data.furId.toString())

                    val equBrandSet = t.data.equBrandSet
                    // The brand type is a global that is replaced on each successful answer.
                    AppConfig.CURRENT_BRAND_TYPE = APPUtils.parseCurrentBrandType(equBrandSet)
                } else {
                    Sep.getInstance().saveDefHouse("")
                    Sep.getInstance().saveDefRoom("")
                    Sep.getInstance().saveDefHouseId("")
                    Sep.getInstance().saveDefRoomId("")
                    AppConfig.CURRENT_BRAND_TYPE = 0
                }
            }
        })
    }

    private fun requestMyInfo() {
        RetrofitCommon.asyncCallHttp("/acs/members/getMembersInfo").enqueue(object : MyCallBack<InfoResponse>() {
            override fun onSuccess(t: InfoResponse) {
                // Assigned before the view check, so the personal-info click can use the data even
                // if the label could not be updated.
                info = t.data
                if (view == null) return // the screen was left before the answer came
                // An empty or null nickname shows the fixed fallback text instead.
                requireView().my_name_tv.text = if (info?.nickName != null && info?.nickName != "") info?.nickName else "邻里邻外"
            }
        })
    }
}

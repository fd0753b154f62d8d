/*
 * Builds the profile screen: it shows the masked phone number, wires each menu entry to its
 * activity, and refreshes server data while the user is logged in. Most entries first pass
 * AppUtils.checkLogin. The household and smart-lock entries also need a stored default house id
 * and open MyHouseActivity when it is empty. requestDefHouseMsg runs when the host activity is
 * created and writes the default house, room and brand flags into Sep and AppConfig, which those
 * click handlers read later. requestMyInfo runs on every resume, caches the profile in info and
 * updates the name label.
 */
package com.torveza.ui.homeFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torveza.bean.GetDefaultRes
import com.torveza.bean.InfoResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.FeedbackActivity
import com.torveza.ui.house.AiLockActivity
import com.torveza.ui.house.HouseholdManagerActivity
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.property.PropertyManagerActivity
import com.torveza.ui.setting.MyInfoActivity
import com.torveza.ui.setting.SettingActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R

/**
 * 我的
 */
class MyFragment : Fragment() {

    /**
     * Host activity, taken in onActivityCreated and passed to the login checks, intent builders
     * and the phone call helper.
     */
    private lateinit var mContext: Context
    /**
     * Latest profile from requestMyInfo; it stays uninitialized until the first successful
     * response, which is why the profile click checks ::info.isInitialized.
     */
    private lateinit var info: InfoResponse.DataBean

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to container here (false), because the fragment manager
        // attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity()
        // Shows the locally stored number, masked by AppUtils.hideKeywords, without waiting for
        // any network call.
        requireView().findViewById<TextView>(R.id.my_phone_tv).text =
            AppUtils.hideKeywords(Sep.instance.phoneNum, 3, 4)
        // Cleared here; requestMyInfo fills in the name when its response arrives after onResume.
        requireView().findViewById<TextView>(R.id.my_name_tv).text = ""
        requireView().findViewById<TextView>(R.id.propertyManager).setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                startActivity(Intent(activity, PropertyManagerActivity::class.java))
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.toMyInfo).setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                val intent = Intent(activity, MyInfoActivity::class.java)
                // Before the profile has loaded, MyInfoActivity gets no extras and shows empty fields.
                if (::info.isInitialized) intent.putExtra("lllwNumber", info.lllwNumber).putExtra("nickName", info.nickName).putExtra("sex", info.sex).putExtra("birthday", info.birthday)
                startActivity(intent)
            }
        }
        // Hiding the entry with GONE leaves its listener above attached, but the user cannot reach
        // it.
        if (!Sep.getInstance().isShowPropertyManager) {
            requireView().findViewById<TextView>(R.id.propertyManager).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.my_household).setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                // An empty defHouseId, as saved by requestDefHouseMsg when the server reports no
                // floor, opens MyHouseActivity instead of the household manager.
                if (Sep.getInstance().defHouseId.isEmpty()) {
                    toMyhouseActivity()
                    return@setOnClickListener
                }
                startActivity(Intent(mContext, HouseholdManagerActivity::class.java))
            }
        }
        requireView().findViewById<TextView>(R.id.my_ai_lock).setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                // Same default-house guard as the household entry above.
                if (Sep.getInstance().defHouseId.isEmpty()) {
                    toMyhouseActivity()
                    return@setOnClickListener
                }
                startActivity(Intent(mContext, AiLockActivity::class.java))
            }
        }
        // Feedback and settings open without a login check, unlike the entries around them.
        requireView().findViewById<TextView>(R.id.my_feedback).setOnClickListener {
            startActivity(Intent(mContext, FeedbackActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.setting).setOnClickListener {
            startActivity(Intent(mContext, SettingActivity::class.java))
        }

        requireView().findViewById<TextView>(R.id.hotCallNum).setOnClickListener {
            // Dials the fixed hotline through AppUtils.callPhone, also without a login check.
            AppUtils.callPhone(mContext, "4000000000")
        }
        requireView().findViewById<TextView>(R.id.my_my_house).setOnClickListener {
            if (AppUtils.checkLogin(mContext)) {
                startActivity(Intent(activity, MyHouseActivity::class.java))
            }
        }
        // The default house is fetched only here, once per onActivityCreated, while requestMyInfo
        // repeats on every resume.
        if (Sep.getInstance().isLogin) {
            requestDefHouseMsg()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, so the cached info and the name
        // label are reloaded every time.
        if (Sep.getInstance().isLogin) {
            requestMyInfo()
        }
    }

    private fun toMyhouseActivity() {
        startActivity(Intent(activity, MyHouseActivity::class.java))
    }

    private fun requestDefHouseMsg() {
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getDefalut")
            .enqueue(object : MyCallBack<GetDefaultRes>() {
                override fun onSuccess(t: GetDefaultRes) {
                    // A null floorName is treated as having no default house: all four saved
                    // values are cleared and the brand flags reset to 0, which makes the household
                    // and lock entries open MyHouseActivity.
                    if (t.data.floorName != null) {
                        Sep.getInstance().saveDefHouse(t.data.requName)
                        Sep.getInstance().saveDefRoom(t.data.floorName)
                        Sep.getInstance().saveDefHouseId(t.data.requId)
                        // furId is converted with toString so that the room id is stored as a
                        // string like the other three values.
                        Sep.getInstance().saveDefRoomId(t.data.furId.toString())
                        // Example: an equBrandSet of ["LLLW", "XS"] gives 0b0001 or 0b0100 = 5.
                        AppConfig.CURRENT_BRAND_TYPE = parseCurrentBrandType(t.data.equBrandSet)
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
        RetrofitCommon.asyncCallHttp("/acs/members/getMembersInfo")
            .enqueue(object : MyCallBack<InfoResponse>() {
                override fun onSuccess(t: InfoResponse) {
                    // The profile is cached before the view check, so the profile click can still
                    // pass its extras even when the label cannot be updated.
                    info = t.data
                    if (view == null) return // the screen was left before the answer came
                    requireView().findViewById<TextView>(R.id.my_name_tv).text =
                        if (info.nickName != null && info.nickName != "") info.nickName else "邻里邻外"

                }

            })
    }

    // Bit flags for the brands present: LLLW = 1, DH = 2, XS = 4
    private fun parseCurrentBrandType(equBrandSet: List<String>): Int {
        // Each brand is tested on its own with contains, so order and duplicates in the list do
        // not matter. An empty list returns 0, the same value used when there is no default house.
        var currentBrandType = 0b0000
        currentBrandType = if (equBrandSet.contains("DH")) {
            currentBrandType or 0b0010
        } else {
            currentBrandType
        }
        currentBrandType = if (equBrandSet.contains("LLLW")) {
            currentBrandType or 0b0001
        } else {
            currentBrandType
        }
        currentBrandType = if (equBrandSet.contains("XS")) {
            currentBrandType or 0b0100
        } else {
            currentBrandType
        }
        return currentBrandType
    }
}

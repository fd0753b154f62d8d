/*
 * Shows the members registered to one house and floor, and opens a member's detail screen when a
 * row is tapped. Each time the screen resumes it fetches the user's houses and keeps only those
 * with limitOpenDoor 0. If none are left it hands off to MyHouseActivity and closes; otherwise it
 * loads the member list for the current requId and furId. Those ids start from the intent extras
 * when "requId" is present, and from the Sep defaults otherwise. A popup radio list can pick
 * another house and floor, which re-runs the member request with the chosen ids.
 */
package com.torveza.ui.house

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.torveza.base.BaseActivity
import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.base.SpaceItemDecoration
import com.torveza.bean.HouseholdResponse
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.ysxsoft.lock2.R

import kotlinx.android.synthetic.main.activity_household_manager.*

class HouseholdManagerActivity : BaseActivity() {

    // requId and furId hold the house and floor of the last member request, because request
    // overwrites them; startHoldDetailActivity forwards these values, so the detail screen gets
    // the ids of the list on screen.
    private var requId = ""
    private var requName: String? = ""
    private var furId: String? = ""
    private var floorName: String? = ""
    private var myHouseResponse: MyHouseResponse? = null
    // Pending choice in the popup; it is applied only when the confirm button is pressed.
    private var selectRequId : String ?= null
    private var selectRequName : String ?= null
    private var selectFurId = 0
    private var selectFurName : String ?= null
    private var popupWindow: PopupWindow? = null
    // Reset to false at the start of every request, then set to true only when the user's own
    // entry (mySelf 1) in the response has premission 1.
    private var hasPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_household_manager)
        val space = resources.getDimensionPixelSize(R.dimen.dp_10)
        a_household_rv.addItemDecoration(SpaceItemDecoration(space))
        a_household_rv.layoutManager = LinearLayoutManager(this)
        // The string templates turn a missing extra into the text "null" rather than a null value.
        if (intent.hasExtra("requId")) {
            requId = "${intent.getStringExtra("requId")}"
            requName = "${intent.getStringExtra("requName")}"
            furId = "${intent.getStringExtra("furId")}"
            floorName = "${intent.getStringExtra("floorName")}"
        } else {
            requId = Sep.getInstance().defHouseId
            requName = Sep.getInstance().defHouse
            furId = Sep.getInstance().defRoomId
            floorName = Sep.getInstance().defRoom
        }

    }

    // Reloading on every resume refreshes the house filter and the member list after returning
    // from another screen.
    override fun onResume() {
        super.onResume()
        requestRequList()

    }

    private fun requestRequList() {
        RetrofitCommon.asyncCallHttp(
            "/api/acs/quarters/myHouse", RetrofitCommon.empty()
        ).enqueue(object : MyCallBack<MyHouseResponse>() {
            override fun onSuccess(t: MyHouseResponse) {
                val data = t.data

                val datas = ArrayList<MyHouseResponse.DataBean>()
                // Only houses with limitOpenDoor 0 count; for example, three houses where one has
                // limitOpenDoor 1 leave two.
                for (house in data) {
                    if (house.limitOpenDoor == 0) datas.add(house)
                }
                if (datas.size == 0) {
                    val intent = Intent(this@HouseholdManagerActivity, MyHouseActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                a_household_tv.text = requName + "\t\t" + floorName
                // The filtered list replaces the response data, so myHouseResponse keeps only the
                // eligible houses.
                t.data = datas
                myHouseResponse = t

                // The members come from the ids chosen in onCreate or by the popup, not from the
                // first eligible house.
                request(requId, furId!!)

            }


        })
    }

    private fun request(selectedRequId: String?, selectedFurId: String) {
        hasPermission = false
        // The ids are stored before the call returns, so the fields already name the requested
        // room while the response is pending.
        requId = selectedRequId!!
        furId = selectedFurId
        RetrofitCommon.asyncCallHttp(
            "/api/acs/quarters/myHouseHoldNew", RetrofitCommon.requIdAndFurId(
                selectedRequId, selectedFurId
            )
        ).enqueue(object : MyCallBack<HouseholdResponse>() {
            override fun onSuccess(t: HouseholdResponse) {
                // Any message other than the fixed success text is shown as a toast, but the list
                // is still rebuilt from t.data.
                if (t.msg != "操作成功") {
                    showToast(t.msg)
                }
                // The loop stops at the first entry that is the user's own and has permission.
                for (datum in t.data) {
                    if (datum.mySelf == 1 && datum.premission == 1) {
                        hasPermission = true
                        break
                    }
                }
                // A new adapter is built for each response, so the whole list is replaced rather
                // than updated.
                a_household_rv.adapter = object : RSingleAdapter<HouseholdResponse.DataBean>(
                    this@HouseholdManagerActivity,
                    R.layout.item_household_manage,
                    t.data
                ) {
                    override fun fillItem(
                        holder: RViewHolder?,
                        item: HouseholdResponse.DataBean,
                        position: Int
                    ) {

                        holder!!.itemView.findViewById<TextView>(R.id.ihm_name).text = item.memberName

                        // Only the type codes 1, 10, 20 and 30 set a label; any other code leaves
                        // ihm_type as it is.
                        when (item.memberType) {

                            1 -> holder.setText(R.id.ihm_type,"业主")
                            10 -> holder.setText(R.id.ihm_type,"租客")
                            20 -> holder.setText(R.id.ihm_type,"家属")
                            30 -> holder.setText(R.id.ihm_type,"访客")
                        }

                        holder.itemView.findViewById<Button>(R.id.house_AILock).visibility = View.GONE
                        holder.itemView.findViewById<LinearLayout>(R.id.infosecondll).visibility = View.GONE

                        holder.itemView.setOnClickListener {
                            startHoldDetailActivity(item)
                        }
                    }
                }
            }

        })

    }

    private fun startHoldDetailActivity(item: HouseholdResponse.DataBean) {
        val intent = Intent(this, HoldDetailActivity::class.java)
        // The header text is passed as the name, so the detail screen shows the same house and
        // floor label.
        intent.putExtra("name", a_household_tv.text.toString())
        intent.putExtra("data", item)
        intent.putExtra("hashPremission", hasPermission)
        intent.putExtra("requId", requId)
        intent.putExtra("furId", furId)
        startActivity(intent)
    }

    // Each radio button's id is its index in datas, and the checked-change listener reads
    // datas[checkedId] with that index. The select* fields start from the first entry, so
    // confirming without a change applies datas[0].
    private fun showPopupWindow(datas: ArrayList<MyHouseResponse.DataBean>?) {

        val view: View = findViewById(R.id.main)
        val popupView = View.inflate(this, R.layout.popup_choose_requ, null)
        for (i in 0 until datas!!.size) {
            if(i == 0){
                selectRequName = datas[0].quartersName
                selectRequId = datas[0].requId
                selectFurName = datas[0].floorName
                selectFurId = datas[0].furId
            }
            val house: MyHouseResponse.DataBean = datas[i]
            val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(16, 10, 20, 10)
            val radioButton = RadioButton(this)
            radioButton.text = house.quartersName + "\t\t" + house.floorName
            radioButton.id = i
            radioButton.textSize = 16f
            radioButton.setBackground(resources.getDrawable(R.drawable.bg_corner_black))
            radioButton.setGravity(Gravity.CENTER_VERTICAL)
            // furId is held as a String while the entry's furId is an Int, so the two are compared
            // through toString.
            if ((requId == datas[i].requId) and (furId == datas[i].furId.toString())) {
                radioButton.isChecked = true
            }
            popupView.findViewById<RadioGroup>(R.id.pop_radioGroup).addView(radioButton, params)
        }
        // The popup spans the full width and sits at the bottom of the view with id main; the
        // transparent background drawable lets outside touches dismiss it.
        popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow?.isOutsideTouchable = true
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow?.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        popupWindow?.isFocusable = true
        popupView.findViewById<RadioGroup>(R.id.pop_radioGroup).setOnCheckedChangeListener { group, checkedId ->
            selectRequName = datas[checkedId].quartersName
            selectRequId = datas[checkedId].requId
            selectFurName = datas[checkedId].floorName
            selectFurId = datas[checkedId].furId
        }
        popupView.findViewById<TextView>(R.id.pop_cancel).setOnClickListener {
            dismiss()
            popupWindow = null

        }
        // Confirming updates the header, then reloads the members with the pending ids;
        // selectFurId is an Int and is turned into a string for the request.
        popupView.findViewById<TextView>(R.id.pop_sure).setOnClickListener {
            dismiss()
            popupWindow = null
            a_household_tv.text = selectRequName + "\t\t" + selectFurName
            request(selectRequId, "$selectFurId")

        }
    }

    // Closes the popup if one exists; the button handlers clear the reference afterwards.
    fun dismiss() {
        if (popupWindow != null) {
            popupWindow?.dismiss()
        }
    }


}

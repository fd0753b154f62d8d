/*
 * Shows the user's room-application records as a list, with a button to ask for review of a
 * pending one. onCreate sets up the list once and calls requestMyHouse. Its callback either shows
 * the empty layout or binds a new adapter over the returned records. Each bound row wires its
 * button to recordRemindRequest, which posts the remind call and, on success, calls requestMyHouse
 * again, so rows are rebuilt from the server's updated state. The title-bar right text opens
 * VerifyHouseActivity, and the add-house view, matched in onMyClick, opens
 * ChooseRequartersActivity.
 */
package com.torveza.ui.house

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.torveza.base.BaseActivity
import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.base.SpaceItemDecoration
import com.torveza.bean.BaseResponse
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_applyrecord_list.*

class ApplyRecordActivity : BaseActivity() {

    private var authNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_applyrecord_list)
        // The spacing decoration is added here rather than in the request callback, so repeated
        // reloads only swap the adapter and never stack extra spacing.
        val spaceSize = resources.getDimensionPixelSize(R.dimen.dp_20)
        recyclerView.addItemDecoration(SpaceItemDecoration(spaceSize))
        recyclerView.layoutManager = LinearLayoutManager(this)
        setTitle("申请记录")
        // This is the base title bar's right-hand text, and its tap is handled by onRightTvClick
        // below.
        findViewById<TextView>(R.id.base_right).text = "房屋审核"
        requestMyHouse()
    }

    override fun onRightTvClick() {
        super.onRightTvClick()
        startActivity(Intent(this, VerifyHouseActivity::class.java))
    }

    // Matches the clicked view against the synthetic addNewHouse reference, and any other view
    // falls through and does nothing.
    fun onMyClick(view: View) {
        when (view) {
            addNewHouse -> {
                startActivity(Intent(this, ChooseRequartersActivity::class.java))
            }
            else -> {
            }
        }
    }

    private fun requestMyHouse() {
        // The list endpoint is posted with an empty parameter set, and only the success path is
        // handled here.
        RetrofitCommon.asynCallPostParams("/api/acs/lllwAcsMemberRequ/applyRoomRecord",RetrofitCommon.empty())
                .enqueue(object : MyCallBack<MyHouseResponse>() {
                    override fun onSuccess(t: MyHouseResponse) {
                        var tempData: List<MyHouseResponse.DataBean> = t.data

                        Log.e("TAG", "tempData.size: ----------" + tempData.size)

                        // Copies the response into a fresh mutable list for the adapter, and every
                        // reload builds a new list and adapter instead of mutating the old ones.
                        var data: MutableList<MyHouseResponse.DataBean> = mutableListOf()
                        for (dataBean in tempData) {
                            data.add(dataBean)
                        }
                        // A zero-length result swaps the list for the empty-state layout, and the
                        // two visibilities are always set as a pair so a later non-empty reload
                        // restores the list.
                        if (data.size == 0) {
                            empty_linearLayout.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        } else {
                            empty_linearLayout.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            // Rows are recycled by the RecyclerView, so every field below must be
                            // set on each bind or it keeps a previous record's value.
                            recyclerView.adapter = object : RSingleAdapter<MyHouseResponse.DataBean>(mContext, R.layout.item_applyrecord_list, data) {
                                override fun fillItem(holder: RViewHolder?, item: MyHouseResponse.DataBean, position: Int) {
                                    holder!!.itemView.findViewById<TextView>(R.id.place_name).text = item.requName
                                    holder.itemView.findViewById<TextView>(R.id.room_name).text = item.furName
                                    holder.itemView.findViewById<TextView>(R.id.name).text = item.realname
                                    // memberType 1, 10, 20 and 30 each map to a fixed label, and
                                    // any other value leaves whatever label the recycled row last
                                    // showed.
                                    if (item.memberType == 1) {
                                        holder.itemView.findViewById<TextView>(R.id.shenfentype).text = "业主"
                                    } else if (item.memberType == 10) {
                                        holder.itemView.findViewById<TextView>(R.id.shenfentype).text = "租客"
                                    } else if (item.memberType == 20) {
                                        holder.itemView.findViewById<TextView>(R.id.shenfentype).text = "家庭成员"
                                    } else if (item.memberType == 30) {
                                        holder.itemView.findViewById<TextView>(R.id.shenfentype).text = "访客"
                                    }

                                    // Both null and empty applyTime give a blank field.
                                    if (item.applyTime.isNullOrEmpty()) {
                                        holder.itemView.findViewById<TextView>(R.id.starttime).text = ""
                                    } else {
                                        holder.itemView.findViewById<TextView>(R.id.starttime).text = item.applyTime
                                    }

                                    // The button is hidden first on every bind, so only rows whose
                                    // status is 0 end up showing it, even when a recycled row was
                                    // pending before.
                                    holder.itemView.findViewById<Button>(R.id.house_expediting).visibility = View.INVISIBLE
                                    if(item.status==0) {
                                        holder.itemView.findViewById<Button>(R.id.house_expediting).visibility = View.VISIBLE
                                        // A remindStatus of 1 means a reminder was already sent,
                                        // so the button is disabled with the sent label, and any
                                        // other value enables it.
                                        if(item.remindStatus == 1) {
                                            holder.itemView.findViewById<Button>(R.id.house_expediting).isEnabled = false
                                            holder.itemView.findViewById<Button>(R.id.house_expediting).text = "已催审"
                                        } else {
                                            holder.itemView.findViewById<Button>(R.id.house_expediting).isEnabled = true
                                            holder.itemView.findViewById<Button>(R.id.house_expediting).text = "催审"
                                        }

                                        // The status image is set only for statuses 0, 1 and 2,
                                        // and other values keep the recycled row's image.
                                        holder.itemView.findViewById<ImageView>(R.id.valid_image).setImageResource(R.mipmap.application_status_img_0)
                                    }else if(item.status==1){
                                        holder.itemView.findViewById<ImageView>(R.id.valid_image).setImageResource(R.mipmap.application_status_img_1)
                                    }else if(item.status==2){
                                        holder.itemView.findViewById<ImageView>(R.id.valid_image).setImageResource(R.mipmap.application_status_img_2)
                                    }

                                    // The listener is attached on every row, but an invisible
                                    // button receives no clicks, so only status-0 rows can trigger
                                    // a remind.
                                    holder.itemView.findViewById<Button>(R.id.house_expediting).setOnClickListener {
                                        recordRemindRequest(item.id)
                                    }
                                }

                            }
                        }
                    }
                })
    }

    //催审
    internal fun recordRemindRequest(recordId:String) {

        // Records an analytics event named "id" through MobclickAgent, carrying the record id as
        // its attribute.
        val maps:MutableMap<String, String> = HashMap()
        maps.put("id", recordId)
        MobclickAgent.onEvent(mContext, "id", maps)

        // The request body needs a separate String-to-Any map, because asynCallPostParams takes
        // that type.
        val params:MutableMap<String, Any> = HashMap()
        params.put("id", recordId)

        RetrofitCommon.asynCallPostParams("/api/acs/lllwAcsMemberRequ/remind",params)
                .enqueue(object : MyCallBack<BaseResponse>() {
                    override fun onSuccess(t: BaseResponse) {
                        // Reloads the whole list after success, so the reminded row shows the
                        // disabled state as reported by the server.
                        showSuccessToast()
                        requestMyHouse()
                    }
                })
    }
}

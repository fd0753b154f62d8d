/*
 * Lists the bluetooth door-access entries for the house identified by the host activity's requId
 * and furId, and lets the user apply for access, enable or disable an entry, or delete one.
 * requestData drives the screen: an empty list shows a placeholder, a non-empty list gets a fresh
 * adapter, and error code 1002 shows an under-review message and hides the apply button. Applying,
 * toggling and deleting each post a request, and on success each calls requestData again so the
 * list follows the server. mContext is only set in onActivityCreated, and requestData reads it, so
 * no request can run before that point.
 */
package com.torveza.ui.house.ailockFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.base.SpaceItemDecoration
import com.torveza.bean.CardOrBluetoothRes
import com.torveza.bean.CommonResponse
import com.torveza.log.SLog
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.house.AiLockDetailActivity
import com.torveza.utils.AppUtils
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R

import java.util.HashMap

/**
 *   蓝牙开门
 */
class BluetoothOpen : Fragment() {
    /**
     * Every request reads requId and furId from this activity, so the cast below throws if the
     * fragment is hosted by any other activity.
     */
    private var mContext: AiLockDetailActivity? = null

    /**
     * These views are kept as fields so that network callbacks can update them; they stay null
     * until onCreateView runs.
     */
    private var recyclerView: RecyclerView? = null
    private var none: LinearLayout? = null
    private var fcob_tipTxt: TextView? = null
    private var fcob_apply_btn: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_card_or_bluetooth, container, false)
        recyclerView = root.findViewById(R.id.fcob_rv)
        none = root.findViewById(com.veltefen.face.R.id.none)
        fcob_tipTxt = root.findViewById(R.id.fcob_tipTxt)
        fcob_apply_btn = root.findViewById(R.id.fcob_apply_btn)

        // The spacing decoration is added once here, because requestData can run many times and
        // adding it there would stack the spacing on every reload.
        val space = resources.getDimensionPixelSize(R.dimen.dp_20)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(space))

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must come before requestData, which dereferences mContext.
        mContext = requireActivity() as AiLockDetailActivity
        requestData()

        fcob_apply_btn!!.setOnClickListener {

            // On success the list is reloaded, so the placeholder, the list or the review message
            // reflects the new application.
            RetrofitCommon.asynCallPostParams(
                    "/api/acs/intelligence/applyBluetooth",
                    RetrofitCommon.requIdAndFurId(mContext!!.requId, mContext!!.furId)
            )
                .enqueue(object : MyCallBack<CommonResponse>() {
                    override fun onSuccess(t: CommonResponse) {
                        requestData()
                    }
                })
        }
    }

    fun requestData() {

        RetrofitCommon.asyncCallHttp(
                "/api/acs/intelligence/cardList",
                RetrofitCommon.cardList(mContext!!.requId, mContext!!.furId, "bluetooth")
        )
                .enqueue(
                        object : MyCallBack<CardOrBluetoothRes>() {
                            override fun onSuccess(t: CardOrBluetoothRes) {
                                // An empty list shows the placeholder with a not-yet-applied
                                // message and hides the list.
                                if (t.data.size == 0) {
                                    none!!.visibility = View.VISIBLE
                                    fcob_tipTxt!!.text = "暂未申请蓝牙开门"
                                    recyclerView!!.visibility = View.GONE
                                } else {
                                    none!!.visibility = View.GONE
                                    recyclerView!!.visibility = View.VISIBLE
                                    // Each successful load sets a new layout manager and a new
                                    // adapter, replacing the previous ones rather than updating
                                    // them.
                                    recyclerView!!.layoutManager = LinearLayoutManager(mContext)

                                    recyclerView!!.adapter =
                                        object : RSingleAdapter<CardOrBluetoothRes.DataBean>(
                                                mContext!!,
                                                R.layout.item_card,
                                                t.data
                                        ) {
                                            override fun fillItem(holder: RViewHolder?, item: CardOrBluetoothRes.DataBean, position: Int) {
                                                holder!!.setText(R.id.ic_cardId, "卡号:" + item.cardNumber)
                                                holder.setText(R.id.ic_cardNum, "卡面编号:" + item.cardFaceId)
                                                holder.setText(R.id.ic_cardCreateTime, "发卡时间:" + item.createTime)
                                                holder.setText(R.id.ic_cardTime, "有效期:" + item.startTime + " 至 " + item.overTime)

                                                val delete = holder.itemView.findViewById<Button>(R.id.card_delete)
                                                val startOrStop =
                                                    holder.itemView.findViewById<Button>(R.id.card_startOrStop)

                                                // These values are captured per item, so each click
                                                // acts on the state as it was when the row was
                                                // bound.
                                                val openDoor = item.openDoor //卡的启用状态
                                                val id = item.id //从接口返回的用于删除卡的ID

                                                // For "0" (enabled) the button offers disable, and
                                                // for "1" it offers enable; any other value leaves
                                                // the button's current text unchanged.
                                                if (openDoor == "0") {  //0 是启用，1禁用
                                                    startOrStop.text = "禁用"
                                                } else if (openDoor == "1") {
                                                    startOrStop.text = "启用"
                                                }

                                                delete.setOnClickListener {
                                                    deleteCard(id)
                                                }

                                                startOrStop.setOnClickListener {
                                                    startCard(id, openDoor, startOrStop)
                                                }
                                            }
                                        }
                                }
                            }

                            // Only code "1002" changes the screen, marking the application as
                            // pending review; for other errors only the base handling runs.
                            override fun onError(t: CardOrBluetoothRes) {
                                super.onError(t)
                                if (t.code == "1002") {
                                    none!!.visibility = View.VISIBLE
                                    fcob_tipTxt!!.text = "已申请，物业审核中"
                                    fcob_apply_btn!!.visibility = View.INVISIBLE
                                }
                            }
                        }
                )
    }

    //启用和禁用 卡
    fun startCard(id: String?, openDoor: String?, startOrStop: Button) {
        // The progress bar is shown before the request and hidden again in both the success and
        // the error callbacks.
        requireView().findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.VISIBLE
        val map = HashMap<String, String>()
        map["id"] = id!!
        // Records an analytics event that carries the entry id.
        MobclickAgent.onEvent(mContext, "bleCardEnableOrDisableEventId", map)
        RetrofitCommon.asynCallPostParams(
                "/api/acs/intelligence/cardEnableOrDisable",
            RetrofitCommon.openDisable(id, openDoor)
            )
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    if (view == null) return // the screen was left before the answer came
                    requireView().findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.GONE
                    AppUtils.shortToast("操作成功")
                    // The label flips from the old state right away: when openDoor was "0", the
                    // entry is now disabled, so the button offers enable.
                    if (openDoor == "0") {
                        startOrStop.text = "启用"
                    } else {
                        startOrStop.text = "禁用"
                    }
                    // The reload then rebuilds every row from the server's state.
                    requestData()
                }

                override fun onErrorFinish() {
                    super.onErrorFinish()
                    if (view == null) return // the screen was left before the answer came
                    requireView().findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.GONE
                }
            })
    }

    //删除蓝牙门禁
    fun deleteCard(id: String?) {
        val map = java.util.HashMap<String, String>()
        map["id"] = id!!
        MobclickAgent.onEvent(mContext, "bleCardDeleteEventId", map)
        // No progress bar is shown and no failure is handled here; only success triggers the log
        // and the reload.
        RetrofitCommon.asynCallPostParams(
                "/api/acs/intelligence/cardDelete",
                RetrofitCommon.onlyOne("id", id)
        )
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    SLog("delete :", "主动删除蓝牙门禁，蓝牙ID:" + id).start()
                    // Reloading removes the deleted entry from the list, or shows the placeholder
                    // if it was the last one.
                    requestData()
                }
            })
    }

}

/*
 * Shows the card-based door-opening records for the lock opened in AiLockDetailActivity and lets
 * the user apply for, enable, disable or delete cards. The host activity supplies requId and
 * furId, which the list and apply requests send. requestData fetches the card list and either
 * shows an empty or application-submitted message or binds one row per card. Each row action posts
 * to the server and, once it succeeds, calls requestData again so the list shows the new state.
 * requestData must not run before onActivityCreated has set mContext, because it reads the ids
 * from it.
 */
package com.torveza.ui.house.ailockFragment

import android.annotation.SuppressLint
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

class CardOpen: Fragment() {
    /**
     * Holds the host activity, which supplies requId and furId for every list and apply request;
     * it stays null until onActivityCreated.
     */
    private var mContext: AiLockDetailActivity? = null
    private var fcob_apply_btn:Button?=null
    private var fcob_tipTxt:TextView?=null
    private var none:LinearLayout?=null
    private var recyclerView:RecyclerView?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_card_or_bluetooth, container, false)
        recyclerView = view.findViewById(R.id.fcob_rv)
        // The empty-state container is looked up by an id from the com.veltefen.face R class
        // rather than this module's.
        none = view.findViewById(com.veltefen.face.R.id.none)
        fcob_tipTxt = view.findViewById(R.id.fcob_tipTxt)
        fcob_apply_btn = view.findViewById(R.id.fcob_apply_btn)
        // The spacing decoration is added only here, once per created view; requestData replaces
        // only the layout manager and adapter, so decorations do not stack on reloads.
        val space = resources.getDimensionPixelSize(R.dimen.dp_20)
        recyclerView!!.addItemDecoration(SpaceItemDecoration(space))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity; the first list load
        // happens right after, once the ids are reachable.
        mContext = requireActivity() as AiLockDetailActivity
        requestData()

        fcob_apply_btn!!.setOnClickListener {
            // Applying posts requId and furId; only success is handled here, by reloading the
            // list.
            val call = RetrofitCommon.asynCallPostParams(
                "/api/acs/intelligence/applyCard",
                RetrofitCommon.requIdAndFurId(mContext!!.requId, mContext!!.furId)
            )
            call.enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    requestData()
                }

            })
        }
    }

    @SuppressLint("SetTextI18n")
    fun requestData(){
        // Passes "card" as the third cardList argument, next to the lock's requId and furId.
        val call = RetrofitCommon.asyncCallHttp(
            "/api/acs/intelligence/cardList",
            RetrofitCommon.cardList(mContext!!.requId, mContext!!.furId, "card")
        )
        call.enqueue(object : MyCallBack<CardOrBluetoothRes>() {
            override fun onSuccess(t: CardOrBluetoothRes) {
                // An empty data list shows the not-yet-applied message in the empty state and
                // hides the list.
                if (t.data.size==0){
                    none!!.visibility=View.VISIBLE
                    fcob_tipTxt!!.text = "暂未申请刷卡开门"
                    recyclerView!!.visibility = View.GONE
                }else{
                    none!!.visibility=View.GONE
                    recyclerView!!.visibility = View.VISIBLE
                    // Each successful load builds a new layout manager and adapter over t.data, so
                    // the rows are replaced as a whole rather than updated in place.
                    recyclerView!!.layoutManager = LinearLayoutManager(mContext)
                    recyclerView!!.adapter = object :
                        RSingleAdapter<CardOrBluetoothRes.DataBean>(mContext!!, R.layout.item_card, t.data) {

                        override fun fillItem(
                            holder: RViewHolder?,
                            item: CardOrBluetoothRes.DataBean,
                            position: Int
                        ) {
                            holder!!.setText(R.id.ic_cardId,"卡号:"+item.cardNumber)
                            holder.setText(R.id.ic_cardNum,"卡面编号:"+item.cardFaceId)
                            holder.setText(R.id.ic_cardCreateTime,"发卡时间:"+item.createTime)
                            holder.setText(R.id.ic_cardTime,"有效期:"+item.startTime+"至"+item.overTime)

                            val delete =
                                holder.itemView.findViewById<Button>(R.id.card_delete)
                            val openDoor = item.openDoor
                            val id = item.id
                            val startOrStop =
                                holder.itemView.findViewById<Button>(R.id.card_startOrStop)
                            // openDoor "0" gives the button the disable label and "1" the enable
                            // label; any other value leaves the button text untouched.
                            if (openDoor.equals("0")) {
                                startOrStop.text = "禁用"
                            } else if (openDoor.equals("1")) {
                                startOrStop.text = "启用"
                            }
                            // id and openDoor are captured per row at bind time, so clicks act on
                            // the state shown, not the current server state.
                            delete.setOnClickListener { v: View? -> deleteCard(id) }
                            startOrStop.setOnClickListener { v: View? ->
                                startCard(
                                    id,
                                    openDoor,
                                    startOrStop
                                )
                            }
                        }
                    }
                }
            }

            override fun onError(t: CardOrBluetoothRes) {
                super.onError(t)
                // Error code 1001 shows the application-submitted message and hides the apply
                // button with INVISIBLE, so it keeps its layout space; other error codes get only
                // MyCallBack's default handling.
                if (t.code=="1001"){
                    none!!.visibility=View.VISIBLE
                    fcob_tipTxt!!.text = "已提交申请，请到小区物业领取卡片"
                    recyclerView!!.visibility = View.GONE
                    fcob_apply_btn!!.visibility = View.INVISIBLE
                }


            }
        })
    }

    fun startCard(id: String?, openDoor: String?, startOrStop: Button) {
        // The progress bar is shown before the request and hidden again in either callback.
        view!!.findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.VISIBLE
        val map: MutableMap<String, String> =
            HashMap()
        // id must be non-null: the !! throws before the analytics event or the request is sent.
        map["id"] = id!!
        MobclickAgent.onEvent(mContext, "cardEnableOrDisableEventId", map)
        val call = RetrofitCommon.asynCallPostParams(
            "/api/acs/intelligence/cardEnableOrDisable",
            RetrofitCommon.openDisable(id, openDoor)
        )
        call.enqueue(object : MyCallBack<CommonResponse>() {
            override fun onErrorFinish() {
                super.onErrorFinish()
                if (view == null) return // the screen was left before the answer came
                view!!.findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.GONE
            }

            override fun onSuccess(t: CommonResponse) {
                if (view == null) return // the screen was left before the answer came
                view!!.findViewById<ProgressBar>(R.id.fcob_progress).visibility = View.GONE
                AppUtils.shortToast("操作成功")
                // The label is flipped from the bound openDoor, so a row bound with "0" now reads
                // the enable label, before requestData reloads and rebinds the whole list.
                if (openDoor == "0") {
                    startOrStop.text = "启用"
                } else {
                    startOrStop.text = "禁用"
                }
                requestData()
            }

        })
    }

    /**
     * Deletes with no confirmation or progress bar; on success it logs the card id through SLog
     * and reloads the list, and failures get only MyCallBack's default handling.
     */
    fun deleteCard(id: String?) {
        val map: MutableMap<String, String> =
            HashMap()
        map["id"] = id!!
        MobclickAgent.onEvent(mContext, "cardDeleteEventId", map)
        val call = RetrofitCommon.asynCallPostParams(
            "/api/acs/intelligence/cardDelete",
            RetrofitCommon.onlyOne("id", id)
        )
        call.enqueue(object : MyCallBack<CommonResponse>() {
            override fun onSuccess(t: CommonResponse) {
                SLog("delete :", "主动删除门禁卡片，卡片ID:" + id).start()
                requestData()
            }

        })
    }

}

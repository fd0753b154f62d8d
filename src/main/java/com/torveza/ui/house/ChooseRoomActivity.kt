/*
 * Walks the user down a building hierarchy, one request per level, and then hands the chosen room
 * to AuthHouseActivity. requestRequMsg loads the children of currentId (0 at first) under requId.
 * An empty result, or a first item flagged as a single room, skips the list and goes straight on.
 * Otherwise each row's radio button records the item's id, appends its names to currentName, and
 * either loads the next level or finishes when isLast is non-zero.
 */
package com.torveza.ui.house

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton

import androidx.recyclerview.widget.LinearLayoutManager

import com.torveza.base.BaseActivity
import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.bean.RoomResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_choose_room.*

class ChooseRoomActivity : BaseActivity() {
    private lateinit var mContext: Context
    var currentId: Int = 0
    private var requName: String = ""
    private var requId: String = ""
    private var isWhetherOneRoom: Boolean = false
    var currentName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_room)
        // If the extra is missing, toString on the null result yields the text "null" rather than
        // throwing.
        requName = intent.getStringExtra("requName").toString()
        requId = intent.getStringExtra("requId").toString()
        a_chooseRoom_tv.text = requName
        a_chooseRoom_rv.layoutManager = LinearLayoutManager(this)
        mContext = this
        requestRequMsg(currentId)
    }

    internal fun requestRequMsg(curId: Int) {
        RetrofitCommon.asyncCallHttp("/api/acs/room/requList", RetrofitCommon.getRoom(requId,curId))
                .enqueue(object : MyCallBack<RoomResponse>() {
                    override fun onSuccess(t: RoomResponse) {
                        if (t.data.size > 0) {
                            val room: RoomResponse.DataBean = t.data.get(0)
                            // Only the first item's flag is checked, and when it is set the whole
                            // list is bypassed with that item's id.
                            if (room.isWhetherOneRoom) {
                                isWhetherOneRoom = true
                                currentId = room.id
                                startAuthActivity()
                            } else {
                                // Each level replaces the previous adapter, so the list only ever
                                // shows the current level's children.
                                a_chooseRoom_rv.adapter = object : RSingleAdapter<RoomResponse.DataBean>(mContext, R.layout.item_choose_room, t.data) {
                                    override fun fillItem(holder: RViewHolder?, item: RoomResponse.DataBean, position: Int) {
                                        holder!!.itemView.findViewById<RadioButton>(R.id.icr_rb).text = currentName+item.floorUnitLayerRoomName+item.unitName
                                        // Runs on any checked-state change of this button.
                                        holder.itemView.findViewById<RadioButton>(R.id.icr_rb).setOnCheckedChangeListener { _, _ ->
                                            currentId = item.id
                                            // Names accumulate across levels. For example,
                                            // starting from "" and picking an item named "B2" with
                                            // unit "U1" gives "B2U1", which then prefixes every
                                            // label at the next level.
                                            currentName = currentName + item.floorUnitLayerRoomName + item.unitName
                                            if (item.isLast == 0) {
                                                requestRequMsg(currentId)
                                            } else {
                                                startAuthActivity()
                                            }
                                        }
                                        // Tapping anywhere on the row checks its radio button, and
                                        // checking an already-checked button fires no change
                                        // listener.
                                        holder.itemView.setOnClickListener {
                                            holder.itemView.findViewById<RadioButton>(R.id.icr_rb).isChecked = true
                                        }
                                    }
                                }
                            }
                        }else{
                            // An empty level means there is nothing deeper to choose, so the
                            // current selection is submitted as it stands.
                            startAuthActivity()
                        }
                    }
                })
    }

    internal fun startAuthActivity(){
        val intent = Intent(this, AuthHouseActivity::class.java)
        intent.putExtra("requId", requId)
        // The outgoing name is the community name followed by every level name picked. finish then
        // removes this chooser so that back does not return to it.
        intent.putExtra("requName", requName+currentName)
        intent.putExtra("currentId", currentId)
        intent.putExtra("isFillinHouseInfo",isWhetherOneRoom)
        startActivity(intent)
        finish()
    }

}

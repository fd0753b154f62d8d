/*
 * Builds the rows of a door-choosing list: each row shows one online device's position name and a
 * button that asks the server's openLock endpoint to unlock that device by its equId. On success
 * the adapter posts OPEN_DOOR_WHAT to the handler its owner passes in, so the reaction to an
 * opened door is handled outside this class. On failure it shows a toast. Both outcomes log the
 * same Umeng event id, told apart by a code of 200 or 500.
 */
package com.torveza.ui.homeFragment

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.torveza.bean.BaseResponse
import com.torveza.bean.GetOnlineDeviceResponse
import com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.utils.Utils
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R

class ChooseDoorAdapter(var mContext: Context, var data: List<GetOnlineDeviceResponse.DataBean>, var myHandler: Handler) : BaseAdapter() {
    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each call inflates a new row, so the click listener below captures this call's position
        // and device.
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_popup_home_choose_door, null)
        inflate.findViewById<TextView>(R.id.choose_door_position).text = data[position].positionName
        inflate.findViewById<Button>(R.id.choose_open_door).setOnClickListener {
            RetrofitCommon.asyncCallHttp("/api/lock/openLock",
                    RetrofitCommon.onlyOne("equId", data[position].equId)
            ).enqueue(object : MyCallBack<BaseResponse>() {
                override fun onSuccess(t: BaseResponse) {
                    myHandler.sendEmptyMessage(BluetoothOperatorBroadcast.OPEN_DOOR_WHAT)
                    val eventParams = hashMapOf("equId" to data[position].equId,
                            "code" to "200"
                    )
                    MobclickAgent.onEvent(mContext, "remoteOpenDoorEventId", eventParams)
                }

                // The base class's error handling runs first; the toast and the 500 event follow
                // it.
                override fun onErrorFinish() {
                    super.onErrorFinish()
                    Utils.showToast(mContext, "开门失败")
                    val eventParams = hashMapOf("equId" to data[position].equId,
                            "code" to "500"
                    )
                    MobclickAgent.onEvent(mContext, "remoteOpenDoorEventId", eventParams)
                }
            })
        }

        return inflate
    }

}

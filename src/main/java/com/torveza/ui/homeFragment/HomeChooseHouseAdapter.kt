/*
 * Builds the rows of a house-choosing list, each labelled with the quarters name followed by the
 * floor name. A row's default label is shown only when its requId and its furId, as a string,
 * match the default house and room ids stored in Sep. Every other row hides the label.
 */
package com.torveza.ui.homeFragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.torveza.bean.MyHouseResponse
import com.torveza.sharedpreferences.Sep
import com.ysxsoft.lock2.R

class HomeChooseHouseAdapter(var mContext: Context, var data: List<MyHouseResponse.DataBean>) : BaseAdapter() {
    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_popup_home_choose_house, null)
        inflate.findViewById<TextView>(R.id.iphch_houseName).text = data[position].quartersName + data[position].floorName


        val requid = data[position].requId
        val furid = data[position].furId.toString()
        val openDoorNumber = data[position].limitOpenDoor
        val isDef = data[position].isDefault //是否是默认门锁
        if ((requid == Sep.getInstance().defHouseId) and (furid == Sep.getInstance().defRoomId)) {
            inflate.findViewById<TextView>(R.id.iphch_isDefault).visibility = View.VISIBLE
            // When the row matches but isDefault is not 1, the label stays visible with whatever
            // text the layout gives it.
            if (isDef == 1) {
                inflate.findViewById<TextView>(R.id.iphch_isDefault).text = "默认"
            }
        } else {
            inflate.findViewById<TextView>(R.id.iphch_isDefault).visibility = View.GONE
        }

        return inflate
    }

}

/*
 * Fills each cell of the home page grid with an item's icon and name, using a single view type.
 */
package com.torveza.ui.homeFragment

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.torveza.base.RBaseAdapter
import com.torveza.base.RViewHolder
import com.torveza.bean.HomeProjectItem
import com.ysxsoft.lock2.R

class HPItemAdapter(context: Context, layoutId: Int, data: MutableList<HomeProjectItem>?) :
        RBaseAdapter<HomeProjectItem>(context, layoutId, data) {
    override fun getViewType(item: HomeProjectItem, position: Int): Int {
        return 0
    }

    override fun fillItem(holder: RViewHolder?, item: HomeProjectItem, position: Int) {
        // iconUrl holds a drawable resource id here, and the !! makes a null icon throw instead of
        // leaving the cell blank.
        holder!!.itemView.findViewById<ImageView>(R.id.hp_item_img).setImageResource(item.iconUrl!!)
        (holder.getView(R.id.hp_item_tv) as TextView?)?.text = item.name
    }

}

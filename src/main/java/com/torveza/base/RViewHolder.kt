/*
 * ViewHolder that caches child views by ID in a SparseArray, so each ID is looked up on itemView
 * only until found. Its setters cast the found view and return the holder, so calls can be
 * chained.
 */
package com.torveza.base

import android.graphics.Bitmap
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class RViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var type = 0
    private var mViews: SparseArray<View?> = SparseArray<View?>()
    fun <T : View?> getView(viewId: Int): T {
        var view = mViews[viewId]
        // An ID that findViewById cannot find caches null and is looked up again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // Unchecked cast: a view of the wrong type fails where the caller uses it.
        return view as T
    }

    fun setText(viewId: Int, text: String?): RViewHolder {
        val view = getView<View>(viewId)
        (view as TextView).text = text ?: ""
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): RViewHolder {
        val view = getView<View>(viewId)
        (view as ImageView).setImageResource(resId)
        return this
    }

    fun setImageBitamp(viewId: Int, bitmap: Bitmap?): RViewHolder {
        val view = getView<View>(viewId)
        (view as ImageView).setImageBitmap(bitmap)
        return this
    }

    fun setImageURI(viewId: Int, uri: String?): RViewHolder {
        return this
    }
}

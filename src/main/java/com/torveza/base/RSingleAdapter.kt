/*
 * Base for RecyclerView adapters with one item layout: every item reports view type 0, so all rows
 * inflate layoutId and subclasses only fill them.
 */
package com.torveza.base

import android.content.Context

import androidx.annotation.LayoutRes

/**
 * 功能：单布局
 */
abstract class RSingleAdapter<T>(private val context: Context,
                                 @param:LayoutRes private val layoutId: Int,
                                 private val data: List<T>) : RBaseAdapter<T>(context, layoutId, data) {
    override fun getViewType(item: T?, position: Int): Int {
        return 0
    }

    protected abstract override fun fillItem(holder: RViewHolder?, item: T, position: Int)
}

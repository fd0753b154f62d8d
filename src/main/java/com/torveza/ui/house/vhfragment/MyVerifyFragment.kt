package com.torveza.ui.house.vhfragment

import android.view.View

import com.torveza.base.RViewHolder
import com.torveza.bean.MyHouseResponse
import com.torveza.net.API
import com.torveza.ui.house.VerifyHouseActivity
import com.ysxsoft.lock2.R

/**
 * 我的审核 tab: applications for the houses I manage; a pending one is approved (1) or refused (2).
 */
class MyVerifyFragment : MyApplyFragment() {
    override val path: String = API.authList

    override fun bind(holder: RViewHolder, item: MyHouseResponse.DataBean) {
        super.bind(holder, item)
        if (item.status != 0) return
        for ((id, status) in listOf(R.id.ivh_pass to 1, R.id.ivh_refuse to 2)) {
            val button = holder.getView<View>(id)
            button.visibility = View.VISIBLE
            button.setOnClickListener {
                // The row shows what the server holds once it has answered.
                (requireActivity() as VerifyHouseActivity).operationRequest(item.id, status) { load() }
            }
        }
    }
}

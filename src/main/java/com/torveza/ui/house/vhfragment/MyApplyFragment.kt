/*
 * Loads a list of house applications from the server and shows each as a row with estate, room,
 * applicant, member type, apply time and review state. The list is fetched again on every
 * onResume, so changes made elsewhere show up when the tab returns. A subclass picks another
 * endpoint through path and extends bind to add actions to a row.
 */
package com.torveza.ui.house.vhfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.bean.MyHouseResponse
import com.torveza.net.API
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.ui.house.VerifyHouseActivity
import com.ysxsoft.lock2.R

/**
 * 我的申请 tab of VerifyHouseActivity: my house applications and their review state.
 */
open class MyApplyFragment : Fragment() {
    /**
     * Read by load on each request, so an overriding subclass gets its own list from the same
     * screen code.
     */
    protected open val path: String = API.applyList

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_verify_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout manager is set once here, while load only swaps in a new adapter each time.
        view.findViewById<RecyclerView>(R.id.fvl_rv).layoutManager = LinearLayoutManager(context)
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    // Reloaded whenever the tab is shown again, and after the server has answered a review decision.
    protected fun load() {
        RetrofitCommon.asyncCallHttp(path).enqueue(object : MyCallBack<MyHouseResponse>() {
            override fun onSuccess(t: MyHouseResponse) {
                // A reply that arrives after the view is gone is dropped instead of touching
                // destroyed views.
                val v = view ?: return
                v.findViewById<View>(R.id.fvl_empty).visibility = if (t.data.isEmpty()) View.VISIBLE else View.GONE
                v.findViewById<RecyclerView>(R.id.fvl_rv).adapter =
                    object : RSingleAdapter<MyHouseResponse.DataBean>(v.context, R.layout.item_verify_house, t.data) {
                        // The adapter passes a nullable holder, which is forced non-null here to
                        // reach bind.
                        override fun fillItem(holder: RViewHolder?, item: MyHouseResponse.DataBean, position: Int) = bind(holder!!, item)
                    }
            }
        })
    }

    protected open fun bind(holder: RViewHolder, item: MyHouseResponse.DataBean) {
        // The status text is looked up in the verify_status array by item.status; an index outside
        // it, such as -1, gives an empty text instead of throwing.
        holder.setText(R.id.ivh_requName, item.requName).setText(R.id.ivh_room, item.furName).setText(R.id.ivh_name, item.realname)
            .setText(R.id.ivh_type, (requireActivity() as VerifyHouseActivity).parseValue(item.memberType).toString())
            .setText(R.id.ivh_time, item.applyTime)
            .setText(R.id.ivh_status, resources.getStringArray(R.array.verify_status).getOrElse(item.status) { "" })
        // Both decision buttons are hidden on every row, so a subclass must show them after
        // calling this.
        holder.getView<View>(R.id.ivh_pass).visibility = View.GONE
        holder.getView<View>(R.id.ivh_refuse).visibility = View.GONE
    }
}

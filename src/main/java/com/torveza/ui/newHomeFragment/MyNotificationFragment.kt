/*
 * Shows a list built from the user's houses, fetched from the myHouse endpoint. The fragment keeps
 * a list of placeholder strings with one entry for each house returned, and it hands that list to
 * NotificationAdapter. A tap at the position equal to the list size fetches again and appends to
 * the same list. A response with no houses hides the RecyclerView.
 */
package com.torveza.ui.newHomeFragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torveza.adapter.NotificationAdapter
import com.torveza.base.SpaceItemDecoration
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.ysxsoft.lock2.R

class MyNotificationFragment : Fragment() {
    private var myAdapter: NotificationAdapter? = null
    /**
     * The adapter shares this list, which is only ever appended to; each house adds one "1" entry.
     */
    private val list = ArrayList<String>()
    private lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity()
        myAdapter = NotificationAdapter(mContext, list)
        val space = resources.getDimensionPixelSize(R.dimen.dp_10)
        requireView().findViewById<RecyclerView>(R.id.notificationRecyclerView)
            .layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.notificationRecyclerView)
            .addItemDecoration(SpaceItemDecoration(space))
        requireView().findViewById<RecyclerView>(R.id.notificationRecyclerView)
            .adapter = myAdapter
        myAdapter!!.setOnItemClickListener(object : NotificationAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                Log.e("TAG", "onItemClick:------------$position")
                //最后一项 我的房屋
                if (position == list.size) {
                    requestMyHouse()
                }
            }
        })
        // First fetch runs once the view and adapter are set up; a recreated view starts its list
        // anew, and only the footer's taps add to it.
        list.clear()
        requestMyHouse()
    }

    private fun requestMyHouse() {
        RetrofitCommon.asyncCallHttp(
            "/api/acs/quarters/myHouse",
            RetrofitCommon.empty()
        ).enqueue(object : MyCallBack<MyHouseResponse>() {
            override fun onSuccess(t: MyHouseResponse) {
                if (view == null) return // the screen was left before the answer came
                val result: ArrayList<MyHouseResponse.DataBean> = ArrayList()
                // Only the count matters here; result collects the beans just so their number can
                // be checked.
                for (dataBean in t.data) {
                    result.add(dataBean)
                    list.add("1")
                }
                Log.e("TAG", "onSuccess: -----------result-" + result.size)
                // Visibility follows this response alone, so a reply with no houses hides the list
                // even if earlier fetches filled it.
                if (result.size == 0) {
                    requireView().findViewById<RecyclerView>(R.id.notificationRecyclerView)
                        .setVisibility(View.GONE)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.notificationRecyclerView)
                        .setVisibility(View.VISIBLE)

                    myAdapter!!.hasMore(true)
                    // Passes the same list instance the adapter was built with.
                    myAdapter!!.updateData(list)
                }
            }
        })
    }
}

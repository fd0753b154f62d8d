/*
 * Shows the user's houses as loaded from the server, and lets them add a house, open household
 * management or remove a house binding with a long press. The list is requested in onCreate and
 * again in every onResume, so coming back from the add, manage or lock screens reloads it. Each
 * successful load builds a new adapter from a copied list with one extra hint row at the end.
 * While rows are bound, the entry flagged as default is written into Sep. A confirmed delete sends
 * the relation id, and on success the list is loaded again.
 */
package com.torveza.ui.house

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.torveza.base.BaseActivity
import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.base.SpaceItemDecoration
import com.torveza.bean.BaseResponse
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.widget.dialog.CheckLoginOutDialog
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_my_house.*

class MyHouseActivity : BaseActivity() {
    private var authNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_house)
        // The dp_20 dimension becomes the gap that SpaceItemDecoration puts between rows.
        val space = resources.getDimensionPixelSize(R.dimen.dp_20)

        recyclerView.addItemDecoration(SpaceItemDecoration(space))
        recyclerView.layoutManager = LinearLayoutManager(this)
        // On first start onResume follows onCreate, so two list requests go out back to back.
        requestMyHouse()
    }

    // The clicked view is matched against the addNewHouse view, and any other view is ignored.
    fun onMyClick(view: View) {
        when (view) {
            addNewHouse -> {
                val intent = Intent(this, ChooseRequartersActivity::class.java)
                startActivity(intent)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        requestMyHouse()
    }

    private fun requestMyHouse() {
        // The request sends empty parameters, and the callback replaces the whole adapter rather
        // than updating the old one.
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/myHouse",
                RetrofitCommon.empty()).enqueue(object : MyCallBack<MyHouseResponse>() {
            override fun onSuccess(t: MyHouseResponse) {
                // The response data is copied into a new ArrayList so the hint row can be appended
                // without changing t.data.
                var dataBeans = t.data
                val datas = ArrayList<MyHouseResponse.DataBean>()
                for (data in dataBeans) {
                    datas.add(data)
                }
                // With no houses the method returns before any adapter is set, so the old adapter
                // stays attached to the now hidden list.
                if (datas.size == 0) {
                    empty_linearLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    return
                } else {
                    empty_linearLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // the last entry is repeated to serve as the hint row
                    datas.add(datas[datas.size - 1])
                }
                // With three houses, datas holds four items, and position 3 is drawn as the hint
                // row.
                recyclerView.adapter = object : RSingleAdapter<MyHouseResponse.DataBean>(mContext, R.layout.item_my_house, datas) {
                    override fun fillItem(holder: RViewHolder?, item: MyHouseResponse.DataBean, position: Int) {
                        // Only the final position is the hint row. Rows are recycled, so the other
                        // branch must restore every view and background that this branch hides or
                        // clears.
                        if (position == datas.size - 1) {
                            holder!!.itemView.findViewById<TextView>(R.id.place_name)?.visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.room_name)?.visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.shenfentype)?.text = "提示：长按可删除对应房屋信息，删除后将不能开门"
                            holder.itemView.findViewById<TextView>(R.id.guoqishijian)?.visibility = View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.valid_image)?.visibility = View.GONE
                            holder.itemView.findViewById<LinearLayout>(R.id.secondll)?.visibility = View.GONE
                            holder.itemView.findViewById<LinearLayout>(R.id.firstll)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            // Returning false keeps the hint row from starting a delete.
                            holder.itemView.setOnLongClickListener(View.OnLongClickListener { false })
                        } else {
                            holder!!.itemView.findViewById<TextView>(R.id.place_name)?.visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.room_name)?.visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.guoqishijian)?.visibility = View.VISIBLE
                            holder.itemView.findViewById<ImageView>(R.id.valid_image)?.visibility = View.VISIBLE
                            holder.itemView.findViewById<LinearLayout>(R.id.secondll)?.visibility = View.VISIBLE
                            // This restores the rounded white background that the hint branch
                            // swapped for transparent.
                            holder.itemView.findViewById<LinearLayout>(R.id.firstll)?.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_half_corner_white))
                            holder.itemView.findViewById<TextView>(R.id.place_name)?.text = item.quartersName
                            holder.itemView.findViewById<TextView>(R.id.room_name)?.text = item.floorName
                            // Only the codes 1, 10, 20 and 30 set a label. Any other value leaves
                            // whatever text the recycled view last showed, which may be the hint
                            // sentence.
                            if (item.memberType == 1) {
                                holder.itemView.findViewById<TextView>(R.id.shenfentype)?.text = "业主"
                            } else if (item.memberType == 10) {
                                holder.itemView.findViewById<TextView>(R.id.shenfentype)?.text = "租客"
                            } else if (item.memberType == 20) {
                                holder.itemView.findViewById<TextView>(R.id.shenfentype)?.text = "家庭成员"
                            } else if (item.memberType == 30) {
                                holder.itemView.findViewById<TextView>(R.id.shenfentype)?.text = "访客"
                            }
                            // A null or empty validTime gives a blank line instead of an expiry
                            // date.
                            if (item.validTime == null || item.validTime.isEmpty()) {
                                holder.itemView.findViewById<TextView>(R.id.guoqishijian)?.text = ""
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.guoqishijian)?.text = "有效期至：" + item.validTime
                            }
                            if (item.isValid) {
                                holder.itemView.findViewById<ImageView>(R.id.valid_image)?.setImageResource(R.mipmap.house_validate)
                            } else {
                                holder.itemView.findViewById<ImageView>(R.id.valid_image)?.setImageResource(R.mipmap.house_unvalidate)
                            }

                            // INVISIBLE hides the lock button but keeps its space in the layout.
                            // The click listener below is still attached.
                            holder.itemView.findViewById<Button>(R.id.house_AILock)?.visibility = View.INVISIBLE
                            // Saving happens only when a row is bound, which means scrolled into
                            // view. If several rows carry isDefault 1, the last one bound wins.
                            // furId is saved as a string.
                            if (item.isDefault == 1) {//表明这个房间是用户默认的
                                Sep.getInstance().saveDefHouse(item.quartersName)
                                Sep.getInstance().saveDefRoom(item.floorName)
                                Sep.getInstance().saveDefHouseId(item.requId)
                                Sep.getInstance().saveDefRoomId(item.furId.toString())
                            }
                            // Returning true uses up the long press, so no normal click follows
                            // it.
                            holder.itemView.setOnLongClickListener(View.OnLongClickListener {
                                Log.e("TAG", "fillItem:---------")
                                // Confirming the dialog calls deleteHouse, which reloads the list
                                // after the server succeeds.
                                val dialog = CheckLoginOutDialog.show(mContext) {
                                    deleteHouse(item.memberFurRequId)
                                }
                                dialog.setContent("确认删除")
                                dialog.setSureTxt("是")
                                dialog.setCancelTxt("否")
                                return@OnLongClickListener true
                            })
                            // The house and room ids and names go to the manager screen, with
                            // furId as a string.
                            holder.itemView.findViewById<Button>(R.id.householdMsg)?.setOnClickListener {
                                val intent = Intent(this@MyHouseActivity, HouseholdManagerActivity::class.java)
                                intent.putExtra("requId", item.requId)
                                intent.putExtra("requName", item.quartersName)
                                intent.putExtra("furId", item.furId.toString())
                                intent.putExtra("floorName", item.floorName)
                                startActivity(intent)
                            }
                            holder.itemView.findViewById<Button>(R.id.house_AILock)?.setOnClickListener {
                                val intent = Intent(this@MyHouseActivity, AiLockActivity::class.java)
                                intent.putExtra("requId", item.requId)
                                // Joining furId to an empty string gives the same text as
                                // toString().
                                intent.putExtra("furId", "" + item.furId)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        })
    }

    // Called from the confirm dialog with the row's memberFurRequId. The analytics event is logged
    // before the request, so it is counted even if the delete fails.
    internal fun deleteHouse(memberFurRequId: Int) {
        //友盟事件方便统计
        val mapStr = HashMap<String, String>()
        mapStr.put("memberFurRequId", memberFurRequId.toString())
        MobclickAgent.onEvent(mContext, "unboundHouseEventId", mapStr)

        // The id is posted as a single parameter, and only a successful response is handled here.
        RetrofitCommon.asynCallPostParams("/api/acs/quarters/delRelation",
                RetrofitCommon.onlyOne("memberFurRequId", memberFurRequId))
                .enqueue(object : MyCallBack<BaseResponse>() {
                    override fun onSuccess(t: BaseResponse) {
                        showSuccessToast()
                        // Reloading rebuilds the list from the server. If the last house was
                        // removed, the empty layout is shown instead.
                        requestMyHouse()
                    }
                })
    }
}

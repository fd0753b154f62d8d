/*
 * Loads the door-access entries for a house and room, keeps those whose limitOpenDoor is 0, and
 * shows one row per entry with card, bluetooth and face open-method buttons. The ids come from
 * intent extras when given, otherwise from the saved default house and room. The list request is
 * sent from onCreate, and the adapter is built inside its success callback. Each row turns its
 * open-method types into a styleValue bitmask, which it passes to AiLockDetailActivity. The card
 * and bluetooth buttons post an apply request and relabel themselves on success, while the face
 * button and the room name open the detail screen.
 */
package com.torveza.ui.house

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.torveza.base.BaseActivity
import com.torveza.base.RSingleAdapter
import com.torveza.base.RViewHolder
import com.torveza.bean.AILockRes
import com.torveza.bean.CommonResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.activity_ai_lock.*

class AiLockActivity : BaseActivity() {

    // Set once in onCreate and used only for the list request; each row uses the ids carried by
    // its own item.
    private lateinit var requId: String
    private lateinit var furId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_lock)

        // Only the presence of "requId" picks this branch, so furId must also be passed with it or
        // the non-null assertion throws.
        if (intent.hasExtra("requId")) {
            requId = intent.getStringExtra("requId")!!
            furId = intent.getStringExtra("furId")!!
        } else {
            requId = Sep.getInstance().defHouseId
            furId = Sep.getInstance().defRoomId
        }

        // The layout manager is set before the request, so the adapter assigned later in the
        // callback can lay out at once.
        a_ai_lock_rv.layoutManager = LinearLayoutManager(mContext)

        requestAILockList()
    }

    private fun requestAILockList() {
        RetrofitCommon.asyncCallHttp(
                "/api/acs/intelligence/requDoorList",
                RetrofitCommon.requIdAndFurId(requId, furId)
        ).enqueue(object : MyCallBack<AILockRes>() {

            override fun onSuccess(t: AILockRes) {
                val showList = ArrayList<AILockRes.DataBean>()
                // Any limitOpenDoor value other than 0 drops the entry from the list.
                t.data.forEach {
                    if (it.limitOpenDoor == 0) {
                        showList.add(it)
                    }
                }
                // An empty result after filtering, including an empty response, goes to
                // MyHouseActivity and closes this screen, so the list is never shown empty.
                if (showList.size == 0) {
                    startActivity(Intent(this@AiLockActivity, MyHouseActivity::class.java))
                    finish()
                    return
                }

                a_ai_lock_rv.adapter = object : RSingleAdapter<AILockRes.DataBean>(
                        this@AiLockActivity,
                        R.layout.item_ai_lock,
                        showList
                ) {
                    override fun fillItem(holder: RViewHolder?, item: AILockRes.DataBean, position: Int) {
                        val requId = item.requId
                        // Kept as a String because it is used both as an intent extra and as a
                        // request parameter.
                        val furId = item.furId.toString()
                        val cardLayout = holder!!.itemView.findViewById<LinearLayout>(R.id.item_card_area)
                        val bluetoothLayout = holder.itemView.findViewById<LinearLayout>(R.id.item_bluetooth_area)
                        val faceLayout = holder.itemView.findViewById<LinearLayout>(R.id.item_face_area)
                        val cardBtn = holder.itemView.findViewById<Button>(R.id.card_btn)
                        val bluetoothBtn = holder.itemView.findViewById<Button>(R.id.bluetooth_btn)
                        val faceBtn = holder.itemView.findViewById<Button>(R.id.face_btn)
                        val goDetailTv = holder.itemView.findViewById<TextView>(R.id.item_aiLock_roomName)
                        holder.setText(R.id.item_aiLock_requName, item.quartersName)
                        holder.setText(R.id.item_aiLock_roomName, item.floorName)

                        val openStyleList: List<AILockRes.DataBean.OpenStyle> = item.openStyleList

                        // Bit flags: 1 = card, 2 = bluetooth, 4 = face
                        var styleValue = 0
                        // Only the first entry of each type is used. Each layout starts hidden, as a
                        // recycled row may show one, and the first matching entry shows it again.
                        cardLayout.visibility = View.GONE
                        bluetoothLayout.visibility = View.GONE
                        faceLayout.visibility = View.GONE
                        for (style in openStyleList) {
                            if (style.type != "card") continue
                            cardLayout.visibility = View.VISIBLE
                            cardBtn.text = parseTxtByStatus(style.status)
                            setTextStyle(style.status, cardBtn)
                            // Plain assignment works here because card is checked first and
                            // styleValue is still 0; for example, card plus face gives 1 or 4 = 5,
                            // and bluetooth alone gives 2.
                            styleValue = 1
                            break
                        }
                        for (style in openStyleList) {
                            if (style.type != "bluetooth") continue
                            bluetoothLayout.visibility = View.VISIBLE
                            bluetoothBtn.text = parseTxtByStatus(style.status)
                            styleValue = styleValue or 2
                            setTextStyle(style.status, bluetoothBtn)
                            break
                        }
                        for (style in openStyleList) {
                            if (style.type != "face") continue
                            faceLayout.visibility = View.VISIBLE
                            faceBtn.text = parseTxtByStatus(style.status)
                            setTextStyle(style.status, faceBtn)
                            styleValue = styleValue or 4
                            break
                        }


                        // The button label is the only state checked. Only the status-1 label from
                        // parseTxtByStatus submits, so both strings must stay identical. After a
                        // successful apply, the label changes and further taps do nothing.
                        cardBtn.setOnClickListener {
                            if (cardBtn.text.toString() == "立即申请") {
                                requestApplyCard(requId, furId, cardBtn)
                            }
                        }
                        bluetoothBtn.setOnClickListener {

                            if (bluetoothBtn.text.toString() == "立即申请") {
                                requestApplyBluetooth(requId, furId, bluetoothBtn)
                            }
                        }
                        // No request is sent for face; toFace = 1 tells the detail screen to open
                        // on its face page.
                        faceBtn.setOnClickListener {
                            if (faceBtn.text.toString() == "立即申请") {
                                val intent = Intent(this@AiLockActivity, AiLockDetailActivity::class.java)
                                intent.putExtra("requId", requId)
                                intent.putExtra("furId", furId)
                                intent.putExtra("styleValue", styleValue)
                                intent.putExtra("toFace", 1)
                                startActivity(intent)
                            }
                        }

                        // Each row's click handlers capture that row's own ids and styleValue, so
                        // taps on rebound rows use the current item.
                        goDetailTv.setOnClickListener {
                            // A styleValue of 0 means the entry listed no card, bluetooth or face
                            // type, so no detail tabs could be built.
                            if (styleValue == 0) {
                                AppUtils.shortToast("该小区暂时没有门禁设备")
                                return@setOnClickListener
                            }
                            val intent = Intent(this@AiLockActivity, AiLockDetailActivity::class.java)
                            intent.putExtra("requId", requId)
                            intent.putExtra("furId", furId)
                            intent.putExtra("styleValue", styleValue)
                            startActivity(intent)
                        }
                    }

                }
            }
        })
    }

    // Used for all three buttons. Status 0 and unknown values leave the
    // button's colours and background unchanged.
    private fun setTextStyle(status: Int, button: Button) {
        // The colour and drawable pairs follow the labels from parseTxtByStatus: 1 is apply, 2 is
        // pending, 3 is opened.
        when (status) {
            1 -> {
                button.setTextColor(resources.getColor(R.color.buttonBlue))
                button.background = resources.getDrawable(R.drawable.bg_corner_blue_stroke)
            }
            2 -> {
                button.setTextColor(resources.getColor(R.color.orange))
                button.background = resources.getDrawable(R.drawable.bg_corner_orange_stroke)
            }
            3 -> {
                button.setTextColor(resources.getColor(R.color.green))
                button.background = resources.getDrawable(R.drawable.bg_corner_green_stroke)
            }
        }
    }

    // On success only the label changes to the pending text, which stops further submits, and the
    // earlier colours stay; on failure nothing here changes.
    private fun requestApplyBluetooth(requId: String, furId: String, button: Button) {
        RetrofitCommon.asynCallPostParams(
                "/api/acs/intelligence/applyBluetooth",
                RetrofitCommon.requIdAndFurId(requId, furId)
        ).enqueue(object : MyCallBack<CommonResponse>() {
            override fun onSuccess(t: CommonResponse) {
                button.text = "申请中"
                showToast("已提交申请，待审核")
            }
        })
    }

    // Works like requestApplyBluetooth but hits the card endpoint and shows a different toast.
    private fun requestApplyCard(requId: String, furId: String, button: Button) {
        RetrofitCommon.asynCallPostParams(
                "/api/acs/intelligence/applyCard",
                RetrofitCommon.requIdAndFurId(requId, furId)
        ).enqueue(object : MyCallBack<CommonResponse>() {
            override fun onSuccess(t: CommonResponse) {
                button.text = "申请中"
                showToast("已提交申请，请到小区物业领取卡片")
            }
        })
    }

    // Status 0 to 3 map to fixed labels; any other value gives an empty label, which no click
    // listener matches, so that button does nothing.
    private fun parseTxtByStatus(status: Int): CharSequence {
        return when (status) {
            0 -> "暂不支持"
            1 -> {
                "立即申请"
            }
            2 -> "申请中"
            3 -> "已开通"
            else -> ""
        }
    }
}

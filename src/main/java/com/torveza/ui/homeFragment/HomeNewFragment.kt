/*
 * Runs the home screen: a vertical ViewPager2 whose first page is a fixed main image and whose
 * later pages are ads appended one at a time, plus a touch layer that turns swipes into paging or
 * a door-open call on HomePageNewActivity. When the view is created, it fetches the default house,
 * which stores names and ids in Sep and sets AppConfig.CURRENT_BRAND_TYPE, and it fetches the ad
 * list; each onResume refreshes the house list. The stored ids feed the online-door request, and
 * choosing a house posts a new default and then fetches the default house again. All three popups
 * share the single popupWindow field, so every dismiss acts on whichever popup was created last.
 */
package com.torveza.ui.homeFragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.torveza.base.BaseQuickAdapter
import com.torveza.base.BaseViewHolder
import com.torveza.bean.AdResponse
import com.torveza.bean.BaseResponse
import com.torveza.bean.GetDefaultRes
import com.torveza.bean.GetOnlineDeviceResponse
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.HomePageNewActivity
import com.torveza.ui.house.ChooseRequartersActivity
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.login.MobileLoginActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.torveza.utils.DisplayUtils
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.fragment_home_new_fragemt.*
import kotlin.math.abs

/**
 * Implements OnTouchListener itself so onResume can attach this fragment to touchView as its
 * gesture handler.
 */
class HomeNewFragment : Fragment(), View.OnTouchListener {
    private val TAG = HomeNewFragment::class.java.name
    private lateinit var myRunnable: Runnable
    /**
     * Ads from the last successful getAds call; swipe-up and myRunnable read from it in a cycle,
     * so the pager can grow past its size.
     */
    private val ads: MutableList<AdResponse.DataBean> = ArrayList()
    private var maxOffsetY: Int = 0
    var adapter: BaseQuickAdapter<AdResponse.DataBean, BaseViewHolder>? = null
    private lateinit var mContext: HomePageNewActivity
    /**
     * Increases by one for each ad appended; taken modulo ads.size it picks the next ad to add.
     */
    var currentAdvIndex = 0

    /**
     * Houses shown in the house-choice popup; item clicks index into it by list position.
     */
    private val myAllHouse: MutableList<MyHouseResponse.DataBean> = ArrayList()
    private var popupWindow: PopupWindow? = null

    // 收到开门结果后提示并关闭弹窗
    private val myHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A message with what == OPEN_DOOR_WHAT closes whichever popup popupWindow currently refers to,
            // because all popups share that one field.
            if (msg.what == com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast.OPEN_DOOR_WHAT) {
                AppUtils.shortToast("开门成功")
                popupWindow!!.dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_new_fragemt, container, false)
    }

    /**
     * Both requests are sent before the pager is set up; their callbacks touch views only after
     * checking that view is still there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContext = requireActivity() as HomePageNewActivity
        requestDefHouseMsg()
        getAds()
        maxOffsetY = DisplayUtils.getDisplayHeight(activity) / 3
        initViewPager2()
        // Stops auto-advance and jumps straight back to the main image at page 0 without a scroll
        // animation.
        down.setOnClickListener {
            myHandler.removeCallbacks(myRunnable)
            viewPager2.setCurrentItem(0, false)
        }
        choose_other_room.setOnClickListener { showChooseHousePopupWindow() }
        // Each run appends the next ad, moves one page forward and posts itself again after 2000
        // ms, so it keeps going until removeCallbacks stops it.
        myRunnable = Runnable {
            Log.e(TAG, "myRunnable ")
            // With three ads and currentAdvIndex at 4, this appends ads[1] and leaves
            // currentAdvIndex at 5.
            adapter!!.addData(ads[currentAdvIndex++ % ads.size])
            val currentItem = viewPager2.currentItem
            viewPager2.currentItem = currentItem + 1
            myHandler.postDelayed(myRunnable, 2000)
        }
        more.setOnClickListener { showMorePopupwindow() }
    }

    private fun showMorePopupwindow() {
        val anchorView: View = mContext.findViewById(R.id.more)
        val view = LayoutInflater.from(mContext).inflate(R.layout.more_content, null)
        // getOnlineDevices only queues a request, so this dismiss still closes the "more" popup;
        // the door popup replaces popupWindow later, in the callback.
        view.findViewById<TextView>(R.id.openOnLine).setOnClickListener {
            getOnlineDevices()
            popupWindow!!.dismiss()
        }
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.showAsDropDown(anchorView)
        popupWindow!!.isFocusable = true
    }

    /**
     * Sends the default house and room ids that requestDefHouseMsg last stored, or empty strings
     * after it cleared them, and opens the door chooser only when at least one device comes back.
     */
    private fun getOnlineDevices() {
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getPosition", RetrofitCommon.requIdAndFurId(Sep.getInstance().defHouseId, Sep.getInstance().defRoomId)).enqueue(object : MyCallBack<GetOnlineDeviceResponse>() {
            override fun onSuccess(t: GetOnlineDeviceResponse) {
                if (t.data.size > 0) {
                    showChooseOnlineDoorPopupwindow(t.data)
                } else {
                    AppUtils.shortToast("您当前无开门权限哦~")
                }
            }
        })
    }

    /**
     * The list adapter receives myHandler, whose handleMessage shows the success toast and closes
     * this popup when it gets an OPEN_DOOR_WHAT message.
     */
    private fun showChooseOnlineDoorPopupwindow(datas: ArrayList<GetOnlineDeviceResponse.DataBean>) {
        val anchorView = mContext.findViewById<View>(R.id.fhnf_main)
        val view = View.inflate(mContext, R.layout.popup_door_choose, null)
        view.findViewById<ListView>(R.id.onlineListView).adapter = ChooseDoorAdapter(mContext, datas, myHandler)
        view.findViewById<TextView>(R.id.cancel_door).setOnClickListener { popupWindow!!.dismiss() }
        view.findViewById<ListView>(R.id.onlineListView).setOnItemClickListener { _, _, _, _ ->
            popupWindow!!.dismiss()
        }
        val displayHeight = DisplayUtils.getDisplayHeight(mContext)
        // Lists of more than five doors get a fixed height of one third of the screen, for example
        // 640 px on a 1920 px display; shorter lists wrap their content.
        popupWindow = if (datas.size > 5) {
            PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, displayHeight / 3)
        } else {
            PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.showAtLocation(anchorView, Gravity.CENTER, 100, 100)
        popupWindow!!.isFocusable = true
    }

    /**
     * A successful response replaces the whole ad list; until one arrives, the list stays empty
     * and swiping up on the last page adds nothing.
     */
    private fun getAds() {
        RetrofitCommon.asyncCallByUrl("http://203.0.113.10:8080/api/noauth/adv/getLockAdv", RetrofitCommon.empty()).enqueue(object : MyCallBack<AdResponse>() {
            override fun onSuccess(t: AdResponse) {
                this@HomeNewFragment.ads.clear()
                this@HomeNewFragment.ads.addAll(t.data)
            }
        })
    }

    /**
     * Stops the self-posting ad runnable so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        myHandler.removeCallbacks(myRunnable)
    }

    /**
     * A null floorName means there is no default house: the four stored values are cleared and the
     * brand mask is set to 0, and otherwise all four are overwritten from the response.
     */
    private fun requestDefHouseMsg() {
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getDefalut").enqueue(object : MyCallBack<GetDefaultRes>() {
            override fun onSuccess(t: GetDefaultRes) {
                if (t.data.floorName != null) {
                    Sep.getInstance().saveDefHouse(t.data.requName)
                    Sep.getInstance().saveDefRoom(t.data.floorName)
                    Sep.getInstance().saveDefHouseId(t.data.requId)
                    // furId is stored as a string, alongside the other ids.
                    Sep.getInstance().saveDefRoomId(t.data.furId.toString())
                    AppConfig.CURRENT_BRAND_TYPE = this@HomeNewFragment.parseCurrentBrandType(t.data.equBrandSet)
                    // Shows "more" when the DH bit (2) or the XS bit (4) is set; a mask of 1 (LLLW
                    // only) leaves the button as it was, since this code only ever makes it
                    // visible.
                    if (view != null && (AppConfig.CURRENT_BRAND_TYPE and 2 == 2 || (AppConfig.CURRENT_BRAND_TYPE and 4 == 4))) {
                        more.visibility = View.VISIBLE
                    }
                } else {
                    Sep.getInstance().saveDefHouse("")
                    Sep.getInstance().saveDefRoom("")
                    Sep.getInstance().saveDefHouseId("")
                    Sep.getInstance().saveDefRoomId("")
                    AppConfig.CURRENT_BRAND_TYPE = 0
                }
                // The title is read back from storage, so the cleared case shows the fallback
                // name. The views are gone once the screen is left; the stored values still count.
                if (view != null) setDefHouseName(Sep.getInstance().defHouse)
            }
        })
    }

    private fun getAllHouseMsg() {
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/myHouse", RetrofitCommon.empty()).enqueue(object : MyCallBack<MyHouseResponse>() {
            override fun onSuccess(t: MyHouseResponse) {
                // An empty response keeps the previous list instead of clearing it.
                if (t.data.size > 0) {
                    this@HomeNewFragment.myAllHouse.clear()
                    this@HomeNewFragment.myAllHouse.addAll(t.data)
                }
            }
        })
    }

    /**
     * Builds a bit mask from the brand codes: DH sets 2, LLLW sets 1 and XS sets 4, so ["DH",
     * "XS"] gives 6 and an empty list gives 0.
     */
    private fun parseCurrentBrandType(equBrandSet: MutableList<String>): Int {
        var result = 0
        if (equBrandSet.contains("DH")) {
            result = result or 0b10
        }
        if (equBrandSet.contains("LLLW")) {
            result = result or 0b01
        }
        if (equBrandSet.contains("XS")) {
            result = result or 0b100
        }
        return result
    }

    private fun toMyhouseActivity() {
        startActivity(Intent(activity, MyHouseActivity::class.java))
    }

    private fun toLoginActivity() {
        startActivity(Intent(activity, MobileLoginActivity::class.java))
    }

    /**
     * Runs each time the screen comes back: it reloads the house list, takes the title from
     * storage and reattaches the touch handler.
     */
    override fun onResume() {
        super.onResume()
        getAllHouseMsg()
        setDefHouseName(Sep.getInstance().defHouse)
        touchView.isEnabled = true
        touchView.setOnTouchListener(this)
    }

    /**
     * An empty stored name, as written when there is no default house, shows the fallback title.
     */
    private fun setDefHouseName(name: String) {
        tvName.text = if ("" == name) "邻里邻外" else name
    }

    /**
     * The cast assumes the pager sits inside a RelativeLayout; both dimensions are set to
     * MATCH_PARENT so each page fills the screen.
     */
    private fun initViewPager2() {
        val layoutParams = viewPager2.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        viewPager2.layoutParams = layoutParams
        viewPager2.orientation = ViewPager2.ORIENTATION_VERTICAL
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Log.e("tag", "position" + position)
                // On the main image the "down" button fades out and is hidden; on any ad page it
                // is brought back.
                if (position == 0) {
                    down.alpha = 1f
                    ViewCompat.animate(down).alpha(1f).alpha(0f).setDuration(600).start()
                    down.visibility = View.GONE
                } else {
                    // Skips the fade-in when the button is already fully opaque, so moving between
                    // ad pages does not restart it.
                    if (down.alpha != 1f) {
                        down.alpha = 0f
                        down.visibility = View.VISIBLE
                        ViewCompat.animate(down).alphaBy(0f).alpha(1f).setDuration(600).start()
                    }
                }
            }
        })
        // A single empty DataBean fills page 0; its fields are never read, because position 0
        // always shows the bundled main image.
        val data: MutableList<AdResponse.DataBean> = ArrayList()
        data.add(AdResponse.DataBean())
        // A recreated view has a pager without an adapter, even if this fragment kept its own.
        if (viewPager2.adapter == null) {
            adapter = object : BaseQuickAdapter<AdResponse.DataBean, BaseViewHolder>(R.layout.view_img, data) {
                override fun convert(helper: BaseViewHolder, item: AdResponse.DataBean) {
                    val imageView = helper.getView<ImageView>(R.id.pic)
                    val url = "http://assets.example/" + item.picturePath
                    // The choice goes by adapter position, not by item, so the main image stays on
                    // page 0 and every later page loads its ad picture.
                    if (helper.adapterPosition == 0) {
                        Glide.with(activity!!)
                            .load(R.mipmap.main)
                            .into(imageView)
                    } else {
                        Glide.with(activity!!)
                            .load(url)
                            .skipMemoryCache(true)
                            .into(imageView)
                    }
                }
            }
            viewPager2.adapter = adapter
        } else {
            viewPager2.adapter!!.notifyDataSetChanged()
        }
    }

    private var x = 0F //移动结束时x轴坐标
    private var y = 0F //移动结束时y轴坐标
    private var downX = 0F
    private var downY = 0F//手按下时的xy 值
    /**
     * A swipe counts only if it moves more than 40 px along either axis.
     */
    private val minOffset = 40
    private var showHalf = false//显示广告将广告显示到界面 一半
    var showAd = false//上滑后进入广告模式
    /**
     * Records the press point and compares it with the release point; each press-to-release
     * sequence is judged once, at ACTION_UP or ACTION_CANCEL.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                x = event.x
                y = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                x = event.x
                y = event.y
                val xOffset: Float //X 轴
                val yOffset: Float
                xOffset = x - downX
                yOffset = y - downY

                // Press at (100, 500) and release at (110, 420) gives offsets of 10 and -80; 80
                // passes the threshold and is larger than 10, so it counts as a vertical swipe up.
                if (abs(xOffset) > minOffset || abs(yOffset) > minOffset) {
                    // Horizontal swipes are only logged.
                    if (Math.abs(xOffset) > Math.abs(yOffset)) { //X 方向
                        if (xOffset > 0) { //向右滑动
                            Log.e(TAG, "页面向右 获取优惠券")
                        } else {
                            Log.e(TAG, "页面向左 个人中心")
                        }
                    } else { //Y 方向
                        if (yOffset > 0) { //向下滑动
                            Log.e(TAG, "向下")
                            if (showAd) {//广告状态向下滑回到上一页
                                val currentItem = viewPager2.currentItem
                                viewPager2.currentItem = currentItem - 1
                                // Back on the main image, ad mode ends and the next swipe down opens the door.
                                showAd = viewPager2.currentItem > 0
                            } else {
                                mContext.openTheDoor()
                            }
                        } else { //向上滑动
                            // Any swipe up enters ad mode, even when no page can be added.
                            showAd = true
                            val currentItem = viewPager2.currentItem
                            val itemCount = viewPager2.adapter!!.itemCount

                            // Moves forward through pages that already exist; at the last page it
                            // adds a new ad instead.
                            if (currentItem != itemCount - 1) {
                                Log.e(TAG, "切换广告1")
                                viewPager2.currentItem = currentItem + 1
                            } else {
                                Log.e(TAG, "切换广告2")
                                val count = viewPager2.adapter!!.itemCount
                                Log.e("tag", count.toString() + "数量")
                                myHandler.removeCallbacks(myRunnable)
                                // Without loaded ads the pager stays on its last page.
                                if (ads.isNotEmpty()) {
                                    adapter!!.addData(ads[currentAdvIndex++ % ads.size])
                                    viewPager2.currentItem = currentItem + 1
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "未超过移动的距离")
                }
                // Clears the stored points so the next gesture starts from fresh values.
                x = 0F
                y = 0F
                downX = 0F
                downY = 0F
                if (showHalf) {
                    showHalf = false
                }
            }
        }
        // Returning true consumes every event, so views under touchView do not get these touches.
        return true
    }

    /**
     * Each call builds a new popup over the current myAllHouse, with a height of one third of the
     * screen when there are more than five houses.
     */
    private fun showChooseHousePopupWindow() {
        val anchorView = mContext.findViewById<View>(R.id.fhnf_main)
        val view = View.inflate(mContext, R.layout.popup_home_choose_house, null)
        view.findViewById<ListView>(R.id.homeChooseHouseListView).adapter = HomeChooseHouseAdapter(mContext, myAllHouse)
        view.findViewById<Button>(R.id.cancel).setOnClickListener { popupWindow!!.dismiss() }
        view.findViewById<Button>(R.id.addNewHouse).setOnClickListener {
            popupWindow!!.dismiss()
            startActivity(Intent(mContext, ChooseRequartersActivity::class.java))
        }
        view.findViewById<ListView>(R.id.homeChooseHouseListView).setOnItemClickListener { _, _, position, _ ->
            popupWindow!!.dismiss()
            setDefHouse(myAllHouse[position].memberFurRequId)
        }
        val displayHeight = DisplayUtils.getDisplayHeight(mContext)
        popupWindow = if (myAllHouse.size > 5) {
            PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, displayHeight / 3)
        } else PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
        popupWindow!!.isFocusable = true
    }

    /**
     * After the server accepts the new default, requestDefHouseMsg stores the new house and room,
     * the brand mask and the title.
     */
    private fun setDefHouse(memberFurRequId: Int) {
        RetrofitCommon.asynCallPostParams("/api/acs/quarters/setIsDefault", RetrofitCommon.onlyOne("memberFurRequId", memberFurRequId)).enqueue(object : MyCallBack<BaseResponse>() {
            override fun onSuccess(t: BaseResponse) {
                requestDefHouseMsg()
            }
        })
    }

}

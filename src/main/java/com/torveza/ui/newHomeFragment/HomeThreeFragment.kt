/*
 * Drives the home screen of HomePage_Three_Activity. Each resume fetches the default house, stores
 * its names and ids in Sep and shows its name, and also fetches the full house list used by the
 * house picker. Tapping the location label opens a picker of houses, or the add-house screen when
 * the list is empty; picking a house posts it as the default and then re-fetches the default
 * house. The more button fetches doors for the stored house and room ids and lists them in a popup
 * whose adapter reports opens back through myHandler. All popups and requests share one
 * popupWindow field and one loading dialog, so each new popup replaces the reference and whichever
 * request finishes first hides the dialog.
 */
package com.torveza.ui.newHomeFragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast
import com.torveza.bean.BaseResponse
import com.torveza.bean.GetDefaultRes
import com.torveza.bean.GetOnlineDeviceResponse
import com.torveza.bean.MyHouseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.HomePage_Three_Activity
import com.torveza.ui.MoreKeysActivity
import com.torveza.ui.homeFragment.ChooseDoorAdapter
import com.torveza.ui.homeFragment.HomeChooseHouseAdapter
import com.torveza.ui.house.ChooseRequartersActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.torveza.utils.DialogUtils
import com.torveza.utils.DisplayUtils
import com.torveza.utils.byKotlin.APPUtils
import com.torveza.utils.dialog.NiceDialog
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R

import retrofit2.Call

class HomeThreeFragment : Fragment() {

    /**
     * Set in onActivityCreated by casting the host activity, so the fragment must be hosted by
     * HomePage_Three_Activity, and every method below that uses it must run after that.
     */
    private lateinit var mContext: HomePage_Three_Activity
    /**
     * Holds whichever popup was shown last. Each show method overwrites it, and every dismiss
     * handler reads it at click time, so it closes the newest popup.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Becomes true once the myHouse request ends in any way, success or failure. Until then
     * chooseHouse only shows a brief loading dialog.
     */
    private var isLoadHouseList: Boolean = false//房屋列表是否已加载
    /**
     * Filled only by a successful myHouse response. The same list instance is handed to
     * HomeChooseHouseAdapter, and positions clicked in the picker index into it.
     */
    private val myAllHouse = ArrayList<MyHouseResponse.DataBean>()
    /**
     * Non-null while the loading dialog is showing; the null check in showProgressDialog keeps at
     * most one dialog open.
     */
    private var mNiceDialog: NiceDialog? = null
    /**
     * Limits the loading dialog to the first default-house request after onActivityCreated; later
     * refreshes from onResume or setDefHouse run without it.
     */
    private var isFirstLoadDefaultHouse: Boolean = true
    /**
     * Given to ChooseDoorAdapter. When an OPEN_DOOR_WHAT message arrives, it shows the activity's
     * success view and closes the door popup; other message codes are ignored.
     */
    private val myHandler = @SuppressLint("HandlerLeak")
    object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                BluetoothOperatorBroadcast.OPEN_DOOR_WHAT ->{
                    this@HomeThreeFragment.mContext.showOpenSuccessView()
                    this@HomeThreeFragment.popupWindow!!.dismiss()
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_three, container, false)
    }

    /**
     * Wires the header, open-door, scan and more-keys controls and hides three labels. It also
     * resets both load flags, so the next onResume shows the loading dialog and chooseHouse waits
     * for a fresh list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity() as HomePage_Three_Activity
        isLoadHouseList = false
        isFirstLoadDefaultHouse = true
        //顶部设置
        requireView().findViewById<TextView>(R.id.locationName).setOnClickListener {
            chooseHouse()
        }
        requireView().findViewById<ImageView>(R.id.locationDown).setOnClickListener {
            chooseHouse()
        }
        requireView().findViewById<ImageView>(R.id.home_more).setOnClickListener {
            // Disables the button for 2000 ms so repeated taps cannot start overlapping device
            // requests. The re-enable uses view?. because the view may be gone when the delay
            // ends.
            requireView().findViewById<ImageView>(R.id.home_more).isEnabled = false
            Handler().postDelayed({
                view?.findViewById<ImageView>(R.id.home_more)?.isEnabled = true
            },2000)
            getOnlineDevices()
        }
        //开门设置
        requireView().findViewById<ImageView>(R.id.home_open_door).setOnClickListener {
            mContext.openTheDoor()
            // Same 2000 ms lock as the more button, so repeated taps do not send repeated open
            // requests to the activity.
            requireView().findViewById<ImageView>(R.id.home_open_door).isEnabled = false
            Handler().postDelayed({
                view?.findViewById<ImageView>(R.id.home_open_door)?.isEnabled = true
            },2000)
        }
        //扫码控制
        requireView().findViewById<ImageView>(R.id.home_scan_device).setOnClickListener {
            mContext.punchScanAction()
        }
        //添加功能
        requireView().findViewById<TextView>(R.id.morekeys).setOnClickListener {
            startActivity(Intent(mContext,MoreKeysActivity::class.java)) }
        //钥匙与问候均隐藏
        requireView().findViewById<TextView>(R.id.wenhou).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.morekeys).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.openDoorTip).visibility = View.INVISIBLE
    }

    override fun onResume() {
        // Both requests start on every resume and run in parallel, sharing the one loading dialog.
        super.onResume()
        //请求默认房屋信息, 刷新房屋名称
        requestDefHouseMsg()
        //获取所有房屋列表, 为切换默认房屋做准备
        getAllHouseMsg()
    }

    /**
     * 选择已认证房屋
     */
    private fun chooseHouse() {
        //房屋认证数据统计
        MobclickAgent.onEvent(mContext,"addHouseEventId")
        // 有房屋尝试切换房屋, 无房屋尝试新增房屋
        if (isLoadHouseList){
            // With the list loaded, a non-empty list opens the picker and an empty one goes
            // straight to the add-house screen.
            if (myAllHouse.isNotEmpty())showChooseHousePopupWindow()
            else
                startActivity(Intent(mContext,ChooseRequartersActivity::class.java))
        }else{
            // While the list is still loading, only a one-second loading dialog is shown; the tap
            // is not queued, so the user must tap again.
            showProgressDialog("数据加载中...")
            Handler().postDelayed({
                hideProgressDialog()
            },1000)
        }
    }

    /**
     * 获取我的所有房屋信息
     */
    private fun getAllHouseMsg() {
        // Every outcome (success, error, error finish, network failure) marks the list as loaded
        // and hides the shared dialog, so chooseHouse does not keep waiting after a failed
        // request.
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/myHouse",RetrofitCommon.empty()).enqueue(object : MyCallBack<MyHouseResponse>(){
            override fun onSuccess(t: MyHouseResponse) {
                isLoadHouseList = true
                hideProgressDialog()
                // Clearing first makes each resume replace the list rather than append duplicates.
                myAllHouse.clear()
                if (t.data.isNotEmpty())myAllHouse.addAll(t.data)
            }

            override fun onError(t: MyHouseResponse?) {
                super.onError(t)
                isLoadHouseList = true
                hideProgressDialog()
            }

            override fun onErrorFinish() {
                super.onErrorFinish()
                isLoadHouseList = true
                hideProgressDialog()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                super.onFailure(call, t)
                isLoadHouseList = true
                hideProgressDialog()
            }
        })
    }

    /**
     * 显示更多弹窗
     */
    private fun showMorePopupwindow(){
        // Builds a drop-down anchored just below the more button with a 5 px vertical offset; its
        // only item fetches online devices and closes the menu.
        val anchorView = mContext.findViewById<View>(R.id.home_more)
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.more_content, null)
        contentView.findViewById<TextView>(R.id.openOnLine).setOnClickListener {
            getOnlineDevices()
            popupWindow!!.dismiss()
        }
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.isOutsideTouchable = true
        // A transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow!!.showAsDropDown(anchorView, 0, 5)
        popupWindow!!.isFocusable = true
    }

    /**
     * 在线设备, 即可开门设备
     */
    private fun getOnlineDevices() {
        val params = HashMap<String, Any>()
        val defHouseId: String = Sep.getInstance().defHouseId
        params["defHouseId"] = defHouseId
        val defRoomId: String = Sep.getInstance().defRoomId
        params["defRoomId"] = defRoomId
        MobclickAgent.onEvent(mContext,"remoteTypeEventId")
        // Sends the default house and room ids stored in Sep; after a response with no default
        // house, these are the empty strings saved by requestDefHouseMsg. Only success is handled
        // here, and an empty list shows a no-data toast.
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getPosition", RetrofitCommon.requIdAndFurId (Sep.getInstance().defHouseId,Sep.getInstance().defRoomId)).enqueue(object : MyCallBack<GetOnlineDeviceResponse>(){
            override fun onSuccess(t: GetOnlineDeviceResponse) {
                if (t.data.size > 0) {
                    showChooseOnlineDoorPopupwindow(t.data)
                } else {
                    AppUtils.shortToast("暂无数据~")
                }
            }
        })
    }

    /**
     * Lists openable doors in a centered popup offset by 100 px on each axis. Tapping a row or
     * cancel closes it, and a successful open reported through myHandler closes it too.
     */
    private fun showChooseOnlineDoorPopupwindow(datas: java.util.ArrayList<GetOnlineDeviceResponse.DataBean>?) {
        val anchorView = mContext.findViewById<View>(R.id.fhnf_main)
        val contentView = View.inflate(mContext, R.layout.popup_door_choose, null)
        contentView.findViewById<ListView>(R.id.onlineListView).adapter = ChooseDoorAdapter(mContext,datas!!,myHandler)
        contentView.findViewById<TextView>(R.id.cancel_door).setOnClickListener {
            popupWindow!!.dismiss()
        }
        contentView.findViewById<ListView>(R.id.onlineListView).setOnItemClickListener { _, _, _, _ ->
            popupWindow!!.dismiss()
        }
        var displayHeight = DisplayUtils.getDisplayHeight(mContext)
        // Above five entries the popup is capped at one third of the screen height (for example,
        // 1920 px gives 640 px), so the list scrolls; five or fewer entries wrap to content.
        popupWindow = if (datas.size > 5){
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, displayHeight/3)
        }else{
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow!!.showAtLocation(anchorView, Gravity.CENTER, 100, 100)
        popupWindow!!.isFocusable = true
    }

    /**
     * 请求默认房屋
     * 需要在onResume()执行一次
     */
    private fun requestDefHouseMsg(){
        // Only the first call shows the loading dialog, and showProgressDialog also skips if one
        // is already up.
        if (isFirstLoadDefaultHouse)showProgressDialog("数据加载中...")
        RetrofitCommon.asyncCallHttp("/api/acs/quarters/getDefalut").enqueue(object : MyCallBack<GetDefaultRes>(){
            override fun onSuccess(t: GetDefaultRes) {
                isFirstLoadDefaultHouse = false
                hideProgressDialog()
                // A null floorName means there is no default house, so all four stored values
                // become empty and the brand type resets to 0. In this case home_more keeps
                // whatever visibility it had.
                if (t.data.floorName == null){
                    Sep.getInstance().saveDefHouse("")
                    Sep.getInstance().saveDefRoom("")
                    Sep.getInstance().saveDefHouseId("")
                    Sep.getInstance().saveDefRoomId("")
                    AppConfig.CURRENT_BRAND_TYPE = 0
                }else{
                    Sep.getInstance().saveDefHouse(t.data.requName)
                    Sep.getInstance().saveDefRoom(t.data.floorName)
                    Sep.getInstance().saveDefHouseId(t.data.requId)
                    // furId is stored as text, which is how getOnlineDevices reads it back.
                    Sep.getInstance().saveDefRoomId(t.data.furId.toString())
                    val equBrandSet = t.data.equBrandSet
                    AppConfig.CURRENT_BRAND_TYPE = APPUtils.parseCurrentBrandType(equBrandSet)
                    //CURRENT_BRAND_TYPE 包含2、4或5时显示更多按键, 否则隐藏
                    if (AppConfig.CURRENT_BRAND_TYPE and 0x00000002 == 0x00000002 || AppConfig.CURRENT_BRAND_TYPE and 0x00000004 == 0x00000004 || AppConfig.CURRENT_BRAND_TYPE and 0x00000005 == 0x00000005){
                        // view?. is used because the response may arrive after the view is
                        // destroyed.
                        view?.findViewById<ImageView>(R.id.home_more)?.visibility = View.VISIBLE
                    }else{
                        view?.findViewById<ImageView>(R.id.home_more)?.visibility = View.GONE
                    }
                }
                // Reads the name back from Sep rather than from the response, so the empty-house
                // branch passes an empty string and gets the prompt.
                setDefHouseName(Sep.getInstance().defHouse)
            }

            override fun onError(t: GetDefaultRes?) {
                super.onError(t)
                isFirstLoadDefaultHouse = false
                hideProgressDialog()
            }

            override fun onErrorFinish() {
                super.onErrorFinish()
                isFirstLoadDefaultHouse = false
                hideProgressDialog()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                super.onFailure(call, t)
                isFirstLoadDefaultHouse = false
                hideProgressDialog()
            }
        })
    }


    /**
     * 设置默认房屋名称
     */
    private fun setDefHouseName(name:String){
        // An empty name shows the prompt to certify a community instead of a blank label; once the
        // screen is left there is no label.
        view?.findViewById<TextView>(R.id.locationName)?.text = if (name == "")"请认证小区" else name
    }

    /**
     * 选择默认房屋
     */
    private fun showChooseHousePopupWindow() {
        // Bottom-anchored picker over myAllHouse. A row tap closes it and posts that house's
        // memberFurRequId as the default, and add-new closes it and opens the add-house screen.
        val anchorView = mContext.findViewById<View>(R.id.fhnf_main)
        val contentView = View.inflate(mContext, R.layout.popup_home_choose_house, null)
        contentView.findViewById<ListView>(R.id.homeChooseHouseListView).adapter = HomeChooseHouseAdapter(mContext,myAllHouse)
        contentView.findViewById<Button>(R.id.cancel).setOnClickListener {
            popupWindow!!.dismiss()
        }
        contentView.findViewById<Button>(R.id.addNewHouse)
                .setOnClickListener {
                    popupWindow!!.dismiss()
                    startActivity(Intent(mContext, ChooseRequartersActivity::class.java))
                }
        contentView.findViewById<ListView>(R.id.homeChooseHouseListView).setOnItemClickListener { _, _, position, _ ->
            popupWindow!!.dismiss()
            setDefHouse(myAllHouse[position].memberFurRequId)
        }
        val displayHeight = DisplayUtils.getDisplayHeight(mContext)
        // Same height rule as the door popup: more than five houses caps the height at one third
        // of the display.
        popupWindow = if (myAllHouse.size > 5){
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, displayHeight/3)
        }else{
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow!!.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0)
        popupWindow!!.isFocusable = true
    }

    /**
     * 设置默认房屋
     */
    private fun setDefHouse(memberFurRequId: Int){
        val params = HashMap<String, String>()
        // The id goes to analytics as a string under memberFurRequId, and to the server through
        // onlyOne.
        params["memberFurRequId"]= memberFurRequId.toString()
        //房屋认证数据统计 - 房屋切换统计
        MobclickAgent.onEvent(mContext,"changeDefaultHouseEventId",params)
        RetrofitCommon.asynCallPostParams("/api/acs/quarters/setIsDefault",RetrofitCommon.onlyOne("memberFurRequId",memberFurRequId)).enqueue(object : MyCallBack<BaseResponse>(){
            override fun onSuccess(t: BaseResponse) {
                // On success the default house is fetched again, so the header name, stored ids
                // and brand type follow the new choice; no failure handling is added here.
                requestDefHouseMsg()
            }
        })
    }

    /**
     * Creates the loading dialog only when none is showing, so overlapping requests share one
     * dialog and keep the first call's message.
     */
    fun showProgressDialog(message: String) {
        if (mNiceDialog == null){
            mNiceDialog = DialogUtils.showLodingDialog(mContext, message)
        }
    }

    /**
     * Does nothing when no dialog is showing, so both requests' callbacks can call it in any
     * order. Clearing the field lets the next showProgressDialog create a new dialog.
     */
    fun hideProgressDialog() {
        if (mNiceDialog != null) {
            mNiceDialog!!.dismiss()
            mNiceDialog = null
        }
    }



}

/*
 * Shows one household member's details, passed in through the intent, and lets the member edit
 * their own record or lets a permitted user manage another member. The type TextView's label
 * carries the member type: onCreate turns the numeric memberType into a label, the type popup
 * replaces that label, and submitMsg maps the label back to a code. Both popups share the
 * popupWindow field, and dismiss() closes whichever popup was created last. Server calls go
 * through RetrofitCommon with MyCallBack handlers.
 */
package com.torveza.ui.house

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.torveza.base.BaseActivity
import com.torveza.bean.CommonResponse
import com.torveza.bean.HouseholdResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.utils.AppUtils
import com.ysxsoft.lock2.R
import java.util.regex.Pattern

class HoldDetailActivity : BaseActivity() {
  private var popupWindow: PopupWindow? = null
  private var userTypeMsg = "业主"
  /**
   * Read from the intent extra "hashPremission", spelled as it stands in the code.
   */
  private var hasPermission = false  //控制删除联系人按钮的显示
  private lateinit var dataBean: HouseholdResponse.DataBean
  private var isMyself = false

  private lateinit var dataBeanId: String

  private lateinit var furId: String
  private lateinit var requId: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_hold_detail)
    val requName = intent.getStringExtra("name")
    hasPermission = intent.getBooleanExtra("hashPremission", false)
    // The cast throws if the "data" extra is missing or is another type, so callers must always
    // supply a HouseholdResponse.DataBean.
    dataBean = intent.getSerializableExtra("data") as HouseholdResponse.DataBean
    findViewById<TextView>(R.id.ahd_requName).text = requName
    findViewById<EditText>(R.id.ahd_realName).setText(dataBean.memberName)
    findViewById<EditText>(R.id.ahd_IdCard).setText(dataBean.idCard)
    findViewById<EditText>(R.id.ahd_phoneNum).setText(dataBean.phone)
    isMyself = dataBean.mySelf == 1
    // Gives the id as a string and is sent as memberFurRequId by both setAuditor and delRelation.
    dataBeanId = "" + dataBean.id
    requId = intent.getStringExtra("requId").toString()
    furId = intent.getStringExtra("furId").toString()
    //不是本人状态提交按钮不显示
    if (!isMyself) {
      findViewById<EditText>(R.id.ahd_realName).isEnabled = false
      findViewById<EditText>(R.id.ahd_phoneNum).isEnabled = false
      findViewById<EditText>(R.id.ahd_IdCard).isEnabled = false
      findViewById<Button>(R.id.submit_house_detail).visibility = View.GONE
    }

    // Any memberType other than 1, 10, 20 or 30 leaves the layout's default text. On submit that
    // text maps to "", so it counts as a change.
    when (dataBean.memberType) {
      1 -> findViewById<TextView>(R.id.ahd_type).text = "业主"
      10 -> findViewById<TextView>(R.id.ahd_type).text = "租客"
      20 -> findViewById<TextView>(R.id.ahd_type).text = "家属"
      30 -> findViewById<TextView>(R.id.ahd_type).text = "访客"
    }
  // The edit entry is shown only when the permission extra is true, the member is not type 1, and
  // the member is not the current user.
  findViewById<TextView>(R.id.ahd_editMsg).visibility=if (hasPermission and (dataBean.memberType != 1) and (dataBean.mySelf != 1))View.VISIBLE else View.GONE
  }

  fun onMyClick(v: View) {
    when (v.id) {
      R.id.back -> finish()
      R.id.submit_house_detail -> submitMsg()
      R.id.ahd_editMsg -> {
          showEditPopupwindow()
      }
      R.id.ahd_type -> {
          // Only the member themselves can change the type. For anyone else, tapping the type does
          // nothing.
          if (isMyself) showTypePopupWindow()
      }
    }
  }

  /**
   * 提交信息
   */
  private fun submitMsg() {
    val realName = findViewById<EditText>(R.id.ahd_realName).text.toString()
    val idCard = findViewById<EditText>(R.id.ahd_IdCard).text.toString()
    val userType = findViewById<TextView>(R.id.ahd_type).text.toString()
    // Reverses the mapping in onCreate. For example, the label set for code 10 becomes "10", which
    // matches dataBean.memberType.toString() when 10 is unchanged.
    val memberType = when (userType) {
      "业主" -> "1"
      "家属" -> "20"
      "租客" -> "10"
      "访客" -> "30"
      else -> ""
    }

    val phone = findViewById<EditText>(R.id.ahd_phoneNum).text.toString()
    if (!AppUtils.checkRealName(realName)) {
      AppUtils.shortToast("姓名不合法")
      return
    }
    if (!AppUtils.checkIdCard(idCard)) {
      AppUtils.shortToast("身份证不合法")
      return
    }
    // Accepts 11 digits: a leading 1, a digit from 3 to 9, then nine more digits.
    if (!Pattern.matches("^1[3456789]\\d{9}$", phone)) {
      AppUtils.shortToast("请输入有效的手机号码")
      return
    }
    //数据有改变才提交
    if (realName == dataBean.memberName
      && idCard == dataBean.idCard
      && memberType == dataBean.memberType.toString()
      && phone == dataBean.phone
    ) {
      finish()
      return
    }
    // code, faceImg and key are sent empty and isBluetooth is fixed at "0". Only the four edited
    // fields, furId and requId come from this screen.
    val map = HashMap<String, Any>()
    map["code"] = ""
    map["faceImg"] = ""
    map["furId"] = furId
    map["idCard"] = idCard
    map["isBluetooth"] = "0"
    map["key"] = ""
    map["memberType"] = memberType
    map["phone"] = phone
    map["realname"] = realName
    map["requId"] = requId
    RetrofitCommon.asynCallPostParams("/api/acs/lllwAcsMemberRequ/applyAuthSubmit", map).enqueue(object : MyCallBack<CommonResponse>() {
      override fun onSuccess(bean: CommonResponse) {
        // Shows the server's msg and closes the screen only on success.
        showToast(bean.msg)
        finish()
      }
    })
  }

  /**
   * 编辑弹窗
   */
  private fun showEditPopupwindow() {
    val parent: View = findViewById(R.id.main)
    val view = View.inflate(this, R.layout.popup_my_house, null)
    val setAuditorView = view.findViewById<TextView>(R.id.setDefHouse)
    val removeUserView = view.findViewById<TextView>(R.id.deleteHouse)
    val popCancel = view.findViewById<TextView>(R.id.pop_cancel)
    setAuditorView.text = "代理审核权"
    removeUserView.text = "移除用户"

    // Each action closes the popup before sending its request, so the request result arrives with
    // no popup open.
    setAuditorView.setOnClickListener {
      dismiss()
      setAuditor(dataBeanId)
    }
    removeUserView.setOnClickListener {
      dismiss()
      delRelation(dataBeanId)
    }
    popCancel.setOnClickListener { dismiss() }
    // Replaces any earlier popup reference, so dismiss() can reach only this popup.
    popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    popupWindow!!.isOutsideTouchable = true
    popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    popupWindow!!.showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    popupWindow!!.setOnDismissListener {
    }
    popupWindow!!.isFocusable = true
  }

  /**
   * 设置代理审核权
   */
  private fun setAuditor(memberFurRequId: String) {
    RetrofitCommon.asynCallPostParams(
      "/api/acs/quarters/setAuditOr",
      RetrofitCommon.onlyOne("memberFurRequId", memberFurRequId)
    )
      .enqueue(object : MyCallBack<CommonResponse>() {
        override fun onSuccess(bean: CommonResponse) {
          // On success only a toast is shown. The screen stays open and the displayed member data
          // is not reloaded.
          showSuccessToast()
        }
      })
  }

  /**
   * 删除联系人
   */
  private fun delRelation(memberFurRequId: String) {
    RetrofitCommon.asynCallPostParams(
      "/api/acs/quarters/delRelation",
      RetrofitCommon.onlyOne("memberFurRequId", memberFurRequId)
    )
      .enqueue(object : MyCallBack<CommonResponse>() {
        override fun onSuccess(bean: CommonResponse) {
          // As with setAuditor, the removed member stays on screen after success.
          showSuccessToast()
        }
      })
  }

  /**
   * 用户类型对话框
   */
  private fun showTypePopupWindow() {
    // Confirming without a choice keeps the type shown.
    userTypeMsg = findViewById<TextView>(R.id.ahd_type).text.toString()
    val view = View.inflate(this, R.layout.popup_user_type, null)
    view.findViewById<RadioGroup>(R.id.pop_radioGroup)
      .setOnCheckedChangeListener { group, checkedId ->
        userTypeMsg = view.findViewById<RadioButton>(checkedId).text.toString()
      }
    view.findViewById<TextView>(R.id.pop_cancel)
      .setOnClickListener {
        dismiss()
      }
    view.findViewById<TextView>(R.id.pop_sure)
      .setOnClickListener {
        dismiss()
        // Changes only the label. Nothing is sent until the user taps submit.
        findViewById<TextView>(R.id.ahd_type).text = userTypeMsg
      }
    popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    popupWindow!!.isOutsideTouchable = true
    popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    popupWindow!!.showAtLocation(findViewById<LinearLayout>(R.id.main), Gravity.BOTTOM, 0, 0)
    popupWindow!!.isFocusable = true
  }

  private fun dismiss() {
    // Does nothing if no popup has been created yet.
    popupWindow?.let {
      it.dismiss()
    }
  }
}

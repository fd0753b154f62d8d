/*
 * Shows the member profile handed in through intent extras, lets the user change sex with a wheel
 * dialog and birthday with a date picker, and sends the result to the server. The extras fill the
 * fields once in onCreate, and the fields fill the views; after that the views alone hold the
 * state. The dialog and the picker write only to the labels. On submit, onMyClick reads every
 * value back from the views, converts the sex text to a code, logs an analytics event and posts
 * the update, closing the screen when it succeeds.
 */
package com.torveza.ui.setting

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.torveza.base.BaseActivity
import com.torveza.bean.BaseResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Profile screen, wired through onMyClick for the sex, birthday and submit rows.
 */
class MyInfoActivity : BaseActivity() {
    /**
     * Set only from the intent in onCreate and used to fill the views; submit reads the views, not
     * these fields.
     */
    private lateinit var lllwNumber : String
    private lateinit var sex : String
    private lateinit var nickName : String
    private lateinit var birthday : String
    /**
     * Captured when the activity is created, so the date picker always opens on that day rather
     * than on the stored birthday.
     */
    var calendar = Calendar.getInstance(Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info)
        // A missing extra, as for a profile not yet filled in, becomes empty text, so the lateinit
        // field is always set and the empty check below catches it.
        lllwNumber = intent.getStringExtra("lllwNumber") ?: ""
        nickName = intent.getStringExtra("nickName") ?: ""
        sex = intent.getStringExtra("sex") ?: ""
        birthday = intent.getStringExtra("birthday") ?: ""

        // A known nickname clears the default-nickname hint; with an empty one the hint stays.
        if (!TextUtils.isEmpty(nickName)) {
            findViewById<TextView>(R.id.defaultNickname)!!.setText("")
        }

        setTitle("个人中心")
        var numberView = findViewById<TextView>(R.id.neighbourNum)
        numberView.setText(lllwNumber)
        findViewById<EditText>(R.id.info_nickName)!!.setText(nickName)
        // Only the code "1" shows 男; "0", an empty value or any other code shows 女.
        findViewById<TextView>(R.id.info_sex)!!.setText(if (sex == "1") "男" else "女")
        findViewById<TextView>(R.id.info_birthday)!!.setText(birthday)
    }

    fun onMyClick(view: View) {
        when (view.id) {
            R.id.setSex -> {
                showDialog()
            }
            R.id.setBirthday -> {
                // Theme 0 leaves the dialog to the default theme; the chosen date goes straight
                // into the birthday label.
                DatePickerDialog(
                    this,0,DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                        findViewById<TextView>(R.id.info_birthday)!!.setText("${year}-${month+1}-${dayOfMonth}")

                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }

            R.id.submitInfo -> {
                var birthday = findViewById<TextView>(R.id.info_birthday).text.toString()
                var lllwNumber = findViewById<TextView>(R.id.neighbourNum).text.toString()
                var nickname = findViewById<EditText>(R.id.info_nickName).text.toString()
                // Reverses the mapping from onCreate: 男 becomes "1", 女 becomes "0", and any other
                // label text becomes an empty code.
                var sex = if (findViewById<TextView>(R.id.info_sex).text.toString() == "男") "1" else if (findViewById<TextView>(R.id.info_sex).text.toString() == "女") "0" else ""
                //友盟自定义事件，个人资料提交
                var params : HashMap<String,String> = HashMap()
                params.put("birthday",birthday)
                params.put("lllwNmeber",lllwNumber)
                params.put("nickname",nickname)
                params.put("sex",sex)
                // The analytics event carries the same four values that are posted below.
                MobclickAgent.onEvent(mContext,"userInfoSubmitEventId",params)
                RetrofitCommon.asyncCallHttp("/acs/members/updateMembersInfo",RetrofitCommon.updateMembersInfo(
                    birthday,"",lllwNumber,nickname, sex
                )).enqueue(object : MyCallBack<BaseResponse>(){
                    override fun onSuccess(t: BaseResponse) {
                        // The screen closes only on success; on failure it stays open with the
                        // edits intact.
                        finish()
                    }
                })
            }
        }
    }


    /**
     * Builds a one-column wheel of 男/女 inside an alert dialog whose confirm button writes the
     * choice into the sex label.
     */
    fun showDialog() {
        var myView = LayoutInflater.from(this).inflate(R.layout.dialog_wheelview,null)
        var sexes : Array<String> = arrayOf("男","女")
        // The wheel starts on its first item, so this default matches it. Confirming without
        // scrolling sets 男 whatever the label showed before.
        var sex = "男"
        myView.findViewById<WheelPicker>(R.id.wheel_sex)!!.setMaximumWidthText("122345455")

        myView.findViewById<WheelPicker>(R.id.wheel_sex)!!.setIndicator(true)
        myView.findViewById<WheelPicker>(R.id.wheel_sex)!!.setIndicatorColor(resources.getColor(R.color.buttonBlue))

        myView.findViewById<WheelPicker>(R.id.wheel_sex)!!.setData(sexes.toMutableList())
        myView.findViewById<WheelPicker>(R.id.wheel_sex)!!.setOnItemSelectedListener(object :WheelPicker.OnItemSelectedListener{
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                // Holds the item text, 男 or 女, which the confirm button copies as it is.
                sex = data.toString()
            }
        })
        AlertDialog.Builder(this)
            .setView(myView)
            .setTitle("选择性别")
            .setPositiveButton("确定"){dialog, which ->
                findViewById<TextView>(R.id.info_sex)!!.setText(sex)
            }
            .setNegativeButton("取消",null)
            .create()
            .show()
    }
}

/*
 * Lists the estates the member manages, and a tap fetches that estate's door controllers into a
 * dialog. Picking a controller starts AsyncDataActivity with the estate's requId and the
 * controller's number and Bluetooth address. The scan button starts it with both left empty.
 */
package com.torveza.ui.property

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.torveza.base.BaseActivity
import com.torveza.bean.ListEquResponse
import com.torveza.bean.RequartersListResponse
import com.torveza.net.API
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.ysxsoft.lock2.R

/**
 * 物业管理: the estates the member manages; an estate lists its door controllers, and a controller
 * (or a search for the nearby one) opens AsyncDataActivity to sync its card whitelist.
 */
class PropertyManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_manager)
        setTitle(R.string.property_title)
        // The estate list is requested once per creation and is not refreshed on resume.
        RetrofitCommon.asyncCallHttp(API.propertyRequList).enqueue(object : MyCallBack<RequartersListResponse>() {
            override fun onSuccess(t: RequartersListResponse) {
                findViewById<View>(R.id.apm_empty).visibility = if (t.data.isEmpty()) View.VISIBLE else View.GONE
                val list = findViewById<ListView>(R.id.apm_list)
                // Rows show only quartersName in the same order as t.data, so the click position
                // indexes straight into it.
                list.adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, t.data.map { it.quartersName })
                list.setOnItemClickListener { _, _, position, _ -> showControllers(t.data[position]) }
            }
        })
    }

    private fun showControllers(estate: RequartersListResponse.RequartersResponse) {
        // The controllers are fetched anew on each tap, so the dialog reflects the server's list
        // at that moment.
        RetrofitCommon.asyncCallHttp(API.getEquPositionByRequId, RetrofitCommon.onlyOne("requId", estate.requId))
            .enqueue(object : MyCallBack<ListEquResponse>() {
                override fun onSuccess(t: ListEquResponse) {
                    // Each item reads "position  number", and the tapped index i picks the same
                    // entry from t.data. A missing address is passed as an empty string.
                    AlertDialog.Builder(mContext).setTitle(estate.quartersName)
                        .setItems(t.data.map { "${it.equPosition}  ${it.equNumber}" }.toTypedArray()) { _, i ->
                            toSync(estate.requId, t.data[i].equNumber, t.data[i].address ?: "")
                        }
                        .setNeutralButton(R.string.property_scan) { _, _ -> toSync(estate.requId, "", "") }
                        .show()
                }
            })
    }

    /** An empty name makes AsyncDataActivity look for the controller by a Bluetooth scan. */
    private fun toSync(villageId: String, name: String, address: String) {
        // villageId carries the estate's requId and name carries the controller number.
        startActivity(
            Intent(this, AsyncDataActivity::class.java).putExtra("villageId", villageId).putExtra("name", name).putExtra("address", address)
        )
    }
}

/*
 * Loads the estate list once and keeps each entry paired with a Contact built for sorting and
 * searching. The RecyclerView shows a filtered copy. requestQuarters asks for nearby estates when
 * a last known location exists and for the full list otherwise. The reply fills all and reapplies
 * whatever is already typed. Each text change refilters all into shown. Picking a row opens
 * ChooseRoomActivity and, when the screen was opened with fromGuide, also returns the estate id
 * and closes.
 */
package com.torveza.ui.house

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torveza.adapter.RequartersAdapter
import com.torveza.base.BaseActivity
import com.torveza.bean.Contact
import com.torveza.bean.RequartersListResponse
import com.torveza.log.Stype
import com.torveza.net.API
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.ysxsoft.lock2.R

/**
 * 选择小区: the estates (the nearby ones when the phone knows where it is), by initial, searchable
 * by name or pinyin initials. Picking one goes on to ChooseRoomActivity.
 */
class ChooseRequartersActivity : BaseActivity() {
    /**
     * Replaced whole on each reply and kept in the order of Contact's own comparison.
     */
    private var all = listOf<Pair<Contact, RequartersListResponse.RequartersResponse>>()
    /**
     * The adapter was built on this same list, so show clears and refills it rather than replacing
     * it.
     */
    private val shown = ArrayList<RequartersListResponse.RequartersResponse>()
    private val adapter = RequartersAdapter(shown)
    private var fromGuide = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_requarters)
        setTitle(R.string.choose_requ_title)
        fromGuide = intent.getBooleanExtra("fromGuide", false)
        val rv = findViewById<RecyclerView>(R.id.acr_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setOnItemClickListener { _, data -> toChooseRoom(data) }
        findViewById<EditText>(R.id.acr_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = show(s.toString())
        })
        requestQuarters()
    }

    private fun requestQuarters() {
        val at = lastLocation()
        // searchQuartersByLoaction turns the coordinates into the parameters API.listnear is sent
        // with.
        val call = if (at == null) RetrofitCommon.asyncCallHttp(API.getQuarterList)
        else RetrofitCommon.asyncCallHttp(API.listnear, RetrofitCommon.searchQuartersByLoaction(at.latitude, at.longitude))
        call.enqueue(object : MyCallBack<RequartersListResponse>() {
            override fun onSuccess(t: RequartersListResponse) {
                all = t.data.map {
                    val c = Contact()
                    c.name = it.quartersName
                    c.pinYin = Stype.getFrtChar(it.quartersName, true)
                    // When the reply has no initial, the first character of the computed pinyin is
                    // written back into the response object, so the row and its Contact carry the
                    // same initial.
                    if (it.pinYinHeadChar.isNullOrEmpty()) it.pinYinHeadChar = c.pinYin.take(1)
                    c.firstPinYin = it.pinYinHeadChar
                    c to it
                }.sortedBy { it.first }
                // Reapplies a query typed before the reply arrived.
                show(findViewById<EditText>(R.id.acr_search).text.toString())
            }
        })
    }

    /** Rows whose name holds the query or whose pinyin initials start with it. */
    private fun show(query: String) {
        val q = query.trim()
        shown.clear()
        // A query of " ab " becomes "ab" and keeps rows whose name contains it or whose pinyin
        // starts with it, ignoring case; an empty query keeps every row, in sorted order.
        all.filter { q.isEmpty() || it.first.name.contains(q, true) || it.first.pinYin.startsWith(q, true) }.mapTo(shown) { it.second }
        adapter.updateData(shown)
    }

    /**
     * Any exception, such as a SecurityException without location permission, yields null, so the
     * full list is asked for; the network fix is tried before GPS.
     */
    private fun lastLocation(): Location? = try {
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
    } catch (e: Exception) {
        null
    }

    private fun toChooseRoom(data: RequartersListResponse.RequartersResponse) {
        startActivity(Intent(this, ChooseRoomActivity::class.java).putExtra("requName", data.quartersName).putExtra("requId", data.requId))
        // The guide waits for this screen's result to show its next step.
        if (fromGuide) {
            // The result carries only requId.
            setResult(RESULT_OK, Intent().putExtra("requId", data.requId))
            finish()
        }
    }
}

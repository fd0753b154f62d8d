/*
 * Shows the service tab: it inflates fragment_service and, in onActivityCreated, gives each
 * service tile a click handler. Every handler opens the same ServiceDetailActivity and differs
 * only in the string put under the "title" extra. That string is the only thing that tells the
 * target screen which tile was tapped. No entry checks login and the fragment makes no network
 * calls. Its only state is mContext, which is set before any listener can fire.
 */
package com.torveza.ui.newHomeFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.torveza.ui.ServiceDetailActivity
import com.ysxsoft.lock2.R
import kotlinx.android.synthetic.main.fragment_service.view.*

class ServiceFragment : Fragment() {
    // Set in onActivityCreated and used as the Intent source by every tile handler.
    private lateinit var mContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = requireActivity()

        // The tile handlers below all follow this pattern. ServiceDetailActivity receives only the
        // "title" text, so two tiles given the same string would open the same screen. Adding a
        // tile needs a view id in fragment_service and its own title.
        requireView().service_car.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "停车管理")
            startActivity(intent)
        }
        // The title is literal text rather than a resource, so changing the wording also changes
        // the value the detail screen receives.
        requireView().service_tel.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "社区电话")
            startActivity(intent)
        }
        requireView().service_email.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "投诉建议")
            startActivity(intent)
        }
        requireView().service_money.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "物业缴费")
            startActivity(intent)
        }
        requireView().service_notice.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "物业通知")
            startActivity(intent)
        }
        requireView().service_tools.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "物业报修")
            startActivity(intent)
        }
        requireView().service_guester.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "访客邀请")
            startActivity(intent)
        }
        requireView().service_lease.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "房屋租赁")
            startActivity(intent)
        }
        requireView().service_houseKeeping.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "家政服务")
            startActivity(intent)
        }
        requireView().service_used_idle.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "二手闲置")
            startActivity(intent)
        }
        // This is the last tile. No default branch exists, so a view in the layout without a
        // listener here does nothing when tapped.
        requireView().service_express_service.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailActivity::class.java)
            intent.putExtra("title", "快递服务")
            startActivity(intent)
        }
    }
}

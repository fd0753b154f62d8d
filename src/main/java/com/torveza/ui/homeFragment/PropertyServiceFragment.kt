/*
 * Shows the property service menu with four entries. Tapping any entry shows the same toast
 * message and opens nothing. The fragment only inflates its layout and attaches these listeners
 * once the view exists, and it keeps no data of its own.
 */
package com.torveza.ui.homeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.torveza.ui.HomePageNewActivity
import com.torveza.utils.Utils
import com.ysxsoft.lock2.R

class PropertyServiceFragment : Fragment() {

    private lateinit var mContext: HomePageNewActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_propert_service_fragemt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires HomePageNewActivity as the host; any other host would throw
        // ClassCastException here.
        mContext = requireActivity() as HomePageNewActivity

        // menu1 to menu4 have identical handlers, so giving one entry real behaviour means
        // replacing only its own lambda.
        requireView().findViewById<LinearLayout>(R.id.menu1).setOnClickListener {
            Utils.showToast(mContext, "敬请期待");
        }

        requireView().findViewById<LinearLayout>(R.id.menu2).setOnClickListener {
            Utils.showToast(mContext, "敬请期待");
        }

        requireView().findViewById<LinearLayout>(R.id.menu3).setOnClickListener {
            Utils.showToast(mContext, "敬请期待");
        }

        requireView().findViewById<LinearLayout>(R.id.menu4).setOnClickListener {
            Utils.showToast(mContext, "敬请期待");
        }
    }
}

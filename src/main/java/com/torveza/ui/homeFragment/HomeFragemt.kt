/*
 * Drives the home tab. Once the view exists, it starts a one-image banner, reads the grid entries
 * from a JSON asset, attaches fixed icons to the first four, and shows them in a four-column grid.
 * Grid clicks first check Sep's login flag, then route by position to the house list, household
 * management, the smart lock screen or property management. They fall back to the house list when
 * no default house id is stored. Each resume rewrites the header with the stored default house
 * name.
 */
package com.torveza.ui.homeFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torveza.base.RBaseAdapter
import com.torveza.base.RViewHolder
import com.torveza.bean.HomeProjectItem
import com.torveza.sharedpreferences.Sep
import com.torveza.ui.HomePageActivity
import com.torveza.ui.house.AiLockActivity
import com.torveza.ui.house.HouseholdManagerActivity
import com.torveza.ui.house.MyHouseActivity
import com.torveza.ui.login.MobileLoginActivity
import com.torveza.ui.property.PropertyManagerActivity
import com.torveza.utils.AppUtils
import com.torveza.utils.GetJsonDataUtil
import com.torveza.widget.RoundImageView
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader
import com.ysxsoft.lock2.R

class HomeFragemt : Fragment() {

    /**
     * Set in onViewCreated by casting the host activity, so a host other than HomePageActivity
     * throws ClassCastException there.
     */
    private lateinit var mContext: HomePageActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_fragemt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContext = requireActivity() as HomePageActivity
        // 开启banner
        startBanner()
        // 处理九宫格布局
        val json = GetJsonDataUtil.getJson(activity, "province_data.json")
        // The parsed array must hold at least four entries, since indexes 0 to 3 are written
        // below, and their order must match the positions handled in the click listener.
        val items = JSON.parseArray(json, HomeProjectItem::class.java)
        items[0].iconUrl =
                R.mipmap.house
        items[1].iconUrl =
                R.mipmap.holder
        items[2].iconUrl =
                R.mipmap.ai_lock
        items[3].iconUrl =
                R.mipmap.property
        // When property management is hidden, the fourth tile is renamed to the same coming-soon
        // text its click shows, keeping the label and the behaviour in step.
        if (!Sep.getInstance().isShowPropertyManager) {
            items[3].name = "敬请期待"
        }
        // With exactly four entries, the tiles fill a single row.
        requireView().findViewById<RecyclerView>(R.id.homePageGridView).layoutManager =
                GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.homePageGridView).adapter =
                HPItemAdapter(activity as Context,
                        R.layout.h_p_item,
                        items
                )
        (requireView().findViewById<RecyclerView>(R.id.homePageGridView).adapter as RBaseAdapter<HomeProjectItem>).apply {
            onItemClickListener = object : RBaseAdapter.OnItemClickListener {
                override fun onItemClick(holder: RViewHolder?, view: View?, position: Int) {
                    // Login is checked before the position, so a logged-out user reaches the login
                    // screen from every tile, including the coming-soon one.
                    if (!Sep.getInstance().isLogin) {
                        toLoginActivity()
                        return
                    }
                    when (position) {
                        0 -> {
                            toMyhouseActivity()
                        }
                        1 -> {
                            // Without a stored default house id, the user goes to the house list
                            // instead of the household screen; tile 2 applies the same rule.
                            if (Sep.getInstance().defHouseId.isEmpty()) {
                                toMyhouseActivity()
                                return
                            }
                            val intent = Intent(this@HomeFragemt.mContext, HouseholdManagerActivity::class.java)
                            this@HomeFragemt.startActivity(intent)
                        }
                        2 -> {
                            if (Sep.getInstance().defHouseId.isEmpty()) {
                                toMyhouseActivity()
                                return
                            }
                            val intent = Intent(this@HomeFragemt.mContext, AiLockActivity::class.java)
                            this@HomeFragemt.startActivity(intent)
                        }
                        3 -> {
                            if (!Sep.getInstance().isShowPropertyManager) {
                                AppUtils.shortToast("敬请期待")
                                return
                            }
                            val intent = Intent(this@HomeFragemt.activity, PropertyManagerActivity::class.java)
                            this@HomeFragemt.startActivity(intent)
                        }
                        else -> AppUtils.shortToast("敬请期待")
                    }

                }

            }
        }

        requireView().findViewById<TextView>(R.id.startAction).setOnClickListener {
            AppUtils.shortToast("敬请期待")
        }
    }

    private fun toMyhouseActivity() {
        startActivity(Intent(getActivity(), MyHouseActivity::class.java))
    }

    private fun toLoginActivity() {
        startActivity(Intent(getActivity(), MobileLoginActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume rather than once, so a default stored while another screen was
        // showing appears when the user returns.
        val defHouse = Sep.getInstance().defHouse
        setDefHouseName(defHouse)
    }

    /**
     * Public, so other classes can refresh the header. It uses requireView, so calling it while
     * the fragment has no view throws IllegalStateException. An empty name falls back to a fixed
     * title.
     */
    fun setDefHouseName(name: String) {
        if ("" == name) {
            requireView().findViewById<TextView>(R.id.homePageDefHouseName).text =
                    "邻里邻外"
        } else {
            requireView().findViewById<TextView>(R.id.homePageDefHouseName).text = name
        }
    }

    /**
     * 开启banner
     */
    private fun startBanner() {
        // One local image with one empty title; with autoplay on, the banner waits 3000 ms between
        // pages.
        val images = arrayListOf<Int>()
        images.add(R.mipmap.banner1)
        val titles = arrayListOf<String>()
        titles.add("")
        requireView().findViewById<Banner>(R.id.homePageBanner).setBannerStyle(0)
        requireView().findViewById<Banner>(R.id.homePageBanner).setImageLoader(MyImageLoader())
        requireView().findViewById<Banner>(R.id.homePageBanner).setImages(images)
        requireView().findViewById<Banner>(R.id.homePageBanner).setBannerAnimation(Transformer.Default)
        requireView().findViewById<Banner>(R.id.homePageBanner).setBannerTitles(titles)
        requireView().findViewById<Banner>(R.id.homePageBanner).setDelayTime(3000)
        requireView().findViewById<Banner>(R.id.homePageBanner).isAutoPlay(true)
        requireView().findViewById<Banner>(R.id.homePageBanner).setIndicatorGravity(
                6
        )
        requireView().findViewById<Banner>(R.id.homePageBanner).setOnBannerListener { position: Int ->
            Log.d(
                    "=*=",
                    "第几张" + (position - 1)
            )
        }
        // start() comes after every setting, so the banner builds its pages with the full
        // configuration.
        requireView().findViewById<Banner>(R.id.homePageBanner).start()
    }

    private inner class MyLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(path as Int).into(imageView)
        }

    }

    /**
     * Paths are drawable resource ids, so the cast to Int fails for any other type. Memory and
     * disk caching are both skipped, so each display decodes the resource again.
     */
    private inner class MyImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context)
                    .load(path as Int)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView)
        }

        /**
         * Each banner page is a RoundImageView instead of a plain ImageView.
         */
        override fun createImageView(context: Context): ImageView {
            return RoundImageView(context)
        }
    }

}

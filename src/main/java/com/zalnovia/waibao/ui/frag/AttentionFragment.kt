/*
 * Shows a ViewPager of ItemFragment pages, one per category, under a tab strip of category names.
 * The first tabs come from HomeCateBean JSON cached in SharedPreferences under
 * Constants.ATTEATION_BEAN. A later AttListEvent from EventBus rebuilds tabList and mFragments and
 * pushes them to the adapter created in initView. EventBus registration happens in onCreate and is
 * undone in onDestroy. Taps on imvMore and lay_top open ChannelActivity and SearchActivity.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment

import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.Constants
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.HomeCateBean
import com.zalnovia.waibao.event.AttListEvent
import com.zalnovia.waibao.ui.act.ChannelActivity
import com.zalnovia.waibao.ui.act.SearchActivity
import com.zalnovia.waibao.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.frag_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttentionFragment : BaseFragment() {
    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; nothing in this class reads those
         * arguments.
         */
        fun getInstance(): AttentionFragment {
            val fragment = AttentionFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_home
    }

    /**
     * Nothing is deferred here; all setup runs in initView.
     */
    override fun lazyLoad() {}

    /**
     * Assigned only when the cached JSON has a non-null lists, and read only inside that same
     * branch.
     */
    private lateinit var mCateList: ArrayList<CateListBean>

    /**
     * tabList and mFragments stay index-aligned: entry i of each comes from category i, and both
     * are cleared together before any refill.
     */
    private val mFragments = ArrayList<Fragment>()
    private val tabList = ArrayList<String>()

    override fun initView() {
        vp.offscreenPageLimit = 0
        initTabLayout()
        // A missing key returns the empty default, so parsing is skipped, both lists stay empty
        // and the pager starts with no pages.
        val homeCate = SharedPreferencesUtils.getString(activity, Constants.ATTEATION_BEAN, "")
        if (homeCate != null && homeCate != "") {
            // getInstance() may return null, and then the cached value is ignored.
            var mHomeCate = GsonUtils.getInstance()?.fromJson(homeCate, HomeCateBean::class.java)
            if (mHomeCate != null) {
                if (mHomeCate.lists != null) {
                    mCateList = mHomeCate.lists
                    tabList.clear()
                    mFragments.clear()
                    // 0..size - 1 is empty when size is 0 (0..-1). With three categories it yields
                    // 0, 1, 2.
                    for (i in 0..mCateList.size - 1) {
                        tabList.add(mCateList.get(i).cate_name)
                        mFragments.add(ItemFragment(mCateList.get(i), "1"))
                    }
                }
            }
        }
        // The adapter is built even when the lists are empty. onAttenMsg later refills these same
        // list objects and passes them to updateData.
        vp.setAdapter(BaseFragmentAdapter(childFragmentManager, mFragments, tabList))
        tab_layout.setViewPager(vp)
        // Passes the extra from = 1 to ChannelActivity.
        imvMore.setOnClickListener { startActivity(Intent(activity, ChannelActivity::class.java).putExtra("from", 1)) }
        lay_top.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
    }

    /**
     * With divider, underline and indicator heights at zero, only the text colour marks the
     * selected tab.
     */
    private fun initTabLayout() {
        tab_layout.setTextSelectColor(Color.parseColor("#e65686"))
        tab_layout.setTextUnselectColor(Color.parseColor("#333333"))
        tab_layout.setTextsize(16f)
        tab_layout.setDividerWidth(0f)
        tab_layout.setUnderlineHeight(0f)
        tab_layout.setIndicatorHeight(0f)
    }

    /**
     * Registering before super.onCreate means a sticky AttListEvent can be delivered during
     * register, before the view exists. The isRegistered guard prevents registering twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Sticky, so the last AttListEvent posted before registration is still delivered. myItems must
     * be non-null, and each event replaces every tab. One delivered at registration comes before the
     * views exist and is left to initView, which reads the cache saved with the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAttenMsg(event: AttListEvent) {
        if (vp == null) return
        tabList.clear()
        mFragments.clear()
        for (bean in event.myItems!!) {
            tabList.add(bean.cate_name)
            mFragments.add(ItemFragment(bean, "1"))
        }
        (vp.getAdapter() as BaseFragmentAdapter).updateData(mFragments, tabList)
        tab_layout.setViewPager(vp)
    }
}

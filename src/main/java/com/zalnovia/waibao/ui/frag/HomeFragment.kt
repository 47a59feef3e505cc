/*
 * Builds the home screen as a tabbed pager with one ItemFragment page per category. lazyLoad takes
 * the categories from a JSON string cached in shared preferences under Constants.HOME_BEAN, or
 * asks HomeService for the current user's list when nothing is cached. Either path fills tabList
 * and mFragments in step, hands both to a BaseFragmentAdapter and binds tab_layout to the pager. A
 * sticky HomeListEvent later replaces both lists inside the existing adapter, and the EventBus
 * subscription lasts from onCreate to onDestroy.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment

import com.classic.common.MultipleStatusView
import com.flyco.tablayout.SlidingTabLayout
import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.ToastUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.HomeCateBean
import com.zalnovia.waibao.event.HomeListEvent
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.act.ChannelActivity
import com.zalnovia.waibao.ui.act.SearchActivity
import com.zalnovia.waibao.utils.SharedPreferencesUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.frag_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    /**
     * Parallel to tabList by index, so page i is shown under the title tabList[i]; every fill
     * clears and rebuilds both lists together.
     */
    private val mFragments = ArrayList<Fragment>()
    private val tabList = ArrayList<String>()
    /**
     * Assigned only in lazyLoad, and reading it before then throws
     * UninitializedPropertyAccessException; onHomeMsg does not update it.
     */
    private lateinit var mCateList: ArrayList<CateListBean>

    companion object {
        // A getter, so each read creates a new fragment with an empty arguments Bundle rather than
        // returning a shared one.
        val instance: HomeFragment get() = HomeFragment().apply { arguments = Bundle() }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_home
    }

    override fun initView() {
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created.
        vp.offscreenPageLimit = 0
        initTabLayout()

        imvMore.setOnClickListener {
            startActivity(Intent(activity, ChannelActivity::class.java).putExtra("from", 0))
        }

        lay_top.setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
    }

    private fun initTabLayout() {
        tab_layout.setTextSelectColor(Color.parseColor("#e65686"))
        tab_layout.setTextUnselectColor(Color.parseColor("#333333"))
        tab_layout.setTextsize(16f)
        //设置tab之间的分割线宽度为0
        tab_layout.setDividerWidth(0f)
        //设置tab下的横线高度为0
        tab_layout.setUnderlineHeight(0f)
        //设置tab指示器高度为0
        tab_layout.setIndicatorHeight(0f)
    }


    override fun lazyLoad() {
        multipleStatusView.showLoading()

        val homeJson = SharedPreferencesUtils.getString(activity, Constants.HOME_BEAN, "")
        // Only a missing or empty cache triggers the network request; any other string is parsed
        // as HomeCateBean.
        if (homeJson == null || homeJson == "") {
            requests.add(HomeService.instance.getCateList(MyApplication.user.id.toString())
                .subscribe(Consumer { data ->
                    LogUtils.print("")
                    mCateList = data.data as ArrayList<CateListBean>
                    tabList.clear()
                    mFragments.clear()
                    // On an empty list the range 0..-1 has no values, so the pager ends up with no
                    // pages; with 3 categories it runs for indices 0, 1 and 2.
                    for (i in 0..mCateList.size - 1) {
                        tabList.add(mCateList[i].cate_name)
                        mFragments.add(ItemFragment(mCateList[i], "0"))
                    }

                    vp.adapter = BaseFragmentAdapter(childFragmentManager, mFragments, tabList)
                    tab_layout.setViewPager(vp)
                    multipleStatusView.showContent()
                }, Consumer<Throwable> {
                    LogUtils.print("")
                    ToastUtils.showToast("网络请求失败！")
                    // The pager keeps whatever adapter it had before, and only the status view
                    // changes.
                    multipleStatusView.showEmpty()
                }))
        } else {
            var data = GsonUtils.instance?.fromJson(homeJson, HomeCateBean::class.java)
            // If parsing yields null or no lists, both lists keep their earlier contents, yet the
            // adapter below is still built and content is shown.
            if (data != null && data?.lists != null) {
                mCateList = data.lists
                tabList.clear()
                mFragments.clear()
                for (i in 0..mCateList.size - 1) {
                    tabList.add(mCateList[i].cate_name)
                    mFragments.add(ItemFragment(mCateList[i], "0"))
                }
            }
            vp.adapter = BaseFragmentAdapter(childFragmentManager, mFragments, tabList)
            tab_layout.setViewPager(vp)
            multipleStatusView.showContent()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering here delivers any pending sticky HomeListEvent at once, on the main thread,
        // before the fragment's views exist (onHomeMsg then leaves the tabs to lazyLoad).
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check stops a second register call, which EventBus rejects with an
            // exception.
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
     * 栏目改变
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHomeMsg(event: HomeListEvent) {
        // Before lazyLoad has built the pager there is nothing to update; lazyLoad reads the cache
        // saved with the event.
        if (vp?.adapter == null) return
        // Refills the same list objects that the adapter was built with, then passes them to
        // updateData.
        tabList.clear()
        mFragments.clear()
        for (item in event.myItems) {
            tabList.add(item.cate_name)
            mFragments.add(ItemFragment(item, "0"))
        }
        (vp.adapter as BaseFragmentAdapter).updateData(mFragments, tabList)
        // Rebinding makes tab_layout rebuild its titles from the adapter's new data.
        tab_layout.setViewPager(vp)
    }

}

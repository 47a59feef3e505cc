/*
 * Hosts four tab fragments in a ViewPager and keeps the bottom tabs' selected state in step with
 * the current page in both directions. It registers on the default EventBus before the base
 * onCreate runs the init steps. On each NoticeEvent it fetches the unread count again, and
 * getNetData shows that count on the message tab or hides it when zero.
 */
package com.zalnovia.waibao.ui.act

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.event.NoticeEvent
import com.zalnovia.waibao.service.NoticeService
import com.zalnovia.waibao.ui.frag.AttentionFragment
import com.zalnovia.waibao.ui.frag.HomeFragment
import com.zalnovia.waibao.ui.frag.MessageFragment
import com.zalnovia.waibao.ui.frag.MyFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The four tabs, switched from the bottom bar; the message tab shows the unread count.
 */
class MainActivity : BaseActivity() {

    /**
     * List order fixes each page's index and must match the order of tabs below, since both are
     * matched by position.
     */
    private val fragments = arrayListOf<Fragment>(HomeFragment.instance, AttentionFragment.getInstance(),
            MessageFragment.getInstance(), MyFragment.getInstance())

    /**
     * Lazy because the synthetic view lookups work only after setContentView in the base onCreate.
     */
    private val tabs by lazy { listOf(tab_home, tab_attention, tab_message, tab_my) }

    override fun layoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering before super.onCreate puts the subscriber in place before initData sends the
        // first request; the isRegistered check avoids a second registration, which EventBus
        // rejects with an exception.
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

    override fun initView() {
        // Every tab stays alive, so each page's setUserVisibleHint tells it when it is shown again.
        vpMain.offscreenPageLimit = fragments.size - 1
        vpMain.adapter = BaseFragmentAdapter(supportFragmentManager, fragments)
        selectTab(0)
    }

    override fun initData() {
        getNetData()
    }

    override fun initListener() {
        // Switches pages without animation; the page listener then marks the tab, so taps and
        // swipes share one path.
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { vpMain.setCurrentItem(i, false) } }
        vpMain.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
    }

    private fun selectTab(position: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
    }

    /**
     * Shows the unread count on the message tab.
     */
    override fun getNetData() {
        // Reads MyApplication.user, so this throws if no user was set. The text is updated even
        // when the badge is then hidden for a zero count.
        NoticeService.getInstance().getNoreadcount(MyApplication.user.id.toString()).subscribe({
            tv_unread.text = it.data.count.toString()
            tv_unread.visibility = if (it.data.count > 0) View.VISIBLE else View.GONE
        }, {
            LogUtils.print(it.message)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeMsg(event: NoticeEvent) {
        getNetData()
    }
}

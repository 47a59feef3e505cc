/*
 * Builds a message screen with two tabs backed by child fragments. initView only styles the tab
 * strip; lazyLoad adds the titles and pages, gives them to the pager and binds the strip to it.
 */
package com.zalnovia.waibao.ui.frag

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.waibao.R
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseFragment() {

    companion object {
        /**
         * Returns a fresh fragment with an empty arguments bundle.
         */
        fun getInstance(): MessageFragment {
            val instance = MessageFragment()
            val bundle = Bundle()
            instance.arguments = bundle
            return instance
        }
    }

    private val tabList = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun initView() {
        initTabLayout()
    }

    //初始化TabLayout
    private fun initTabLayout() {
        tabSearch.setTextSelectColor(Color.parseColor("#e65686"))
        tabSearch.setTextUnselectColor(Color.parseColor("#cccccc"))
        tabSearch.setTextsize(20f)
        tabSearch.setTabSpaceEqual(true)
        tabSearch.setIndicatorColor(Color.parseColor("#e65686"))
        tabSearch.setIndicatorHeight(3f)
        tabSearch.setIndicatorWidth(25f)
        tabSearch.setIndicatorCornerRadius(5f)
        tabSearch.setIndicatorMargin(0f, 0f, 0f, 3f)
    }


    // Titles and fragments are paired by index, so the two lists must be filled in the same order.
    override fun lazyLoad() {
        tabList.add("公告")
        tabList.add("通知")
        fragments.add(NoticeFragment.getInstance())
        fragments.add(AuditFragment.getInstance())
        vpMessage.adapter = BaseFragmentAdapter(childFragmentManager, fragments, tabList)
        // Bound only after the pager has its adapter, so the strip has pages to show.
        tabSearch.setViewPager(vpMessage)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }
}

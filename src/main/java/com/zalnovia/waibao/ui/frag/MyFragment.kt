/*
 * Shows the current user's profile: nickname, avatar, follow, fan and like counts, three tabbed
 * lists of that user's items, and a logout button. initView runs first. It stores the user id from
 * MyApplication, styles the tab strip and wires the click handlers. lazyLoad builds the tabs and
 * pager and sends the first profile request. setUserVisibleHint fetches the profile again each
 * time the fragment becomes visible, and both requests pass their result to initUserInfo. Each
 * subscription is added to the base class's requests collection.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment

import com.cazaea.sweetalert.SweetAlertDialog
import com.flyco.tablayout.SlidingTabLayout
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.act.AttentionActivity
import com.zalnovia.waibao.ui.act.FansActivity
import com.zalnovia.waibao.ui.act.LoginActivity
import com.zalnovia.waibao.ui.act.MainActivity
import com.zalnovia.waibao.utils.GlideUtils
import com.zalnovia.waibao.utils.SharedPreferencesUtils

import kotlinx.android.synthetic.main.frag_my.*

class MyFragment : BaseFragment() {


    // The titles go to BaseFragmentAdapter together with fragments, so the two lists are filled in
    // matching order.
    private val tabList = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    // Holds the current user's id as a string; because it is lateinit, reading it before initView
    // or lazyLoad assigns it throws.
    lateinit var id: String

    override fun initView() {
        id = MyApplication.getUser().id.toString()
        initTabLayout()

        lay_fans.setOnClickListener {
            startActivity(Intent(activity, FansActivity::class.java))
        }
        lay_attention.setOnClickListener {
            startActivity(Intent(activity, AttentionActivity::class.java))
        }
        btn_back.setOnClickListener {
            SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("退出登录？")
                    .setContentText("你确定要退出登录吗？")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(true)
                    .setCancelClickListener { sDialog -> sDialog.cancel() }
                    .setConfirmClickListener { sDialog ->
                        sDialog.cancel()
                        // Overwrites the saved openid, access token and user bean with empty
                        // strings, calls MainActivity's clearActicity, then opens LoginActivity.
                        // The cast fails unless the host activity is a MainActivity.
                        SharedPreferencesUtils.putString(activity, "openid", "")
                        SharedPreferencesUtils.putString(activity, "access_token", "")
                        SharedPreferencesUtils.putString(activity, Constants.WX_USER_BEAN, "")
                        (activity as MainActivity).clearActicity()
                        startActivity(Intent(activity, LoginActivity::class.java))
                    }
                    .show()
        }
    }

    private fun initUserInfo(userInfo: LoginUserBean) {

        tvTitle.text = userInfo.nickname
        // The activity!! assertion throws if a response arrives after the fragment has been
        // detached.
        GlideUtils.setCircleCropImage(activity!!, userInfo.headimg, imv_avatar)
        tv_attention_number.text = userInfo.count_attention.toString()
        tv_fans_number.text = userInfo.count_fans.toString()
        tv_like_number.text = userInfo.count_praise.toString()
    }

    // Sets only the strip's appearance; its tabs appear once lazyLoad binds it to vpMy.
    private fun initTabLayout() {
        tabMySearch.setTextSelectColor(Color.parseColor("#e65686"))
        tabMySearch.setTextUnselectColor(Color.parseColor("#cccccc"))
        tabMySearch.setTextsize(20f)
        tabMySearch.setTabSpaceEqual(true)
        tabMySearch.setIndicatorColor(Color.parseColor("#e65686"))
        tabMySearch.setIndicatorHeight(3f)
        tabMySearch.setIndicatorWidth(25f)
        tabMySearch.setIndicatorCornerRadius(5f)
        tabMySearch.setIndicatorMargin(0f, 0f, 0f, 3f)
    }


    override fun getLayoutId(): Int = R.layout.frag_my

    // Each call appends three titles and three list fragments, each fragment built for the same
    // user id. It then gives both lists to a new adapter and binds tabMySearch to the pager.
    override fun lazyLoad() {
        tabList.add("笔记")
        tabList.add("收藏")
        tabList.add("赞过")
        fragments.add(MyPushListFragment.getInstance(MyApplication.getUser().id))
        fragments.add(MyLikeListFragment.getInstance(MyApplication.getUser().id))
        fragments.add(MyPraiseListFragment.getInstance(MyApplication.getUser().id))
        vpMy.adapter = BaseFragmentAdapter(childFragmentManager, fragments, tabList)
        tabMySearch.setViewPager(vpMy)

        id = MyApplication.getUser().id.toString()

        // The same id is passed as a string and as an Int, and id.toInt() throws
        // NumberFormatException if the id is not numeric. The empty error lambda ignores failures,
        // so the header keeps its previous values.
        requests.add(HomeService.getInstance().getMemberDetail(id, id.toInt()).subscribe({ result ->
            initUserInfo(result.data)
        }, {}))

    }

    // Refreshes the header whenever the fragment becomes visible, so counts changed elsewhere show
    // on return; becoming hidden sends no request.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            requests.add(HomeService.getInstance().getMemberDetail(id, id.toInt()).subscribe({ result ->
                initUserInfo(result.data)
            }, {}))
        }
    }

    companion object {
        /**
         * Returns a new fragment with an empty arguments bundle; nothing in this class reads the
         * arguments.
         */
        fun getInstance(): MyFragment {
            val fragment = MyFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}

/*
 * Shows another member's profile: the member id arrives as the "operated_id" intent extra, the
 * member's details are fetched through HomeService to fill the header, and two tabs hold that
 * member's post and like lists built for the same id. The fetched LoginUserBean is cached in
 * loginUserBean, which the follow button reads, so the button does nothing until the detail
 * request has succeeded. Each follow tap sends the viewer's id and the member's id, and the
 * button's text, colour and background are set from the state the response returns.
 */
package com.zalnovia.waibao.ui.act

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar

import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.frag.MyLikeListFragment
import com.zalnovia.waibao.ui.frag.MyPushListFragment
import com.zalnovia.waibao.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_user_detail.*

class UserDetailActivity : BaseActivity(){

    private val tabList = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    // -1 marks a missing extra: initData then skips the detail request, while the tab fragments
    // still receive -1.
    private var operated_id: Int = -1
    // Null until getUserDetail's request succeeds; the follow listener acts only after it is set.
    var loginUserBean: LoginUserBean?=null


    override fun layoutId(): Int =
            R.layout.activity_user_detail


    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the id is already set if the base class calls initView or
        // initData from there.
        operated_id = intent.getIntExtra("operated_id", -1)
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        if (operated_id != -1) {
            getUserDetail(operated_id)
        }
    }


    override fun initView() {
        StatusBarUtils.darkMode(this)
        val toolBar = findViewById<Toolbar>(R.id.toolBar)
        StatusBarUtils.setPaddingSmart(this, toolBar)

        initTabLayout()
        // Titles and fragments are added in matching order, so index 0 pairs "笔记" with the posts
        // list and index 1 pairs "收藏" with the likes list when the adapter matches them by
        // position.
        tabList.add("笔记")
        tabList.add("收藏")
        fragments.add(MyPushListFragment.getInstance(operated_id))
        fragments.add(MyLikeListFragment.getInstance(operated_id))
        vpMy.adapter = BaseFragmentAdapter(supportFragmentManager, fragments, tabList)
        tabMySearch.setViewPager(vpMy)

    }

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

    override fun initListener() {
        imv_back.setOnClickListener {
            finish()
        }
        // the same request toggles following on and off; the response tells the new state
        btn_attention.setOnClickListener {
            loginUserBean?.let {
                val id = MyApplication.getUser().getId().toString()
                // The branch only picks a path; both paths send the same attention request, and
                // the button is styled from response.data.isIs_attention rather than from the
                // local flag.
                if (it.is_attention == 0) {
                    HomeService.getInstance().attention(id, it.id)
                            .subscribe({ response ->
                                if (response.data.isIs_attention) {
                                    btn_attention.text = "已关注"
                                    btn_attention.setTextColor(Color.parseColor("#666666"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)
                                    // Keeps the cached flag in step with the returned state, so
                                    // the next tap takes the matching branch.
                                    it.is_attention = 1
                                } else {
                                    btn_attention.text = "关注"
                                    btn_attention.setTextColor(Color.parseColor("#e65686"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_lick)
                                    it.is_attention = 0
                                }
                            }, { error ->

                            })
                } else {
                    HomeService.getInstance().attention(id, loginUserBean!!.id)
                            .subscribe({ response ->
                                if (response.data.isIs_attention) {
                                    btn_attention.text = "已关注"
                                    btn_attention.setTextColor(Color.parseColor("#666666"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)

                                } else {
                                    btn_attention.text = "关注"
                                    btn_attention.setTextColor(Color.parseColor("#e65686"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_lick)
                                }
                            }, { error ->

                            })
                }
            }
        }
    }

    fun getUserDetail(operated_id: Int){
        // The viewer's id is sent as a string alongside the shown member's int id.
        val user_id = MyApplication.getUser().getId().toString()
        HomeService.getInstance().getMemberDetail(user_id, operated_id)
                .subscribe({ response ->
                    loginUserBean = response.data
                    setUserInfo(response.data)
                },{ error ->

                })
    }

    fun setUserInfo(loginUserBean: LoginUserBean){

        tvTitle.text = loginUserBean.nickname
        val imageUrl = loginUserBean.headimg
        GlideUtils.setCircleCropImage(this, imageUrl, imv_avatar)
        tv_name.text = loginUserBean.nickname
        tv_like_number.text = loginUserBean.count_praise_and_collect.toString()
        // 0 means not followed; only the followed case restyles the button, and the other case
        // keeps the colours the layout gives it.
        if (loginUserBean.is_attention == 0) {
            btn_attention.text = "关注"
        }else{
            btn_attention.text = "已关注"
            btn_attention.setTextColor(Color.parseColor("#666666"))
            btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)
        }

    }

    override fun getNetData() {
    }
}

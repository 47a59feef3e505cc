/*
 * Shows the users followed by the logged-in user in a RecyclerView, loaded through
 * HomeService.getAttentionList. getData fills one shared list that the adapter and the click
 * handler both read, and it switches multipleFans between its loading, content and empty states.
 * An AttentionEvent posted on EventBus triggers getData again with the event's message as the
 * operated id. The activity registers with EventBus in onCreate and unregisters in onDestroy, so
 * events only arrive while it exists. Tapping a row opens UserDetailActivity for that user's id.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.event.AttentionEvent
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.adapter.UserListAdapter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_fans.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttentionActivity : BaseActivity() {
    //login用户本人id
    var operated_id: String = MyApplication.user.id.toString()
    /**
     * Nothing reassigns page, so every load requests page "1" only.
     */
    var page: String = "1"

    /**
     * The same list instance is handed to the adapter and refilled in place, so list positions
     * match adapter rows.
     */
    var list: ArrayList<SearchUserBean.DataBean> = arrayListOf()
    private val linearLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    private lateinit var userAdapter: UserListAdapter
    override fun layoutId(): Int =R.layout.activity_fans

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, lay_title)
        tv_title.text = "我的关注"


        userAdapter = UserListAdapter(R.layout.item_list_user, list)
        recyView.adapter = userAdapter
        recyView.layoutManager = linearLayoutManager
        recyView.setItemAnimator(DefaultItemAnimator())

    }

    override fun initData() {
        getData(operated_id)

    }

    override fun getNetData() {

    }


    override fun initListener() {
        userAdapter.setOnItemClickListener { adapter, view, position ->
            var id = list[position].id
            startActivity(Intent(this, UserDetailActivity::class.java).putExtra("operated_id", id))
        }

        imv_back.setOnClickListener { finish() }
    }


    /**
     * The parameter shadows the operated_id field: event-driven reloads use the event's id and
     * leave the field unchanged.
     */
    fun getData(operated_id: String) {
        multipleFans.showLoading()

        // The requesting id is always the logged-in user, whatever operated_id is passed.
        var user_id = ""+ MyApplication.user.id.toString()

        HomeService.instance.getAttentionList(user_id, operated_id, page)
            .subscribe(Consumer {
                multipleFans.showContent()

                // Clearing before adding replaces the previous result instead of appending to it.
                list.clear()
                list.addAll(it.data.data)
                userAdapter.setNewData(list)
                // An empty result first shows content, then switches to the empty view.
                if (list.size == 0) {
                    multipleFans.showEmpty()
                }


            }, Consumer {
                // Any request error also shows the empty view, so failures look like "no follows".
                multipleFans.showEmpty()
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsg(msg: AttentionEvent) {
        var message = msg.message
        getData(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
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
}

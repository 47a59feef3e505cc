/*
 * Shows the server's category list in a vertical list, reusing the activity_fans layout, and
 * returns the tapped category to the caller by posting a ChooseTabEvent and closing. The adapter
 * is built in initView around the same list instance that getData later clears and refills, so
 * list positions match the rows shown. A MultipleStatusView in the layout shows loading while the
 * request runs, then content, empty or error depending on the result.
 */
package com.zalnovia.waibao.ui.act

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.classic.common.MultipleStatusView
import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.event.ChooseTabEvent
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.adapter.ChooseTabAdapter

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

class ChooseTabActivity : BaseActivity() {
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
    }

    private lateinit var chooseTabAdapter: ChooseTabAdapter
    var list: ArrayList<CateListBean> = ArrayList()
    var operated_id = MyApplication.getUser().id.toString()
    override fun getNetData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_fans
    }

    override fun initView() {
        StatusBarUtils.darkMode(this@ChooseTabActivity)
        StatusBarUtils.setPaddingSmart(
            this@ChooseTabActivity, findViewById<LinearLayout>(R.id.lay_title)
        )
        findViewById<TextView>(R.id.tv_title).setText("选择标签")
        // The adapter gets the list field itself, so getData's clear and addAll change the data it
        // displays.
        chooseTabAdapter = ChooseTabAdapter(R.layout.item_choose_tab, list)
        findViewById<RecyclerView>(R.id.recyView).adapter = chooseTabAdapter
        findViewById<RecyclerView>(R.id.recyView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyView).itemAnimator = DefaultItemAnimator()
    }

    override fun initData() {
        getData()
    }

    override fun initListener() {
        // position indexes the shared list, which holds exactly the rows the adapter shows.
        chooseTabAdapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault()
                .post(ChooseTabEvent(list[position]))
            finish()
        }
        findViewById<ImageView>(R.id.imv_back).setOnClickListener {
            finish()
        }

    }

    fun getData() {
        // Loading stays visible until the request either succeeds or fails.
        findViewById<MultipleStatusView>(R.id.multipleFans).showLoading()
        var uid = "" + MyApplication.getUser().id
        HomeService.getInstance().getCateList(uid)
            .subscribe(Consumer<BaseResponse<List<CateListBean>>> {
                findViewById<MultipleStatusView>(R.id.multipleFans).showContent()
                list.clear()
                list.addAll(it.data)
                chooseTabAdapter.setNewData(list)
                // An empty response swaps the content view that was just shown for the empty
                // state.
                if (list.size == 0) {

                    findViewById<MultipleStatusView>(R.id.multipleFans).showEmpty()
                }

            }, Consumer<Throwable> {

                // The error state replaces loading, and the list keeps whatever it held before the
                // request.
                findViewById<MultipleStatusView>(R.id.multipleFans).showError()
            })
    }
}

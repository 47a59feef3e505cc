/*
 * Shows the current user's liked items in a two-column staggered grid and opens a detail screen
 * when one is tapped. One ArrayList is given to CommodityAdapter. The initial load (getData) and
 * pull-to-refresh both clear and refill that same list, then call setNewData to redraw it. Only
 * the initial load drives the multipleLike state view. Both loads ask for the same page, because
 * page is never changed from "1".
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.adapter.CommodityAdapter
import kotlinx.android.synthetic.main.activity_my_like.*

class MyLikeActivity : BaseActivity() {

    // Shared with reportAdapter and changed in place, never replaced, so a clicked position
    // indexes the same data the adapter shows.
    var list = ArrayList<ItemListBean.ItemBean>()

    // Read from MyApplication.user when the activity is constructed, then passed by initData to
    // getData as the second argument of getMyPraiseLish.
    var operated_id = MyApplication.user.id.toString()

    var page = "1"

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, lay_title)

        // reportAdapter is lateinit, so it must be assigned here before initListener or getData
        // use it.
        reportAdapter = CommodityAdapter(R.layout.item_commodity, list)
        recyView.adapter = reportAdapter
        recyView.layoutManager = staggeredGridLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
    }

    override fun initData() {
        getData(operated_id)
    }

    override fun getNetData() {

    }

    override fun initListener() {
        reportAdapter.setOnItemClickListener { adapter, view, position ->
            goToDetail(list[position].id)
        }

        // Uses the user id for both arguments. finishRefresh runs on success and on failure, so
        // the spinner stops either way, but multipleLike keeps its current state.
        refresh.setOnRefreshListener {
            HomeService.getInstance().getMyPraiseLish(MyApplication.user.id.toString(), MyApplication.user.id.toString(), page)
                .subscribe({
                    list.clear()
                    list.addAll(it.data.data)
                    reportAdapter.setNewData(list)
                    refresh.finishRefresh()
                }, {
                    LogUtils.print(it.message.toString())
                    refresh.finishRefresh()
                })
        }

        imv_back.setOnClickListener {
            finish()
        }
    }

    private fun goToDetail(article_id: Int) {
        startActivity(Intent(this,ItemDetailActivity::class.java).putExtra("article_id",article_id).putExtra("cate_name","栏目名称"))
    }


    private  val staggeredGridLayoutManager by lazy {
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    private lateinit var reportAdapter: CommodityAdapter


    override fun layoutId(): Int = R.layout.activity_my_like


    fun getData(operated_id: String) {
        LogUtils.print("加载数据")
        multipleLike.showLoading()
        HomeService.getInstance().getMyPraiseLish(MyApplication.user.id.toString(), operated_id, page)
            .subscribe(
                {
                    multipleLike.showContent()
                    list.clear()
                    list.addAll(it.data.data)
                    reportAdapter.setNewData(list)
                    // showContent has already run, so an empty result switches from content to the
                    // empty view. An error also ends in the empty view.
                    if (it.data.data.size == 0) {
                        multipleLike.showEmpty()
                    }
                },
                {
                    LogUtils.print(it.message.toString())
                    multipleLike.showEmpty()
                }

            )

    }
}

/*
 * Shows a two-column staggered grid of items collected by the person given as operated_id, and
 * opens an item's detail screen when a row is tapped. initView wires the adapter, the layout and
 * pull-to-refresh. lazyLoad runs the first fetch through the multi-status view, and a pull runs
 * the same getMyCollectLish query again. Both paths clear and refill the one list the adapter was
 * built on, so each load replaces the rows rather than adding to them.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hazz.kotlinmvp.net.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.act.ItemDetailActivity
import com.zalnovia.waibao.ui.adapter.CommodityAdapter
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_item.*

class MyLikeListFragment : BaseFragment() {
    companion object {
        /**
         * operated_id goes in the new instance's arguments, so each instance, and one the system
         * recreates, reads its own.
         */
        fun getInstance(operated_id: Int): MyLikeListFragment {
            val instance =
                MyLikeListFragment()
            instance.arguments = Bundle().apply { putInt("operated_id", operated_id) }
            return instance
        }
    }

    //收藏人的id
    private val operated_id: Int get() = arguments!!.getInt("operated_id", -1)

    // Assigned only in initView. lazyLoad and the refresh callback both read it, so running either
    // before initView throws UninitializedPropertyAccessException.
    private lateinit var reportAdapter: CommodityAdapter

    private val staggeredGridLayoutManager by lazy {
        // Two columns laid out top to bottom. It is built on first use, in initView.
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_item
    }

    override fun initView() {

        // The adapter is given list itself, so the later clear and addAll calls change the
        // adapter's rows, and setNewData(list) passes the same object back.
        reportAdapter = CommodityAdapter(R.layout.item_commodity, list)
        recyView.adapter = reportAdapter
        recyView.layoutManager = staggeredGridLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
        // position indexes list directly, which lines up with the adapter's rows because both use
        // the same list.
        reportAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                goToDetail(list[position].id)
            }

        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新数据
                val observable =
                    HomeService.instance.getMyCollectLish(
                        MyApplication.user.id.toString(), operated_id.toString(), page
                    )

                // Both the success and error branches call finishRefresh, so the refresh indicator
                // stops either way. Success refills the rows as lazyLoad does.
                requests.add(observable.subscribe(Consumer<BaseResponse<ItemListBean>> {
                    list.clear()
                    list.addAll(it.data.data)
                    reportAdapter.setNewData(list)

                    refresh.finishRefresh()
                }, Consumer<Throwable> {
                    LogUtils.print(it.message.toString())
                    refresh.finishRefresh()
                }))
            }

        })
    }

    // Sends the tapped item's id and a fixed category-name string to the detail screen.
    private fun goToDetail(article_id: Int) {
        startActivity(
            Intent(activity, ItemDetailActivity::class.java)
                .putExtra("article_id", article_id)
                .putExtra("cate_name", "栏目名称")
        )
    }


    // Shared by the adapter, the click handler and both loads. In this class it is only ever
    // cleared and refilled as a whole.
    var list = ArrayList<ItemListBean.ItemBean>()


    // Sent as the page argument on the first load and on every refresh. Nothing in this class
    // changes it, so a pull fetches the same page again.
    var page = "1"
    override fun lazyLoad() {
        LogUtils.print("加载数据")

        // The loading view goes up before the request, and each branch below replaces it.
        multipleStatusViewSearch.showLoading()
        // Takes the current user's id, operated_id and page, all as strings. operated_id is -1 if
        // the key is missing, and the getter throws if the fragment has no arguments.
        val observable = HomeService.instance
            .getMyCollectLish(
                MyApplication.user.id.toString(),
                operated_id.toString()
                , page
            )

        requests.add(observable.subscribe(Consumer<BaseResponse<ItemListBean>> {
            multipleStatusViewSearch.showContent()
            list.clear()
            list.addAll(it.data.data)
            reportAdapter.setNewData(list)
            // showContent has already run, so an empty reply switches over to the empty view. For
            // example, a data.data of 0 items leaves an empty grid under the empty view.
            if (it.data.data.isEmpty()) {
                multipleStatusViewSearch.showEmpty()
            }
        }, Consumer<Throwable> {
            LogUtils.print(it.message.toString())
            // A failed request also ends on the empty view, and the message is only written to the
            // log.
            multipleStatusViewSearch.showEmpty()
        }))
    }

    // Only writes to the log; nothing is unsubscribed here.
    override fun stopLoad() {
        LogUtils.print("停止加载数据")
    }

}

/*
 * Shows keyword search results for items in a two-column staggered grid. Pull-to-refresh repeats
 * the last search, and tapping a cell opens the item's detail screen. getData saves the keyword,
 * shows the loading state and subscribes to the search for the current user. On success it
 * replaces the shared list and switches the status view to content or empty; on failure it shows
 * the error state. initView must run before getData, because the adapter is lateinit.
 */
package com.zalnovia.waibao.ui.frag

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager

import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.service.SearchService
import com.zalnovia.waibao.ui.act.ItemDetailActivity
import com.zalnovia.waibao.ui.adapter.CommodityAdapter

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_item.*

class SearchItemFragment : BaseFragment() {

    var isLoadMore: Boolean = false
    // Set only by the pull-to-refresh listener and cleared by whichever callback answers, so
    // finishRefresh is called only for refresh-started searches, not for direct getData calls.
    var isRequest: Boolean = false
    var mCurrentCounter = 0
    var totalCount = 0
    private lateinit var reportAdapter: CommodityAdapter
    // The same instance is handed to the adapter, so the click position indexes this list
    // directly.
    var list: ArrayList<ItemListBean.ItemBean> = arrayListOf()
    var page = 1
    // Updated by each getData call; the refresh listener repeats the search with this value.
    var keyword = ""


    // Two spans stacked vertically; lazy, so it is built on first use in initView.
    private val staggeredGridLayoutManager by lazy {
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun initView() {
        reportAdapter = CommodityAdapter(R.layout.item_commodity, list)
        recyView.adapter = reportAdapter
        recyView.layoutManager = staggeredGridLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
        reportAdapter.setOnItemClickListener { adapter, view, i ->
            goToDetail(list[i].id)
        }
        refresh.setOnRefreshListener { isRequest = true;getData(keyword) }
    }

    private fun goToDetail(article_id: Int) {
        startActivity(
            Intent(activity, ItemDetailActivity::class.java)
                .putExtra("article_id", article_id)
                .putExtra("cate_name", "栏目名称")
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_item
    }

    override fun lazyLoad() {
        LogUtils.print("加载数据")
    }

    override fun stopLoad() {
        LogUtils.print("停止加载数据")
    }


    fun getData(keyword: String) {
        multipleStatusViewSearch.showLoading()
        this.keyword = keyword
        val userID = MyApplication.user.id.toString()
        // The subscription is kept in BaseFragment's requests collection.
        requests.add(SearchService.getInstance().searcharticle(userID, keyword)
            .subscribe(object : Consumer<BaseResponse<ItemListBean>> {
                @SuppressLint("CheckResult")
                @Throws(Exception::class)
                override fun accept(response: BaseResponse<ItemListBean>) {
                    // Runs before the list update so the refresh indicator stops even when results
                    // are empty.
                    if (isRequest) {
                        isRequest = false
                        refresh.finishRefresh()
                    }
                    // Clearing first replaces rather than appends: 3 old items and 5 returned
                    // leave 5, not 8.
                    list.clear()
                    list.addAll(response.data.data)
                    reportAdapter.setNewData(list)
                    // An empty response switches to the empty view instead of a blank grid.
                    if (list.size > 0) {
                        multipleStatusViewSearch.showContent()
                    } else {
                        multipleStatusViewSearch.showEmpty()
                    }
                }

            }, object : Consumer<Throwable> {
                @SuppressLint("CheckResult")
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    if (isRequest) {
                        isRequest = false
                        refresh.finishRefresh()
                    }
                    multipleStatusViewSearch.showError()
                }

            }))


    }
}

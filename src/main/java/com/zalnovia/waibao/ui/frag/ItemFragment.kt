/*
 * Shows one category's articles in a two-column staggered grid and pages through them with a
 * HomeService request keyed by member id, category id, attention flag and page number. Three
 * triggers feed getCateList: the first lazy load or a retry shows the loading view,
 * pull-to-refresh sets isRequest, and reaching the list end sets isLoadMore after advancing page.
 * The success and error handlers branch on those flags, clear them, and drive the refresh header,
 * the adapter's load-more state and the status view. list keeps the shown rows so an item click
 * can look up its article id by position.
 */
package com.zalnovia.waibao.ui.frag

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.act.ItemDetailActivity
import com.zalnovia.waibao.ui.adapter.CommodityAdapter
import kotlinx.android.synthetic.main.fragment_item.*

class ItemFragment : BaseFragment {

    // Set by the two-argument constructor, which also keeps it in the arguments for a fragment the
    // system recreates; every request and the detail screen read it.
    lateinit var cateListBean: CateListBean
    // True only while a load-more request is pending; a response that sees it appends rows instead
    // of replacing them.
    var isLoadMore = false
    // True only while a pull-to-refresh request is pending; the handlers then finish the refresh
    // header instead of leaving the loading view.
    var isRequest = false
    // Number of rows shown, compared with totalCount from the server to decide whether paging has
    // ended.
    var mCurrentCounter: Int = 0
    var totalCount: Int = 0
    var list: ArrayList<ItemListBean.ItemBean> = ArrayList()
    var page: Int = 1
    // Attention flag, sent as a string with every request.
    var isAttention = "0"

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(cateListBean: CateListBean, isAttention: String) : this() {
        this.cateListBean = cateListBean
        this.isAttention = isAttention
        arguments = Bundle().apply { putSerializable("cateListBean", cateListBean); putString("isAttention", isAttention) }
    }


    private val staggeredGridLayoutManager: StaggeredGridLayoutManager by lazy {
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    private lateinit var reportAdapter: CommodityAdapter

    override fun initView() {
        // Read back from the arguments so that a fragment built with the no-argument constructor
        // gets its category too; this throws if no arguments were set.
        cateListBean = arguments!!.getSerializable("cateListBean") as CateListBean
        isAttention = arguments!!.getString("isAttention")!!
        reportAdapter = CommodityAdapter(R.layout.item_commodity, list)
        reportAdapter.addFooterView(LayoutInflater.from(activity).inflate(R.layout.foot_view, null))
        reportAdapter.setHasStableIds(true)
        recyView.adapter = reportAdapter
        // With GAP_HANDLING_NONE the grid does not move cells to close gaps between its two
        // columns.
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyView.layoutManager = staggeredGridLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
        initListener()
    }


    fun getCateList(page: Int) {
        // Neither flag set means a first load, so the full-screen loading view is shown instead of
        // a refresh or footer spinner.
        if (!isRequest && !isLoadMore) {
            multipleStatusViewSearch.showLoading()
        }
        requests.add(HomeService.getInstance().getArticleList(this.cateListBean.member_id.toString(), this.cateListBean.cate_id.toString(), this.isAttention, page).subscribe({
            val items = it.data.data
            this.totalCount = it.data.total_count
            if (isLoadMore) {
                this.isLoadMore = false
                // The check uses the count from before this page, so with 20 shown and a total of
                // 20, the next load-more ends paging and drops the returned items.
                if (this.mCurrentCounter >= this.totalCount) {
                    reportAdapter.loadMoreEnd()
                } else {
                    reportAdapter.addData(items)
                    mCurrentCounter = reportAdapter.data.size
                    // After an append, list becomes the adapter's own data list, so click
                    // positions match the rows shown.
                    this.list = reportAdapter.data as ArrayList<ItemListBean.ItemBean>
                    reportAdapter.loadMoreComplete()
                }
            } else {
                if (isRequest) {
                    this.isRequest = false
                    refresh.finishRefresh()
                } else {
                    multipleStatusViewSearch.showContent()
                }
                // A first load or refresh replaces every row; page one becomes the whole list.
                list.clear()
                list.addAll(items)
                mCurrentCounter = items.size
                reportAdapter.setNewData(items)
                // An empty first page switches to the empty view, even just after showContent.
                if (items.size == 0) {
                    multipleStatusViewSearch.showEmpty()
                }
            }
        }, {
            LogUtils.print(it.message.toString())
            if (isRequest) {
                isRequest = false
                refresh.finishRefresh()
            }
            if (isLoadMore) {
                isLoadMore = false
                // The failed page is asked for again on the next load-more.
                this.page--
                reportAdapter.loadMoreFail()
            } else {
                // A failed first load or refresh switches to the empty view; loaded rows stay on a
                // failed load-more.
                multipleStatusViewSearch.showEmpty()
            }
        }))
    }

    fun initListener() {
        refresh.setOnRefreshListener {
            isRequest = true
            page = 1
            getCateList(page)
        }

        reportAdapter.setOnLoadMoreListener({
            isLoadMore = true
            // The page advances before the request and is rolled back when it fails.
            page++
            getCateList(page)
        }, recyView)

        multipleStatusViewSearch.setOnRetryClickListener {
            multipleStatusViewSearch.showLoading()
            // Retry goes back to page one without touching the refresh or load-more flags.
            page = 1
            getCateList(page)
        }

        reportAdapter.setOnItemClickListener { adapter, view, position ->

            goToDetail(list[position].id)
        }
    }

    /**
     * 点击item跳转到详情
     */
    private fun goToDetail(article_id: Int) {
        startActivity(Intent(activity, ItemDetailActivity::class.java).putExtra("article_id", article_id).putExtra("cate_name", cateListBean.cate_name))
    }

    override fun lazyLoad() {
        LogUtils.print("加载数据")
        // Starts from the current page, which is 1 until refresh or load-more changes it.
        getCateList(page)
    }

    override fun stopLoad() {
        LogUtils.print("停止加载数据")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_item
    }
}

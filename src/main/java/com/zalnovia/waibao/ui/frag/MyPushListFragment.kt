/*
 * Lists the items one member has published in a two-column staggered grid. It fetches them through
 * HomeService.getMyPubLish with the signed-in user's id, the operated_id from the arguments, and
 * page. lazyLoad and the pull-to-refresh callback both replace the contents of list, which the
 * adapter also holds, and pass it back with setNewData. Both use reportAdapter, so initView must
 * have run first.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager

import com.hazz.kotlinmvp.net.BaseResponse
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

class MyPushListFragment : BaseFragment() {
    companion object {
        /**
         * The id goes in the new instance's arguments, so each instance, and one the system
         * recreates, reads its own.
         */
        fun getInstance(operated_id: Int): MyPushListFragment {
            val sf = MyPushListFragment()
            sf.arguments = Bundle().apply { putInt("operated_id", operated_id) }
            return sf
        }

    }
    // Read from arguments on each use. It throws if the fragment has no Bundle, and gives -1 when
    // the key is absent.
    private val operated_id: Int get() = arguments!!.getInt("operated_id", -1)



    var list = ArrayList<ItemListBean.ItemBean>()
    private lateinit var reportAdapter: CommodityAdapter
    // Nothing in this class changes it, so every request asks for page "1".
    var page = "1"
    override fun getLayoutId()= R.layout.fragment_item
    private val staggeredGridLayoutManager by lazy {
        StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
    }
    override fun initView() {
        reportAdapter = CommodityAdapter(R.layout.item_commodity,list)
        recyView.adapter = reportAdapter
        recyView.layoutManager = staggeredGridLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
        // i is the adapter position. It indexes list directly because the adapter shows that same
        // list.
        reportAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            goToDetail(list[i].id)
        }

        refresh.setOnRefreshListener({
            // Pull-to-refresh asks for the same member's list as lazyLoad and refills it; both
            // callbacks stop the refresh indicator.
            requests.add(HomeService.getInstance().getMyPubLish(MyApplication.user.id.toString(),operated_id.toString(),page).subscribe(Consumer<BaseResponse<ItemListBean>>{
                list.clear()
                list.addAll(it.data.data)
                reportAdapter.setNewData(list)
                refresh.finishRefresh()
            },Consumer<Throwable>{
                LogUtils.print(it.message.toString())
                refresh.finishRefresh()
            }))
        })
    }


    private fun goToDetail(article_id: Int) {
        // The detail screen gets the item's id as article_id and a fixed literal as cate_name.
        startActivity(Intent(activity,ItemDetailActivity::class.java).putExtra("article_id",article_id).putExtra("cate_name","栏目名称"))
    }

    override fun lazyLoad() {
        LogUtils.print("加载数据")
        multipleStatusViewSearch.showLoading()
        requests.add(HomeService.getInstance().getMyPubLish(MyApplication.user.id.toString(), operated_id.toString(),page).subscribe(Consumer<BaseResponse<ItemListBean>>{
            multipleStatusViewSearch.showContent()
            list.clear()
            list.addAll(it.data.data)
            reportAdapter.setNewData(list)
            // With zero items the view goes to content and then straight to empty, so empty is
            // what stays on screen.
            if (it.data.data.size==0)multipleStatusViewSearch.showEmpty()
        },Consumer<Throwable>{
            LogUtils.print(it.message.toString())
            // A failed request also ends on the empty view, with only the message logged.
            multipleStatusViewSearch.showEmpty()
        }))
    }

    override fun stopLoad() {
        LogUtils.print("停止加载数据")

    }
}

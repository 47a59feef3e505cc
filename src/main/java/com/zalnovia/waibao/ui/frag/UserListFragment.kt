/*
 * Lists users matching a keyword in a vertical list, following the same flow as the item search.
 * getData records the keyword, shows loading, and requests users for the current user's id with a
 * fixed "1" argument. The reply fills list and the adapter, then picks the content or empty view;
 * an error shows the error view. isRequest ties pull-to-refresh to the callbacks so the refresh
 * animation stops once per refresh. Tapping a row opens the user detail screen with that user's
 * id.
 */
package com.zalnovia.waibao.ui.frag

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.service.SearchService
import com.zalnovia.waibao.ui.act.UserDetailActivity
import com.zalnovia.waibao.ui.adapter.UserListAdapter

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.frag_user_list.*

class UserListFragment : BaseFragment() {
    private lateinit var userAdapter: UserListAdapter
    override fun getLayoutId(): Int {
        return R.layout.frag_user_list
    }

    override fun lazyLoad() {

    }

    override fun initView() {
        userAdapter = UserListAdapter(R.layout.item_list_user, list)
        recy_user.adapter = userAdapter
        // The lazy manager reads activity on first access, so it needs the fragment attached;
        // first access is here.
        recy_user.layoutManager = linearLayoutManager
        recy_user.itemAnimator = DefaultItemAnimator()
        userAdapter.setOnItemClickListener { adapter, view, i ->
            val userID = list[i].id
            startActivity(Intent(activity, UserDetailActivity::class.java)
                    .putExtra("operated_id", userID))
        }
        // Marks the search as refresh-triggered, then re-runs it with the stored keyword.
        refreshUser.setOnRefreshListener { isRequest = true;getData(keyword) }
    }

    var isLoadMore: Boolean = false
    var isRequest: Boolean = false
    var mCurrentCounter = 0
    var totalCount = 0
    var list: ArrayList<SearchUserBean.DataBean> = arrayListOf()
    var page = 1
    var keyword = ""
    private val linearLayoutManager by lazy {
        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    }

    @SuppressLint("CheckResult")
    fun getData(keyword: String) {
        mulUser.showLoading()
        this.keyword = keyword
        // The id is turned into a string by concatenation; the user must be set in MyApplication
        // before this runs.
        requests.add(SearchService.getInstance().searchUserList(
                "" + MyApplication.user.id
                , keyword, "1")
                .subscribe(object : Consumer<BaseResponse<SearchUserBean>> {
                    @SuppressLint("CheckResult")
                    @Throws(Exception::class)
                    override fun accept(response: BaseResponse<SearchUserBean>) {
                        if (isRequest) {
                            isRequest = false
                            refreshUser.finishRefresh()
                        }
                        list.clear()
                        list.addAll(response.data.data)
                        // The adapter gets the response's list, while list holds a copy of the
                        // same items, so the two containers stay separate but aligned.
                        userAdapter.setNewData(response.data.data)
                        if (list.size > 0) {
                            mulUser.showContent()
                        } else {
                            mulUser.showEmpty()
                        }
                    }

                }, object : Consumer<Throwable> {
                    @SuppressLint("CheckResult")
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        LogUtils.print("")
                        if (isRequest) {
                            isRequest = false
                            refreshUser.finishRefresh()
                        }
                        mulUser.showError()
                    }

                }))


    }

    companion object {

        /**
         * These companion values are not the instance's keyword and page; inside instance methods
         * the instance properties take precedence.
         */
        private var keyword: String? = null
        private var page = "1"
        /**
         * Attaches an empty Bundle, so arguments is non-null but carries no keyword.
         */
        fun getInstance(): UserListFragment {
            val fragment = UserListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a list of users returned by HomeService.getFansList for an operated id, which defaults to
 * the logged-in user's own id. initView binds the shared list to the adapter, initData makes the
 * first load, and pull-to-refresh or a FansEvent from EventBus reloads it through getData. The
 * isRequest flag decides which progress UI getData drives: the full-screen loading state of
 * multipleFans on a first load, or the refresh header when a pull started it. Tapping a row opens
 * UserDetailActivity with that row's user id.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hazz.kotlinmvp.net.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.event.FansEvent
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.adapter.UserListAdapter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_fans.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FansActivity : BaseActivity() {
    var mCurrentCounter = 0
    /**
     * True only while a pull-to-refresh load is in flight; getData skips the loading view when it
     * is set, and both callbacks reset it after finishing the refresh.
     */
    var isRequest = false
    var totalCount = 0
    var page = 1
    var isLoadMore = false
    /**
     * Backing list for the adapter; getData refills this same instance in place, and item clicks
     * index into it by adapter position.
     */
    var list = ArrayList<SearchUserBean.DataBean>()
    /**
     * Read once when the activity is constructed, so MyApplication.user must already hold the
     * logged-in user by then.
     */
    var operated_id: String = MyApplication.user.id.toString()
    private val linearLayoutManager by lazy {
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    private lateinit var userAdapter: UserListAdapter

    override fun layoutId(): Int = R.layout.activity_fans

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, lay_title)

        userAdapter = UserListAdapter(R.layout.item_fans, list)
        recyView.adapter = userAdapter
        recyView.layoutManager = linearLayoutManager
        recyView.itemAnimator = DefaultItemAnimator()
    }

    override fun initData() {
        getData(operated_id)
    }

    override fun initListener() {
        userAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder>?, view: View?, position: Int) {
                // The adapter position maps straight into list because the adapter was built on
                // this list and is reset to the same instance.
                val id = list.get(position).id
                startActivity(
                    Intent(this@FansActivity, UserDetailActivity::class.java).putExtra(
                        "operated_id",
                        id
                    )
                )
            }
        }
        imv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRequest = true
                // Reloads with the field value, not with any id that a FansEvent passed to getData
                // earlier.
                getData(operated_id)
            }
        })
    }

    override fun getNetData() {

    }

    fun getData(operated_id: String) {
        if (!isRequest) {
            multipleFans.showLoading()
        }
        // The first argument is always the logged-in user's id; only the second one changes with
        // the caller.
        HomeService.getInstance().getFansList(MyApplication.user.id.toString() + "", operated_id)
            .subscribe(object : Consumer<BaseResponse<SearchUserBean>> {
                override fun accept(response: BaseResponse<SearchUserBean>?) {
                    if (isRequest) {
                        isRequest = false
                        refresh.finishRefresh()
                    } else {
                        multipleFans.showContent()
                    }
                    // Clearing and refilling, rather than assigning a new list, keeps list the
                    // same object that the adapter and the click handler read.
                    list.clear()
                    list.addAll(response!!.data.data)
                    userAdapter.setNewData(list)
                    // An empty result first switches to the content state and then to the empty
                    // state, so the empty view is what remains shown.
                    if (list.size == 0) {
                        multipleFans.showEmpty()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    if (isRequest) {
                        isRequest = false
                        refresh.finishRefresh()
                    }
                    // The error state is shown on failure for both first loads and refreshes.
                    multipleFans.showError()
                }
            })
    }

    /**
     * Delivered on the main thread so getData can touch views; the event's message is used as the
     * operated id for this one load only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsg(msg: FansEvent) {
        var message = msg.message
        getData(message)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The isRegistered check keeps the activity from registering with EventBus twice.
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

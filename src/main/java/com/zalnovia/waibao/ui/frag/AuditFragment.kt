/*
 * Shows the current user's audit list in a vertical RecyclerView and drives the mulaudit state
 * view through loading, content, empty or error. initView starts the request, builds the adapter
 * over the shared list and wires item taps. The request's success callback refills that same list
 * and hands it to the adapter. Tapping an entry opens a dialog with its title and nopass_text. For
 * unread entries it also asks NoticeService to mark them read, then posts a NoticeEvent on the
 * EventBus.
 */
package com.zalnovia.waibao.ui.frag

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.AuditListBean
import com.zalnovia.waibao.event.NoticeEvent
import com.zalnovia.waibao.service.NoticeService
import com.zalnovia.waibao.ui.adapter.AuditAdapter
import com.zalnovia.waibao.utils.DialogUtils
import kotlinx.android.synthetic.main.frag_audit_list.*
import org.greenrobot.eventbus.EventBus

class AuditFragment : BaseFragment() {
    private lateinit var auditAdapter: AuditAdapter
    /**
     * The adapter and getData share this list, which getData clears and refills in place.
     */
    var list: ArrayList<AuditListBean.DataBean> = ArrayList()

    override fun initView() {
        getData()
        auditAdapter = AuditAdapter(R.layout.item_list_audit,list)
        recy_audit.adapter = auditAdapter
        recy_audit.layoutManager = linearLayoutManager
        recy_audit.itemAnimator = DefaultItemAnimator()
        // position indexes list directly, which matches the adapter's rows because setNewData
        // receives this same list.
        auditAdapter.setOnItemClickListener { adapter, view, position ->

            DialogUtils.creatDialog(context, list[position].title,list[position].nopass_text)
            // Unread entries are marked as read once opened
            if (list[position].is_read==0){
                NoticeService.getInstance().setreadNotice(
                    MyApplication.getUser().id.toString(), list[position].record_id.toString()
                ).subscribe({
                    LogUtils.print("标记已读")
                    // Posted only after the server accepts the change; on failure only a log line
                    // is written.
                    EventBus.getDefault().post(NoticeEvent())
                }, {
                    LogUtils.print("标记未读")
                })
            }

        }
    }

    fun getData(){
        var userid = MyApplication.getUser().id.toString()
        mulaudit.showLoading()
        // The subscription is kept in requests from BaseFragment, and page is always the
        // companion's "1".
        requests.add(NoticeService.getInstance().getAuditList(userid, page)
        .subscribe({
            LogUtils.print("")
            // Replaces the entries, as every call asks for the same page; views built again for the
            // same fragment would otherwise show them twice.
            list.clear()
            list.addAll(it.data.data)

            // An empty result shows the empty state instead of the list.
            if (list.size!=0){
                auditAdapter.setNewData(list)
                mulaudit.showContent()
            }else{
                mulaudit.showEmpty()
            }


        },{
            LogUtils.print("")
            mulaudit.showError()
        }))
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_audit_list
    }


    override fun lazyLoad() {

    }


    companion object {
        private var page: String = "1"
        private var keyword: String? = null
        fun getInstance(): AuditFragment {
            val fragment = AuditFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Built on first use in initView, when activity is available.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

}

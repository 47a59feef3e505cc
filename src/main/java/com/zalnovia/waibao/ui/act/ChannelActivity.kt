/*
 * Lets the user arrange a 4-column grid of their own categories and a grid of the remaining ones,
 * for one of two lists chosen by the "from" extra (1 for the attention list, anything else for the
 * home list). initData fills myItems from the JSON saved in preferences, and getCateList fills
 * otherItems with the server categories not already in myItems. ChannelAdapter shows both lists
 * and reports the edited list through onEditDone. Saving sorts myItems, writes it back to the same
 * preference key, posts a sticky event carrying it and closes the activity; the attention list is
 * sent to the server first.
 */
package com.zalnovia.waibao.ui.act

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.Log
import android.view.View

import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.kotlindemo.utils.ToastUtils
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.HomeCateBean
import com.zalnovia.waibao.event.AttListEvent
import com.zalnovia.waibao.event.HomeListEvent
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.adapter.ChannelAdapter
import com.zalnovia.waibao.utils.SharedPreferencesUtils
import com.zalnovia.waibao.widget.helper.ItemDragHelperCallback

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_channel.*

import org.greenrobot.eventbus.EventBus

class ChannelActivity : BaseActivity() {
    lateinit var adapter: ChannelAdapter

    var myItems: ArrayList<CateListBean> = ArrayList()
    var otherItems: ArrayList<CateListBean> = ArrayList()
    /**
     * 1 selects the attention list (ATTEATION_BEAN, saved to the server); any other value selects
     * the home list (HOME_BEAN, saved only locally).
     */
    var from = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so it is already set if the base onCreate goes on to call
        // initData.
        from = intent.getIntExtra("from", 0)
        super.onCreate(savedInstanceState)
    }

    override fun layoutId(): Int {
        return R.layout.activity_channel
    }

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, close)
    }

    override fun initData() {
        // The server list is only split against myItems when the response arrives, in chooOther,
        // so otherItems depends on what myItems holds at that moment.
        getCateList()
        var gridLayoutManager = GridLayoutManager(this, 4)
        recy.layoutManager = gridLayoutManager
        val callback = ItemDragHelperCallback()
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(recy)
        // With no saved JSON, or JSON without lists, myItems stays empty on this path.
        if (from == 1) {
            var json = SharedPreferencesUtils.getString(this@ChannelActivity, Constants.ATTEATION_BEAN, "")
            if (json != null && json != "") {
                var homeCateBean: HomeCateBean? = GsonUtils.getInstance()?.fromJson(
                    json,
                    HomeCateBean::class.java
                )
                if (homeCateBean != null && homeCateBean.lists != null) {
                    var iterator = homeCateBean.lists?.iterator()
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            myItems.add(iterator.next())
                        }
                    }
                }

            }

        } else {
            // For the home list, only saved items with is_recommend == 0 go into myItems and the
            // others are skipped.
            var json = SharedPreferencesUtils.getString(this@ChannelActivity, Constants.HOME_BEAN, "")
            if (json != null && json != "") {
                var homeCateBean: HomeCateBean? = GsonUtils.getInstance()?.fromJson(
                    json,
                    HomeCateBean::class.java
                )
                if (homeCateBean != null && homeCateBean.lists != null) {
                    var iterator = homeCateBean.lists?.iterator()
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            var bean: CateListBean = iterator.next()
                            if (bean.is_recommend == 0) {
                                myItems.add(bean)
                            }

                        }
                    }
                }
            } else {
                // With nothing saved yet, the whole server list becomes myItems.
                getFirstCateList()
            }
        }

        adapter = ChannelAdapter(this, helper, myItems, otherItems)
        // Channel items take one column, the headers span the full row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter.getItemViewType(position)
                return if (viewType == ChannelAdapter.TYPE_MY || viewType == ChannelAdapter.TYPE_OTHER) {
                    1
                } else {
                    // 4 equals the span count given to the GridLayoutManager, so a header fills a
                    // whole row while four channels share a row.
                    4
                }
            }
        }
        recy.adapter = adapter

    }

    override fun initListener() {
        close.setOnClickListener { finish() }
        adapter.setOnMyChannelItemClickListener(object : ChannelAdapter.OnMyChannelItemClickListener {
            override fun OnItemClick(v: View, position: Int) {

            }
        })
        adapter.setMyChannelEditDoneClickListener(object : ChannelAdapter.OnMyChannelEditDoneClickListener {
            override fun onEditDone(list: MutableList<CateListBean>) {
                // Replaces the field with the adapter's edited list, so the sort and the JSON
                // written by the save methods follow the user's new order and contents.
                myItems = list as ArrayList<CateListBean>
                var ids: ArrayList<ArrayList<String>> = ArrayList()
                // Each category id becomes its own one-element list, e.g. cate_ids 3 and 7 give
                // [["3"], ["7"]].
                for (i: Int in list.indices) {
                    var cateId = ArrayList<String>()
                    var cateListBean = list[i]
                    cateId.add(cateListBean.cate_id.toString())
                    ids.add(cateId)
                }
                if (from == 1) {
                    saveMyCate(ids)
                } else {
                    // The home list goes only to preferences and the event; no request is made for
                    // it.
                    saveHomeCate(ids)
                }


            }
        })
    }

    override fun getNetData() {


    }

    fun getCateList() {
        var uid = "" + MyApplication.getUser().id
        HomeService.getInstance().getCateList(uid)
            .subscribe(Consumer<BaseResponse<List<CateListBean>>> {
                LogUtils.print("Meteor_error", it.data.toString())
                // otherItems is emptied before refilling, so a repeated response does not add
                // duplicates.
                otherItems.clear()
                if (it.data != null) {
                    // chooOther removes entries from this list, so the response data is changed as
                    // it is copied into otherItems.
                    chooOther(it.data as ArrayList<CateListBean>)
                }
                adapter.notifyDataSetChanged()

            }, Consumer<Throwable> {
                LogUtils.print("")
                ToastUtils.showToast("网络请求失败！")
            })

    }

    fun getFirstCateList() {
        var uid = "" + MyApplication.getUser().id
        HomeService.getInstance().getCateList(uid)
            .subscribe(Consumer<BaseResponse<List<CateListBean>>> {
                LogUtils.print("Meteor_error", it.data.toString())
                // This clears otherItems and adds the whole response to myItems, leaving
                // otherItems empty on this path.
                otherItems.clear()
                if (it.data != null) {
                    myItems.addAll(it.data)
                }
                adapter.notifyDataSetChanged()

            }, Consumer<Throwable> {
                LogUtils.print("")
                ToastUtils.showToast("网络请求失败！")
            })

    }

    public fun saveMyCate(list: ArrayList<ArrayList<String>>) {
        var uid = MyApplication.getUser().id.toString()
        HomeService.getInstance().saveCateList(uid, list).subscribe(
            Consumer<BaseResponse<Array<Any>>> {
                ToastUtils.showToast("保存成功")
                // sort() uses CateListBean's natural ordering, so the stored order may differ from
                // the order the user dragged.
                myItems.sort()
                var homeCateBean: HomeCateBean? = HomeCateBean(myItems)
                var json = GsonUtils.getInstance()?.toJson(homeCateBean)
                // initData reads this key back the next time the activity opens with from == 1.
                SharedPreferencesUtils.putString(MyApplication.getContext(), Constants.ATTEATION_BEAN, json)
                // Posted sticky, so a subscriber that registers after this activity finishes still
                // receives the latest list.
                EventBus.getDefault().postSticky(AttListEvent(myItems))
                finish()
            }, Consumer<Throwable> {
                // On failure nothing is stored and the activity stays open, so the user can retry.
                ToastUtils.showToast("保存失败")
            }
        )
    }

    public fun saveHomeCate(list: ArrayList<ArrayList<String>>) {
        myItems.sort()
        var homeCateBean: HomeCateBean? = HomeCateBean(myItems)
        var json = GsonUtils.getInstance()?.toJson(homeCateBean)
        // Read back by initData the next time the activity opens with from other than 1.
        SharedPreferencesUtils.putString(MyApplication.getContext(), Constants.HOME_BEAN, json)
        EventBus.getDefault().postSticky(HomeListEvent(myItems))
        finish()
    }

    // Drops the categories already in myItems and moves the rest to otherItems
    fun chooOther(list: ArrayList<CateListBean>) {
        // Removal goes through the iterator so the list can shrink during the loop. Example:
        // myItems cate_ids {2, 5} and a response {1, 2, 3, 5} leave {1, 3} in otherItems.
        var iterator = list.iterator()
        Log.i("myItems", myItems.toString())
        while (iterator.hasNext()) {
            var bean = iterator.next()
            myItems.forEach {
                if (bean.cate_id == it.cate_id) {
                    Log.i("Meteor", bean.toString())
                    iterator.remove()
                }
            }
        }
        Log.i("Meteor", list.toString())
        otherItems.addAll(list)

    }
}

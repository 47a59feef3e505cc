/*
 * Search screen that shows saved history and hot keywords as tag flows above a two-tab pager of
 * result fragments. Typing a query, tapping a history tag or tapping a hot tag reveals the result
 * panel and shows loading; 300 ms later it posts MainMessage and HotMessage on EventBus. The two
 * subscribers at the bottom of this class pass that keyword to the user list fragment (tab 1) and
 * the item fragment (tab 0). History is kept in shared preferences as one string with a comma
 * after each entry, and back closes the result panel before it leaves the screen.
 */
package com.zalnovia.waibao.ui.act

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.flyco.tablayout.listener.OnTabSelectListener
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.kotlindemo.utils.ToastUtils
import com.zalnovia.meteor.base.BaseFragmentAdapter
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.SearchHotBean
import com.zalnovia.waibao.event.HotMessage
import com.zalnovia.waibao.event.MainMessage
import com.zalnovia.waibao.service.SearchService
import com.zalnovia.waibao.ui.adapter.HotFlowAdapter
import com.zalnovia.waibao.ui.adapter.MyFlowAdapter
import com.zalnovia.waibao.ui.frag.SearchItemFragment
import com.zalnovia.waibao.ui.frag.UserListFragment
import com.zalnovia.waibao.utils.SharedPreferencesUtils
import com.zalnovia.waibao.widget.autofow.AutoFlowLayout

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_search.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchActivity : BaseActivity() {

    /**
     * Field initializers run at construction, before onCreate, so history is read through the
     * application context rather than this activity.
     */
    var longHistory: String = SharedPreferencesUtils.getString(MyApplication.getContext(), Constants.SEARCH_HISTORY, "")
    /**
     * A stored value ends with a comma, so split leaves an empty last piece that dropLastWhile
     * removes: "a,b," becomes ["a","b"].
     */
    var tmpHistory: Array<String> = longHistory.split(",".toRegex()).dropLastWhile {
        it.isEmpty()
    }.toTypedArray()
    /**
     * saveSearchHistory writes only to preferences and its own local list, so tags shown here
     * reflect history as it stood when the activity was created.
     */
    private var historyList: ArrayList<String> = ArrayList(tmpHistory.asList())

    /**
     * Filled by getNetData; hot tag taps and the hot adapter read keywords from it by position.
     */
    private val mData = ArrayList<SearchHotBean>()

    /**
     * The order is relied on: index 0 must be SearchItemFragment and index 1 UserListFragment,
     * because onHotMsg and onUserMsg cast by index.
     */
    private val mFragments = ArrayList<Fragment>()
    private val tabList = arrayListOf<String>()
    /**
     * Tab titles, in the same order as mFragments.
     */
    private val mTitles = arrayOf("全部", "用户")

    lateinit var adapter: MyFlowAdapter
    lateinit var adapterHot: HotFlowAdapter

    override fun layoutId(): Int = R.layout.activity_search

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects with an exception.
     * Registration happens before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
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

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, findViewById<LinearLayout>(R.id.lay_search))

        for (i in mTitles.indices) {
            tabList.add(mTitles[i])
        }
        mFragments.add(SearchItemFragment())
        mFragments.add(UserListFragment.getInstance())
        initTabLayout()


        // With a limit of 2, both pages stay attached while either one is shown.
        vpSearch.offscreenPageLimit = 2
        vpSearch.adapter = BaseFragmentAdapter(supportFragmentManager, mFragments, tabList)
        tabSearch.setViewPager(vpSearch)
    }

    override fun initData() {

        // Clears the list when it holds a single empty entry, so no blank tag is shown.
        if (historyList.size == 1 && historyList[0] == "") {
            historyList.clear()
        }

        // The adapter receives an array copy, but getView reads the text from historyList by
        // position.
        adapter = object : MyFlowAdapter(historyList.toArray()) {
            override fun getView(position: Int): View {
                val view = layoutInflater.inflate(R.layout.special_item, null)
                (view.findViewById(R.id.tv_attr_tag) as TextView).text = historyList[position]
                return view
            }
        }
        autoFlow.setAdapter(adapter)
        // The result panel starts hidden. onBackPressed uses its visibility to choose between
        // hiding it and leaving the screen.
        lay_content.visibility = RelativeLayout.INVISIBLE

        getNetData()
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    override fun initListener() {
        autoFlow.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                lay_content.visibility = View.VISIBLE
                multipleStatusViewSearch.showLoading()
                // The loading view shows for 300 ms before both events are posted with the tapped
                // history entry. Then the content view is shown again.
                multipleStatusViewSearch.postDelayed(Runnable {
                    EventBus.getDefault().post(MainMessage(historyList[position]))
                    EventBus.getDefault().post(HotMessage(historyList[position]))
                    multipleStatusViewSearch.showContent()
                }, 300)
            }
        })

        autoFlowHot.setOnItemClickListener(object : AutoFlowLayout.OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                lay_content.visibility = View.VISIBLE
                multipleStatusViewSearch.showLoading()
                multipleStatusViewSearch.postDelayed(Runnable {
                    // Same flow as history taps, but the keyword comes from the hot list at the
                    // tapped position.
                    EventBus.getDefault().post(MainMessage(mData[position].keyword))
                    EventBus.getDefault().post(HotMessage(mData[position].keyword))
                    multipleStatusViewSearch.showContent()
                }, 300)
            }
        })

        // The keyword is stored in a field so the delayed runnable can read it. Empty input is
        // still posted, though saveSearchHistory ignores it.
        tv_search.setOnClickListener {

            val input = edit_search.editableText.toString()
            keyword = input
            saveSearchHistory(input)

            lay_content.visibility = RelativeLayout.VISIBLE
            multipleStatusViewSearch.showLoading()
            multipleStatusViewSearch.postDelayed(Runnable {
                EventBus.getDefault().post(MainMessage(keyword))
                EventBus.getDefault().post(HotMessage(keyword))
                multipleStatusViewSearch.showContent()
            }, 300)
        }

        // Clears history in memory, in preferences and in the flow views, so all three stay in
        // step.
        imv_delect.setOnClickListener {
            historyList?.clear()
            SharedPreferencesUtils.putString(this, Constants.SEARCH_HISTORY, "")
            autoFlow.clearViews()
        }

        imv_back.setOnClickListener {
            onBackPressed()
        }

        tabSearch.setOnTabSelectListener(object : OnTabSelectListener, TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelect(position: Int) {
                LogUtils.print("")
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // Returning false leaves every touch unconsumed, so swiping between pages still works.
        vpSearch.setOnTouchListener { _, _ -> false }
    }

    /**
     * On success, the response is appended to mData and a new hot adapter is built from it. On
     * failure, a toast is shown and the loading view is replaced with content. A second call would
     * append the same keywords again.
     */
    override fun getNetData() {
        multipleStatusViewSearch.showLoading()

        SearchService.getInstance().searchHot()
                .subscribe(Consumer { response ->

                    mData.addAll(response.data)

                    adapterHot = object : HotFlowAdapter(mData) {
                        override fun getView(position: Int): View {
                            val view = layoutInflater.inflate(R.layout.special_item_hot, null)
                            val tvTag = view.findViewById(R.id.tv_attr_tag) as TextView
                            val ivFire = view.findViewById(R.id.iv_fire) as ImageView
                            tvTag.text = mData[position].keyword

                            // The fire icon appears only when is_hot equals 1; for any other value
                            // the layout's own visibility is left unchanged.
                            if (mData[position].is_hot == 1) {
                                ivFire.visibility = ImageView.VISIBLE
                            }

                            return view
                        }
                    }
                    autoFlowHot.setAdapter(adapterHot)

                    multipleStatusViewSearch.showContent()

                }, Consumer {
                    ToastUtils.showToast("请求热门搜索失败！")
                    multipleStatusViewSearch.showContent()
                })

    }

    private fun initTabLayout() {
        tabSearch.setTextSelectColor(Color.parseColor("#e65686"))
        tabSearch.setTextUnselectColor(Color.parseColor("#333333"))
        tabSearch.setTextsize(20f)
        tabSearch.setTabSpaceEqual(true)
        tabSearch.setIndicatorColor(Color.parseColor("#e65686"))
        tabSearch.setIndicatorHeight(3f)
        tabSearch.setIndicatorWidth(20f)
        tabSearch.setIndicatorCornerRadius(5f)
        tabSearch.setIndicatorMargin(0f, 0f, 0f, 5f)
        tabSearch.setUnderlineHeight(0f)
        tabSearch.setUnderlineColor(Color.parseColor("#cccccc"))


    }

    /**
     * Back first hides an open result panel. Only when the panel is already hidden does it leave
     * the activity.
     */
    override fun onBackPressed() {
        if (lay_content.visibility == RelativeLayout.VISIBLE) {
            lay_content.visibility = RelativeLayout.INVISIBLE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reads the latest stored history and moves a repeated query to the front. It keeps at most 10
     * entries and writes the result back. Example: stored "a,b," with input "b" gives [a,b], then
     * [a] after removal, then [b,a], saved as "b,a,".
     */
    private fun saveSearchHistory(inputText: String) {
        if (TextUtils.isEmpty(inputText)) {
            return
        }
        val longHistory = SharedPreferencesUtils.getString(this, Constants.SEARCH_HISTORY, "")

        var tmpHistory: Array<String> = longHistory.split(",".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        val historyList = ArrayList(tmpHistory.toList())

        // After the trailing empty piece is dropped, an empty history gives size 0 and takes the
        // else branch, which stores just "input,".
        if (historyList.size > 0) {
            for (i in historyList.indices) {
                if (inputText == historyList[i]) {
                    historyList.removeAt(i)
                    break
                }
            }
            historyList.add(0, inputText)
            // Only one entry can be added per call, so removing the single oldest entry brings an
            // 11-entry list back to 10.
            if (historyList.size > 10) {
                historyList.removeAt(historyList.size - 1)
            }
            val sb = StringBuilder()
            for (i in historyList.indices) {
                sb.append(historyList[i] + ",")
            }
            SharedPreferencesUtils.putString(this, Constants.SEARCH_HISTORY, sb.toString())
        } else {
            SharedPreferencesUtils.putString(this, Constants.SEARCH_HISTORY, "$inputText,")
        }
    }

    /**
     * Runs on the main thread because the fragment update touches views. It picks the user list
     * fragment by its fixed index 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserMsg(msg: MainMessage) {
        (mFragments[1] as UserListFragment).getData(msg.message)
    }

    /**
     * Sends the keyword to the item fragment at fixed index 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHotMsg(msg: HotMessage) {
        (mFragments[0] as SearchItemFragment).getData(msg.message)
    }

    /**
     * Set only by the typed-search click handler before its delayed post reads it.
     */
    private var keyword: String? = null

}

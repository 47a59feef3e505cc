/*
 * Tests ChannelActivity, opened with extra "from" 0 or 1, by reading its RecyclerView row by row.
 * Each row becomes its texts joined by "|". The layout is a "我的频道" header with its edit button, my
 * channels, the "其他频道" header, then the other channels. Tapping a channel moves it between the
 * groups, and the header button's second tap ends editing and saves. The home variant writes the
 * "home_bean" preference and posts a sticky HomeListEvent. The attention variant saves on the
 * server, writes "atteation_bean" and posts AttListEvent. tearDown clears sticky events and saves
 * an empty list for member "1", so each test starts from the same data.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.waibao.Screens
import com.zalnovia.waibao.TestSupport
import com.zalnovia.waibao.event.AttListEvent
import com.zalnovia.waibao.event.HomeListEvent
import com.zalnovia.waibao.widget.helper.ItemDragHelperCallback
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Editing the channels of the home feed (from=0) and of the attention feed (from=1). */
@RunWith(RobolectricTestRunner::class)
class ChannelActivityTest {

    private lateinit var activity: ChannelActivity
    private lateinit var recy: RecyclerView

    @Before
    fun setUp() {
        TestSupport.signIn()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().removeAllStickyEvents()
        RetrofitManager.myService.savCateInfo("1", arrayListOf()).blockingFirst()   // the seeded order again
    }

    private fun open(from: Int) {
        activity = TestSupport.launch(ChannelActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ChannelActivity::class.java).putExtra("from", from))
        recy = TestSupport.find(activity.window.decorView, "recy") as RecyclerView
    }

    /** Waits for the grid's rows by position: a header's texts joined by "|", or a channel. */
    private fun shows(vararg rows: String) = TestSupport.idleUntil(rows.joinToString()) {
        (0 until recy.adapter!!.itemCount).map { recy.findViewHolderForAdapterPosition(it)?.itemView?.let { v -> TestSupport.texts(v).joinToString("|") } } == rows.toList()
    }

    /**
     * Rows are addressed by adapter position, where row 0 is the header, so channel positions
     * start at 1.
     */
    private fun tap(n: Int) = recy.findViewHolderForAdapterPosition(n)!!.itemView.performClick()

    /**
     * The edit button sits in row 0; the first tap turns its label into "完成", the second ends
     * editing.
     */
    private fun tapEdit() = TestSupport.find(recy.findViewHolderForAdapterPosition(0)!!.itemView, "tv_btn_edit")!!.performClick()

    @Test
    fun homeChannelsStartAsAllAndDoneCachesThemAndPostsTheEvent() {
        open(0)
        // With no cache, all five channels of the home feed start as mine.
        shows("我的频道|编辑", "推荐", "穿搭", "美食", "旅行", "家居", "其他频道")
        tapEdit()
        shows("我的频道|完成", "推荐", "穿搭", "美食", "旅行", "家居", "其他频道")
        // Position 4 is 旅行; tapping it in edit mode moves it to the end of the other channels.
        tap(4)
        shows("我的频道|完成", "推荐", "穿搭", "美食", "家居", "其他频道", "旅行")
        tapEdit()
        val kept = listOf("推荐", "穿搭", "美食", "家居")
        // The cache is checked by name only: each kept channel must appear in the stored JSON and
        // 旅行 must not.
        assertTrue(Screens.prefs.getString("home_bean", "")!!.let { json -> kept.all { json.contains(it) } && !json.contains("旅行") })
        assertEquals(kept, EventBus.getDefault().getStickyEvent(HomeListEvent::class.java).myItems.map { it.cate_name })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withAHomeCacheMineAreTheCachedAndTappingAnotherAddsIt() {
        // With a cache of 穿搭 and 美食, only those two are mine and the rest follow the second
        // header.
        Screens.prefs.edit().putString("home_bean", Screens.cates(2 to "穿搭", 3 to "美食")).apply()
        open(0)
        shows("我的频道|编辑", "穿搭", "美食", "其他频道", "推荐", "旅行", "家居")
        // Even outside edit mode, tapping position 5 (旅行) moves it up behind the last of my
        // channels.
        tap(5)
        shows("我的频道|编辑", "穿搭", "美食", "旅行", "其他频道", "推荐", "家居")
    }

    @Test
    fun attentionChannelsAreSavedOnTheServerInTheDraggedOrder() {
        // The attention feed starts with no channels of mine, so the second header follows the
        // first.
        open(1)
        shows("我的频道|编辑", "其他频道", "推荐", "穿搭", "美食", "旅行", "家居")
        // Trace: tapping 4 (美食) makes it mine and shifts the others down one row, so 旅行 is then at
        // position 5 and is tapped next.
        tap(4)
        tap(5)
        shows("我的频道|编辑", "美食", "旅行", "其他频道", "推荐", "穿搭", "家居")
        // The drag callback's onMove is called directly instead of a touch drag, moving row 2 (旅行)
        // onto row 1.
        ItemDragHelperCallback().onMove(recy, recy.findViewHolderForAdapterPosition(2)!!, recy.findViewHolderForAdapterPosition(1)!!)
        shows("我的频道|编辑", "旅行", "美食", "其他频道", "推荐", "穿搭", "家居")
        // The first tap enters edit mode and the second leaves it and saves. The save answers
        // asynchronously, hence the wait for finishing.
        tapEdit()
        tapEdit()
        TestSupport.idleUntil("saved") { activity.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The server stores my channels in dragged order, followed by the others.
        assertEquals(listOf("旅行", "美食", "推荐", "穿搭", "家居"),
                RetrofitManager.myService.getCateList("1").blockingFirst().data.map { it.cate_name })
        assertEquals(listOf("旅行", "美食"), EventBus.getDefault().getStickyEvent(AttListEvent::class.java).myItems!!.map { it.cate_name })
        assertTrue(Screens.prefs.getString("atteation_bean", "")!!.let { it.contains("旅行") && it.contains("美食") && !it.contains("推荐") })
    }
}

package com.zalnovia.waibao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the feed, channel, detail, search and member tests share. */
object Screens {

    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("waibao", Context.MODE_PRIVATE)!!

    /** A "home_bean" / "atteation_bean" cache of these categories (id to name) of member 1. */
    fun cates(vararg cates: Pair<Int, String>) = cates.joinToString(",", "{\"lists\":[", "]}") {
        "{\"cate_id\":${it.first},\"cate_name\":\"${it.second}\",\"is_recommend\":0,\"member_id\":1}"
    }

    fun text(root: View, id: String) = (TestSupport.find(root, id) as TextView).text.toString()

    /** The activity [from] started last, checked to be a [cls]. */
    fun opened(from: Activity, cls: Class<*>): Intent =
            shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    fun list(root: View, id: String = "recyView") = TestSupport.find(root, id) as RecyclerView

    /** The ids of the rows a list shows (posts or members). */
    fun ids(list: RecyclerView): List<Int> =
            (list.adapter as BaseQuickAdapter<*, *>).data.map { it!!.javaClass.getField("id").getInt(it) }

    /** The ids of the rows the first list on screen shows, or null while none shows (loading). */
    fun shownIds(root: View): List<Int>? = (TestSupport.find(root, "recyView") as RecyclerView?)?.let { ids(it) }

    fun tap(list: RecyclerView, n: Int) {
        TestSupport.idleUntil("row $n") { list.findViewHolderForAdapterPosition(n) != null }
        list.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
    }

    /** Lets a pager scroll to its current page, as drawing would drive it. */
    fun settle(pager: View) = (pager as ViewPager).let { p ->
        TestSupport.idleUntil("page ${p.currentItem}") { p.computeScroll(); p.scrollX == p.currentItem * p.width }
    }

    /** The titles of a SlidingTabLayout, scrolled into view or not. */
    fun tabs(strip: View) = ((strip as ViewGroup).getChildAt(0) as ViewGroup).let { c -> (0 until c.childCount).map { (c.getChildAt(it) as TextView).text.toString() } }

    fun showTab(strip: View, n: Int, pager: View) {
        ((strip as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(n).performClick()
        settle(pager)
    }

    /** Drags a SmartRefreshLayout's inner SwipeRefreshLayout down, then runs its listener as the spinner's end would (no drawing here). */
    fun pull(refresh: View) {
        val swipe = (refresh as ViewGroup).getChildAt(0) as SwipeRefreshLayout
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        assertTrue("the pull starts a refresh", swipe.isRefreshing)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
    }

    fun spinning(refresh: View) = ((refresh as ViewGroup).getChildAt(0) as SwipeRefreshLayout).isRefreshing
}

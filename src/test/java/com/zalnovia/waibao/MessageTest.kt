/*
 * Tests MainActivity's message tab: the notice list, tapping an unread notice, the WebViewActivity
 * that a notice opens, and the audit list. tap() clicks a view found by its text and idles with
 * drawing until a marker text shows. row() finds the bound list row whose tv_title matches. Tests
 * that depend on unread counts create their own member, and server state is rechecked with
 * blocking calls to RetrofitManager.myService.
 */
package com.zalnovia.waibao

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.tencent.smtt.sdk.WebView
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.ui.act.MainActivity
import com.zalnovia.waibao.ui.act.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The message tab's notices and audits, and the web page a notice opens. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private fun texts(main: MainActivity) = TestSupport.texts(main.window.decorView)
    /**
     * Badge text, or "" when the badge view is missing or has no text.
     */
    private fun unread(main: MainActivity) = (TestSupport.find(main.window.decorView, "tv_unread") as TextView?)?.text?.toString() ?: ""

    private fun tap(main: MainActivity, text: String, shows: String) {
        TestSupport.find(main.window.decorView, text)!!.performClick()
        TestSupport.idleDrawing(main.window.decorView, "$shows after tapping $text") { texts(main).contains(shows) }
    }

    /**
     * Scans adapter positions for the first bound holder whose tv_title equals the title. Rows
     * that are not laid out have no holder and are skipped, so a title below the fold makes first
     * throw NoSuchElementException.
     */
    private fun row(main: MainActivity, list: String, title: String): View {
        val recycler = TestSupport.find(main.window.decorView, list) as RecyclerView
        val n = (0 until recycler.adapter!!.itemCount).first { recycler.findViewHolderForAdapterPosition(it)?.itemView
                ?.findViewById<TextView>(R.id.tv_title)?.text == title }
        return recycler.findViewHolderForAdapterPosition(n)!!.itemView
    }

    @Test
    fun tappingAnUnreadNoticeMarksItReadAndOpensItsPageWhichLoadsAndGoesBack() {
        val server = TestSupport.startServer()
        // A member of its own: notices 1-3 are unread for it whatever other tests read.
        MyApplication.user = RetrofitManager.myService.login("o-messages", "读公告的人", "", "", "2", "").blockingFirst().data
        val id = MyApplication.user.id.toString()
        val main = TestSupport.launch(MainActivity::class.java)
        tap(main, "消息", shows = "公告")
        TestSupport.idleDrawing(main.window.decorView, "the notices") { texts(main).containsAll(listOf("五一活动开启", "社区公约更新")) && unread(main) == "3" }
        // The third, 欢迎来到社区, is below the fold.
        assertEquals(3, (TestSupport.find(main.window.decorView, "recy_notice") as RecyclerView).adapter!!.itemCount)

        // Tapping an unread notice marks it read and opens its page. The badge drops from 3 to 2,
        // and the server's count agrees.
        row(main, "recy_notice", "社区公约更新").performClick()
        TestSupport.idleUntil("the count to drop") { unread(main) == "2" }
        assertEquals(2, RetrofitManager.myService.getNoreadcount(id).blockingFirst().data.count)
        // The WebViewActivity started by the tap, carrying the notice title.
        val page = TestSupport.follow(main) as WebViewActivity
        assertEquals("社区公约更新", page.intent.getStringExtra("title"))
        val web = page.findViewById<WebView>(R.id.x5_web)
        // The page must load this notice's HTML from the test server; for this title that is
        // notice 2.
        TestSupport.idleUntil("the page to load") { web.url == "$server/notice/2.html" }
        // The back arrow finishes the page.
        page.findViewById<View>(R.id.imv_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aNewMemberSeesNoAuditsAndAPagePastTheLastIsEmpty() {
        TestSupport.startServer()
        MyApplication.user = RetrofitManager.myService.login("o-no-audits", "新来的人", "", "", "2", "").blockingFirst().data
        val main = TestSupport.launch(MainActivity::class.java)
        tap(main, "消息", shows = "公告")
        // A member with no audits sees the empty text 暂无数据 on the 通知 tab.
        tap(main, "通知", shows = "暂无数据")
        // Checked directly against the server: this notice-list page comes back with no rows.
        assertTrue(RetrofitManager.myService.getNoticeList("1", "2").blockingFirst().data.data.isEmpty())
    }

    @Test
    fun tappingTheRefusedAuditShowsWhyAndMarksItRead() {
        TestSupport.signIn()
        val main = TestSupport.launch(MainActivity::class.java)
        tap(main, "消息", shows = "公告")
        tap(main, "通知", shows = "发布审核未通过")
        // The approved audit is listed alongside the refused one.
        assertTrue(texts(main).contains("发布审核通过"))

        row(main, "recy_audit", "发布审核未通过").performClick()
        // Both the refusal title and its reason must be shown.
        TestSupport.idleUntil("the refusal") { TestSupport.texts(TestSupport.root(main)).containsAll(listOf("发布审核未通过", "图片含有二维码等推广信息")) }
        // Fetches again on each call, so the wait sees record 5's current is_read.
        val refused = { RetrofitManager.myService.getAuditList("1", "1").blockingFirst().data.data.first { it.record_id == 5 } }
        TestSupport.idleUntil("the audit read") { refused().is_read == 1 }
        val count = RetrofitManager.myService.getNoreadcount("1").blockingFirst().data.count
        // The badge shows the server's count, or nothing at zero. For example, count 0 expects "".
        TestSupport.idleUntil("the count to follow") { unread(main) == if (count > 0) "$count" else "" }
    }
}

/*
 * Tests MainActivity's bottom tabs, the unread-notice badge, and the my page with its counts,
 * links and logout. tab() taps a bar item and idles with drawing until that page's marker text
 * shows and the previous page's marker is gone, then checks that the item is selected. The first
 * test logs in a member of its own so that its badge starts at 3. The second uses
 * TestSupport.signIn's member and compares the page with memberdetail fetched directly.
 */
package com.zalnovia.waibao

import android.widget.TextView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.event.NoticeEvent
import com.zalnovia.waibao.service.NoticeService
import com.zalnovia.waibao.ui.act.AttentionActivity
import com.zalnovia.waibao.ui.act.FansActivity
import com.zalnovia.waibao.ui.act.LoginActivity
import com.zalnovia.waibao.ui.act.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's tabs and unread count, and the my page. */
@RunWith(RobolectricTestRunner::class)
class MainTest {

    private fun texts(main: MainActivity) = TestSupport.texts(main.window.decorView)
    /**
     * Text of the TextView with that id. If the view is absent the result is the string "null",
     * because toString is applied to a null text.
     */
    private fun text(main: MainActivity, id: String) = (TestSupport.find(main.window.decorView, id) as TextView?)?.text.toString()

    /** Taps a tab of the bottom bar and waits until its page, and it alone, shows. */
    private fun tab(main: MainActivity, id: String, shows: String, hides: String) {
        TestSupport.find(main.window.decorView, id)!!.performClick()
        // Idles with drawing, because a page is only rendered once the view tree is drawn.
        TestSupport.idleDrawing(main.window.decorView, "the page of $id") { texts(main).contains(shows) && !texts(main).contains(hides) }
        assertTrue(TestSupport.find(main.window.decorView, id)!!.isSelected)
    }

    @Test
    fun tabsSwitchPagesAndTheUnreadCountFollowsNoticeEvents() {
        TestSupport.startServer()
        // A member of its own: notices 1-3 are unread for it whatever other tests read.
        MyApplication.user = RetrofitManager.myService.login("o-main-tabs", "看消息的人", "", "", "1", "").blockingFirst().data
        val id = MyApplication.user.id.toString()
        val main = TestSupport.launch(MainActivity::class.java)
        // The home page shows 推荐, and the badge must read 3 before the tabs are touched.
        TestSupport.idleUntil("the home page and the unread count") { texts(main).contains("推荐") && text(main, "tv_unread") == "3" }

        // Each step names a text of the page it expects and a text of the previous page that must
        // vanish: 推荐 is home, 公告 messages, 搜索 the follow page, and the nickname the my page.
        tab(main, "tab_my", shows = "看消息的人", hides = "推荐")
        tab(main, "tab_message", shows = "公告", hides = "看消息的人")
        tab(main, "tab_attention", shows = "搜索", hides = "公告")
        tab(main, "tab_home", shows = "推荐", hides = "看消息的人")

        var read = false
        // Marks notice 1 read on the server. The badge does not refresh by itself and stays at 3
        // until a NoticeEvent is posted; after that it reloads and shows 2.
        NoticeService.getInstance().setreadNotice(id, "1").subscribe { read = true }
        TestSupport.idleUntil("the notice read") { read }
        assertEquals("3", text(main, "tv_unread"))
        EventBus.getDefault().post(NoticeEvent())
        TestSupport.idleUntil("the count to drop") { text(main, "tv_unread") == "2" }
    }

    @Test
    fun myPageShowsCountsOpensFansAndFollowsAndLogsOut() {
        val me = TestSupport.signIn()
        val detail = RetrofitManager.myService.memberdetail("1", 1).blockingFirst().data
        val prefs = Screens.prefs
        // Seeds the login keys so the test can check that logout clears them.
        prefs.edit().putString("openid", "o1").putString("access_token", "at1").putString("wx_user_bean", "{\"id\":1}").commit()
        val main = TestSupport.launch(MainActivity::class.java)
        tab(main, "tab_my", shows = me.nickname, hides = "推荐")
        // The my page fills in only after memberdetail answers, so the title and the fan count are
        // awaited together.
        TestSupport.idleUntil("the member detail") { text(main, "tvTitle") == me.nickname && text(main, "tv_fans_number") == "${detail.count_fans}" }
        assertEquals("${detail.count_attention}", text(main, "tv_attention_number"))
        assertEquals("${detail.count_praise}", text(main, "tv_like_number"))

        TestSupport.find(main.window.decorView, "lay_fans")!!.performClick()
        assertEquals(FansActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        TestSupport.find(main.window.decorView, "lay_attention")!!.performClick()
        assertEquals(AttentionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // btn_back on the my page opens the logout confirmation dialog.
        TestSupport.find(main.window.decorView, "btn_back")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        TestSupport.idleUntil("the logout dialog") { dialog.isShowing && TestSupport.texts(dialog.window!!.decorView).contains("退出登录？") }
        TestSupport.find(dialog.window!!.decorView, "确定")!!.performClick()
        // A default of null proves that logout stores "" under each key rather than removing it.
        for (key in listOf("openid", "access_token", "wx_user_bean")) assertEquals("", prefs.getString(key, null))
        // Every activity in MyApplication.activities must be finishing, and LoginActivity must be
        // started.
        assertTrue(main.isFinishing && MyApplication.activities.all { it.isFinishing })
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

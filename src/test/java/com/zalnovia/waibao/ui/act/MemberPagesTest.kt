/*
 * Tests member pages against the server as member 1. Each test launches a screen directly, waits
 * until its shown ids or texts match, then checks what clicks and pulls change on screen and on
 * the server. follows reads a follow relation and toggleFollow flips it, since attention works as
 * a toggle. Every change to server data is made twice, the second time in a finally block, so the
 * next test sees the seeded data. A pull on "refresh" makes a list reload and show changes made on
 * the server behind the screen.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.widget.TextView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.waibao.Screens
import com.zalnovia.waibao.TestSupport
import com.zalnovia.waibao.event.AttentionEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A member's page, member 1's fans, follows and praised posts. */
@RunWith(RobolectricTestRunner::class)
class MemberPagesTest {

    @Before
    fun setUp() {
        TestSupport.signIn()
    }

    /**
     * Whether member a follows member b, read as b's is_attention when a asks for b's detail.
     */
    private fun follows(a: Int, b: Int) = RetrofitManager.myService.memberdetail("$a", b).blockingFirst().data.is_attention

    /**
     * Flips a's follow of b; two calls restore the relation.
     */
    private fun toggleFollow(a: Int, b: Int) = RetrofitManager.myService.attention("$a", b).blockingFirst()

    @Test
    fun memberPageShowsTheMemberFollowsBackAndForthAndListsNotesAndCollects() {
        // Read from the server first, to compare with the like count shown.
        val member = RetrofitManager.myService.memberdetail("1", 2).blockingFirst().data
        val a = TestSupport.launch(UserDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), UserDetailActivity::class.java).putExtra("operated_id", 2))
        val root = a.window.decorView
        // Waits on tv_name because it is filled only once the member's detail answers.
        TestSupport.idleUntil("member 2") { Screens.text(root, "tv_name") == "小鹿爱穿搭" }
        assertEquals("小鹿爱穿搭", Screens.text(root, "tvTitle"))
        assertEquals(member.count_praise_and_collect.toString(), Screens.text(root, "tv_like_number"))
        assertEquals("已关注", Screens.text(root, "btn_attention"))
        // Member 1 follows member 2 at start, so the clicks unfollow and then follow again, each
        // checked on the server.
        for ((shown, following) in listOf("关注" to 0, "已关注" to 1)) {
            TestSupport.find(root, "btn_attention")!!.performClick()
            TestSupport.idleUntil(shown) { Screens.text(root, "btn_attention") == shown }
            assertEquals(following, follows(1, 2))
        }
        assertEquals(listOf("笔记", "收藏"), Screens.tabs(TestSupport.find(root, "tabMySearch")!!))
        // The notes tab shows member 2's posts in the order 11, 7, 1.
        TestSupport.idleUntil("member 2's posts") { Screens.shownIds(root) == listOf(11, 7, 1) }
        // Tab 1 is 收藏; showTab also moves the pager vpMy to it.
        Screens.showTab(TestSupport.find(root, "tabMySearch")!!, 1, TestSupport.find(root, "vpMy")!!)
        TestSupport.idleUntil("what member 2 collected") { Screens.shownIds(root) == listOf(10) }
    }

    @Test
    fun myPageListsStayMineBesideAMembersPageAndAPullReloadsThem() {
        val main = TestSupport.launch(MainActivity::class.java)
        val root = main.window.decorView
        TestSupport.find(root, "tab_my")!!.performClick()
        // The main pager moves to the my page only as it settles.
        Screens.settle(TestSupport.find(root, "vpMain")!!)
        TestSupport.idleUntil("my posts") { Screens.shownIds(root) == listOf(10, 4) }
        // Member 2's page opened in between: the my page's lists still show member 1's.
        val member = TestSupport.launch(UserDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), UserDetailActivity::class.java).putExtra("operated_id", 2))
        // Member 2's screen is waited for before the pull, so its lists have loaded when member
        // 1's reload.
        TestSupport.idleUntil("member 2's posts") { Screens.shownIds(member.window.decorView) == listOf(11, 7, 1) }
        Screens.pull(TestSupport.find(root, "refresh")!!)
        // The pull counts as done only when the ids match and the spinner has stopped.
        TestSupport.idleUntil("my posts pulled") { Screens.shownIds(root) == listOf(10, 4) && !Screens.spinning(TestSupport.find(root, "refresh")!!) }
        // These lambdas ask the server on each call, so a wait sees the list after a toggle.
        val collected = { RetrofitManager.myService.getMyCollectLish("1", "1", "1").blockingFirst().data.data.map { it.id } }
        val praised = { RetrofitManager.myService.getMyPraiseLish("1", "1", "1").blockingFirst().data.data.map { it.id } }
        // Collect and praise are toggles on post 9 for member 1; the same call undoes them.
        val collect = { RetrofitManager.myService.collect("1", 9).blockingFirst(); Unit }
        val praise = { RetrofitManager.myService.praise("1", 9).blockingFirst(); Unit }
        // Tab 1 holds my collects and tab 2 my praises. Each tab is shown and matched with the
        // server, then post 9 is toggled in and must appear after a pull; finally toggles it back
        // even when the wait fails.
        for ((tab, shown, toggle) in listOf(Triple(1, collected, collect), Triple(2, praised, praise))) {
            Screens.showTab(TestSupport.find(root, "tabMySearch")!!, tab, TestSupport.find(root, "vpMy")!!)
            TestSupport.idleUntil("my list $tab") { Screens.shownIds(root) == shown() }
            toggle()
            try {
                Screens.pull(TestSupport.find(root, "refresh")!!)
                TestSupport.idleUntil("post 9 added to list $tab") { shown().let { it.contains(9) && Screens.shownIds(root) == it } }
            } finally {
                toggle()
            }
        }
    }

    @Test
    fun fansListFollowsBackFromItsButtonOpensMembersAndRefreshes() {
        val a = TestSupport.launch(FansActivity::class.java)
        val root = a.window.decorView
        // Member 1's fans are members 2, 3 and 4, and member 1 follows only 2 and 3 back, as the
        // buttons show.
        TestSupport.idleUntil("member 1's fans") { Screens.shownIds(root) == listOf(2, 3, 4) }
        val list = Screens.list(root)
        val button = { n: Int -> list.findViewHolderForAdapterPosition(n)!!.itemView.let { TestSupport.find(it, "tv_attention") as TextView } }
        assertEquals(listOf("已关注", "已关注", "关注"), (0..2).map { button(it).text.toString() })
        // Row 2 is member 4; the first click follows and the second unfollows, leaving the server
        // as seeded.
        for ((shown, following) in listOf("已关注" to 1, "关注" to 0)) {
            button(2).performClick()
            TestSupport.idleUntil(shown) { button(2).text == shown }
            assertEquals(following, follows(1, 4))
        }
        // Tapping row 0 opens member 2's page.
        Screens.tap(list, 0)
        assertEquals(2, Screens.opened(a, UserDetailActivity::class.java).getIntExtra("operated_id", 0))

        // Member 5 follows member 1 on the server. The list changes only after the pull, with 5
        // last, and the follow is undone in finally.
        toggleFollow(5, 1)   // a new fan, seen after a pull
        try {
            Screens.pull(TestSupport.find(root, "refresh")!!)
            TestSupport.idleUntil("the new fan") { Screens.ids(list) == listOf(2, 3, 4, 5) }
        } finally {
            toggleFollow(5, 1)
        }
    }

    @Test
    fun followsListOpensMembersAndReloadsOnAnAttentionEvent() {
        val a = TestSupport.launch(AttentionActivity::class.java)
        val root = a.window.decorView
        assertEquals("我的关注", Screens.text(root, "tv_title"))
        // Member 1 follows members 2 and 3, so row 1 is member 3.
        TestSupport.idleUntil("whom member 1 follows") { Screens.shownIds(root) == listOf(2, 3) }
        val list = Screens.list(root)
        Screens.tap(list, 1)
        assertEquals(3, Screens.opened(a, UserDetailActivity::class.java).getIntExtra("operated_id", 0))

        // No pull here: the list reloads because an AttentionEvent is posted on the EventBus.
        toggleFollow(1, 4)
        try {
            EventBus.getDefault().post(AttentionEvent("1"))
            TestSupport.idleUntil("the list reloaded") { Screens.ids(list) == listOf(2, 3, 4) }
        } finally {
            toggleFollow(1, 4)
        }
    }

    @Test
    fun praisedPostsListOpensTheDetail() {
        // Read first; the wait also requires it non-empty, since row 0 is tapped below.
        val praised = RetrofitManager.myService.getMyPraiseLish("1", "1", "1").blockingFirst().data.data.map { it.id }
        val a = TestSupport.launch(MyLikeActivity::class.java)
        TestSupport.idleUntil("member 1's praised posts") { Screens.shownIds(a.window.decorView) == praised && praised.isNotEmpty() }
        val list = Screens.list(a.window.decorView)
        Screens.tap(list, 0)
        // Row 0 opens the detail of the first praised post.
        assertEquals(praised[0], Screens.opened(a, ItemDetailActivity::class.java).getIntExtra("article_id", 0))
        // Praising post 9 adds it at the front after a pull; the call in finally praises again and
        // so removes it.
        RetrofitManager.myService.praise("1", 9).blockingFirst()
        try {
            Screens.pull(TestSupport.find(a.window.decorView, "refresh")!!)
            TestSupport.idleUntil("post 9 added") { Screens.ids(list) == listOf(9) + praised }
        } finally {
            RetrofitManager.myService.praise("1", 9).blockingFirst()
        }
    }
}

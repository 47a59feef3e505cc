/*
 * Robolectric tests that run MainActivity's two feed tabs and wait, through TestSupport.idleUntil,
 * until the shown tab titles and post ids match what each test expects. The home test takes its
 * expected tabs from the same service call the app makes, then pages, fails a page, retries, pulls
 * to refresh and taps through to other screens. The attention test gets its tabs only from sticky
 * AttListEvents. The third test builds both feeds with cached categories in preferences and
 * matching sticky events already pending, checks that no subscriber throws, and then rebuilds the
 * screen.
 */
package com.zalnovia.waibao.ui.frag

import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.waibao.Screens
import com.zalnovia.waibao.TestSupport
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.event.AttListEvent
import com.zalnovia.waibao.event.HomeListEvent
import com.zalnovia.waibao.ui.act.ChannelActivity
import com.zalnovia.waibao.ui.act.ItemDetailActivity
import com.zalnovia.waibao.ui.act.MainActivity
import com.zalnovia.waibao.ui.act.SearchActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The home feed and the attention feed, MainActivity's first two tabs. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    @Before
    fun setUp() {
        TestSupport.signIn()
    }

    @After
    fun tearDown() {
        // The default EventBus keeps sticky events until they are removed, so without this an
        // event posted here would reach the feeds built by the next test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Gives null while the tab layout is not found, so any comparison with a list fails and
     * idleUntil keeps waiting.
     */
    private fun tabsShown(main: MainActivity) = TestSupport.find(main.window.decorView, "tab_layout")?.let { Screens.tabs(it) }

    /** A category of member 1's channels, as ChannelActivity puts them in its events. */
    private fun cate(id: Int, name: String) = CateListBean().apply { cate_id = id; cate_name = name; member_id = 1 }

    private fun showAttentionTab(main: MainActivity) {
        TestSupport.find(main.window.decorView, "tab_attention")!!.performClick()
        // Settling the pager first means the attention page exists before events are posted or
        // rows are read.
        Screens.settle(TestSupport.find(main.window.decorView, "vpMain")!!)
    }

    @Test
    fun homeFeedShowsCategoriesPagesRefreshesAndOpensScreens() {
        // blockingFirst waits for the response, so the expected tab titles follow whatever the
        // service returns.
        val names = RetrofitManager.myService.getCateList("1").blockingFirst().data.map { it.cate_name }
        val main = TestSupport.launch(MainActivity::class.java)
        val root = main.window.decorView
        TestSupport.idleUntil("a tab per category") { tabsShown(main) == names }
        // Page 1 holds six posts, newest first; page 2 holds the remaining 3, 2 and 1.
        TestSupport.idleUntil("the six newest posts") { Screens.shownIds(root) == listOf(9, 8, 7, 6, 5, 4) }
        val list = Screens.list(root)
        TestSupport.serverDown {
            list.scrollBy(0, 10_000)
            // The fixed wait gives the failing page request time to come back before the rows are
            // checked.
            TestSupport.idleFor(1000)
        }
        // The failed page leaves the rows on screen, and the next scroll asks for it again.
        assertEquals(listOf(9, 8, 7, 6, 5, 4), Screens.shownIds(root))
        // The list already sits at its end, where a further downward scroll cannot move it, so it
        // goes up first and the next scroll reaches the end again.
        list.scrollBy(0, -10_000)
        list.scrollBy(0, 10_000)
        TestSupport.idleUntil("page 2 added") { Screens.ids(list) == listOf(9, 8, 7, 6, 5, 4, 3, 2, 1) }
        // Back at the top, so the pull starts from the first row.
        list.scrollBy(0, -10_000)
        val refresh = TestSupport.find(root, "refresh")!!
        Screens.pull(refresh)
        // The spinner check makes sure the refresh has finished, and nine rows dropping to six
        // shows that page 1 replaced both pages.
        TestSupport.idleUntil("page 1 reloaded") { Screens.ids(list) == listOf(9, 8, 7, 6, 5, 4) && !Screens.spinning(refresh) }
        list.scrollBy(0, 10_000)
        // Nine rows again, not twelve, show that paging restarts at page 2 after the pull.
        TestSupport.idleUntil("page 2 added after the pull") { Screens.ids(list) == listOf(9, 8, 7, 6, 5, 4, 3, 2, 1) }
        list.scrollBy(0, -10_000)

        // Row 1 is the second row, post 8, which the detail screen gets together with its tab's
        // category name.
        Screens.tap(list, 1)
        val detail = Screens.opened(main, ItemDetailActivity::class.java)
        assertEquals(8, detail.getIntExtra("article_id", 0))
        assertEquals("推荐", detail.getStringExtra("cate_name"))
        TestSupport.find(root, "lay_top")!!.performClick()
        Screens.opened(main, SearchActivity::class.java)
        TestSupport.find(root, "imvMore")!!.performClick()
        // The default of -1 makes the assertion fail when the extra is missing.
        assertEquals(0, Screens.opened(main, ChannelActivity::class.java).getIntExtra("from", -1))
    }

    @Test
    fun attentionFeedTakesTabsFromTheEventAndShowsFollowedAuthorsOnly() {
        val main = TestSupport.launch(MainActivity::class.java)
        showAttentionTab(main)
        // Posted only after the tab shows; a sticky event still reaches subscribers that register
        // later.
        EventBus.getDefault().postSticky(AttListEvent(arrayListOf(cate(1, "推荐"), cate(2, "穿搭"))))
        TestSupport.idleUntil("the event's tabs") { tabsShown(main) == listOf("推荐", "穿搭") }
        // Member 1 follows 2 and 3: of category 1 only their posts 8, 7, 2, 1.
        TestSupport.idleUntil("followed authors' posts") { Screens.shownIds(main.window.decorView) == listOf(8, 7, 2, 1) }
        // A later change replaces the pages: the old ones leave the screen.
        EventBus.getDefault().postSticky(AttListEvent(arrayListOf(cate(3, "美食"))))
        TestSupport.idleUntil("only the new tab's posts") { tabsShown(main) == listOf("美食") && Screens.shownIds(main.window.decorView) == listOf(12) }
    }

    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws, so this records failures
     * that would otherwise only be logged.
     */
    class Failures {
        val seen = ArrayList<Throwable>()
        @Subscribe fun on(event: SubscriberExceptionEvent) { seen.add(event.throwable) }
    }

    @Test
    fun bothFeedsTakeTheirTabsFromTheirCachesAlsoWithEventsPendingAndOnARecreatedScreen() {
        Screens.prefs.edit().putString("home_bean", Screens.cates(3 to "美食", 4 to "旅行"))
                .putString("atteation_bean", Screens.cates(1 to "推荐")).apply()
        // ChannelActivity leaves the events it posted with the caches pending for feeds built later.
        EventBus.getDefault().postSticky(HomeListEvent(arrayListOf(cate(3, "美食"), cate(4, "旅行"))))
        EventBus.getDefault().postSticky(AttListEvent(arrayListOf(cate(1, "推荐"))))
        val failures = Failures()
        // Registered before the activity is built, so it catches exceptions thrown while the feeds
        // handle the pending events during creation.
        EventBus.getDefault().register(failures)
        // The controller is kept so the same screen can be recreated at the end.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        TestSupport.idleUntil("the cached home tabs") { tabsShown(main) == listOf("美食", "旅行") }
        TestSupport.idleUntil("category 3's post") { Screens.shownIds(main.window.decorView) == listOf(12) }
        showAttentionTab(main)
        TestSupport.idleUntil("the cached attention tabs") { tabsShown(main) == listOf("推荐") }
        // Followed authors' posts only, as the event's pages show them.
        TestSupport.idleUntil("followed authors' posts") { Screens.shownIds(main.window.decorView) == listOf(8, 7, 2, 1) }
        EventBus.getDefault().unregister(failures)
        // Comparing with an empty list makes a failure print the throwables that were caught.
        assertEquals(emptyList<Throwable>(), failures.seen)

        // Rebuilt as after a rotation: the pages the system restores keep their categories.
        val again = screen.recreate().get()
        TestSupport.idleUntil("the followed authors' posts again") { Screens.shownIds(again.window.decorView) == listOf(8, 7, 2, 1) }
    }
}

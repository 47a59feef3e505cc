/*
 * Tests ItemDetailActivity for article 12 with member 1 signed in. setUp launches the activity and
 * waits for the author's name. The checks compare the screen with what getArticleDetail returns to
 * member "1". Praise, collect and follow are each clicked twice, so the server ends as it began.
 * The avatar, banner and share are checked through started intents and the latest dialog. The last
 * test launches the screen without a category or without an article id and requires that nothing
 * is thrown.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.waibao.R
import com.zalnovia.waibao.Screens
import com.zalnovia.waibao.TestSupport
import com.zalnovia.waibao.bean.response.ItemDetailBean
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The detail of post 12 (by member 3, whom member 1 follows; category 美食; two pictures). */
@RunWith(RobolectricTestRunner::class)
class ItemDetailActivityTest {

    private lateinit var activity: ItemDetailActivity

    @Before
    fun setUp() {
        TestSupport.signIn()
        activity = TestSupport.launch(ItemDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                ItemDetailActivity::class.java).putExtra("article_id", 12).putExtra("cate_name", "美食"))
        TestSupport.idleUntil("the post") { text("tv_username") == "阿橙的厨房" }
    }

    /**
     * Each call asks the server again, so it reflects the toggles made so far.
     */
    private fun server(): ItemDetailBean = RetrofitManager.myService.getArticleDetail("1", 12).blockingFirst().data

    /** A view of the screen, also below the fold (the banner is 400dp tall). */
    private fun <T : View> view(id: String): T = activity.findViewById(activity.resources.getIdentifier(id, "id", activity.packageName))

    /**
     * Returns the current text of the view with that id name.
     */
    private fun text(id: String) = view<TextView>(id).text.toString()

    @Test
    fun showsThePostAndItsTogglesChangeScreenAndServerBothWays() {
        // Snapshot taken before any click, the base for the counts and toggle states.
        val post = server()
        assertTrue(text("ex_tv_content").contains("在家做红烧肉，肥而不腻"))
        assertEquals("·美食", text("tv_tip"))
        assertEquals("已关注", text("btn_attention"))
        assertEquals(listOf(post.count_praise, post.count_collect, post.count_share).map { "$it" },
                listOf(text("tv_praise_number"), text("tv_collect_number"), text("tv_share_number")))

        for ((button, icons) in listOf("praise" to listOf(R.drawable.icon_minheart, R.drawable.icon_minheart_select),
                "collect" to listOf(R.drawable.icon_start, R.drawable.icon_start_select))) {
            val state = { b: ItemDetailBean -> if (button == "praise") b.is_praise else b.is_collect }
            val was = state(post)
            val count = text("tv_${button}_number").toInt()
            // Two clicks per button, each paired with the state and count expected after it. For
            // example, with was=0 and count 5, the first click gives on 1 and shows 6, the second
            // gives 0 and shows 5. With was=1 and count 5, the pairs are 0 with 4, then 1 with 5.
            for ((on, shown) in listOf(1 - was to count + 1 - 2 * was, was to count)) {
                view<View>("lay_$button").performClick()
                TestSupport.idleUntil("$button count $shown") { text("tv_${button}_number") == "$shown" }
                // icons[0] is the plain drawable and icons[1] the selected one; createdFromResId
                // tells which resource the shown drawable came from.
                assertEquals(icons[on], shadowOf(view<ImageView>("imv_$button").drawable).createdFromResId)
                assertEquals(on, state(server()))
            }
        }
        // Member 1 follows the author at start, so the first click unfollows and the second
        // follows again.
        for ((shown, following) in listOf("关注" to 0, "已关注" to 1)) {
            view<View>("btn_attention").performClick()
            TestSupport.idleUntil(shown) { text("btn_attention") == shown }
            assertEquals(following, server().is_attention)
        }
    }

    @Test
    fun avatarBannerAndShareOpenTheirScreens() {
        view<View>("imv_avatar").performClick()
        // The avatar opens the author's page, passing member 3 as operated_id.
        assertEquals(3, Screens.opened(activity, UserDetailActivity::class.java).getIntExtra("operated_id", 0))

        ((view<ViewGroup>("banner").getChildAt(0) as ViewGroup).getChildAt(0)).performClick()   // the pager's first picture
        // The picture tap shows a dialog; its only text is the page indicator, "1/2" for the first
        // of two pictures.
        TestSupport.idleUntil("the zoomed pictures") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(listOf("1/2"), TestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        // The share count is read before sharing so the increment can be checked.
        val shares = server().count_share
        view<View>("imv_share").performClick()
        TestSupport.idleUntil("the share sheet") { TestSupport.find(TestSupport.root(activity), "imv_share_chat") != null }
        TestSupport.find(TestSupport.root(activity), "imv_share_chat")!!.performClick()
        var wechat: Intent? = null
        TestSupport.idleUntil("the pictures handed to WeChat") {
            // Intents with any other action are taken off the queue and skipped while waiting.
            wechat = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_SEND_MULTIPLE }
            wechat != null
        }
        // The intent targets the share app's package and carries one stream Uri per picture of the
        // post.
        assertEquals("com.tencent.mm", wechat!!.component!!.packageName)
        assertEquals(2, wechat!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        assertEquals(shares + 1, server().count_share)
    }

    @Test
    fun withoutACategoryOrBeforeThePostLoadsNothingBreaks() {
        val app = RuntimeEnvironment.getApplication()
        // Without cate_name the tip keeps its default label.
        val plain = TestSupport.launch(ItemDetailActivity::class.java, Intent(app, ItemDetailActivity::class.java).putExtra("article_id", 12))
        TestSupport.idleUntil("the default label") { plain.findViewById<TextView>(R.id.tv_tip).text == "·栏目名称" }
        // A picture whose address isn't a web address is skipped.
        assertNull(plain.returnBitMap("uploads/1"))

        // No post: avatar and share wait for a detail that never comes.
        val none = TestSupport.launch(ItemDetailActivity::class.java, Intent(app, ItemDetailActivity::class.java))
        // Without article_id no detail loads, so the avatar has no member to open.
        none.findViewById<View>(R.id.imv_avatar).performClick()   // opens nothing, and doesn't throw
        // crashes collects exceptions left uncaught on any thread, such as those from background
        // share work; an empty list means none.
        assertEquals(emptyList<Throwable>(), TestSupport.crashes {
            none.findViewById<View>(R.id.imv_share).performClick()
            TestSupport.idleUntil("the share sheet") { TestSupport.find(TestSupport.root(none), "imv_share_chat") != null }
            TestSupport.find(TestSupport.root(none), "imv_share_chat")!!.performClick()
            // Gives work started by the tap a second to run or fail.
            TestSupport.idleFor(1000)
        })
    }
}

/*
 * Tests SearchActivity with member 1 signed in. `words` reads a flow layout's tags and marks a hot
 * one with "*". `search` types a keyword into edit_search and taps tv_search. The tests cover the
 * hot words, post and member results in recyView and recy_user, the history kept in the
 * "search_history" preference as comma-terminated words, and the back behaviour. The last test
 * builds the activity with a controller so it can be paused, stopped and destroyed while answers
 * are pending.
 */
package com.zalnovia.waibao.ui.act

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalnovia.waibao.Screens
import com.zalnovia.waibao.R
import com.zalnovia.waibao.TestSupport
import com.zalnovia.waibao.ui.frag.SearchItemFragment
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Hot words, searching posts and members, the search history, and back. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Before
    fun setUp() {
        TestSupport.signIn()
    }

    /** The words of a flow layout; a hot one (fire icon shown) ends with "*". */
    private fun words(a: SearchActivity, id: Int) = a.findViewById<ViewGroup>(id).let { flow ->
        (0 until flow.childCount).map { flow.getChildAt(it) }.map { w ->
            w.findViewById<TextView>(R.id.tv_attr_tag).text.toString() + if (w.findViewById<View>(R.id.iv_fire)?.visibility == View.VISIBLE) "*" else ""
        }
    }

    /**
     * The keyword is typed before the tap, so the search reads the new text.
     */
    private fun search(a: SearchActivity, keyword: String) {
        a.findViewById<EditText>(R.id.edit_search).setText(keyword)
        a.findViewById<View>(R.id.tv_search).performClick()
    }

    @Test
    fun showsHotWordsFindsPostsAndMembersAndBackHidesResultsFirst() {
        val a = TestSupport.launch(SearchActivity::class.java)
        // Only the first three hot words show the fire icon.
        TestSupport.idleUntil("the hot words") { words(a, R.id.autoFlowHot) == listOf("穿搭*", "早餐*", "海边*", "收纳", "咖啡") }
        search(a, "咖啡")
        // The results layout shows at once, before any answer arrives.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lay_content).visibility)
        // Posts 13, 6 and 2 mention 咖啡; of the members only 咖啡豆 (6).
        TestSupport.idleUntil("the results") {
            Screens.ids(a.findViewById<RecyclerView>(R.id.recyView)) == listOf(13, 6, 2) && Screens.ids(a.findViewById(R.id.recy_user)) == listOf(6)
        }
        assertTrue(TestSupport.texts(TestSupport.find(a.window.decorView, "recyView")!!).contains("咖啡拉花练习第30天，终于拉出了爱心"))
        // The first back only hides the results; the second finishes the screen.
        a.onBackPressed()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.lay_content).visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun historyKeepsTenNewestFirstWithoutRepeatsAndClears() {
        // Ten words, stored as "k1,k2,...,k10," with a comma after each.
        Screens.prefs.edit().putString("search_history", (1..10).joinToString("") { "k$it," }).apply()
        val a = TestSupport.launch(SearchActivity::class.java)
        assertEquals((1..10).map { "k$it" }, words(a, R.id.autoFlow))
        // Trace: "k5" moves to the front without a second copy. "new" goes in front and pushes out
        // k10, keeping ten. An empty keyword is not stored.
        search(a, "k5")
        search(a, "new")
        search(a, "")
        // The words shown stay the ones a tap searches.
        a.findViewById<ViewGroup>(R.id.autoFlow).getChildAt(1).performClick()
        // There is exactly one SearchItemFragment, and its keyword is what it last searched.
        val posts = a.supportFragmentManager.fragments.filterIsInstance<SearchItemFragment>().single()
        TestSupport.idleUntil("the tapped word searched") { posts.keyword == "k2" }
        // k2 keeps its place, so the tapped word's search doesn't move it in the saved history.
        val saved = listOf("new", "k5", "k1", "k2", "k3", "k4", "k6", "k7", "k8", "k9")
        assertEquals(saved.joinToString("") { "$it," }, Screens.prefs.getString("search_history", ""))
        // A fresh screen reads the history back from the preference.
        assertEquals(saved, words(TestSupport.launch(SearchActivity::class.java), R.id.autoFlow))
        // Clearing leaves an empty string in the preference and an empty flow.
        a.findViewById<View>(R.id.imv_delect).performClick()
        assertEquals("", Screens.prefs.getString("search_history", null))
        assertEquals(emptyList<String>(), words(a, R.id.autoFlow))
    }

    @Test
    fun aFailedSearchEndsThePullAndLeavingBeforeAnAnswerIsSafe() {
        // The controller is kept so the lifecycle can be driven by hand at the end.
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val a = screen.get()
        search(a, "咖啡")
        TestSupport.idleUntil("the results") { Screens.ids(a.findViewById(R.id.recy_user)) == listOf(6) }
        // With requests failing, each list's pull spinner must still stop.
        TestSupport.serverDown {
            for (id in listOf("refresh", "refreshUser")) {
                val refresh = a.findViewById<View>(a.resources.getIdentifier(id, "id", a.packageName))
                Screens.pull(refresh)
                TestSupport.idleUntil("$id stopped") { !Screens.spinning(refresh) }
            }
        }
        search(a, "早餐")
        // Runs the looper long enough for the new searches to go out, so answers are pending when
        // the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))   // the searches are sent
        // No exception may go uncaught while the screen is torn down and late answers arrive.
        assertEquals(emptyList<Throwable>(), TestSupport.crashes {
            screen.pause().stop().destroy()
            TestSupport.idleFor(1500)
        })
    }
}

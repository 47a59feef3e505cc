package com.zalnovia.waibao

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.stubserver.StubServer
import com.zalnovia.waibao.bean.response.LoginUserBean
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the tests and the start command share: the stand-in server, the main looper, the screens. */
object TestSupport {

    fun startServer(): String = StubServer.start()

    /** Runs the main looper (and its clock) until [done] holds, failing after ten seconds. */
    fun idleUntil(what: String = "the screen", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        idleUntil { System.currentTimeMillis() > end }
    }

    /** Runs [block] with the server out of reach (a closed port here), so every request fails. */
    fun serverDown(block: () -> Unit) {
        val server = System.getProperty("waibao.server")
        System.setProperty("waibao.server", "http://127.0.0.1:1")
        try {
            block()
        } finally {
            System.setProperty("waibao.server", server)
        }
    }

    /** What [block] leaves uncaught on any thread, which would end the app. */
    fun crashes(block: () -> Unit): List<Throwable> {
        val caught = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught.add(e) }
        try {
            block()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        return caught
    }

    /**
     * [idleUntil], drawing the window of [view] each round as the screen does: a ViewPager's smooth scroll
     * (a tab tap) only moves when drawn, and Robolectric never draws by itself.
     */
    fun idleDrawing(view: View, what: String = "the screen", done: () -> Boolean) = idleUntil(what) {
        val root = view.rootView
        if (root.width > 0 && root.height > 0) {
            root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)))
        }
        done()
    }

    /** Signs the seeded member in as the account login does, and returns it. */
    fun signIn(): LoginUserBean {
        startServer()
        val user = RetrofitManager.myService.testLogin("test", "123456").blockingFirst().data
        MyApplication.user = user
        return user
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Waits for [from] to start another activity, then builds that one from its intent. */
    fun follow(from: Activity): Activity {
        var next: Intent? = null
        // Intents with no component (the system's permission request) aren't screens of the app.
        idleUntil("the next screen") { next = shadowOf(from).nextStartedActivity; next?.component != null }
        return launch(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next)
    }

    fun root(activity: Activity): View {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) dialog.window!!.decorView else activity.window.decorView
    }

    /** The first view on screen with the id [name], or else with the text [name] (off-screen pager pages left out). */
    fun find(root: View, name: String): View? {
        val id = root.resources.getIdentifier(name, "id", "com.zalnovia.waibao")
        return views(root).firstOrNull { (if (id != 0) it.id == id else (it as? TextView)?.text?.toString() == name) && onScreen(it) }
    }

    fun texts(root: View): List<String> =
            views(root).filter { it is TextView && onScreen(it) && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

    private fun onScreen(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun views(view: View): List<View> =
            if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)
}

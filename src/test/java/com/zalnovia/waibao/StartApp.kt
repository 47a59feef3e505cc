/*
 * Drives the app by hand and asserts nothing. It starts the local server, launches SplashActivity
 * and follows it to the screen it opens. It then prints each screen's visible texts and latest
 * toast. Steps come from the "steps" property, split on ";", and always act on the last entry of
 * `screens`, which works as a back stack. After each step the looper runs with drawing for 1.5 s.
 * Starts aimed at other packages are only printed, a start within this app is followed and pushed,
 * and finishing screens are then pruned.
 */
package com.zalnovia.waibao

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zalnovia.waibao.ui.act.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command (README): not part of the test run. Starts the app from its launcher and
 * prints each screen; -Dsteps="tap:<id>[#n];type:<id>=<text>;scroll:<id>=<dy>;pull:<id>;back;wait" tries it further.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        TestSupport.startServer()
        // follow waits until the splash starts an activity that names a component, so the first
        // screen printed is the one after the splash.
        val screens = arrayListOf<Activity>(TestSupport.follow(TestSupport.launch(SplashActivity::class.java)))
        show(screens.last())
        // Without the property the split gives a single empty item, which the filter drops, so
        // only the first screen is printed.
        for (step in System.getProperty("steps", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val activity = screens.last()
            // substringAfter returns the whole step when it has no ":", so for "back" or "wait"
            // the arg is just the step and goes unused.
            val arg = step.substringAfter(":")
            when {
                step.startsWith("tap:") -> tap(activity, arg)
                // For example, "scroll:recy=300" scrolls the view named recy 300 px down. A view
                // that isn't a RecyclerView throws ClassCastException, and a non-number throws
                // NumberFormatException.
                step.startsWith("scroll:") -> (view(activity, arg.substringBefore("=")) as RecyclerView).scrollBy(0, arg.substringAfter("=").toInt())
                step.startsWith("pull:") -> Screens.pull(view(activity, arg))
                // Everything after the first "=" is typed, so any later "=" stays in the text.
                step.startsWith("type:") -> (view(activity, arg.substringBefore("=")) as EditText).setText(arg.substringAfter("="))
                // Back closes a showing dialog first (a cancelable one), as Android's back does.
                step == "back" -> ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.onBackPressed() ?: activity.onBackPressed()
            }
            // A step that no branch matches, such as "wait", only gets this pause. The done check
            // holds after 1.5 s of wall time, well inside idleUntil's ten-second limit.
            val settled = System.currentTimeMillis() + 1500
            TestSupport.idleDrawing(TestSupport.root(activity)) { System.currentTimeMillis() > settled }
            // Screens of other apps (WeChat) and the system's requests are named, not opened.
            while (shadowOf(activity).peekNextStartedActivity()?.let { it.component?.packageName != activity.packageName } == true) {
                // nextStartedActivity takes the intent off the queue, so the loop ends at the
                // first start within this app or when the queue is empty.
                shadowOf(activity).nextStartedActivity.component?.let { println("-> ${it.packageName} (another app)") }
            }
            // follow consumes that intent and launches its activity, so at most one screen is
            // pushed per step.
            if (shadowOf(activity).peekNextStartedActivity() != null) screens.add(TestSupport.follow(activity))
            // The newest screen is exempt here, so the list never empties.
            screens.removeAll { it.isFinishing && it != screens.last() }
            // A finishing top is dropped only when a screen lies beneath it. Back on [Main,
            // Detail] leaves Main shown; back on a lone Main prints it marked "(finishing)".
            if (screens.size > 1 && screens.last().isFinishing) screens.removeAt(screens.size - 1)
            show(screens.last())
        }
    }

    /**
     * The name is matched as an id first, else as a visible text, inside the showing dialog when
     * there is one.
     */
    private fun view(activity: Activity, name: String) =
            TestSupport.find(TestSupport.root(activity), name) ?: throw IllegalArgumentException("no view $name on screen")

    /**
     * Without "#", the tap climbs from the found view to its first clickable ancestor, so a row's
     * label can be named. With "#n", it taps adapter position n of a RecyclerView, which must be
     * bound, or else child n of a ViewGroup.
     */
    private fun tap(activity: Activity, arg: String) {
        val view = view(activity, arg.substringBefore("#"))
        if (!arg.contains("#")) {
            var clickable = view
            while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
            clickable.performClick()
            return
        }
        val n = arg.substringAfter("#").toInt()
        if (view is RecyclerView) view.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        else (view as ViewGroup).getChildAt(n).performClick()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finishing)" else ""}")
        println(TestSupport.texts(TestSupport.root(activity)).joinToString(" | "))
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }
}

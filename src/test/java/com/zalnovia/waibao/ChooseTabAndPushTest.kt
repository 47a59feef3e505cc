/*
 * Robolectric tests of two things. First, ChooseTabActivity lists the categories the service
 * returns and, when one is tapped, posts it as a ChooseTabEvent and finishes. Second, the manifest
 * routes JPush actions to the app's receivers. The first test fetches the same category list the
 * screen loads, so its expectations follow whatever the server returns. The second queries the
 * package manager once per action and then sends a real registration broadcast.
 */
package com.zalnovia.waibao

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.waibao.event.ChooseTabEvent
import com.zalnovia.waibao.receiver.MyJPushMessageReceiver
import com.zalnovia.waibao.receiver.MyReceiver
import com.zalnovia.waibao.ui.act.ChooseTabActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Choosing a category, and the push receivers the system delivers to. */
@RunWith(RobolectricTestRunner::class)
class ChooseTabAndPushTest {

    /**
     * EventBus subscriber that keeps the last ChooseTabEvent it receives. It is registered only
     * around the tap and unregistered in finally, so a failed assertion leaves no subscriber on
     * the default bus.
     */
    class Chosen {
        var event: ChooseTabEvent? = null
        @Subscribe fun on(event: ChooseTabEvent) { this.event = event }
    }

    @Test
    fun chooseTabListsTheCategoriesAndPostsTheTappedOne() {
        TestSupport.signIn()
        // Blocking fetch of member "1"'s categories. It tells the test which names the screen must
        // show and which cate_id sits at position 2.
        val cates = RetrofitManager.myService.getCateList("1").blockingFirst().data
        val screen = TestSupport.launch(ChooseTabActivity::class.java)
        TestSupport.idleUntil("the categories") { TestSupport.texts(screen.window.decorView).containsAll(cates.map { it.cate_name }) }
        val chosen = Chosen()
        EventBus.getDefault().register(chosen)
        try {
            val list = TestSupport.find(screen.window.decorView, "recyView") as RecyclerView
            // Taps the third row. The !! fails the test if that row has no bound view holder.
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            assertEquals(cates[2].cate_id, chosen.event!!.cateListBean.cate_id)
            assertTrue(screen.isFinishing)
        } finally {
            EventBus.getDefault().unregister(chosen)
        }
    }

    @Test
    fun pushReceiversAreRegisteredAndTakeARegistration() {
        val app = RuntimeEnvironment.getApplication()
        // Class names of the receivers that match the action, narrowed by category and package to
        // this app only.
        fun receivers(action: String) = app.packageManager.queryBroadcastReceivers(
                Intent(action).addCategory(app.packageName).setPackage(app.packageName), 0).map { it.activityInfo.name }
        for (action in listOf("REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "NOTIFICATION_OPENED", "ACTION_RICHPUSH_CALLBACK", "CONNECTION")) {
            // Each of these six actions must reach MyReceiver and nothing else. The action is used
            // as the assertion message, so a failure names it.
            assertEquals(action, listOf(MyReceiver::class.java.name), receivers("cn.jpush.android.intent.$action"))
        }
        assertEquals(listOf(MyJPushMessageReceiver::class.java.name), receivers("cn.jpush.android.intent.RECEIVE_MESSAGE"))

        val registration = Intent("cn.jpush.android.intent.REGISTRATION").addCategory(app.packageName)
                .setPackage(app.packageName).putExtra("cn.jpush.android.REGISTRATION_ID", "rid-1")
        // Checks through the shadow that the registration intent, carrying a registration id,
        // resolves to a MyReceiver instance before it is really sent.
        assertEquals(listOf(MyReceiver::class.java), shadowOf(app).getReceiversForIntent(registration).map { it.javaClass })
        app.sendBroadcast(registration)
        // The condition is already true; the call gives the main looper a turn so that MyReceiver
        // handles the broadcast.
        TestSupport.idleUntil("the broadcast delivered") { true }
    }
}

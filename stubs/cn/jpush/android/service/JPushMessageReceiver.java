// Stand-in for the JPush Android SDK (cn.jpush.android.service.JPushMessageReceiver): the receiver
// the SDK reports operation results to. With no push service here, it receives nothing of use.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** Result of a tag operation. */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface): no push service here.
// It registers nothing, so the registration id is what the SDK answers before any registration.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    /** The empty string: this device has no push registration. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}

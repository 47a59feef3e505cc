// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushMessage): the result of a tag or
// alias operation; with no push service here, nothing is ever reported in it.
package cn.jpush.android.api;

public class JPushMessage {
}

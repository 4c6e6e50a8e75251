/**
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api.JPushInterface): no push
 * service is reached and no message arrives from it. It keeps the stopped state and the alias and
 * tags in the app's preferences file "jpush", and gives the message action and extra keys that a
 * receiver of pushed messages reads (a host or test sends such a broadcast itself).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	/**
	 * Does nothing in this stub, whereas the JPush SDK's init starts its push service and
	 * registers the device.
	 */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		prefs(context).edit().putString("alias", alias)
				.putStringSet("tags", new HashSet<String>(tags)).apply();
	}
}

/*
 * Relays JPush custom messages, and no other JPush action, as a new broadcast with MainActivity's
 * action and keys, which any receiver registered for that action gets.
 */
package com.taldavo.travel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavo.travel.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息接收: 把自定义消息的内容和附加字段转发给 MainActivity
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			// getStringExtra yields null for an absent extra, and that null is forwarded
			// unchanged.
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}

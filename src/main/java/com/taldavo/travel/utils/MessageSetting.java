/*
 * Lazily created singleton that reads and writes notification switches through
 * SharedPreferencesUtil, using the key strings held in its fields. Each setter stores the given
 * Boolean under its key, and each getter reads it back. The getters default to true when nothing
 * is stored, so every notification option starts enabled until it is switched off.
 */
package com.taldavo.travel.utils;

public class MessageSetting {
	
	/**
	 * Held statically and created on the first getInstance call; the private constructor stops
	 * other code from making more instances.
	 */
	private static MessageSetting setting;
	//新消息通知
	public String NEW_MESSAGE = "new_message";
	//声音
	public String VOICE = "voice";
	//震动
	public String VIBRATE = "vibrate";
	//接收订单提醒
	public String ORDER_MESSAGE = "order_message";
	//接收评论提醒
	public String COMMENT_MESSAGE = "comment_message";
	
	private MessageSetting() {
		
	}

	public static MessageSetting getInstance() {
		if(setting == null){
			setting = new MessageSetting();
		}
		return setting;
	}

	public void setNewMessage(Boolean showMessageNotification) {
		SharedPreferencesUtil.putBoolean(NEW_MESSAGE, showMessageNotification);
	}

	public void setVoice(Boolean voice) {
		SharedPreferencesUtil.putBoolean(VOICE, voice);
	}

	public void setVibrate(Boolean vibrate) {
		SharedPreferencesUtil.putBoolean(VIBRATE, vibrate);

	}

	public void setOrderMessage(Boolean orderMessage) {
		SharedPreferencesUtil.putBoolean(ORDER_MESSAGE, orderMessage);
	}

	public void setCommentMessage(Boolean commentMessage) {
		SharedPreferencesUtil.putBoolean(COMMENT_MESSAGE, commentMessage);
	}

	public boolean getNewMessage() {
		return SharedPreferencesUtil.getBoolean(NEW_MESSAGE,true);
	}

	public boolean getVoice() {
		return SharedPreferencesUtil.getBoolean(VOICE,true);
	}

	public boolean getVibrate() {
		return SharedPreferencesUtil.getBoolean(VIBRATE,true);
	}

	public boolean getOrderMessage() {
		return SharedPreferencesUtil.getBoolean(ORDER_MESSAGE,true);
	}

	public boolean getCommentMessage() {
		return SharedPreferencesUtil.getBoolean(COMMENT_MESSAGE,true);
	}
	
	
	

}

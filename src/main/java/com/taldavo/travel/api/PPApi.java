/*
 * Static helpers that talk to the server and to JPush for the current user held by UserManager.
 * getUserInfo posts the stored id and user kind. saveUserInfo takes a profile JSON string and
 * copies its fields into SharedPreferences under the keys that UserManager reads back.
 * setJpushTagAlias registers push targeting from the same stored id and type.
 */
package com.taldavo.travel.api;

import android.content.Context;

import com.google.gson.Gson;
import com.taldavo.travel.model.UserInfo;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.SharedPreferencesUtil;
import com.taldavo.travel.utils.UserManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 公共接口
 */
public class PPApi {

	/** 生成验证码并通过短信发送，返回生成的验证码 */
	public static String getCode(String phone, OkHttpClientManager.ResultCallback<String> callback) {
		// Yields 100000 to 999999, so the code always has six digits.
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		OkHttpClientManager.postAsyn(null, HttpUrl.TEST, callback, params);
		return code;
	}

	/** 获取当前用户资料 */
	public static void getUserInfo(Context context, OkHttpClientManager.ResultCallback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();
		// With no stored user this sends id 0; tags is "Guide" only for type 2, otherwise
		// "Tourist".
		params.put("id", UserManager.getInstance().getUid() + "");
		params.put("tags", UserManager.getInstance().getUserType());
		OkHttpClientManager.inputAsyn(context, HttpUrl.USER_INFO, callback, params);
	}

	/** 保存用户资料到本地 */
	public static void saveUserInfo(String json) {
		JSONObject object;
		UserInfo info;
		try {
			// Parsing as a JSONObject first means malformed JSON returns before any key is
			// written; the object also supplies conduct_id and guide_level, which optString turns
			// into an empty string when absent.
			object = new JSONObject(json);
			info = new Gson().fromJson(json, UserInfo.class);
		} catch (Exception e) {
			return;
		}
		SharedPreferencesUtil.putInteger("user_sex", info.sex);
		SharedPreferencesUtil.putString("user_tel", info.phone);
		SharedPreferencesUtil.putString("user_amount", info.getAmount());
		SharedPreferencesUtil.putInteger("user_integral", info.integral);
		SharedPreferencesUtil.putString("user_guide_no", info.guideNo);
		SharedPreferencesUtil.putString("user_city", info.city);
		SharedPreferencesUtil.putString("user_head", info.img);
		SharedPreferencesUtil.putString("user_nick", info.username);
		SharedPreferencesUtil.putString("user_conduct_id", object.optString("conduct_id"));
		SharedPreferencesUtil.putString("user_guide_level", object.optString("guide_level"));
	}

	/** 推送别名为用户 id，标签为用户类型 */
	public static void setJpushTagAlias(Context context) {
		Set<String> tags = new HashSet<String>();
		// The tag is the numeric type as text, such as "2", unlike the "Guide" or "Tourist" word
		// that getUserInfo sends.
		tags.add(UserManager.getInstance().getType() + "");
		JPushInterface.setAliasAndTags(context, UserManager.getInstance().getUid() + "", tags);
	}
}

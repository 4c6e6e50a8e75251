/*
 * Reads and writes the current user's fields in SharedPreferencesUtil under fixed keys. The
 * instance holds no state of its own, so every getter reflects the latest stored value. The
 * profile keys match those written by PPApi.saveUserInfo, and each getter has a default that is
 * returned until something is stored.
 */
package com.taldavo.travel.utils;

/**
 * 当前用户：登录和个人资料存在本地的各项
 */
public class UserManager {

	private static UserManager manager;

	public static UserManager getInstance() {
		if (manager == null) {
			manager = new UserManager();
		}
		return manager;
	}

	public int getUid() {
		// Returns 0 until user_id is stored.
		return SharedPreferencesUtil.getInteger("user_id", 0);
	}

	/** 1 游客，2 导游 */
	public int getType() {
		return SharedPreferencesUtil.getInteger("user_type", 0);
	}

	public String getUserType() {
		// Only type 2 counts as "Guide"; 1, the unset default 0 and any other value all give
		// "Tourist".
		return getType() == 2 ? "Guide" : "Tourist";
	}

	public String getAccount() {
		return SharedPreferencesUtil.getString("user_account", "");
	}

	public String getPassword() {
		return SharedPreferencesUtil.getString("user_password", "");
	}

	public String getPhone() {
		return SharedPreferencesUtil.getString("user_tel", "");
	}

	public String getUserName() {
		return SharedPreferencesUtil.getString("user_nick", "");
	}

	public String getHead() {
		return SharedPreferencesUtil.getString("user_head", "");
	}

	public void setHead(String head) {
		SharedPreferencesUtil.putString("user_head", head);
	}

	public int getIntegral() {
		return SharedPreferencesUtil.getInteger("user_integral", 0);
	}

	public void setIntegral(int integral) {
		SharedPreferencesUtil.putInteger("user_integral", integral);
	}

	public String getAmount() {
		// Kept as text with a two-decimal default, matching the string that saveUserInfo stores.
		return SharedPreferencesUtil.getString("user_amount", "0.00");
	}

	public String getCity() {
		return SharedPreferencesUtil.getString("user_city", "");
	}

	/** 1 男，2 女 */
	public int getSex() {
		return SharedPreferencesUtil.getInteger("user_sex", 1);
	}

	public void seSex(int sex) {
		SharedPreferencesUtil.putInteger("user_sex", sex);
	}

	public String getGuideNo() {
		return SharedPreferencesUtil.getString("user_guide_no", "");
	}

	public String getConduct_id() {
		return SharedPreferencesUtil.getString("user_conduct_id", "");
	}

	public String getGuideLevel() {
		return SharedPreferencesUtil.getString("user_guide_level", "");
	}
}

/*
 * Starts a WeChat payment in two steps. It posts the order id, amount and guide id to the server,
 * then turns the returned prepay fields into a PayReq and hands it to the WeChat app. Any failure
 * before the hand-off shows a "支付失败" toast: a network error, a reply without prepayid, unreadable
 * JSON or a rejected sendReq.
 */
package com.taldavo.travel.wxpay;

import android.app.Activity;

import com.squareup.okhttp.Request;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: 向服务器获取预支付信息, 再通过微信发起支付
 */
public class WeixinUtils {
	private IWXAPI api;

	public WeixinUtils(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, null);
	}

	public void pay(final Activity activity, float money, String orderNo, String guideId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderNo);
		// The float is sent in its Java text form, so 12.5f becomes "12.5".
		params.put("money", money + "");
		params.put("gid", guideId);
		OkHttpClientManager.inputAsyn(activity, HttpUrl.WX_PAY, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				MyToast.showToastShort(activity, "支付失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("prepayid")) {
						PayReq req = new PayReq();
						req.appId = json.optString("appid");
						req.partnerId = json.optString("partnerid");
						req.prepayId = json.optString("prepayid");
						req.nonceStr = json.optString("noncestr");
						req.timeStamp = json.optString("timestamp");
						req.packageValue = json.optString("package");
						req.sign = json.optString("sign");
						// The app id comes from the server reply, so the API is registered with it
						// just before each request.
						api.registerApp(req.appId);
						if (api.sendReq(req)) {
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MyToast.showToastShort(activity, "支付失败");
			}
		}, params);
	}
}

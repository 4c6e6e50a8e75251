/**
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory), a billing
 * stand-in: WeChat is not installed here, so no request reaches it and nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}

/*
 * Sends requests through one shared OkHttp client and hands the results back on the main thread.
 * Each request is built as a form POST or a GET and enqueued. Its body is then passed on as text
 * or parsed by Gson into the type the callback declares. Every request ends in either onResponse
 * or onError, followed by onFilish, all posted to the main looper.
 */
package com.taldavo.travel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求：表单提交，结果在主线程回调
 */
public class OkHttpClientManager {

	private static OkHttpClientManager mInstance;
	private OkHttpClient mOkHttpClient;
	private Handler mDelivery;
	private Gson mGson;

	private OkHttpClientManager() {
		mOkHttpClient = new OkHttpClient();
		mDelivery = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}

	public static OkHttpClientManager getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpClientManager();
		}
		return mInstance;
	}

	/** 表单提交 */
	public static void inputAsyn(Context context, String url, ResultCallback<?> callback, Map<String, String> params) {
		getInstance().deliver(buildPost(url, params), callback);
	}

	/** 表单提交 */
	public static void postAsyn(Context context, String url, ResultCallback<?> callback, Map<String, String> params) {
		getInstance().deliver(buildPost(url, params), callback);
	}

	public static void getAsyn(String url, ResultCallback<?> callback) {
		getInstance().deliver(new Request.Builder().url(url).build(), callback);
	}

	private static Request buildPost(String url, Map<String, String> params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty field, and a null map gives an empty form body.
				builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		return new Request.Builder().url(url).post(builder.build()).build();
	}

	private void deliver(final Request request, final ResultCallback<?> callback) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendFailed(request, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					String string = response.body().string();
					// String callbacks get the raw body text; any other type parameter goes
					// through Gson, so ResultCallback<UserInfo> receives a parsed UserInfo.
					if (callback.mType == String.class) {
						sendSuccess(string, callback);
					} else {
						sendSuccess(mGson.fromJson(string, callback.mType), callback);
					}
				} catch (Exception e) {
					sendFailed(response.request(), e, callback);
				}
			}
		});
	}

	private void sendFailed(final Request request, final Exception e, final ResultCallback<?> callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
				callback.onFilish();
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sendSuccess(final Object object, final ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(object);
				callback.onFilish();
			}
		});
	}

	public static abstract class ResultCallback<T> {
		Type mType;

		public ResultCallback() {
			// The subclass's generic superclass must carry a concrete type argument, as in new
			// ResultCallback<String>() { ... }; a subclass without one fails the ParameterizedType
			// cast.
			mType = getSuperclassTypeParameter(getClass());
		}

		static Type getSuperclassTypeParameter(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();
			ParameterizedType parameterized = (ParameterizedType) superclass;
			return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);

		/** 请求结束（成功或失败之后） */
		public void onFilish() {
		}
	}
}

/*
 * Shows help-style text for the screen title passed in the "title" extra. initData maps that title
 * to a type code, posts it to the help endpoint and renders the reply in one of two ways. Types
 * "1" and "3" become a list of entries, and tapping one opens TextActivity with that entry. Other
 * types show a single text block. getIntentData must run before initView and initData, because
 * both read name.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity{

	TextView tv_title;
	
	ListView lv_item;
	
	WebView webview;
	
	String name;
	
	ProgressBar progress;
	
	TextView tv_content;
	
	/**
	 * Rows in the list view's order. The click handler indexes this list by row position, so
	 * entries must only be appended in the same order the adapter shows them.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	
	/**
	 * Stays empty when the title matches none of the four cases. The empty value is still sent,
	 * and the reply is then handled by the single-text branch.
	 */
	String type = "";
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	public void getIntentData() {
		name = getIntent().getStringExtra("title");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
		lv_item = (ListView) findViewById(R.id.lv_item);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initLinstener() {
		back();
		lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WebActivity.this, TextActivity.class);
				// Hands the tapped row's stored content and title to TextActivity under the keys
				// "text" and "title".
				intent.putExtra("text", list.get(position).get("content"));
				intent.putExtra("title", list.get(position).get("title"));
				WebActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// name must not be null here, because a switch on a null String throws
		// NullPointerException.
		switch(name)
		{
		case "帮助":
			type = "1";
			break;
		case "服务条款":
			type = "2";
			break;
		case "功能介绍":
			type = "3";
			break;
		case "关于我们":
			type = "4";
			break;
		}
		params.put("type", type);
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.HELP, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only types "1" and "3" expect "data" to be an array of title/content
					// objects. For example, "功能介绍" gives type "3" and takes this branch.
					if (type.equals("1") || type.equals("3")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							Map<String, String> item = new HashMap<>();
							item.put("title", json.optString("title"));
							item.put("content", json.optString("content"));
							list.add(item);
						}
						// Only the "title" key is bound to tv_item. "content" is kept solely for
						// the click handler.
						WebActivity.this.lv_item.setAdapter(new SimpleAdapter(WebActivity.this, list, R.layout.item_text,
								new String[]{"title"}, new int[]{R.id.tv_item}));
					}else {
						// If "data" is not an object or has no "help" key, the text view stays
						// visible but keeps its layout text.
						lv_item.setVisibility(View.GONE);
						tv_content.setVisibility(View.VISIBLE);
						JSONObject json = jsonObject.optJSONObject("data");
						if (json != null) {
							if (json.has("help")) {
								tv_content.setText(json.optString("help"));
							}
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, so the screen keeps whatever it showed
					// before.
					e.printStackTrace();
				}
			}
		}, params);
	}
	
	/**
	 * Copies the WebView's load progress (0–100) onto progress before the default handling runs.
	 */
	class MyWebChromeClient extends WebChromeClient{  
		  
	    @Override  
	    public void onProgressChanged(WebView view, int newProgress) {  
	        progress.setProgress(newProgress);  
	        super.onProgressChanged(view, newProgress);  
	    }   
	}  
}

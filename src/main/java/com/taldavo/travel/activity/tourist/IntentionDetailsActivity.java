/*
 * Loads the details of one sight, sending the "id" extra as vpid, and fills the page: price, info
 * text, opening time, A-level rating, suggested play time and an image banner. The title comes
 * straight from the "title" extra, before the request is made. Missing numeric fields read as 0,
 * and a zero rank or play time hides its label.
 */
package com.taldavo.travel.activity.tourist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.NetworkImageHolderView;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentionDetailsActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_grade;
	private TextView tv_tip;
	private TextView tv_price;
	private TextView tv_price_info;
	private TextView tv_opentime;
	private List<ImageView> imgs;
	private ConvenientBanner banner;
	private RatingBar rb_1;
	private TextView tv_play_time;
	private String id;
	private String title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_intention_details);
	}

	@Override
	public void getIntentData() {
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		rb_1 = (RatingBar) findViewById(R.id.rb_1);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price_info = (TextView) findViewById(R.id.tv_price_info);
		tv_opentime = (TextView) findViewById(R.id.tv_opentime);
		banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		tv_play_time = (TextView) findViewById(R.id.tv_play_time);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vpid", id);
		OkHttpClientManager.inputAsyn(this, HttpUrl.VIEWPOINTDETAIL, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.optInt("result") == 1) {
						JSONObject data = object.optJSONObject("data");
						tv_price_info.setText(data.optString("price_info"));
						// optInt truncates a fractional price, so 35.5 shows as ￥35, and a missing
						// price shows ￥0.
						tv_price.setText("￥" + data.optInt("price"));
						tv_tip.setText(data.optString("view_info"));
						tv_opentime.setText(data.optString("opening_time"));

						// The rank sets both the stars and the grade text: 4 gives four stars and
						// "4A级". 0, which is also the value when the field is absent, hides the
						// grade label entirely.
						int rank = data.optInt("rank");
						rb_1.setRating(rank);
						if(rank == 0){
							tv_grade.setVisibility(View.GONE);
						}else{
							tv_grade.setText(rank + "A级");	
						}

						JSONArray imgArray = data.optJSONArray("img");
						// The banner is filled only when at least one image URL comes back;
						// otherwise it is left without pages.
						if (imgArray != null && imgArray.length() > 0) {
							List<String> urls = new ArrayList<String>();
							for (int i = 0; i < imgArray.length(); i++) {
								urls.add(imgArray.optString(i));
							}
							initBanner(urls);
						}

						int playTime = data.optInt("suggest_playtime");
						if (playTime == 0) {
							// INVISIBLE keeps the label's space in the layout, unlike the GONE
							// used for the grade.
							tv_play_time.setVisibility(View.INVISIBLE);
						} else {
							tv_play_time.setText(playTime + "小时");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, params);
	}

	private void initBanner(List<String> urls) {
		// This creator gives each banner page its own NetworkImageHolderView, with the urls list
		// as the page data.
		banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, urls).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

			}
		});
	}

}

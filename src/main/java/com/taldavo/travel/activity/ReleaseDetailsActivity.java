/*
 * Shows one review for an order and lets the user reply to it. initData fills the header from
 * intent extras, then getDetailsByOrder requests the review by order number and fills in the
 * reviewer, rating, text, photos and the existing replies. A posted reply sends the typed text
 * with the user's uid, user type, order number and the loaded commentId. On success, replySuccess
 * appends a local copy to the same adapter that holds the server's replies. commentId stays 0
 * until the details response sets it, so a reply sent before then carries id 0.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.ReplyAdapter;
import com.taldavo.travel.model.Reply;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseDetailsActivity extends BaseActivity {
	private LinearLayout layout_imgs;

	/**
	 * commentId is taken from the loaded review's "id" and sent back as "id" when replying.
	 */
	private int id, commentId;
	private TextView tv_username, tv_release_time, tv_content, tv_title, tv_address, tv_time, tv_order_no,
			tv_money;
	ImageView iv_img, iv_head;
	RatingBar rb_1;

	private ListView lv_replay;
	private EditText et_replay;
	private String orderNo;
	/**
	 * Starts with an empty list in initView; replies from the server and the user's own posted
	 * replies are both appended to its backing list.
	 */
	private ReplyAdapter replyAdapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_release_details);
	}

	@Override
	public void getIntentData() {
		id = getIntent().getIntExtra("id", -1);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评价详情");
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_money = (TextView) findViewById(R.id.tv_money);

		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		rb_1 = (RatingBar) findViewById(R.id.rb_1);
		et_replay = (EditText) findViewById(R.id.et_replay);
		layout_imgs = (LinearLayout) findViewById(R.id.layout_imgs);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		lv_replay = (ListView) findViewById(R.id.lv_replay);
		tv_username = (TextView) findViewById(R.id.tv_username);
		List<Reply> list = new ArrayList<Reply>();
		replyAdapter = new ReplyAdapter(getSelf(), list);
		lv_replay.setAdapter(replyAdapter);
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_post).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				replayComment();
			}
		});
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		// The header comes only from intent extras set by the list screen, so it shows before the
		// network request returns.
		ImageLoader.getInstance().displayImage(intent.getStringExtra("url"), iv_img);
		tv_address.setText("目的地：" + intent.getStringExtra("address"));
		tv_money.setText("￥" + intent.getStringExtra("money"));
		tv_order_no.setText("订单号：" + orderNo);
		tv_time.setText("日期：" + intent.getStringExtra("start_time"));
		// Depends on initView having bound the views, since the response handler writes straight
		// into them.
		getDetailsByOrder();
	}

	/**
	 * 通过订单号获取评论详情
	 */
	private void getDetailsByOrder() {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", getIntent().getStringExtra("orderNo"));
		OkHttpClientManager.inputAsyn(this, HttpUrl.COMDETAIL, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}

			@Override
			public void onError(Request request, Exception e) {
				MyToast.showNetError(getSelf());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only result == 1 is handled; any other value leaves the screen with just the
					// header and no message.
					if (jsonObject.optInt("result") == 1) {
						// The "data" array is positional: element 0 holds the review under
						// "user_com" (its first entry is used), and element 1 holds the replies
						// under "cont_reply".
						JSONObject object = jsonObject.optJSONArray("data").optJSONObject(0);
						if (object.has("user_com")) {
							JSONObject comObj = object.optJSONArray("user_com").optJSONObject(0);
							if (comObj != null) {
								tv_username.setText(comObj.optString("username"));
								commentId = comObj.optInt("id");
								int num = comObj.optInt("conduct");
								// The integer "conduct" value becomes the star rating; optInt
								// gives 0 when the key is missing.
								rb_1.setRating(num);

								String time = comObj.optString("create_time");
								tv_release_time.setText(time);

								String desc = comObj.optString("desc");
								tv_content.setText(desc);
								// The avatar view is made visible only when the response has a
								// "user_img" key.
								if (comObj.has("user_img")) {
									ImageLoader.getInstance().displayImage(comObj.optString("user_img"), iv_head);
									iv_head.setVisibility(View.VISIBLE);
								}
								if (comObj.has("com_img")) {
									JSONArray imgs = comObj.optJSONArray("com_img");
									for (int i = 0; i < imgs.length(); i++) {
										ImageView img = new ImageView(getSelf());
										img.setScaleType(ImageView.ScaleType.CENTER_CROP);
										// Each photo gets width 0 with weight 1, so the photos
										// share the row width equally. Its height is a third of
										// getWidth's value minus dip2px(10). If getWidth returns
										// 1080 and dip2px(10) returns 30, each photo is 360 - 30 =
										// 330 px tall.
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
												0,
												PPApplication.getInstance().getWidth(getSelf()) / 3
														- PPApplication.getInstance().dip2px(getSelf(), 10));
										layoutParams.weight = 1;
										img.setLayoutParams(layoutParams);
										int padding = PPApplication.getInstance().dip2px(getSelf(), 5);
										img.setPadding(padding, padding, padding, padding);
										ImageLoader.getInstance().displayImage(imgs.optString(i), img);
										layout_imgs.addView(img);
									}
								}
							}

						}

						// A missing second element or a missing "cont_reply" leaves the reply list
						// empty.
						JSONObject object2 = jsonObject.optJSONArray("data").optJSONObject(1);// 回复
						if (object2 != null) {
							JSONArray replies = object2.optJSONArray("cont_reply");
							if (replies != null) {
								for (int i = 0; i < replies.length(); i++) {
									Reply reply = new Reply();
									JSONObject item = replies.optJSONObject(i);
									reply.desc = item.optString("desc");
									reply.create_time = item.optString("create_time");
									reply.commer_name = item.optString("commer_name");
									reply.commer_head = item.optString("commer_head");
									replyAdapter.getObjects().add(reply);
								}
								// Called once after the whole batch is added, not once per item.
								replyAdapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed to the log; the user sees no message.
					e.printStackTrace();
				}
			}
		}, params);
	}

	/**
	 * Only a zero-length string counts as empty here, so text made only of spaces is still sent.
	 */
	private void replayComment() {
		// Declared final so the callback can pass it to replySuccess.
		final String content = et_replay.getText().toString();
		if (TextUtils.isEmpty(content)) {
			MyToast.showToastShort(this, "回复内容不能为空");
		} else {
			showLoadingDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserManager.getInstance().getUid() + "");
			params.put("tags", UserManager.getInstance().getUserType());
			params.put("content", content);
			params.put("order_id", orderNo);
			params.put("id", commentId + "");
			OkHttpClientManager.inputAsyn(this, HttpUrl.REPLY_COMMENT, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onFilish() {
					super.onFilish();
					dismissLoadingDialog();
				}

				@Override
				public void onError(Request request, Exception e) {
					MyToast.showNetError(getSelf());
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.optInt("result") == 1) {
							// If the list was empty before this reply, a confirmation dialog
							// appears first and the reply is appended only from its left()
							// callback; right() does nothing. If earlier replies are present, the
							// reply is appended at once.
							if (replyAdapter.getObjects().size() == 0) {
								MyAlertDialog.showAlertView(getSelf(), 0, "提示", "评价成功！", "确认", "",
										new MyAlertDialog.OnAlertViewClickListener() {

											public void right() {
											}

											public void left() {
												replySuccess(content);
											}
										});
							} else {
								replySuccess(content);
							}
						} else {
							// A result other than 1 shows a failure toast; the typed text stays in
							// the input box.
							MyToast.showToastShort(getSelf(), "回复失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, params);
		}
	}

	/**
	 * 将当前用户的回复加入列表
	 */
	private void replySuccess(String content) {
		// Nothing is fetched again. The entry is built locally from the current user's name and
		// avatar and from the date given by CommonUtils.getCuurentDate.
		Reply reply = new Reply();
		reply.desc = content;
		reply.create_time = CommonUtils.getCuurentDate();
		reply.commer_name = UserManager.getInstance().getUserName();
		reply.commer_head = UserManager.getInstance().getHead();
		replyAdapter.getObjects().add(reply);
		replyAdapter.notifyDataSetChanged();
	}

}

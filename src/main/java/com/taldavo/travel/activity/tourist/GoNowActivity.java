/*
 * Collects a trip request (start and end address, start and end time, group size, price, car
 * choice and optional sights) and posts it to the order-add endpoint. Address and sight choices
 * come back through startActivityForResult and onActivityResult. Both times come from one shared
 * TimePopupWindow, and currentIndex decides which time a pick belongs to. Each picked time is kept
 * as a millisecond field, used only to validate later picks, and as a formatted label, which is
 * what postData sends. When an Order is passed in, the form is filled from it and its inputs are
 * disabled.
 */
package com.taldavo.travel.activity.tourist;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pickerview.TimePopupWindow;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.ChoiceAddressActivity;
import com.taldavo.travel.activity.ChoiceCityActivity;
import com.taldavo.travel.activity.OrderActivity;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.CommonUtils;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoNowActivity extends BaseActivity implements View.OnClickListener {
	
	EditText et_money;
	EditText et_content;
	TextView tv_end_time;
	TextView tv_start_time;
	TextView tv_end_adr;
	TextView tv_start_city;
	TextView tv_intention;
	EditText et_people_num;
	TextView tv_right;
	private RadioGroup rg_choice_car;

	/**
	 * A single picker serves both times; its listener reads currentIndex to know which field a
	 * pick belongs to.
	 */
	TimePopupWindow window;
	/**
	 * 0 means the picker is editing the start time and 1 the end time; onClick sets it just before
	 * calling showTimePop.
	 */
	int currentIndex = 0;
	/**
	 * Millisecond values of the last accepted picks; the end-time check in initPOP compares
	 * against startTime.
	 */
	protected long endTime;
	protected long startTime;
	String formatStr = "yyyy-MM-dd HH:mm";
	/**
	 * Built in setContentView; initView formats the default times with it, so it must exist before
	 * initView runs.
	 */
	private SimpleDateFormat format;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int START_ADR = 0;
	private static final int ENDT_ADR = 1;
	private static final int CHOICE_INTENTION = 2;
	/**
	 * Starts as the app's current city and is replaced by the city returned from the start-address
	 * picker. endCity stays null until an end address is chosen. Both are handed to
	 * IntentionActivity.
	 */
	private String startCity;
	private String endCity;
	/**
	 * Read from the "type" extra. 0, which is also the default when the extra is absent, closes
	 * the screen. The value is sent as the order type, and 1 is also forwarded to the
	 * start-address picker.
	 */
	private int type;
	private int peopleNum = 0;
	private Order order;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_go_now);
		startCity = PPApplication.getInstance().currentCity;
		format = new SimpleDateFormat(formatStr);
		initPOP();
	}

	@Override
	public void getIntentData() {
		type = getIntent().getIntExtra("type", 0);
		if(type == 0){
			finish();
		}
		order = (Order) getIntent().getSerializableExtra("data");
	}

	@Override
	public void initView() {
		rg_choice_car = (RadioGroup) findViewById(R.id.rg_choice_car);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		// The default start is 30 minutes (1,800,000 ms) ahead, which is exactly the earliest
		// start the picker accepts.
		tv_start_time.setText(format.format(new Date(System.currentTimeMillis() + 30 * 60 * 1000)));
		startTime = System.currentTimeMillis() + 30 * 60 * 1000;
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		// The default end is 270 minutes ahead, 4 hours after the default start and well above the
		// 1-hour minimum gap.
		tv_end_time.setText(format.format(new Date(System.currentTimeMillis() + 270 * 60 * 1000)));
		endTime = System.currentTimeMillis() + 270 * 60 * 1000;

		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(PPApplication.getInstance().currentCity);

		tv_start_city = (TextView) findViewById(R.id.tv_start_city);
		tv_start_city.setText(PPApplication.getInstance().cuurentAddres);
		tv_end_adr = (TextView) findViewById(R.id.tv_end_adr);

		et_money = (EditText) findViewById(R.id.et_money);
		et_content = (EditText) findViewById(R.id.et_content);
		et_people_num = (EditText) findViewById(R.id.et_people_num);
		tv_intention = (TextView) findViewById(R.id.tv_intention);

		findViewById(R.id.tv_title).requestFocus();
		if(order != null){
			// 传入已有订单时只读显示
			try {
				et_content.setEnabled(false);
				et_money.setEnabled(false);
				et_people_num.setEnabled(false);
				tv_start_city.setEnabled(false);
				tv_end_adr.setEnabled(false);
				tv_start_time.setEnabled(false);
				tv_end_time.setEnabled(false);
				// Values from the order overwrite the defaults set above; the people count and car
				// choice are not filled from it.
				tv_start_city.setText(order.beginAdr);
				tv_start_time.setText(order.beginTime);
				tv_end_adr.setText(order.endAdr);
				tv_end_time.setText(order.endTime);
				et_money.setText(order.money);
				et_content.setText(order.desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_right).setOnClickListener(this);
		findViewById(R.id.layout_start_time).setOnClickListener(this);
		findViewById(R.id.layout_end_time).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.layout_start_adr).setOnClickListener(this);
		findViewById(R.id.layout_end_adr).setOnClickListener(this);
		findViewById(R.id.layout_intention).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			startActivity(new Intent(this, ChoiceCityActivity.class));
			break;
		case R.id.btn_sure:
			postData();
			break;
		case R.id.layout_start_adr:
			Intent intent = new Intent(this, ChoiceAddressActivity.class);
			// Only type 1 is forwarded to the address picker; other types open it without a "type"
			// extra.
			if(type == 1){
				intent.putExtra("type", 1);
			}
			intent.putExtra("hint", "你从哪出发");
			startActivityForResult(intent, START_ADR);
			break;
		case R.id.layout_end_adr:
			startActivityForResult(new Intent(this, ChoiceAddressActivity.class).putExtra("hint", "你在哪结束行程"), ENDT_ADR);
			break;
		case R.id.layout_intention:
			Intent intent1 = new Intent(this, IntentionActivity.class);
			// endCity can still be null here if no end address has been picked yet.
			intent1.putExtra("city", startCity);
			intent1.putExtra("city2", endCity);
			startActivityForResult(intent1, CHOICE_INTENTION);
			break;
		case R.id.layout_start_time:
			currentIndex = 0;
			showTimePop();
			break;
		case R.id.layout_end_time:
			currentIndex = 1;
			showTimePop();
			break;
		}
	}

	private void postData() {
		// These label texts, not the millisecond fields, are what gets validated and sent; the
		// startTime and endTime locals shadow the fields.
		String startAdr = tv_start_city.getText().toString().trim();
		String endAdr = tv_end_adr.getText().toString().trim();
		String startTime = tv_start_time.getText().toString().trim();
		String endTime = tv_end_time.getText().toString().trim();
		String money = et_money.getText().toString().trim();
		String content = et_content.getText().toString().trim();

		// Checks run in this order and stop at the first failure, each with a toast: start
		// address, end address, car choice, start time, end time, then people count and money
		// below.
		if (TextUtils.isEmpty(startAdr)) {
			MyToast.showToastShort(this, "服务起点不能为空");
		} else if (TextUtils.isEmpty(endAdr)) {
			MyToast.showToastShort(this, "服务终点不能为空");
		} else if(rg_choice_car.getCheckedRadioButtonId() == View.NO_ID){
			MyToast.showToastShort(this, "请选择是否用车");
		}else if (TextUtils.isEmpty(startTime)) {
			MyToast.showToastShort(this, "出发时间不能为空");
		} else if (TextUtils.isEmpty(endTime)) {
			MyToast.showToastShort(this, "结束时间不能为空");
		} else {
			String num = et_people_num.getText().toString();
			if(TextUtils.isEmpty(num)){
				et_people_num.requestFocus();
				MyToast.showToastShort(this, "请输入同行人数");
				return;
			}
			peopleNum = Integer.parseInt(num);
			// An empty result from CommonUtils.checkMoney counts as invalid and only moves focus
			// to the money field. The raw trimmed text, not that result, is sent as cont_price.
			if (TextUtils.isEmpty(CommonUtils.checkMoney(this, money))) {
				et_money.requestFocus();
			} else {
				showLoadingDialog();
				Map<String, String> params = new HashMap<String, String>();
				params.put("start_city", startAdr);
				params.put("end_city", endAdr);
				params.put("start_time", startTime);
				params.put("end_time", endTime);
				// Sent as an empty string on every request.
				params.put("cont_time", "");
				params.put("cont_price", money);
				// The position comes from PPApplication's static lot and lat, not from the chosen
				// addresses.
				params.put("longitude", PPApplication.lot + "");
				params.put("latitude", PPApplication.lat + "");
				params.put("title", content);
				params.put("id", UserManager.getInstance().getUid() + "");
				params.put("along_no", peopleNum + "");
				params.put("type", type + "");
				params.put("filter_city", PPApplication.getInstance().currentCity);
				params.put("filter_province", PPApplication.getInstance().currentProvince);
				params.put("intention", tv_intention.getText().toString());
				// "1" only when rb_car is the checked button; any other checked button sends "0".
				params.put("is_car", rg_choice_car.getCheckedRadioButtonId() == R.id.rb_car?"1":"0");
				OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_ADD, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}
					@Override
					public void onFilish() {
						// Closes the loading dialog opened just before the request.
						super.onFilish();
						dismissLoadingDialog();
					}
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Success means the "return" field equals "OK". Any other value, or a
							// body that is not JSON, shows the failure toast and leaves the form
							// open.
							if (json.optString("return").equals("OK")) {
								MyAlertDialog.showAlertView(getSelf(), 0, "提示", "已收到你的需求，正在通知附近的导游，导游接单后我们会以短信通知你，请注意查收", "确定", null, new MyAlertDialog.OnAlertViewClickListener() {
									@Override
									public void right() {
									}
									// left() opens the order list and closes this form; right()
									// does nothing, so the form stays open.
									@Override
									public void left() {
										startActivity(new Intent(getSelf(), OrderActivity.class));
										finish();
									}
								});
							} else {
								MyToast.showToastShort(getSelf(), "发送失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							MyToast.showToastShort(getSelf(), "发送失败");
						}
					}
				}, params);
			}
		}
	}

	private void showTimePop() {
		// The picker always opens at the current time, not at the value already shown. The window
		// is dimmed to half opacity until the dismiss listener in initPOP restores it.
		window.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM, 0, 0, new Date(System.currentTimeMillis()));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
	}

	private void initPOP() {
		window = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
		window.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// The earliest allowed start is 30 minutes after the moment of the pick. At 14:00,
				// a pick of 14:20 is rejected and 14:30 is accepted, because only strictly earlier
				// times fail.
				long currentTime = System.currentTimeMillis() + 30 * 60 * 1000;
				if (currentIndex == 0) {
					 Log.d("time", "startTime:" + date.getTime() + "\ncurrentTime:" + currentTime);
					if (date.getTime() < currentTime) {
						MyToast.showToastShort(getSelf(), "出发时间需大于当前时间半小时");
					} else {
						startTime = date.getTime();
						tv_start_time.setText(format.format(date));
					}
				} else {
					// The end must be at least 3,600,000 ms (1 h) after the last accepted start.
					// A rejected pick keeps neither the field nor the label: with a start at
					// 10:00, picks before 11:00 leave the old end in place.
					if(date.getTime() < startTime + 60 * 60 * 1000){
						MyToast.showToastShort(getSelf(), "结束时间需大于出发时间1小时");
					}else{
						endTime = date.getTime();
						tv_end_time.setText(format.format(date));
					}	
				}
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming applied in showTimePop.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are read; a cancelled picker leaves every field as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == START_ADR) {
				// The start city changes which city IntentionActivity is asked about.
				startCity = data.getStringExtra("city");
				tv_start_city.setText(data.getStringExtra("address"));
			} else if (requestCode == ENDT_ADR) {
				endCity = data.getStringExtra("city");
				tv_end_adr.setText(data.getStringExtra("address"));
			} else if (requestCode == CHOICE_INTENTION) {
				// The returned text is the comma-joined sight names, or empty when none were
				// checked; postData sends it as the intention parameter.
				tv_intention.setText(data.getStringExtra("intention"));
				Log.d("intention",tv_intention.getText().toString());
			}
		}
	}
}

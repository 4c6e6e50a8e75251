/*
 * Shows a map that follows the device through the Baidu location SDK and puts a marker labelled
 * with the resolved address at each fix; for guide users each fix is also sent to the server. Push
 * messages arrive through a broadcast receiver. An order notice fetches the order details and
 * shows an overlay panel, while a handler counts down 30 seconds on the bottom grab button.
 * Tapping that button during the countdown submits the grab. Touching the map or the layout, a
 * grab attempt, or the countdown reaching zero hides the panel and clears the pending order
 * number.
 */
package com.taldavo.travel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.guide.AppointmentActivity;
import com.taldavo.travel.activity.guide.NewOrdersActivity;
import com.taldavo.travel.activity.tourist.GoNowActivity;
import com.taldavo.travel.api.PPApi;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.OkHttpClientManager.ResultCallback;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.taldavo.travel.view.MyAlertDialog.OnAlertViewClickListener;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements OnClickListener,
		OnTouchListener {
	private String TAG = "MainActivity";
	MapView mMapView;
	ImageView iv_message;
	BaiduMap mBaiduMap;
	TextView tv_left, tv_travel, tv_get_guide, tv_mytravel;

	/**
	 * Order matters here: makerView and tv_marker must exist before initMap renders makerView into
	 * the first location icon, and initPop must run before any map touch calls isShowing, which
	 * reads layout_dialog.
	 */
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main);
		JPushInterface.resumePush(this);
		// Inflated with a null parent, so it is never attached to the window; it only serves as a
		// template that getViewBitmap renders into marker icons.
		makerView = getLayoutInflater().inflate(R.layout.map_maker, null);
		tv_marker = (TextView) makerView.findViewById(R.id.tv_marker);
		findViewById(R.id.layout_parent).setOnTouchListener(this);
		initMap();
		initPop();
		// Paired with unregisterReceiver in onDestroy; removing one side without the other leaks
		// or crashes.
		registerReceiver(receiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
		PPApi.setJpushTagAlias(this);

	}
	BitmapDescriptor mCurrentMarker;
	LocationMode mCurrentMode;
	/**
	 * Only the first fix recentres the map; later fixes just replace the marker.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	LocationClient mLocClient;
	MyLocationListenner myListener = new MyLocationListenner();
	TextView tv_marker;
	View makerView;

	/**
	 * The SDK's own location layer stays disabled, so the visible position is always the custom
	 * overlay drawn by setMarker.
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mCurrentMode = LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		mCurrentMarker = BitmapDescriptorFactory
				.fromBitmap(getViewBitmap(makerView));
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, false, mCurrentMarker));
		// 定位初始化
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms until onReceiveLocation stops the client once an address
		// resolves.
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (isShowing()) {
					hide();
				}
			}
		});
	}
	/**
	 * Last fix coordinates, written by the location listener and read by setMarker and
	 * uploadLocation.
	 */
	double lat;
	double lon;

	/**
	 * Clears every overlay first, so only one marker exists at a time. The text must be set on
	 * tv_marker before makerView is rendered, or the icon would show the previous label.
	 */
	private void setMarker(final String str) {
		mBaiduMap.clear();
		// 定义Maker坐标点
		LatLng point = new LatLng(lat, lon);
		tv_marker.setText(str);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromBitmap(getViewBitmap(makerView));
		// 构建MarkerOption，用于在地图上添加Marker

		OverlayOptions option = new MarkerOptions().position(point).icon(
				bitmap);

		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

	}

	/**
	 * Measures with UNSPECIFIED specs so the view takes its natural wrapped size, lays it out at
	 * the origin, then builds its drawing cache and returns a bitmap created from that cache.
	 */
	private Bitmap getViewBitmap(View addViewContent) {

		addViewContent.setDrawingCacheEnabled(true);

		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		return bitmap;

	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_travel = (TextView) findViewById(R.id.tv_travel);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		tv_mytravel = (TextView) findViewById(R.id.tv_mytravel);
		tv_get_guide = (TextView) findViewById(R.id.tv_get_guide);
		tv_left = (TextView) findViewById(R.id.tv_left);
		// onClick chooses its target by comparing these label texts, so any change to these
		// strings must be matched there.
		if (UserManager.getInstance().getType() == 1) {
			tv_get_guide.setText("实时导游");
			tv_travel.setText("预约导游");
		} else {
			tv_get_guide.setText("实时抢单");
			tv_travel.setText("预约订单");
		}
	}

	@Override
	public void initLinstener() {
		tv_left.setOnClickListener(this);
		tv_travel.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		tv_mytravel.setOnClickListener(this);
		tv_get_guide.setOnClickListener(this);
		// With these touch listeners, onTouch consumes the touch while the panel is showing, so
		// that tap only hides the panel and no click follows.
		tv_travel.setOnTouchListener(this);
		tv_mytravel.setOnTouchListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			startActivity(new Intent(this, ChoiceCityActivity.class));
			break;
		case R.id.iv_message:
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.tv_travel:
			// The label set in initView decides the path: the tourist label opens GoNowActivity
			// with type 2, and the guide label opens the appointment list.
			if (tv_travel.getText().toString().equals("预约导游")) {
				startActivity(new Intent(this, GoNowActivity.class).putExtra(
						"type", 2));
			} else {
				startActivity(new Intent(this, AppointmentActivity.class));
			}
			break;
		case R.id.tv_get_guide:
			// During a countdown the label reads "抢单Ns" rather than either fixed label, so it
			// takes the else path together with the default guide label.
			if (tv_get_guide.getText().toString().equals("实时导游")) {
				startActivity(new Intent(this, GoNowActivity.class).putExtra(
						"type", 1));
			} else {
				// If no order is pending, it opens the order list with a fixed order_no extra; if
				// one is pending, the tap grabs it.
				if (TextUtils.isEmpty(orderNo)) {
					startActivity(new Intent(this, NewOrdersActivity.class)
							.putExtra("order_no", "1603169751"));
				} else {
					getOrder();
				}
			}
			break;
		case R.id.tv_mytravel:
			startActivity(new Intent(this, MyTravelActivity.class));
			break;
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Static, so it can be read without an instance; it is true between onPause and the next
		// onResume.
		isBackGround = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		isBackGround = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulled after destroy so that onReceiveLocation drops any fix that arrives late.
		mMapView = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Also copied into the static PPApplication fields so other screens can read the last
			// position.
			PPApplication.lat = lat = location.getLatitude();
			PPApplication.lot = lon = location.getLongitude();
			// Only guide accounts report their position, once per fix.
			if (UserManager.getInstance().getUserType().equals("Guide")) {
				uploadLocation();
			}
			PPApplication.getInstance().currentProvince = location
					.getProvince();
			Log.d(TAG,
					"currentProvince" + location.getProvince());
			String city = location.getCity();
			String area = location.getDistrict();
			String street = location.getStreet();
			if (!TextUtils.isEmpty(city)) {
				// When the city name contains the county-level marker, the marker is stripped and
				// currentCity comes from the district instead. Example: city "X市" gives "X". If
				// the district is empty in that case, currentCity keeps its previous value.
				String countyLevel = "直辖县级行政单位";
				if (city.contains(countyLevel)) {
					city = city.replace(countyLevel, "");
					if (!TextUtils.isEmpty(area)) {
						PPApplication.getInstance().currentCity = area.replaceFirst("市", "");
					}
				} else {
					PPApplication.getInstance().currentCity = city.replaceFirst("市", "");
				}
				tv_left.setText(PPApplication.getInstance().currentCity);
			}
			StringBuffer buffer = new StringBuffer();
			if (!TextUtils.isEmpty(city)) {
				buffer.append(city);
			}
			if (!TextUtils.isEmpty(area)) {
				buffer.append(area);
			}
			if (!TextUtils.isEmpty(street)) {
				buffer.append(street);
			}
			// The client stops as soon as any of city, district or street is non-empty. If all are
			// empty, the marker shows the failure text and fixes keep arriving every second.
			if (TextUtils.isEmpty(buffer.toString())) {
				buffer.append("定位失败");
			} else {
				mLocClient.stop();
			}
			PPApplication.getInstance().cuurentAddres = buffer.toString();
			setMarker(buffer.toString());
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * The receiver listens only for this action; the JSON payload is read from KEY_EXTRAS.
	 */
	public static String MESSAGE_RECEIVED_ACTION = "message_received_action";
	public static String KEY_MESSAGE = "key_message";
	public static String KEY_EXTRAS = "key_extras";

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MESSAGE_RECEIVED_ACTION)) {
				String extraMsg = intent.getStringExtra(KEY_EXTRAS);// 自定义消息内容
				Log.d("extraMsg", extraMsg + "");
				try {
					JSONObject json = new JSONObject(extraMsg);
					// Code 1 from a guide account stores the order id and loads its details. Code
					// 10 hands off to otherLogin. Malformed extras throw into the catch below and
					// are only logged.
					if (json != null && json.has("code")) {
						int code = json.optInt("code");
						if (code == 1
								&& UserManager.getInstance().getUserType()
										.equals("Guide")) {
							orderNo = json.optString("order_id");
							getOrderInfo();
						} else if (code == 10) {// 异地登录
							PPApplication.getInstance().otherLogin(
									MainActivity.this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	private long mExitTime;

	/**
	 * Example: the first press at t=10000 shows the hint and stores 10000. A press at 11500 gives
	 * a gap of 1500, which is not above 2000, so push is stopped and the activity finishes. A
	 * press at 12500 gives 2500 and only shows the hint again. While the panel is showing, back
	 * just hides it.
	 */
	private void exit() {
		if (isShowing()) {
			hide();
		} else {
			if (System.currentTimeMillis() - mExitTime > INTERVAL) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				JPushInterface.stopPush(this);
				finish();
			}
		}
	}

	private static final int INTERVAL = 2000;
	public static boolean isBackGround = false;

	@Override
	public void onBackPressed() {
		exit();
	}

	private View layout_dialog;
	private TextView tv_price;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_people_num;
	private TextView tv_start_adr;
	private TextView tv_end_adr;
	private TextView tv_is_car;
	private TextView tv_intention;

	private void initPop() {
		layout_dialog = findViewById(R.id.layout_dialog);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		tv_start_adr = (TextView) findViewById(R.id.tv_start_adr);
		tv_end_adr = (TextView) findViewById(R.id.tv_end_adr);
		tv_is_car = (TextView) findViewById(R.id.tv_is_car);
		tv_intention = (TextView) findViewById(R.id.tv_intention);
		// A click on the panel opens the order list without any extras.
		layout_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSelf(), NewOrdersActivity.class));
			}
		});
	}

	/**
	 * Ignored while the panel is already visible, so a second notice does not restart the timer or
	 * replace the contents. Otherwise it resets time to 30 and sends tick 1 at once.
	 */
	public void setMsg(JSONObject json) {
		if (!isShowing()) {
			time = 30;
			handler.sendEmptyMessage(1);
			layout_dialog.setVisibility(View.VISIBLE);
			tv_start_time.setText("出发时间：" + json.optString("start_time"));
			tv_end_time.setText("结束时间：" + json.optString("end_time"));
			tv_people_num.setText("同行人数：" + json.optString("along_no"));
			tv_start_adr.setText(json.optString("start_city"));
			tv_end_adr.setText(json.optString("end_city"));
			tv_price.setText("导游费用:" + json.optString("cont_price") + "元");
			tv_is_car.setText("是否用车："
					+ (json.optInt("is_car") == 1 ? getResources().getString(
							R.string.need_car) : getResources().getString(
							R.string.not_need_car)));
			tv_intention.setText("意向景点:" + json.optString("intention"));
		}
	}

	private boolean isShowing() {
		return layout_dialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * Resets all countdown state: it cancels the pending tick and clears orderNo, so the next tap
	 * on the grab button opens the list instead of grabbing. It also restores the label and icon.
	 */
	private void hide() {
		layout_dialog.setVisibility(View.GONE);
		handler.removeMessages(1);
		orderNo = null;
		tv_get_guide.setText("实时抢单");
		changImg(false);
		time = 30;
	}

	/**
	 * Each tick shows the remaining seconds and highlights the button. While time is above zero it
	 * schedules the next tick 1000 ms later and decrements. Trace: 30 is shown at 0 s and 0 at
	 * about 30 s, and that tick hides the panel.
	 */
	public Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				tv_get_guide.setText("抢单" + time + "s");
				changImg(true);
				if (time <= 0) {
					changImg(false);
					if (isShowing()) {
						hide();
					}
				} else {
					handler.sendEmptyMessageDelayed(1, 1000);
					time--;
				}
			}
			return false;
		}
	});
	int i = 0;
	/**
	 * Seconds left in the countdown; setMsg and hide reset it to 30.
	 */
	int time = 30;

	/**
	 * Returning true consumes the touch only when it was used to hide the panel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isShowing()) {
			hide();
			return true;
		}
		return false;
	}

	/**
	 * Set by the receiver and cleared by hide and by failed detail fetches; a non-empty value
	 * switches the grab button from opening the list to grabbing.
	 */
	private String orderNo;

	/**
	 * The panel appears only when the result is 1 and data is present. An error, another result,
	 * missing data or a parse failure clears orderNo, so the grab button goes back to opening the
	 * list.
	 */
	private void getOrderInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderNo);
		OkHttpClientManager.inputAsyn(this, HttpUrl.ORDER_DETAILS,
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception exception) {
						orderNo = null;
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							if (object.optInt("result") == 1) {
								JSONObject data = object.optJSONObject("data");
								if (data != null) {
									setMsg(data);
								} else {
									orderNo = null;
								}
							} else {
								orderNo = null;
							}
						} catch (Exception e) {
							orderNo = null;
							e.printStackTrace();
						}
					}
				}, params);
	}

	/**
	 * The request map takes orderNo before hide clears it further down. The loading dialog is
	 * dismissed in onFilish.
	 */
	private void getOrder() {
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", UserManager.getInstance().getUid() + "");
		params.put("order_id", orderNo);
		params.put("state", "1");
		OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.ORDER_SAVE,
				new ResultCallback<String>() {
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
							JSONObject json = new JSONObject(response);
							// Only a return value of "OK" counts as success and shows the
							// confirmation dialog; anything else shows the failure toast.
							if (json.optString("return").equals("OK")) {
								MyAlertDialog
										.showAlertView(
												getSelf(),
												0,
												"提示",
												"预约成功！请及时和游客联系，合理安排行程",
												"确认", "",
												new OnAlertViewClickListener() {
													@Override
													public void right() {
													}

													@Override
													public void left() {

													}
												});
							} else {
								MyToast.showToastShort(getSelf(), "抢单失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
		// This reset runs as soon as the request is queued, without waiting for the response.
		tv_get_guide.setText("实时抢单");
		changImg(false);
		if (isShowing()) {

			hide();
			handler.removeMessages(1);
		}
	}

	/**
	 * Response and errors are ignored, so a failed upload is simply replaced by the next fix.
	 */
	private void uploadLocation() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", lat + "");
		params.put("long", lon + "");
		params.put("cont_id", UserManager.getInstance().getUid() + "");
		OkHttpClientManager.inputAsyn(this, HttpUrl.CONT_POSITION, new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
			}
		}, params);
	}

	/**
	 * True shows the highlighted icon and orange text used during a countdown; false restores the
	 * default icon and grey text.
	 */
	private void changImg(boolean flag) {
		if (flag) {
			tv_get_guide.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.main_bottom_4, 0, 0);
			tv_get_guide.setTextColor(getResources().getColor(
					R.color.orange_text));
		} else {
			tv_get_guide.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.main_bottom_2, 0, 0);
			tv_get_guide.setTextColor(ColorStateList.valueOf(Color
					.parseColor("#4F4F4F")));
		}
	}
}

/*
 * Lets the user pay for the Order passed in the launching intent, by Alipay, WeChat or account
 * balance. The RadioGroup listener records the chosen method in currentIndex, and surePay
 * dispatches on it once the network check passes. Balance payment and the follow-up call after
 * Alipay each post to the server and call paySuccess on a success code. WeChat results arrive
 * later as a broadcast, which starts a server order-state query. paySuccess replaces any open
 * OrderDetailActivity with a new one for the same order number and closes this screen.
 */
package com.taldavo.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.alipay.AlipayUtils;
import com.taldavo.travel.alipay.PayLinstener;
import com.taldavo.travel.model.Coupon;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.taldavo.travel.wxpay.WeixinUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayNowActivity extends BaseActivity {

	TextView tv_title;
	Context mContext;
	RadioGroup rb_1;

	private TextView tv_order_no;

	private TextView tv_money;

	private TextView tv_name;

	private TextView tv_discount;
	/**
	 * Selected payment method: -1 none chosen, 0 Alipay, 1 WeChat, 2 balance. Only the radio
	 * listener sets it, and surePay reads it.
	 */
	int currentIndex = -1;

	private Order order;
	/**
	 * Request code for the coupon picker; onActivityResult matches it to read the returned Coupon.
	 */
	protected static final int CHOICE_COUPON = 0;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_pay);
		mContext =this;
		// Registering here lets WeChat results broadcast under this action reach receiver;
		// onDestroy unregisters it, so the two calls must stay paired.
		registerReceiver(receiver, new IntentFilter("com.xinfu.travel.activity.wx_pay_result"));
	}

	@Override
	public void getIntentData() {
		// The Order is read before initView, which dereferences its fields at once.
		order = (Order) getIntent().getSerializableExtra("data");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("立即支付");
		rb_1 = (RadioGroup) findViewById(R.id.rb_1);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_no.setText("订单号："+order.orderNo);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("总额："+order.money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText("收款人："+order.getGuideNick());
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		IWXAPI  api = WXAPIFactory.createWXAPI(this, null);
		// When the WeChat app is absent, radio2 is hidden, so currentIndex cannot become 1 and
		// surePay never reaches wxPay.
		if (!api.isWXAppInstalled()) {
			findViewById(R.id.radio2).setVisibility(View.GONE);
		}
	}

	@Override
	public void initLinstener() {
		back();
		rb_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to the index surePay switches on; any other id leaves the
				// previous value.
				switch (checkedId) {
				case R.id.radio1:
					currentIndex = 0;
					break;
				case R.id.radio2:
					currentIndex = 1;
					break;
				case R.id.radio3:
					currentIndex = 2;
					break;

				default:
					break;
				}
			}
		});
		
		tv_discount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSelf(), CouponsActivity.class);
				intent.putExtra("isCanBack", true);
				// The chosen coupon comes back through onActivityResult under CHOICE_COUPON.
				startActivityForResult(intent, CHOICE_COUPON);
			}
		});
	}

	@Override
	public void initData() {

	}
	
	/**
	 * Takes a View, so it serves as a click handler. A tap shows a toast and does nothing else
	 * until a method is chosen, and returns when NetUtils reports no connection.
	 */
	public void surePay(View v){
		if(currentIndex == -1){
			MyToast.showToastShort(this, "请选择支付方式");
			return;
		}
		if(!NetUtils.isConnectedMsg(this)){
			return;
		}
		switch (currentIndex) {
		case 0:
			aliPay();
			break;
		case 1:
			wxPay();
			break;
		case 2:
			balancePay();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts user and order fields to the balance endpoint. A result of 1 means paid and -2 means
	 * insufficient balance. Any other value, including a missing key (optInt gives 0), is a
	 * failure.
	 */
	private void balancePay() {
		showLoadingDialog();
		Map<String , String> params=new HashMap<String, String>();
		params.put("uid",UserManager.getInstance().getUid()+"");
		params.put("uphone", UserManager.getInstance().getPhone());
		params.put("uname", UserManager.getInstance().getUserName());
		params.put("order_id", order.orderNo);
		params.put("money", order.money);
		params.put("gphone", order.getTel());
		params.put("gid", order.guideId);
		OkHttpClientManager.inputAsyn(this, HttpUrl.BALANCE_PAY, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onFilish() {
				// The loading dialog shown at the start of balancePay is dismissed here, not in
				// onResponse or onError.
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
					JSONObject object = new JSONObject(response);
					int result = object.optInt("result");
					if(result == 1){
						paySuccess();
					}else  if(result == -2){
						MyToast.showToastShort(getSelf(),"余额不足");
					}else{
						MyToast.showToastShort(getSelf(),"支付失败");
					}
				} catch (JSONException e) {
					MyToast.showToastShort(getSelf(), "网络错误");
					e.printStackTrace();
				}
			}
		},params);
	}

	private void wxPay() {
		WeixinUtils wx = new WeixinUtils(this);
		// order.money is parsed as a float, so a non-numeric amount throws NumberFormatException
		// before the WeChat call. The outcome comes back through receiver, not through this
		// method.
		wx.pay(this, Float.parseFloat(order.money), order.orderNo, order.guideId);
	}

	private void aliPay() {
		AlipayUtils alipay = new AlipayUtils(this);
		// endPay receives 0 for failure, 1 for success and 2 for pending confirmation; only 1 goes
		// on to afterAlipayResult.
		alipay.pay("订单支付", "订单支付", order.money, new PayLinstener() {
			@Override
			public void startPay() {
			}

			@Override
			public void endPay(int result) {
				switch (result) {
				case 0:
					MyToast.showToastShort(getSelf(), "支付失败");
					break;
				case 1:
					MyToast.showToastShort(getSelf(), "支付成功");
					afterAlipayResult();
					break;
				case 2:
					MyToast.showToastShort(getSelf(), "支付结果确认中");
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Reports a completed Alipay payment to the recharge endpoint with type 2. Unlike balancePay,
	 * success is read from the data key equal to 1, and the order's phone and guide id go under
	 * cphone and cid.
	 */
	private void afterAlipayResult() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserManager.getInstance().getUid()+"");
		params.put("uname", UserManager.getInstance().getUserName());
		params.put("uphone", UserManager.getInstance().getPhone());
		params.put("order_id", order.orderNo);
		params.put("money", order.money);
		params.put("cphone",order.getTel());
		params.put("cid", order.guideId);
		params.put("type", "2");
		showLoadingDialog();
		OkHttpClientManager.inputAsyn(this, HttpUrl.TO_RECHARGE, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				MyToast.showNetError(getSelf());
			}
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					int result = object.optInt("data");
					if(result == 1){
						paySuccess();
					}else{
						MyToast.showToastShort(getSelf(), "支付失败");
					}
				} catch (Exception e) {
					MyToast.showToastShort(getSelf(), "网络错误");
					e.printStackTrace();
				}
				}

			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}
		}, params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so backing out of the coupon picker leaves tv_discount
		// unchanged.
		if(resultCode  == RESULT_OK ){
			switch (requestCode) {
			case CHOICE_COUPON:
				Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
				tv_discount.setText("优惠券("+coupon.money+")");
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Handles the WeChat result broadcast: -2 cancelled, -1 failed, and 0 success, which is then
	 * confirmed with the server. A missing extra defaults to -1 and is shown as a failure.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.xinfu.travel.activity.wx_pay_result")){
				int result = intent.getIntExtra("result", -1);
				switch (result) {
				case -2:
					MyToast.showToastShort(getSelf(), "取消支付");
					break;
				case -1:
					MyToast.showToastShort(getSelf(), "支付失败");
					break;
				case 0:
					checkPayResult();
					break;

				default:
					break;
				}
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Asks the order-state endpoint about this order. The payment counts as complete only when
	 * data is 1 and info.state is 2, the same state paySuccess writes into order; any other state
	 * shows nothing.
	 */
	private void checkPayResult() {
		showLoadingDialog();
		Map<String, String > params = new HashMap<String, String>();
		params.put("order_id", order.orderNo);
		OkHttpClientManager.inputAsyn(this, HttpUrl.ORDER_STATE, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				
			}
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					  int result = object.optInt("data");
					  if(result == 1){
						  JSONObject info = object.optJSONObject("info");
						  if(info.optInt("state") == 2){
							  paySuccess();
						  }
					  }else{
						  MyToast.showToastShort(getSelf(), "支付结果查询失败");
					  }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFilish() {
				super.onFilish();
				dismissLoadingDialog();
			}
		}, params);
	}
	
	protected void paySuccess() {
		MyAlertDialog.showAlertView(getSelf(), 0, "提示", "支付成功，导游将尽快和你联系，请保持手机畅通，行程结束后请点击行程结束按钮，祝你旅途愉快", "确认", "", new MyAlertDialog.OnAlertViewClickListener() {
			
			@Override
			public void right() {
			}
			
			@Override
			public void left() {
				// OrderDetailActivity keeps a static reference to a live instance. Finishing it
				// and clearing the reference before starting a new one leaves a single detail
				// screen, which receives only orderNo.
				if(OrderDetailActivity.activity !=null){
					OrderDetailActivity.activity.finish();
					OrderDetailActivity.activity =null;
				}
				Intent intent = new Intent(getSelf(), OrderDetailActivity.class);
				order.setState("2");
				intent.putExtra("orderNo", order.orderNo);
				startActivity(intent);
				finish();
			}
		});
	}
}

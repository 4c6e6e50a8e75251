/*
 * Shows one travel order fetched from the server and offers actions that depend on its state and
 * on the user's type. initData posts the order number and user type to ORDER_DESC, turns the first
 * array element of the reply into an Order, stores it in the order field and passes it to setData.
 * setData fills the text views and sets the labels of the two action buttons. onClick then hands
 * those labels to btnClick or tvClick, which open other screens or call cancelOrder and
 * changeState. Those post to the server and, on success, return RESULT_OK and close the screen.
 * Every action handler reads the order field, which is only set once the detail reply has been
 * parsed.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.tourist.GoNowActivity;
import com.taldavo.travel.activity.tourist.PostReleaseActivity;
import com.taldavo.travel.model.Order;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.taldavo.travel.view.MyAlertDialog;
import com.taldavo.travel.view.MyAlertDialog.OnAlertViewClickListener;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener{
	ImageView iv_chead;
	ImageView iv_head;
	/**
	 * Read from the "orderNo" extra and sent as "order_id" when loading the details.
	 */
	private String orderNo;
	TextView tv_tel;
	TextView tv_guide_no;
	TextView tv_order_no;
	TextView tv_begin_adr;
	TextView tv_end_adr;
	TextView tv_begin_time;
	TextView tv_end_time;
	TextView tv_total_time;
	TextView tv_money;
	TextView tv_title;
	TextView tv_right;
	TextView tv_intention;
	TextView tv_is_car;
	/**
	 * First action button; its current label, not its id, picks the branch in btnClick.
	 */
	Button btn_function;
	/**
	 * Second action button; its current label picks the branch in tvClick.
	 */
	Button tv_function;
	Button btn_trip_success;
	/**
	 * Null until the ORDER_DESC reply is parsed; cancelOrder, changeState and both click helpers
	 * dereference it.
	 */
	Order order;
	public static OrderDetailActivity activity;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_order_details);
		// Holds the most recently created instance; each new one replaces it, and it is cleared
		// when that instance is destroyed.
		activity=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	public void getIntentData() {
		orderNo=getIntent().getStringExtra("orderNo");
	}

	@Override
	public void initView() {
		btn_function=(Button) findViewById(R.id.btn_function);
		
		tv_order_no=(TextView) findViewById(R.id.tv_order_no);//订单编号
		tv_function=(Button) findViewById(R.id.tv_function);
		tv_guide_no=(TextView) findViewById(R.id.tv_guide_no);
		tv_tel=(TextView) findViewById(R.id.tv_tel);//联系人电话
		tv_begin_adr=(TextView) findViewById(R.id.tv_begin_adr);
		tv_end_adr=(TextView) findViewById(R.id.tv_end_adr);
		tv_begin_time=(TextView) findViewById(R.id.tv_begin_time);
		tv_end_time=(TextView) findViewById(R.id.tv_end_time);
		tv_total_time=(TextView) findViewById(R.id.tv_total_time);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		tv_right=(TextView) findViewById(R.id.tv_right);//订单状态
		iv_head=(ImageView) findViewById(R.id.iv_head);
		btn_trip_success=(Button) findViewById(R.id.btn_trip_success);
		tv_intention=(TextView) findViewById(R.id.tv_intention);
		tv_is_car=(TextView) findViewById(R.id.tv_is_car);
		iv_chead=(ImageView) findViewById(R.id.iv_chead);
	}

	@Override
	public void initLinstener() {
		back();
		tv_right.setOnClickListener(this);
		findViewById(R.id.iv_call).setOnClickListener(this);
		btn_function.setOnClickListener(this);
		tv_function.setOnClickListener(this);
		btn_trip_success.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The dialog is dismissed in onFilish, so the callback clears it on both the success and
		// the error path.
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id",orderNo);
		// Sending the user type as "tags" matters because setData treats type 2 differently.
		params.put("tags", UserManager.getInstance().getUserType());
		OkHttpClientManager.inputAsyn(getSelf(),
				HttpUrl.ORDER_DESC,
				new OkHttpClientManager.ResultCallback<String>() {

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
					public void onResponse(String jsonData) {
						try {
							// Only element 0 is read. An empty array makes optString(0) return "",
							// Gson returns null for that, and setData(null) then throws; the catch
							// turns this into the network-error toast.
							JSONArray jsonArray = new JSONArray(jsonData);
							if (jsonArray != null) {
								String orderJson=jsonArray.optString(0);
								Gson gson = new Gson();
								TypeToken<Order> type = new TypeToken<Order>() {
								};
								Order data = gson.fromJson(orderJson, type.getType());
								OrderDetailActivity.this.order=data;
								setData(data);
							}
						} catch (Exception e) {
							MyToast.showNetError(getSelf());
							e.printStackTrace();
						}

					}
				}, params);
	}
	private void setData(Order data){
		tv_right.setText(data.getState());
		tv_order_no.setText("订单编号："+data.orderNo);
		// For type 2 the two image URLs swap places and the name and phone lines are labelled for
		// the tourist; for other types they are labelled for the guide.
		if (UserManager.getInstance().getType()==2) {
			ImageLoader.getInstance().displayImage(data.url, iv_chead);
			ImageLoader.getInstance().displayImage(data.cImg, iv_head);
			tv_guide_no.setText("游客姓名："+data.getTouristNick());
			tv_tel.setText("联系游客："+data.getTel());
		}else {
			ImageLoader.getInstance().displayImage(data.cImg, iv_chead);
			ImageLoader.getInstance().displayImage(data.url, iv_head);
			
			tv_guide_no.setText("导游姓名："+data.getGuideNick());
			tv_tel.setText("联系导游："+data.getTel());
		}
		tv_begin_adr.setText("服务起点："+data.beginAdr);
		tv_end_adr.setText("服务终点："+data.endAdr);
		tv_begin_time.setText("出发时间："+data.beginTime);
		tv_end_time.setText("结束时间："+data.endTime);
		tv_total_time.setText("计划时长："+data.totalTime);
		
		// money is shown as received, with the currency unit appended.
		tv_money.setText("导游费用："+data.money+"元");//服务费用
		tv_intention.setText("意向景点："+data.intention);
		tv_is_car.setText("是否用车："+data.getIsCar());
		String state=data.getState();
		// The labels set in this switch are the exact strings that btnClick and tvClick match, so
		// renaming a label means changing the matching case too. Buttons are only made visible
		// here, apart from one hide for type 2, so each keeps its layout visibility unless a
		// branch changes it.
		switch (state) {
		case "待回复":
			if (UserManager.getInstance().getType()==2) {
				tv_function.setVisibility(View.VISIBLE);
				tv_function.setText("立即回复");
			}
			break;
		case "待收账":
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setText("查看到账");
			break;
		// For type 2 a cancelled order changes nothing; other users get a refund-view label and a
		// restore label.
		case "已取消":
			if (UserManager.getInstance().getType()==2) {
				
			}else {
				tv_function.setVisibility(View.VISIBLE);
				tv_function.setText("查看退款");
				btn_function.setText("恢复订单");
			}
			
			break;
		case "已完成":
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setText("查看评价");
			if (UserManager.getInstance().getType()==2) {
				
			}else {
				btn_function.setText("再次预约");
			}
			break;
		case "待付款":
			btn_function.setVisibility(View.VISIBLE);
			tv_function.setVisibility(View.VISIBLE);
			tv_function.setText("立即付款");
			btn_function.setText("取消订单");
			// Cancel buttons get the disabled-style background but stay clickable, since only the
			// drawable changes.
			btn_function.setBackgroundResource(R.drawable.button_enabled_false);
			break;
		case "待接单":
			btn_function.setVisibility(View.VISIBLE);
			btn_function.setText("取消出行");
			btn_function.setBackgroundResource(R.drawable.button_enabled_false);
			break;
		// Both states share this branch. Type 2 gets the cancel-acceptance label but the button is
		// then hidden, while other users also see the trip-finished button.
		case "已接单":
		case "待行程":
			btn_function.setVisibility(View.VISIBLE);
			btn_function.setBackgroundResource(R.drawable.button_enabled_false);
			if (UserManager.getInstance().getType()==2) {
				btn_function.setText("取消接单");
				btn_function.setVisibility(View.GONE);
			}else {
				btn_function.setText("取消订单");
				btn_trip_success.setVisibility(View.VISIBLE);
			}
			break;
		case "待评价":
			if (UserManager.getInstance().getType()!=2) {
				btn_function.setVisibility(View.VISIBLE);
				btn_function.setText("立即评价");
				
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the only handler that checks order for null before use; the number is forced to
		// a string with +"".
		case R.id.iv_call://电话
			if(order!=null){
				PPApplication.getInstance().call(OrderDetailActivity.this, order.getTel()+"");
			}
			
			break;
		case R.id.btn_function:
			btnClick(btn_function.getText().toString());
			break;
		case R.id.btn_trip_success:
			// The dialog only appears once checkTime allows it. Its left callback ends the trip
			// through changeState("3"), and its right callback does nothing.
			if(checkTime()){
				MyAlertDialog.showAlertView(getSelf(), 0, "提示", "你的行程是否已全部结束？行程结束后请给与导游评价", "确认结束", "继续行程", new OnAlertViewClickListener() {
					
					@Override
					public void right() {
						
						
						
					}
					
					@Override
					public void left() {
						changeState("3");
					}
				});
			}
			
			break;
		case R.id.tv_function:
			tvClick(tv_function.getText().toString());
			break;

		default:
			break;
		}
	}
	/**
	 * 
	 * @return  true开始时间+1小时
	 */
private boolean checkTime(){//是否大于行程开始时间一小时
	
	// Stays false on a parse error or when called too early, so the confirmation dialog is
	// skipped.
	boolean canEnd=false;
	try {
		// beginTime must be in this exact pattern; if parsing fails, the catch leaves canEnd false
		// and no toast is shown, so the trip cannot be ended.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date time = format.parse(order.beginTime);
		// 1*60*60*1000 is 3,600,000 ms. For example, a trip that began at 09:30 can be ended from
		// 10:30 on; at 10:29 the toast shows and false is returned.
		if(System.currentTimeMillis() < (time.getTime()+1*60*60*1000)){
			MyToast.showToastShort(getSelf(), "离行程开始时间不足1小时，不能结束行程");
			canEnd=false;
		}else {
			canEnd=true;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	return canEnd;
}
	/**
	 * 第二个按钮事件
	 * @param title
	 */
	private void tvClick(String title){
		// Every branch launches with request code 1, so a RESULT_OK from any of these screens
		// reaches onActivityResult.
		Intent intent=new Intent();
		switch (title) {
		// The review-view and reply branches send the same seven extras to ReleaseDetailsActivity.
		case "查看评价":
			intent.setClass(this, ReleaseDetailsActivity.class);
			intent.putExtra("id", order.id);
			intent.putExtra("url", order.url);
			intent.putExtra("orderNo", order.orderNo);
			intent.putExtra("start_time", order.beginTime);
			intent.putExtra("address", order.endAdr);
			intent.putExtra("money", order.money);
			intent.putExtra("time", order.orderTime);
			break;
		case "立即回复"://回复评价
			intent.setClass(this, ReleaseDetailsActivity.class);
			intent.putExtra("id", order.id);
			intent.putExtra("url", order.url);
			intent.putExtra("orderNo", order.orderNo);
			intent.putExtra("start_time", order.beginTime);
			intent.putExtra("address", order.endAdr);
			intent.putExtra("money", order.money);
			intent.putExtra("time", order.orderTime);
			break;
		case "立即付款"://支付
			intent.setClass(this, PayNowActivity.class);
			// The whole Order goes in as one extra, which compiles only because Order is
			// Serializable or Parcelable.
			intent.putExtra("data", order);
			break;
		case "查看退款"://退款
			intent.setClass(this, SeeStateActivity.class);
			// The same screen serves two cases: 0 is used from the refund label and 1 from the
			// arrival label.
			intent.putExtra("state", 0);
			break;
		case "查看到账"://到账
			intent.setClass(this, SeeStateActivity.class);
			intent.putExtra("state", 1);
			break;
		case "立即出行":
			intent.setClass(this, GoNowActivity.class);
			intent.putExtra("data", order);
			break;
		default:
			break;
		}
		startActivityForResult(intent, 1);
	}
	/**
	 * 第一个按钮事件
	 * @param title
	 */
	private void btnClick(String title){
		Intent intent=new Intent();
		switch (title) {
		// Confirming calls cancelOrder; declining leaves the order as it is.
		case "取消出行"://取消订单
			MyAlertDialog.showAlertView(getSelf(), 0, "提示", "你确认要取消行程吗？取消后将没有导游为你服务", "确认取消", "继续行程", new OnAlertViewClickListener() {
				
				@Override
				public void right() {
					
				}
				
				@Override
				public void left() {
					//取消订单
					cancelOrder();
					
				}
			});
			break;
		case "取消接单"://取消接单
			// State code "7" goes straight to changeState with no confirmation dialog.
			changeState("7");
			break;
		case "取消订单":
				// The warning text depends on the order's current state; for any state other than
				// these two the label does nothing.
				if(order.getState().equals("待付款")){
					MyAlertDialog.showAlertView(getSelf(), 0, "提示", "你确认要取消行程吗？已有导游接单，请确认与导游联系沟通后再取消", "确认取消", "继续行程", new OnAlertViewClickListener() {
						
						@Override
						public void right() {
							
						}
						
						@Override
						public void left() {
							//取消订单
							cancelOrder();
							
						}
					});
				}else if (order.getState().equals("待行程")) {
					MyAlertDialog.showAlertView(getSelf(), 0, "提示", "行程即将开始，你确认要取消行程吗？取消前请确保和导游已达成一致，否则将影响你在平台的信誉", "确认取消", "继续行程", new OnAlertViewClickListener() {
						
						@Override
						public void right() {
							
						}
						
						@Override
						public void left() {
							//取消订单
							cancelOrder();
							
						}
					});
				}
			
			break;
		case "立即评价":
			intent.setClass(this, PostReleaseActivity.class);
			intent.putExtra("money", order.money);
			intent.putExtra("orderNo", order.orderNo);
			intent.putExtra("address", order.beginAdr);
			intent.putExtra("time", order.orderTime);
			intent.putExtra("img", order.url);
			intent.putExtra("id", order.id);
			// Request code 2 keeps the review screen's result apart from the tvClick screens,
			// though onActivityResult treats both codes alike.
			startActivityForResult(intent, 2);
			break;
		// These two labels are set in setData but have no action here.
		case "再次预约":
			break;
		case "恢复订单":
			break;
		default:
			break;
		}
	}
	private void cancelOrder(){
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		// orderNo+"" turns a null number into the text "null" rather than failing.
		params.put("order_id",order.orderNo+"");
		params.put("uid",UserManager.getInstance().getUid()+"");
		// Sends the raw state field, whereas setData and btnClick use getState().
		params.put("state", order.state);
		params.put("money",order.money);
		OkHttpClientManager.inputAsyn(getSelf(),
				HttpUrl.CANCEL_ORDER,
				new OkHttpClientManager.ResultCallback<String>() {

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
					public void onResponse(String jsonData) {
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Success needs "result" to equal 1; a missing key reads as 0 and
							// gives the failure toast.
							int result = jsonObject.optInt("result");
							if(result==1){
								MyToast.showToastShort(OrderDetailActivity.this, "取消成功");
								// The launching screen receives RESULT_OK only after a confirmed
								// cancellation.
								OrderDetailActivity.this.setResult(RESULT_OK);
								finish();
							}else {
								MyToast.showToastShort(OrderDetailActivity.this, "取消失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, params);
	}
	/**
	 * state is final because the anonymous callback reads it after the request completes.
	 */
	private void changeState(final String state){
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id",order.orderNo);
		params.put("state", state);
		OkHttpClientManager.inputAsyn(getSelf(),
				HttpUrl.ORDER_SAVE,
				new OkHttpClientManager.ResultCallback<String>() {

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
					public void onResponse(String jsonData) {
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							// Only "OK" counts as success; any other value, or a missing key (read
							// as ""), leaves the screen open with only the loading dialog
							// dismissed.
							String ret = jsonObject.optString("return");
							if(ret.equals("OK")){
								// Ending a trip ("3") goes straight to the review screen with the
								// same extras as the review button. This screen then finishes, so
								// no result for request code 2 comes back to it.
								if(state.equals("3")){
									Intent intent=new Intent();
									intent.setClass(getSelf(), PostReleaseActivity.class);
									intent.putExtra("money", order.money);
									intent.putExtra("orderNo", order.orderNo);
									intent.putExtra("address", order.beginAdr);
									intent.putExtra("time", order.orderTime);
									intent.putExtra("img", order.url);
									intent.putExtra("id", order.id);
									startActivityForResult(intent, 2);
									finish();
								}else {
									// Other state changes just report RESULT_OK and close, as
									// cancelOrder does.
									OrderDetailActivity.this.setResult(RESULT_OK);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, params);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns RESULT_OK, under either request code, is passed on to this
		// screen's caller and closes it. Other result codes leave the details open but do not
		// reload them.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}

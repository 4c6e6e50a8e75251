/*
 * Collects a recipient name, phone and address for a goods order and submits them to the server.
 * getIntentData reads the goods id and its integral cost from the launching intent. The confirm
 * button checks the three inputs in order, storing each in a field, and only then calls change.
 * change posts those fields with the user's type and uid, and on a response whose "return" is 1 it
 * lowers the cached integral, shows the server's "title" and closes the screen.
 */
package com.taldavo.travel.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 * 
 */
public class ReceiptAddressActivity extends BaseActivity {
	private TextView tv_title;
	private EditText et_name, et_phone, et_address;
	/**
	 * Defaults to -1 when the intent lacks the extra, and is then sent to the server as "-1".
	 */
	private int goodsId;
	/**
	 * Cost deducted from the cached integral after a successful order; defaults to -1 when the
	 * extra is absent.
	 */
	private int integral;
	private String name;
	private String phone;
	private String address;


	@Override
	public void setContentView() {
		setContentView(R.layout.activity_receipt_address);
	}

	@Override
	public void getIntentData() {
		goodsId=getIntent().getIntExtra("goodsId",-1);
		integral=getIntent().getIntExtra("integral", -1);
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");
		et_name=(EditText)findViewById(R.id.et_name);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_address=(EditText)findViewById(R.id.et_address);
	}

	@Override
	public void initLinstener() {
		back();
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name=et_name.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					MyToast.showToastShort(getSelf(),"请输入姓名");
					return;
				}
				phone=et_phone.getText().toString().trim();
				// Only the length is checked, so any trimmed 11-character string passes, digits or
				// not.
				if(phone.length()!=11){
					MyToast.showToastShort(getSelf(),"请输入正确手机号");
					return;
				}
				address=et_address.getText().toString().trim();
				if(TextUtils.isEmpty(address)){
					MyToast.showToastShort(getSelf(),"请输入详细地址");
					return;
				}
				// change reads the name, phone and address fields that the checks above have just
				// set.
				change();
			}
		});
	}

	@Override
	public void initData() {
		
	}



	private void change() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", UserManager.getInstance().getUserType());
		params.put("uid", UserManager.getInstance().getUid()+"");
		params.put("goods_id", goodsId+"");
		params.put("user_name", name);
		params.put("phone", phone);
		params.put("address", address);
		OkHttpClientManager.inputAsyn(getSelf(),
				HttpUrl.GOODS_ORDER, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Any other return value, or a parse failure, leaves the screen open
							// with no message.
							if (json.optInt("return") == 1) {
								// Only the locally cached value changes; for example, a cached 500
								// with an integral of 120 becomes 380.
								UserManager.getInstance().setIntegral(UserManager.getInstance().getIntegral()-integral);
								MyToast.showToastShort(getSelf(),
										json.optString("title"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, params);
	}
}

/*
 * Lists goods that can be bought with points and starts checkout for an item the user can afford.
 * initData requests GOODS_LIST, and the typed callback hands response.goods to initAdapter. A
 * click reported by the adapter goes through exChange, which compares the item's price with the
 * balance in UserManager.
 */
package com.taldavo.travel.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.R;
import com.taldavo.travel.adapter.IntegralAdapter;
import com.taldavo.travel.callback.OnViewClickListener;
import com.taldavo.travel.model.IntegralList;
import com.taldavo.travel.utils.HttpUrl;
import com.taldavo.travel.utils.MyToast;
import com.taldavo.travel.utils.NetUtils;
import com.taldavo.travel.utils.OkHttpClientManager;
import com.taldavo.travel.utils.UserManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分商城
 * 
 *
 */
public class IntegralMallActivity extends BaseActivity {

	private ListView lv_integral_mall;
	private IntegralAdapter adapter;
	private IntegralList.Integral currentItem;
	private TextView tv_title;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_integral_mall);
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分商城");
		lv_integral_mall = (ListView) findViewById(R.id.lv_integral_mall);
	}

	@Override
	public void initLinstener() {
		back();
	}

	@Override
	public void initData() {
		if(NetUtils.isConnectedMsg(this)){
			showLoadingDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("tags", UserManager.getInstance().getUserType());
			params.put("id", UserManager.getInstance().getUid()+"");
			// The callback is typed IntegralList, so OkHttpClientManager delivers a parsed object
			// whose goods field feeds the adapter.
			OkHttpClientManager.inputAsyn(getSelf(), HttpUrl.GOODS_LIST, new OkHttpClientManager.ResultCallback<IntegralList>(){
				
				@Override
				public void onFilish() {
					dismissLoadingDialog();
				}

				@Override
				public void onError(Request request, Exception e) {
					
				}

				@Override
				public void onResponse(IntegralList response) {
					initAdapter(response.goods);
				}
			}, params);
		}
	}

	private void initAdapter(List<IntegralList.Integral> list){
		adapter = new IntegralAdapter(this,list);
		lv_integral_mall.setAdapter(adapter);
		// The adapter reports clicks by row position through this listener, and each click starts
		// exChange.
		adapter.setOnViewClickLinstener(new OnViewClickListener() {
			
			@Override
			public void onViewClick(int position) {
				exChange(position);
			}
		});
	}
	
	private void exChange(int position){
		currentItem = adapter.getItem(position);
		// A balance equal to the price is enough: with 100 points an item costing 100 proceeds,
		// while one costing 120 shows the insufficient-points toast.
		if(UserManager.getInstance().getIntegral() < currentItem.integral){
			MyToast.showToastShort(this, "积分不足");
		}else{
			// Only goodsId and the point cost are passed on; the address screen gets nothing else
			// about the item.
			Intent intent = new Intent(this,ReceiptAddressActivity.class);
			intent.putExtra("goodsId", currentItem.goodsId);
			intent.putExtra("integral", currentItem.integral);
			startActivity(intent);
		}
	}
	
}

/*
 * Shows orders in item_order rows over a list the caller passes in, which setObjects can replace.
 * The type given at construction picks the row style: 0 shows the order's state text and hides the
 * right-hand image, 1 hides the state and shows that image.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.model.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	List<Order> objects;
	Context context;
	/**
	 * Row style selector; only 0 and 1 are handled in getView.
	 */
	int type = 0;

	public OrderAdapter(Context context, List<Order> objects, int type) {
		this.objects = objects;
		this.context = context;
		this.type = type;
	}

	/**
	 * Only swaps the reference; getCount and getItem read the new list, and the rows change once
	 * the adapter is notified or redrawn.
	 */
	public void setObjects(List<Order> objects) {
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Order getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_start_time = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_end_address = (TextView) convertView
					.findViewById(R.id.tv_end_address);
			holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Price and money views below both show order.money, with different labels.
		final Order order = getItem(position);
		ImageLoader.getInstance().displayImage(order.url, holder.iv_img,
				PPApplication.getInstance().normalOptions());
		holder.tv_price.setText("导游费用:" + order.money);
		holder.tv_money.setText("￥" + order.money);
		holder.tv_start_time.setText("出发时间:" + order.beginTime);
		holder.tv_end_address.setText("服务终点:" + order.endAdr);
		// Both branches set both views, because a recycled row may keep the visibility left by the
		// other style.
		if(type == 0){
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.iv_right.setVisibility(View.GONE);
			holder.tv_state.setText(order.getState());
		} else if(type == 1){
			holder.tv_state.setVisibility(View.GONE);
			holder.iv_right.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_img;
		TextView tv_price;
		TextView tv_money;
		TextView tv_start_time;
		TextView tv_state;
		TextView tv_end_address;
		ImageView iv_right;
	}
}

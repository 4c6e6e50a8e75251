/*
 * Lists orders with an image and labelled fields for the order number, destination, price and
 * start date, reusing rows through a ViewHolder.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.R;
import com.taldavo.travel.model.Order;

import java.util.List;

/**
 * 发布给我的评价
 */
public class ReleasedAdapter extends ArrayAdapter<Order> {

	public ReleasedAdapter(Context context, List<Order> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_released, null);
			holder.iv_release_img = (ImageView) convertView
					.findViewById(R.id.iv_release_img);
			holder.tv_release_title = (TextView) convertView
					.findViewById(R.id.tv_release_title);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = getItem(position);
		// No options are passed, so the loader's defaults set in PPApplication apply.
		ImageLoader.getInstance().displayImage(order.url, holder.iv_release_img);
		// Each field is shown after its label; for example, orderNo 1001 shows as 订单编号：1001.
		holder.tv_release_title.setText("订单编号：" + order.orderNo);
		holder.tv_address.setText("目的地：" + order.endAdr);
		holder.tv_money.setText("￥" + order.money);
		holder.tv_time.setText("日期：" + order.beginTime);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_release_img;
		TextView tv_release_title;
		TextView tv_address;
		TextView tv_money;
		TextView tv_time;
	}
}

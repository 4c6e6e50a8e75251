/*
 * Shows each coupon's name and amount, and reuses recycled rows through a ViewHolder kept in the
 * row's tag.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavo.travel.R;
import com.taldavo.travel.model.Coupon;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponsAdapter extends ArrayAdapter<Coupon> {

	public CouponsAdapter(Context context, List<Coupon> objects) {
		// Resource id 0 is passed because getView inflates item_coupons itself instead of using
		// ArrayAdapter's default layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_coupons, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = getItem(position);
		holder.tv_name.setText(coupon.name);
		// The amount is shown as given after the yuan sign; for example, 20 becomes ￥20.
		holder.tv_money.setText("￥" + coupon.money);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_name;
		TextView tv_money;
	}
}

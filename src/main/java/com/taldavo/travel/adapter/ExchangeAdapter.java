/*
 * Lists points records, showing each entry's description, date and points, with rows recycled
 * through a ViewHolder.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavo.travel.R;
import com.taldavo.travel.model.Interal;

import java.util.List;

/**
 * 积分明细
 */
public class ExchangeAdapter extends ArrayAdapter<Interal> {

	public ExchangeAdapter(Context context, List<Interal> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates item_exchange and keeps its three text views in the tag; a recycled
		// row reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_exchange, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_integral = (TextView) convertView.findViewById(R.id.tv_integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Interal interal = getItem(position);
		holder.tv_content.setText(interal.content);
		holder.tv_time.setText(interal.date);
		// Points are shown with the 积分 suffix; for example, 50 gives 50积分.
		holder.tv_integral.setText(interal.integral + "积分");
		return convertView;
	}

	public class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_integral;
	}
}

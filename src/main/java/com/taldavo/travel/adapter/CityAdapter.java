/*
 * Shows an array of city names, one per row. The row's tag caches its TextView, so the lookup runs
 * only when a row is first inflated and recycled rows just get new text.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldavo.travel.R;

/**
 * 城市列表
 */
public class CityAdapter extends ArrayAdapter<String> {

	public CityAdapter(Context context, String[] objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_city;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_city, null);
			tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			convertView.setTag(tv_city);
		} else {
			tv_city = (TextView) convertView.getTag();
		}
		// The city string is used as the row text unchanged.
		tv_city.setText(getItem(position));
		return convertView;
	}

}

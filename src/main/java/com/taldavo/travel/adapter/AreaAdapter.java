/*
 * Binds city rows to a sorted list and shows a letter header on the first row of each group. A
 * row's section is the first character of its sort key. The header appears when the row is the
 * first position whose key starts with that character, so rows with the same letter must sit
 * together for each group to get a single header.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldavo.travel.R;
import com.taldavo.travel.model.Area;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表
 */
public class AreaAdapter extends BaseAdapter {
	private Context context;
	private List<Area> list;

	public AreaAdapter(Context context, List<Area> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 列表数据变化时刷新
	 */
	public void updateListView(List<Area> list) {
		// Keeps the passed list itself rather than a copy, and redraws the rows straight away.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Area getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sort_listview, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area area = list.get(position);
		// 每个字母的第一行显示字母
		int section = getSectionForPosition(position);
		// Example: keys starting A, A, B give sections 'A', 'A', 'B'; positions 0 and 2 show a
		// header and position 1 hides it.
		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(area.getContactsSortKey());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(area.getName());
		return convertView;
	}

	class ViewHolder {
		TextView catalog, title;
	}

	/**
	 * 该位置的首字母
	 */
	private int getSectionForPosition(int position) {
		return list.get(position).getContactsSortKey().charAt(0);
	}

	/**
	 * 首字母第一次出现的位置，没有则返回 -1
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call; getView calls it once per row bound, so the cost grows
		// with the list size.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getContactsSortKey().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

}

/*
 * Lists destinations the user may choose, each with a rating, description, cover image and a
 * checkbox. Tapping the content area opens IntentionDetailsActivity with the item's name as
 * "title" and its vpid as "id". Tapping the checkbox forwards the position and item to the
 * OnCheckClickLinstener given at construction. The checkbox state comes from the maps entry for
 * that position.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.tourist.IntentionDetailsActivity;
import com.taldavo.travel.callback.OnCheckClickLinstener;
import com.taldavo.travel.model.Intention;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意向
 */
public class IntentionAdapter extends ArrayAdapter<Intention> {
	/**
	 * Called on every checkbox tap without a null check, so it must be non-null whenever the list
	 * is shown.
	 */
	private OnCheckClickLinstener clickLinstener;
	/**
	 * Keyed by position and set to false for every item present at construction. getView only
	 * reads it to set the checkbox; callers change it through getMaps.
	 */
	private Map<Integer, Boolean> maps = new HashMap<>();

	public IntentionAdapter(Context context, List<Intention> data,
			OnCheckClickLinstener clickLinstener) {
		super(context, 0, data);
		this.clickLinstener = clickLinstener;
		for (int i = 0; i < data.size(); i++) {
			maps.put(i, false);
		}
	}
	
	/**
	 * Returns the live map rather than a copy. Changes made by callers appear the next time a row
	 * is bound.
	 */
	public Map<Integer, Boolean> getMaps() {
		return maps;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_intention, null);
			holder.cb_choice = (CheckBox) convertView
					.findViewById(R.id.cb_choice);
			holder.rb_intention = (RatingBar) convertView
					.findViewById(R.id.rb_intention);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_details = (TextView) convertView
					.findViewById(R.id.tv_details);
			holder.iv_intention = (ImageView) convertView
					.findViewById(R.id.iv_intention);
			holder.tv_release_num = (TextView) convertView
					.findViewById(R.id.tv_release_num);
			holder.layout_content=(LinearLayout) convertView.findViewById(R.id.layout_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Intention intention = getItem(position);
		holder.tv_address.setText(intention.names);
		holder.tv_details.setText(intention.view_info);
		holder.rb_intention.setRating(intention.rank);
		ImageLoader.getInstance().displayImage(intention.cover,
				holder.iv_intention);
		// Handlers are replaced on each bind so a recycled row opens the item it currently shows.
		holder.layout_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(), IntentionDetailsActivity.class);
				intent.putExtra("title", intention.names);
				intent.putExtra("id", intention.vpid);
				getContext().startActivity(intent);
			}
		});
		// The box shows the map's value and this code never writes to the map, so a tap only
		// changes the box on screen until the listener updates maps. Unboxing requires an entry
		// for every position, so an item added after construction needs a key added through
		// getMaps.
		holder.cb_choice.setChecked(maps.get(position));
		holder.cb_choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLinstener.onCheckClick(position, intention);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of item_intention for one row.
	 */
	public class ViewHolder {
		CheckBox cb_choice;
		RatingBar rb_intention;
		TextView tv_address;
		TextView tv_details;
		ImageView iv_intention;
		TextView tv_release_num;
		LinearLayout layout_content;
	}

}

/*
 * Shows NewsInfo items as item_system_message rows: a cover image loaded with the application's
 * normal display options, a title and a subhead.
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
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.model.NewsInfo;

import java.util.List;

public class PlatformAdapter extends ArrayAdapter<NewsInfo> {
	public PlatformAdapter(Context context, List<NewsInfo> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views cached in a ViewHolder; a recycled row takes the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_system_message, null);
			holder.iv_system = (ImageView) convertView
					.findViewById(R.id.iv_system);
			holder.tv_look = (TextView) convertView.findViewById(R.id.tv_look_now);
			holder.tv_system_content = (TextView) convertView
					.findViewById(R.id.tv_system_content);
			holder.tv_system_title = (TextView) convertView
					.findViewById(R.id.tv_system_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo systemInfo = getItem(position);
		// Loads the cover asynchronously into the row's image view; the loader is given the target
		// view, so a recycled row gets the image for its current item.
		ImageLoader.getInstance().displayImage(
				systemInfo.cover,
				holder.iv_system,
				PPApplication.getInstance()
						.normalOptions());
		holder.tv_system_content.setText(systemInfo.subhead);
		holder.tv_system_title.setText(systemInfo.title);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_system;
		TextView tv_system_content;
		TextView tv_system_title;
		TextView tv_look;
	}
}

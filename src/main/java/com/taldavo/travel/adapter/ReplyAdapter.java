/*
 * Shows a list of replies, one row per Reply with avatar, name, time and text. The adapter reads
 * straight from the list it was given, so the count, items and rows always reflect that list at
 * the moment the list widget asks. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag, so findViewById runs only once for each inflated row.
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
import com.taldavo.travel.R;
import com.taldavo.travel.model.Reply;

import java.util.List;

/**
 * 评价的回复
 */
public class ReplyAdapter extends BaseAdapter {
	List<Reply> objects;
	Context context;

	public ReplyAdapter(Context context, List<Reply> objects) {
		this.context = context;
		this.objects = objects;
	}

	/**
	 * The list shown; rows added to it show after notifyDataSetChanged.
	 */
	public List<Reply> getObjects() {
		return objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Reply getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so a row's id changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_reply, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Reply reply = getItem(position);
		// ImageLoader must already be initialised with a configuration, or this call throws.
		ImageLoader.getInstance().displayImage(reply.commer_head, holder.iv_head);
		holder.tv_name.setText(reply.commer_name);
		holder.tv_time.setText(reply.create_time);
		holder.tv_content.setText(reply.desc);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}

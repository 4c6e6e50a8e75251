/*
 * Lists news items with a cover image, title, subtitle and creation time, loading covers through
 * the shared image loader.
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

/**
 * 新闻资讯列表
 */
public class NewsInfoAdapter extends ArrayAdapter<NewsInfo> {

	public NewsInfoAdapter(Context context, List<NewsInfo> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row's views are looked up once when it is inflated and taken from the tag after
		// that.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_news_info, null);
			holder.iv_news = (ImageView) convertView.findViewById(R.id.iv_news);
			holder.tv_news_title = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.tv_news_content = (TextView) convertView.findViewById(R.id.tv_news_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfo info = getItem(position);
		// displayImage runs on every bind, so a recycled row is pointed at the new cover; the
		// options come from the application and cache in memory and on disk.
		ImageLoader.getInstance().displayImage(info.cover, holder.iv_news,
				PPApplication.getInstance().normalOptions());
		holder.tv_news_title.setText(info.title);
		holder.tv_news_content.setText(info.subhead);
		holder.tv_time.setText(info.creatr_time);
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_news;
		TextView tv_news_title;
		TextView tv_news_content;
		TextView tv_time;
	}
}

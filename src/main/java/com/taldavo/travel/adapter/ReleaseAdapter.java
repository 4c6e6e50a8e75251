/*
 * Shows Release items as item_my_release rows with image, destination city, price, order id and
 * creation date. Tapping a row's tv_release view opens a screen picked by the current user's type
 * from UserManager, passing the release's fields as intent extras. The screen is started for a
 * result with request code 1, so the result arrives in the hosting activity's onActivityResult.
 */
package com.taldavo.travel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.R;
import com.taldavo.travel.activity.ReleaseDetailsActivity;
import com.taldavo.travel.activity.tourist.PostReleaseActivity;
import com.taldavo.travel.model.Release;
import com.taldavo.travel.utils.UserManager;

import java.util.List;

public class ReleaseAdapter extends ArrayAdapter<Release> {

	public ReleaseAdapter(Context context, List<Release> objects) {
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_my_release, null);
			holder.iv_release_img = (ImageView) convertView
					.findViewById(R.id.iv_release_img);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_release = (TextView) convertView
					.findViewById(R.id.tv_release);
			holder.tv_release_title = (TextView) convertView
					.findViewById(R.id.tv_release_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Release release = getItem(position);
		ImageLoader.getInstance().displayImage(release.img, holder.iv_release_img);
		holder.tv_address.setText("目的地："+ release.end_city);
		holder.tv_money.setText("￥"+release.cont_price);
		holder.tv_release_title.setText("订单编号："+ release.order_id);
		holder.tv_time.setText("日期："+release.create_time);
		// The handler casts the adapter's context to Activity to call startActivityForResult, so
		// the adapter has to be built with an Activity context.
		holder.tv_release.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// User type 2 opens ReleaseDetailsActivity; any other type opens
				// PostReleaseActivity.
				if(2 == UserManager.getInstance().getType()){
					intent.setClass(getContext(), ReleaseDetailsActivity.class);
				} else {
					intent.setClass(getContext(), PostReleaseActivity.class);
				}
				// Some values are put under two keys each: img as "img" and "url", start_time as
				// "time" and "start_time".
				intent.putExtra("id", release.id);
				intent.putExtra("img", release.img);
				intent.putExtra("url", release.img);
				intent.putExtra("orderNo", release.order_id);
				intent.putExtra("time", release.start_time);
				intent.putExtra("start_time", release.start_time);
				intent.putExtra("address", release.end_city);
				intent.putExtra("money", release.cont_price);
				((Activity)getContext()).startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_release_img;
		TextView tv_address;
		TextView tv_money;
		TextView tv_release;
		TextView tv_release_title;
		TextView tv_time;
	}
}

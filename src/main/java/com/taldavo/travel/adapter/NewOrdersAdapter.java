/*
 * Binds a list of Order objects to expandable rows built from item_new_orders, each with a title
 * bar and a details section. The maps field holds one expansion flag per list position: tapping
 * tv_up collapses a row and tapping layout_title expands it. Each handler writes the flag for the
 * position stored in the view's tag and then calls notifyDataSetChanged, so getView runs again and
 * applies the new visibility. Taking an order goes to the listener given to
 * setOnGetOrderClickLinstener, and the call view hands the order's tel to PPApplication. getMaps
 * returns that same map, so outside code reads and changes the state getView uses.
 */
package com.taldavo.travel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.callback.OnGetOrderClickLinstener;
import com.taldavo.travel.model.Order;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOrdersAdapter extends ArrayAdapter<Order> {
	public NewOrdersAdapter(Context context, List<Order> objects) {
		super(context, 0, objects);
		// Every row starts expanded. Only the positions present when the adapter is built get an
		// entry; a position added later has none and shows expanded too.
		for (int i = 0; i < objects.size(); i++) {
			maps.put(i, true);
		}
	}

	/**
	 * Read inside the click handler at click time, not when the row is bound, so it may be set
	 * after the adapter is attached to a list.
	 */
	OnGetOrderClickLinstener linstener;

	/**
	 * Keyed by list position, not by order; true or a missing entry shows layout_details, false
	 * hides it.
	 */
	private Map<Integer, Boolean> maps = new HashMap<Integer, Boolean>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its subviews looked up once; a recycled row gets them back
		// from the ViewHolder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_new_orders, null);
			holder.tv_end_adr = (TextView) convertView
					.findViewById(R.id.tv_end_adr);
			holder.tv_end_time = (TextView) convertView
					.findViewById(R.id.tv_end_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			holder.tv_start_adr = (TextView) convertView
					.findViewById(R.id.tv_start_adr);
			holder.tv_start_time = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.tv_tourist_nick = (TextView) convertView
					.findViewById(R.id.tv_tourist_nick);
			holder.tv_total_time = (TextView) convertView
					.findViewById(R.id.tv_total_time);
			holder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
			holder.layout_details = (RelativeLayout) convertView
					.findViewById(R.id.layout_details);
			holder.layout_title = (LinearLayout) convertView
					.findViewById(R.id.layout_title);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_get_order = (TextView) convertView
					.findViewById(R.id.tv_get_order);
			holder.tv_call = (TextView) convertView.findViewById(R.id.tv_call);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_intention = (TextView) convertView
					.findViewById(R.id.tv_intention);
			holder.tv_is_car = (TextView) convertView
					.findViewById(R.id.tv_is_car);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Order order = getItem(position);
		// Comparing with Boolean.FALSE works on the boxed value, so a missing key (null) needs no
		// unboxing and counts as expanded.
		if (!Boolean.FALSE.equals(maps.get(position))) {
			holder.layout_details.setVisibility(View.VISIBLE);
		} else {
			holder.layout_details.setVisibility(View.GONE);
		}
		// The handlers read the position from these tags, which are rewritten on every bind, so a
		// recycled row acts on the position it shows now.
		holder.layout_title.setTag(position);
		holder.tv_up.setTag(position);
		// Collapse: store false for this row, then redraw so getView hides the details.
		holder.tv_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				maps.put(position, false);
				NewOrdersAdapter.this.notifyDataSetChanged();
			}
		});
		// Listeners are set again on each bind and capture this bind's order, so a recycled row
		// calls the number of the order it now shows.
		holder.tv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PPApplication.getInstance().call(getContext(), order.tel);
			}
		});
		// Expand: store true for this row, then redraw so getView shows the details.
		holder.layout_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				maps.put(position, true);
				NewOrdersAdapter.this.notifyDataSetChanged();
			}
		});
		holder.tv_get_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linstener.onGetOrderClick(order);
			}
		});
		ImageLoader.getInstance().displayImage(order.url, holder.iv_img);
		holder.tv_end_adr.setText("服务终点：" + order.endAdr);
		holder.tv_end_time.setText("结束时间：" + order.endTime);
		holder.tv_tourist_nick.setText(order.touristNick);
		holder.tv_money.setText("导游费用：" + order.money);
		holder.tv_order_no.setText("订单号：" + order.orderNo);
		holder.tv_start_adr.setText("服务起点：" + order.beginAdr);
		holder.tv_start_time.setText("出发时间：" + order.beginTime);
		holder.tv_total_time.setText("计划时长：" + order.totalTime);
		holder.tv_time.setText("时间：" + order.orderTime);
		// An empty or null desc shows the label alone; the other fields are joined to their labels
		// as they are.
		holder.tv_desc.setText("游客留言："
				+ (TextUtils.isEmpty(order.desc) ? "" : order.desc));
		holder.tv_intention.setText("意向景点：" + order.intention);
		holder.tv_is_car.setText("是否用车：" + order.getIsCar());
		return convertView;
	}

	/**
	 * Returns the live map, not a copy; a change by the caller shows on the next getView.
	 */
	public Map<Integer, Boolean> getMaps() {
		return maps;
	}

	public class ViewHolder {
		TextView tv_end_adr;
		TextView tv_end_time;
		TextView tv_money;
		TextView tv_order_no;
		TextView tv_start_adr;
		TextView tv_start_time;
		TextView tv_tourist_nick;
		TextView tv_total_time;
		TextView tv_up;
		RelativeLayout layout_details;
		LinearLayout layout_title;
		ImageView iv_img;
		TextView tv_time;
		TextView tv_get_order;
		TextView tv_call;
		TextView tv_desc;
		TextView tv_intention;
		TextView tv_is_car;
	}

	public void setOnGetOrderClickLinstener(
			OnGetOrderClickLinstener linstener) {
		this.linstener = linstener;
	}
}

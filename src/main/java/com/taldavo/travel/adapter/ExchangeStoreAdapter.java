/*
 * Shows redeemed goods records. Each row shows the goods image, name, description, points, order
 * number and redemption time taken from an IntegralList.Integral. A ViewHolder is stored in the
 * row's tag so that recycled rows skip the view lookups.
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
import com.taldavo.travel.R;
import com.taldavo.travel.model.IntegralList;

import java.util.List;

/**
 * 兑换列表
 */
public class ExchangeStoreAdapter extends ArrayAdapter<IntegralList.Integral> {

	public ExchangeStoreAdapter(Context context,List<IntegralList.Integral> data) {
		super(context, 0,data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only when a new row is inflated. Recycled rows reuse the holder from
		// their tag, so every field below is overwritten on each bind.
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_exchange_store,null);
			holder.iv_goods_img=(ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.tv_order_no=(TextView) convertView.findViewById(R.id.tv_order_no);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_goods_name=(TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_details=(TextView) convertView.findViewById(R.id.tv_goods_details);
			holder.tv_goods_integral=(TextView) convertView.findViewById(R.id.tv_goods_integral);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		IntegralList.Integral integral=getItem(position);
		holder.tv_goods_details.setText(integral.desc);
		// For example, integral 200 shows as "200积分".
		holder.tv_goods_integral.setText(integral.integral+"积分");
		holder.tv_goods_name.setText(integral.goodsName);
		holder.tv_order_no.setText("订单号:"+integral.orderNo);
		holder.tv_time.setText("兑换时间:"+integral.time);
		// ImageLoader fills the view with the image from the item's img URL.
		ImageLoader.getInstance().displayImage(integral.img, holder.iv_goods_img);
		return convertView;
	}
	
	/**
	 * Caches the six child views of item_exchange_store for one row.
	 */
	public class ViewHolder{
		ImageView iv_goods_img;
		TextView tv_order_no;
		TextView tv_time;
		TextView tv_goods_name;
		TextView tv_goods_details;
		TextView tv_goods_integral;
		
	}

}

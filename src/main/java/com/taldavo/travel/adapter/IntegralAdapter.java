/*
 * Lists goods that can be redeemed with points, showing each item's image, name, description,
 * points cost and reference price. A ViewHolder kept in the row's tag avoids repeated lookups on
 * recycled rows. The exchange button reports the row position to the listener registered through
 * setOnViewClickLinstener.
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
import com.taldavo.travel.callback.OnViewClickListener;
import com.taldavo.travel.model.IntegralList;

import java.util.List;

/**
 * 积分列表
 */
public class IntegralAdapter extends ArrayAdapter<IntegralList.Integral> {
	
	/**
	 * Null until it is set. While it is null, no click handler is attached to the exchange button.
	 */
	private OnViewClickListener linstener;
	
	public IntegralAdapter(Context context,List<IntegralList.Integral> data) {
		super(context, 0,data);
	}
	
	/**
	 * Only rows bound after this call get the listener, because handlers are attached in getView.
	 */
	public void setOnViewClickLinstener(OnViewClickListener linstener){
		this.linstener=linstener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView =LayoutInflater.from(getContext()).inflate(R.layout.item_integral, null);
			holder=new ViewHolder();
			holder.iv_goods_img=(ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.tv_goods_name=(TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_details=(TextView) convertView.findViewById(R.id.tv_goods_details);
			holder.tv_goods_money=(TextView) convertView.findViewById(R.id.tv_goods_money);
			holder.tv_goods_integral=(TextView) convertView.findViewById(R.id.tv_goods_integral);
			holder.tv_exchange=(TextView) convertView.findViewById(R.id.tv_exchange);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A new handler is attached on every bind because rows are recycled. The handler captures
		// the current position, so a reused row reports the item it now shows.
		if(linstener!=null){
			holder.tv_exchange.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					linstener.onViewClick(position);
				}
			});
		}
		IntegralList.Integral integral= getItem(position);
		ImageLoader.getInstance().displayImage(integral.img, holder.iv_goods_img);
		holder.tv_goods_name.setText(integral.goodsName);
		holder.tv_goods_details.setText(integral.desc);
		holder.tv_goods_integral.setText(integral.integral+"积分");
		// For example, goodsPrice 99 shows as "参考价:￥99".
		holder.tv_goods_money.setText("参考价:￥"+integral.goodsPrice+"");
		return convertView;
	}
	
	/**
	 * Caches the child views of item_integral for one row, including the exchange button.
	 */
	public class ViewHolder{
		ImageView iv_goods_img;
		TextView tv_goods_name;
		TextView tv_goods_details;
		TextView tv_goods_money;
		TextView tv_goods_integral;
		TextView tv_exchange;
	}

}

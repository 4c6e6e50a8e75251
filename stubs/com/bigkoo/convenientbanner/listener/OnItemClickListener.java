package com.bigkoo.convenientbanner.listener;

/** Stand-in for ConvenientBanner's OnItemClickListener (com.bigkoo.convenientbanner.listener.OnItemClickListener). */
public interface OnItemClickListener {
	void onItemClick(int position);
}

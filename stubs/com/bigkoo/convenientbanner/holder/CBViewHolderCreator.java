package com.bigkoo.convenientbanner.holder;

/** Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder.CBViewHolderCreator). */
public interface CBViewHolderCreator<VH> {
	VH createHolder();
}

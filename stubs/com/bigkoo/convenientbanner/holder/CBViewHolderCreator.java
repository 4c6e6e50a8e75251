/** Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder.CBViewHolderCreator). */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {
	VH createHolder();
}

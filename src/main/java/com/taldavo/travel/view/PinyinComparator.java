/*
 * Comparator for Area lists; both sort keys must be non-null, because equals is called on them.
 */
package com.taldavo.travel.view;

import com.taldavo.travel.model.Area;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<Area> {

	@Override
	public int compare(Area o1, Area o2) {
		String k1 = o1.getContactsSortKey();
		String k2 = o2.getContactsSortKey();
		if (k1.equals(k2)) {
			return 0;
		} else if (k1.equals("#")) {
			// For example, "#" against "B" gives 1, so "#" sorts after B; any other pair compares
			// as plain strings.
			return 1;
		} else if (k2.equals("#")) {
			return -1;
		}
		return k1.compareTo(k2);
	}

}

/*
 * Callback interface that reports a click by the clicked item's list position.
 */
package com.taldavo.travel.callback;

public interface OnViewClickListener {

	void onViewClick(int position);

}

/*
 * Callback interface that hands a clicked Order to its listener.
 */
package com.taldavo.travel.callback;

import com.taldavo.travel.model.Order;

public interface OnGetOrderClickLinstener {

	void onGetOrderClick(Order order);

}

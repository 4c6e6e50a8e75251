/*
 * Callback interface that reports which list position was checked and the Intention at that
 * position.
 */
package com.taldavo.travel.callback;

import com.taldavo.travel.model.Intention;

public interface OnCheckClickLinstener {

	/**
	 * 被选中时回调
	 */
	public void onCheckClick(int position, Intention intention);

}

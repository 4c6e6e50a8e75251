/*
 * Tests that the order screen starts folded and folds out and back again. shown encodes the
 * visibility of the details, of rb_2 and of tv_down as three digits: "001" is folded, and "110"
 * shows the details and the rating while hiding tv_down.
 */
package com.taldavo.travel.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.taldavo.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details and rating fold out and back. */
@RunWith(RobolectricTestRunner.class)
public class GetOrderActivityTest {

	private static String shown(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.layout_details, R.id.rb_2, R.id.tv_down }) {
			s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
		}
		return s.toString();
	}

	@Test
	public void foldsOutAndBack() {
		// Built with no intent and no server, so only the fold logic is exercised.
		GetOrderActivity a = Robolectric.buildActivity(GetOrderActivity.class).setup().get();
		assertEquals("001", shown(a));
		a.findViewById(R.id.tv_down).performClick();
		assertEquals("110", shown(a));
		a.findViewById(R.id.tv_up).performClick();
		assertEquals("001", shown(a));
	}
}

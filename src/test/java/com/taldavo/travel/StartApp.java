/*
 * Each pass waits for the current activity to start another, then builds that activity from the
 * captured intent, so extras passed between screens arrive as they would in the app. The chain
 * stops when nothing was started or after ten hops.
 */
package com.taldavo.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavo.travel.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: PPApplication, then WelcomeActivity, against the server
 * replacement already running at travel.host; follows each screen that starts the next, prints
 * what the last screen shows and draws it to target/screen.png. Run by name only (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int i = 0; i < 10; i++) {
			final Activity current = activity;
			TestServer.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
			// getNextStartedActivity removes the intent it returns; null means no screen was
			// started, so the current one is the last.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// Needs a laid-out decor view with a non-zero size, since createBitmap rejects zero
		// dimensions; NATIVE graphics mode is what makes drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to target/screen.png");
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree from the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text wins over hint, a hint is shown in parentheses, and views with neither are
			// skipped; TextView here also covers buttons and edit fields.
			String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
			if (!shown.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Fills layout_img with full-width introduction pictures, choosing the guide set or the tourist
 * set by user type. initView calls initImage. For each drawable, initImage measures the bounds
 * with getOptions, scales the height to the target width and adds an ImageView.
 */
package com.taldavo.travel.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavo.travel.BaseActivity;
import com.taldavo.travel.PPApplication;
import com.taldavo.travel.R;
import com.taldavo.travel.utils.UserManager;

/**
 *
 * 用户介绍里的照片
 *
 */
public class ImageActivity extends BaseActivity {

	TextView tv_title;

	private LinearLayout layout_img;

	/**
	 * Seven pictures, shown when UserManager reports type 2.
	 */
	private int[] guideImg = { R.drawable.guide_tip_01,
		R.drawable.guide_tip_02,
		R.drawable.guide_tip_03,
		R.drawable.guide_tip_04,
		R.drawable.guide_tip_05,
		R.drawable.guide_tip_06,
		R.drawable.guide_tip_07 };
	/**
	 * Six pictures, shown for every other type.
	 */
	private int[] touristImg = { R.drawable.tourist_tip_01,
		R.drawable.tourist_tip_02,
		R.drawable.tourist_tip_03,
		R.drawable.tourist_tip_04,
		R.drawable.tourist_tip_05,
		R.drawable.tourist_tip_06 };

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_image);
	}

	@Override
	public void initView() {
		layout_img = (LinearLayout) findViewById(R.id.layout_img);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("功能介绍");
		initImage();

	}

	private void initImage() {
		// Every image gets this width, and the heights are scaled from it.
		int wid = PPApplication.getInstance().getWidth(this);
		if (2 == UserManager.getInstance().getType()) {
			for (int i = 0; i < guideImg.length; i++) {
				BitmapFactory.Options options = getOptions(guideImg[i]);
				// Keeps the aspect ratio: with wid 1080 and a 720 by 1280 drawable, multiple is
				// 1.5 and hei becomes 1920. The int cast drops any fraction.
				float multiple = (float) wid / options.outWidth;
				int hei = (int) (options.outHeight * multiple);
				// The full bitmap is decoded only after the bounds pass, at its resource size; the
				// layout params set the displayed size.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						guideImg[i]);
				ImageView img = new ImageView(this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(wid, hei);
				img.setLayoutParams(lp);
				img.setImageBitmap(bitmap);
				layout_img.addView(img);
			}
		} else {
			for (int i = 0; i < touristImg.length; i++) {
				BitmapFactory.Options options = getOptions(touristImg[i]);
				float multiple = (float) wid / options.outWidth;
				int hei = (int) (options.outHeight * multiple);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						touristImg[i]);
				ImageView img = new ImageView(this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(wid, hei);
				img.setLayoutParams(lp);
				img.setImageBitmap(bitmap);
				layout_img.addView(img);
			}
		}

	}

	@Override
	public void initLinstener() {
		back();

	}

	@Override
	public void initData() {

	}

	private BitmapFactory.Options getOptions(int res) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource allocates no pixels and only fills outWidth
		// and outHeight.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), res, opts);
		return opts;
	}
}

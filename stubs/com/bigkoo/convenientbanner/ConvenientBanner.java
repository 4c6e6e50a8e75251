/**
 * Small working replacement for ConvenientBanner (com.bigkoo.convenientbanner.ConvenientBanner, a
 * page carousel): one page per data item, each made by a holder from the creator; one page is shown
 * at a time; startTurning moves to the next page (looping) every given interval until stopTurning;
 * a tap on the banner reports the shown page. Turning with no pages set does nothing.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * Pages cannot be swiped here, and only startTurning's timer changes them; the library's banner
 * also pages by swiping.
 */
public class ConvenientBanner<T> extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnItemClickListener onItemClickListener;
	private int current;
	private long interval;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				show((current + 1) % getChildCount());
			}
			handler.postDelayed(this, interval);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			Holder<T> holder = holderCreator.createHolder();
			View page = holder.createView(getContext());
			holder.UpdateUI(getContext(), i, datas.get(i));
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		show(0);
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null && getChildCount() > 0) {
					onItemClickListener.onItemClick(current);
				}
			}
		});
		return this;
	}

	public ConvenientBanner<T> startTurning(long autoTurningTime) {
		stopTurning();
		interval = autoTurningTime;
		handler.postDelayed(turn, interval);
		return this;
	}

	public void stopTurning() {
		handler.removeCallbacks(turn);
	}

	private void show(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
		}
	}
}

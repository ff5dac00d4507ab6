package com.quavador.weiyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it reaches the top or the bottom of its content, so
 * a list can load its next page at the bottom. getView takes the content view it measures.
 */
public class LazyScrollView extends ScrollView {
	private View view;
	private OnScrollListener onScrollListener;
	private int downY;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t);
		if (t + getHeight() >= view.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else if (t == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			int y = (int) ev.getY();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downY = y;
				onScrollListener.beginToScroll(0, getScrollY());
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				onScrollListener.endToScroll(downY - y, getScrollY());
			}
		}
		return super.onTouchEvent(ev);
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t);

		void beginToScroll(int dy, int totalY);

		void endToScroll(int dy, int totalY);
	}
}

/*
 * Fills a ProgressBar on the main looper by reposting one Runnable every 50 ms. The bar's max is
 * the duration in milliseconds, and each tick sets progress to the uptime elapsed since the start,
 * so the bar keeps pace with real time even when ticks run late.
 */
package com.quavador.weiyu.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

/**
 * Runs a ProgressBar from empty to full over a given time, then calls back. stopProgressBar
 * cancels the run and empties the bar.
 */
public class MyProgressBar {
	private static final int STEP = 50;
	private ProgressBar progressBar;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick = null;

	public MyProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void startProgressBar(final long duration, final OnProgressFinish finish) {
		// Cancels any earlier run first, so only one tick chain is ever posted.
		stopProgressBar();
		progressBar.setMax((int) duration);
		final long start = SystemClock.uptimeMillis();
		tick = new Runnable() {
			@Override
			public void run() {
				long passed = SystemClock.uptimeMillis() - start;
				if (passed < duration) {
					progressBar.setProgress((int) passed);
					handler.postDelayed(this, STEP);
				} else {
					// Cleared before the callback, so a stop or a new start made from inside the
					// callback finds no pending tick.
					tick = null;
					progressBar.setProgress((int) duration);
					finish.onProgressFinish(MyProgressBar.this);
				}
			}
		};
		handler.post(tick);
	}

	public void stopProgressBar() {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
		}
		progressBar.setProgress(0);
	}

	public interface OnProgressFinish {
		void onProgressFinish(MyProgressBar myProgressBar);
	}
}

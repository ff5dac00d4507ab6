/*
 * Builds one bookmark row in code: a horizontal layout over a gray bottom border, with the
 * bookmark name as text and a mark icon at the right end. The five-argument constructor creates
 * both children and wires their clicks, while the one-argument constructor leaves the row empty.
 * Each tap is handed to the BookmarkListClick set by setCallbackEvent: a text tap reports resId,
 * and an icon tap reports the icon, the id and the row.
 */
package com.quavador.weiyu.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavador.weiyu.R;

public class OneBookmarkLinear extends LinearLayout {
	private int oneId, oneResId;
	public BookmarkListClick callback;

	/**
	 * Adds no children and no listeners, so a row built this way shows nothing and never calls the
	 * callback.
	 */
	public OneBookmarkLinear(Context c) {
		super(c);
	}

	public OneBookmarkLinear(Context c, int id, int resId, int index, String name) {
		super(c);
		initLinear(id, resId, index, name);

	}

	private void initLinear(int id, int resId, int index, String name) {
		LinearLayout.LayoutParams layoutTv = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutTv.gravity = Gravity.RIGHT;

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundResource(R.drawable.border_bottom_bg_gray);

		TextView textView = new TextView(getContext());
		// 文字部分属性
		LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// With a MATCH_PARENT width, weight 1 makes the text give up exactly the icon's width,
		// which keeps the icon at the right edge.
		paramText.weight = 1.0f;
		paramText.gravity = Gravity.CENTER_VERTICAL;
		paramText.leftMargin = 20;
		textView.setText(name);
		textView.setTextSize(18);
		textView.setLayoutParams(paramText);
		this.addView(textView);

		// 收藏按钮部分
		ImageView iconView = new ImageView(getContext());
		LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramImg.rightMargin = 20;
		iconView.setBackgroundResource(R.drawable.btn_mark);
		iconView.setLayoutParams(paramImg);
		// Every row starts with its icon selected, so btn_mark draws its selected state from the
		// start.
		iconView.setSelected(true);
		this.addView(iconView);

		// The icon callback receives the bookmark's id, and the text callback its resId.
		oneId = id;
		oneResId = resId;

		// 点击文字之后回调
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback field is read at tap time, so setCallbackEvent must run before the
				// first tap; it can be replaced later.
				callback.bookmarkTextClick(oneResId);
			}
		});

		// 点击图标之后回调
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.bookmarkIconClick(v, oneId, OneBookmarkLinear.this);
			}
		});

	}

	public interface BookmarkListClick {
		public void bookmarkTextClick(int resId);

		public void bookmarkIconClick(View v, int id, View row);
	}

	public void setCallbackEvent(BookmarkListClick call) {
		callback = call;
	}

}

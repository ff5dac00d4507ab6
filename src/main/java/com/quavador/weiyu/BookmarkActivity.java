/*
 * Lists the user's bookmarks from the local database in pages. initData loads every mark once into
 * bookmarkList. initView then wires the settings and menu tabs and calls updateView, which appends
 * the current page's rows to the linear panel. Reaching the bottom advances pageIndex and appends
 * the next page, so rows accumulate rather than replace each other. Tapping a row's text opens
 * StudyActivity on that resource, tapping a selected icon deletes the mark from the database and
 * its row from the panel, and an empty panel shows a notice.
 */
package com.quavador.weiyu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavador.base.BaseActivity;
import com.quavador.weiyu.bean.OneItemBean;
import com.quavador.weiyu.common.Config;
import com.quavador.weiyu.common.MenuTab;
import com.quavador.weiyu.common.SettingTab;
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.widget.LazyScrollView;
import com.quavador.weiyu.widget.OneBookmarkLinear;

import java.util.ArrayList;

/**
 * Shows bookmarks pageNum at a time and appends the next page when the scroll view reaches the
 * bottom.
 */
public class BookmarkActivity extends BaseActivity {

	/**
	 * Opened in initData; it must exist before updateData or removeOneBookMark runs.
	 */
	private WYDB wydb = null;
	private LazyScrollView scrollViewList;
	private LinearLayout listView;
	private ImageView backView;
	/**
	 * Loaded once. Removals delete database entries and rows but leave this list as it was, so
	 * paging still counts them.
	 */
	private ArrayList<OneItemBean> bookmarkList;

	private SettingTab settingTab;

	private MenuTab menuTab;

	/**
	 * Zero-based index of the last page appended; it only increases.
	 */
	private int pageIndex = 0;
	/**
	 * Rows per page.
	 */
	private int pageNum = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bookmark);

		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_bookmark, menu);
		return true;
	}

	public void initData() {

		wydb = new WYDB(this, null, null, 1);
		// Order matters: updateData fills bookmarkList before initView, whose updateView reads it.
		updateData();
		initView();

	}

	public void updateData() {

		bookmarkList = wydb.getAllMarks();
	}

	public void initView() {
		settingTab = new SettingTab(this);
		settingTab.setClick(new SettingTab.BeforeClickSettingPanel() {

			@Override
			public void onClick() {

				settingTab.dismissSetPop();
			}

			@Override
			public void onClickTemp() {
				settingTab.dismissSetPop();
			}

			@Override
			public void onClickExitApp() {

				saveSynDataAndExitApp();
			}
		});

		menuTab = new MenuTab(this);
		menuTab.setSelected(1);

		listView = (LinearLayout) findViewById(R.id.bookmarkListPanel);
		scrollViewList = (LazyScrollView) findViewById(R.id.scrollViewList);
		backView = (ImageView) findViewById(R.id.bookmarkBack);

		updateView();
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoStudyPage();

			}
		});

		scrollViewList.getView();

		scrollViewList.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			public void onTop() {
				Log.d("onTop", "------------");
			}

			public void onScroll() {
				Log.d("onScroll", "------------");
			}

			public void onBottom() {
				Log.d("onBottom", "-----------pageIndex-" + pageIndex);

				// Adds a page only if items remain beyond those already shown. For example, with
				// 40 marks and pageNum 15, page 0 shows 0–14, page 1 shows 15–29 and page 2 shows
				// 30–39. At pageIndex 2, 40 > 45 is false, so loading stops.
				if (bookmarkList.size() > ((pageIndex + 1) * pageNum)) {

					pageIndex++;
					updateView();
				}

			}

			public void onAutoScroll(int l, int t) {
			}

			public void beginToScroll(int x, int y) {

			}

			public void endToScroll(int x, int y) {

			}

		});
	}

	private void updateView() {
		Log.d("showList", "=========");

		// Exclusive end of the current page, clamped to the list size. For example, pageIndex 1
		// gives 30, and with 20 marks it becomes 20.
		int len = pageIndex * pageNum + pageNum;

		Log.d("pageIndex" + pageIndex, "len:" + len);
		Log.d("bookmarkList.size" + bookmarkList.size(), "===");
		if (len > bookmarkList.size()) {
			len = bookmarkList.size();
		}

		// Starts at the first row of the current page, so rows from earlier pages stay as they
		// were added.
		for (int i = pageIndex * pageNum; i < len; i++) {

			int id = bookmarkList.get(i).id;
			int resId = bookmarkList.get(i).resId;
			String textStr = bookmarkList.get(i).CNText;

			// The row gets i, its position in bookmarkList, along with the mark's id and resource
			// id.
			OneBookmarkLinear oneBookmark = new OneBookmarkLinear(this, id,
					resId, i, textStr);

			oneBookmark
					.setCallbackEvent(new OneBookmarkLinear.BookmarkListClick() {

						@Override
						public void bookmarkTextClick(int resId) {
							gotoStudyPage(resId);
						}

						@Override
						public void bookmarkIconClick(View v, int id, View parentV) {
							// Only a selected icon triggers removal; it is deselected, then the
							// mark is deleted and its row (parentV) removed.
							if (v.isSelected()) {
								v.setSelected(false);
								removeOneMarkById(id, parentV);
							}

						}
					});

			listView.addView(oneBookmark);

		}
		// len is 0 only when the list is empty, since later pages are added only while rows
		// remain; with 0 marks, len 15 clamps to 0 and the notice is shown.
		if (len == 0) {

			showNoList();
		}

	}

	private void removeOneMarkById(int id, View v) {

		removeOneBookMark(id);
		listView.removeView(v);

		// Once the last visible row is removed, the notice takes its place.
		if (listView.getChildCount() == 0) {

			showNoList();
		}
	}

	private void gotoStudyPage(int resId) {

		Intent intent = new Intent(BookmarkActivity.this, StudyActivity.class);
		Bundle bundle = new Bundle();
		// "mark" plus resId tells StudyActivity which bookmarked item to open; the no-argument
		// overload sends "normal" without an id.
		bundle.putString("type", "mark");
		bundle.putInt("resId", resId);
		intent.putExtras(bundle);
		startActivity(intent);
		Config.pageEffect(BookmarkActivity.this);

	}

	private void showNoList() {
		Log.d("BookmarkActivity", "---showNoList---");
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The margin is in raw pixels, as LayoutParams margins take them.
		layout.topMargin = 20;
		TextView text = new TextView(this);
		text.setLayoutParams(layout);
		text.setGravity(Gravity.CENTER);
		text.setText(getResources().getString(R.string.bookmark_no));
		text.setTextColor(getResources().getColor(R.color.gray3));
		listView.addView(text);

	}

	private void gotoStudyPage() {
		Intent intent = new Intent(BookmarkActivity.this, StudyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "normal");
		intent.putExtras(bundle);
		startActivity(intent);
		Config.pageEffect(BookmarkActivity.this);

	}

	private void removeOneBookMark(int id) {

		// The result is only logged; the row is removed from the view whatever it is.
		long res = wydb.removeOneMarkById(id);
		Log.d("removeOneBookMark", "res" + res);
	}

}

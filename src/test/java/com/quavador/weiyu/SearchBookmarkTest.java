/*
 * Robolectric tests that drive the search screen, its result and collection lists, and the
 * bookmark list, checking row counts, texts, highlight spans, toasts and what WYDB holds. Every
 * test starts from setUp's fresh install, and some seed or read marks and collections through a
 * WYDB of their own. The helpers type a query and press Enter, pick the row panel by activity
 * class, scroll a list to its end, and reach buttons inside a OneSearchItem by child index. Those
 * index paths fix the row layout the tests expect: child 1 is a ViewFlipper whose two pages are
 * ViewGroups.
 */
package com.quavador.weiyu;

import static com.quavador.base.TestSupport.click;
import static com.quavador.base.TestSupport.frames;
import static com.quavador.base.TestSupport.next;
import static com.quavador.base.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavador.base.TestSupport;
import com.quavador.weiyu.db.WYDB;
import com.quavador.weiyu.widget.OneSearchItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchBookmarkTest {
	private Application app;
	/**
	 * Used only to seed marks and to read the stored collect and mark ids; the assertions count on
	 * it seeing what the activities wrote.
	 */
	private WYDB wydb;
	/**
	 * Index 0 is expected to be the player started by the first row tapped in a test.
	 */
	private List<MediaPlayer> players;

	@Before
	public void setUp() throws Exception {
		// A fresh install per test matters: the empty-bookmark test expects no marks at the start,
		// and the collect test expects exactly the ids it adds.
		app = TestSupport.freshInstall();
		wydb = new WYDB(app, null, null, 1);
		players = TestSupport.players();
	}

	private SearchActivity search() {
		// setup() carries the activity through create, start and resume, so its views exist before
		// a test touches them.
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/**
	 * Enter is sent as a down and up pair after the text is set, and the search is expected to
	 * follow; the frames step comes before returning because callers read rows or the next
	 * activity right away.
	 */
	private static void type(Activity activity, String text) {
		EditText input = activity.findViewById(R.id.searchInput);
		input.setText(text);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		frames(32);
	}

	private static LinearLayout rows(Activity list) {
		// Only BookmarkActivity keeps rows in bookmarkListPanel; any other activity passed in is
		// read from searchItemList.
		return list.findViewById(list instanceof BookmarkActivity ? R.id.bookmarkListPanel : R.id.searchItemList);
	}

	private static void scrollToBottom(Activity list, int scrollId) {
		frames(32);
		ScrollView scroll = list.findViewById(scrollId);
		// 100000 is past any list height used here, and ScrollView clamps scrollTo to its content,
		// so this lands on the last row, which the paging checks rely on.
		scroll.scrollTo(0, 100000);
		frames(32);
	}

	private static OneSearchItem row(SearchListActivity list, int i) {
		// The cast throws ClassCastException on a child that is not a row, such as the loading
		// Button at index 15 of a first category page.
		return (OneSearchItem) rows(list).getChildAt(i);
	}

	/** the collect button on the second page of a row */
	private static View collectButton(OneSearchItem row) {
		// Found by position whether or not that page is showing: the collect test clicks it
		// without flipping first, so moving the button or the flipper in the row layout breaks
		// every collect check.
		return ((ViewGroup) ((ViewFlipper) row.getChildAt(1)).getChildAt(1)).getChildAt(2);
	}

	@Test
	public void aCategoryListsFifteenRowsAndTheNextOnesAtTheBottom() {
		SearchActivity search = search();
		click(search, R.id.seachbutton1);
		SearchListActivity list = next(search, SearchListActivity.class);
		assertEquals("人际交往", ((TextView) list.findViewById(R.id.mySearchTitle)).getText().toString());
		// The first page is 15 rows plus one trailing loading Button, 16 children.
		assertEquals(16, rows(list).getChildCount());
		assertEquals("正在加载...", ((Button) rows(list).getChildAt(15)).getText().toString());
		assertEquals("朋友", row(list, 0).getCNView().getText().toString());
		scrollToBottom(list, R.id.scrollView);
		// 20 children with a row last means the button went and five more rows came: 15 + 5.
		assertEquals(20, rows(list).getChildCount());
		assertTrue(rows(list).getChildAt(19) instanceof OneSearchItem);

		click(list, R.id.searchBack);
		next(list, SearchActivity.class);
	}

	@Test
	public void aTextSearchHighlightsTheMatchesAndATappedRowPlaysAndOpens() {
		SearchActivity search = search();
		type(search, "我");
		SearchListActivity list = next(search, SearchListActivity.class);
		assertEquals("搜索结果", ((TextView) list.findViewById(R.id.mySearchTitle)).getText().toString());
		TextView cn = row(list, 0).getCNView();
		assertEquals("我叫阿里木", cn.getText().toString());
		// The text is 5 characters, so 0..5 covers all of it: exactly one colour span, starting at
		// 0, is expected.
		ForegroundColorSpan[] spans = ((Spanned) cn.getText()).getSpans(0, 5, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, ((Spanned) cn.getText()).getSpanStart(spans[0]));

		// Tapping the CN view selects the row, shows its flipper at child 1 and starts player 0.
		cn.performClick();
		frames(32);
		assertTrue(cn.isSelected());
		assertEquals(View.VISIBLE, row(list, 0).getChildAt(1).getVisibility());
		assertTrue(players.get(0).isPlaying());
		// Child 2 of page 0 flips forward to page 1, and child 0 of page 1 flips back to page 0.
		ViewFlipper pages = (ViewFlipper) row(list, 0).getChildAt(1);
		((ViewGroup) pages.getChildAt(0)).getChildAt(2).performClick(); // the arrow
		assertEquals(1, pages.getDisplayedChild());
		((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(0, pages.getDisplayedChild());
		// Opening a second row closes the first: it loses selection and its flipper goes GONE.
		row(list, 1).getCNView().performClick();
		frames(32);
		assertFalse(cn.isSelected());
		assertEquals(View.GONE, row(list, 0).getChildAt(1).getVisibility());

		// A query typed in the result list refills that same list: 欢迎 gives 1 row, 我 gives 10, and
		// 火星 leaves one TextView with the not-found text.
		type(list, "欢迎");
		assertEquals(1, rows(list).getChildCount());
		type(list, "我");
		assertEquals(10, rows(list).getChildCount());
		type(list, "火星");
		assertEquals("没有找到相关内容", ((TextView) rows(list).getChildAt(0)).getText().toString());
	}

	@Test
	public void collectShowsInTheCollectionsAndUncollectRemovesIt() {
		SearchActivity search = search();
		type(search, "茶");
		SearchListActivity list = next(search, SearchListActivity.class);
		OneSearchItem tea = row(list, 0);
		assertEquals("茶", tea.getCNView().getText().toString());
		collectButton(tea).performClick();
		assertEquals("已加入“我的收藏”", ShadowToast.getTextOfLatestToast());
		// Collect ids carry a kind prefix: the first 茶 row is stored as word10, and the second
		// row, kept at the end, as sent30.
		assertEquals(Arrays.asList("word10"), wydb.getAllCollectIds());
		row(list, 1).getCNView().performClick();
		collectButton(row(list, 1)).performClick();

		SearchActivity again = search();
		// seachbutton11 opens the collections: two rows, the first one collected listed first,
		// with its collect button already selected.
		click(again, R.id.seachbutton11);
		SearchListActivity collects = next(again, SearchListActivity.class);
		assertEquals("我的收藏", ((TextView) collects.findViewById(R.id.mySearchTitle)).getText().toString());
		assertEquals(2, rows(collects).getChildCount());
		OneSearchItem first = row(collects, 0);
		assertEquals("茶", first.getCNView().getText().toString());
		assertTrue(collectButton(first).isSelected());
		collectButton(first).performClick();
		assertEquals("已从“我的收藏”删除", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("sent30"), wydb.getAllCollectIds());
	}

	@Test
	public void bookmarksMadeOnStudyListPageOpenInMarkModeAndAreRemoved() {
		// Two bookmarks are made on the normal study page, one before and one after a fling of
		// -300; ids 20 to 34 then add 15 more, 17 in all.
		StudyActivity study = Robolectric.buildActivity(StudyActivity.class,
				new android.content.Intent(app, StudyActivity.class).putExtra("type", "normal")).setup().get();
		click(study, R.id.bookMarkBtn);
		TestSupport.fling(study, -300);
		click(study, R.id.bookMarkBtn);
		for (int id = 20; id < 35; id++) {
			wydb.addOneMark(id);
		}
		BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// Newest first, 15 to a page: id 34, added last, is row 0, and no loading button follows
		// the rows here.
		assertEquals(15, rows(bookmarks).getChildCount());
		TextView newest = (TextView) ((ViewGroup) rows(bookmarks).getChildAt(0)).getChildAt(0);
		assertEquals("太贵了", newest.getText().toString()); // id 34
		scrollToBottom(bookmarks, R.id.scrollViewList);
		// After the scroll the two study-page marks, made first, are rows 15 and 16.
		assertEquals(17, rows(bookmarks).getChildCount());
		TextView second = (TextView) ((ViewGroup) rows(bookmarks).getChildAt(15)).getChildAt(0);
		assertEquals("谢谢", second.getText().toString());

		second.performClick();
		StudyActivity mark = next(bookmarks, StudyActivity.class);
		assertEquals("mark", mark.getIntent().getStringExtra("type"));
		assertEquals("谢谢", shown(mark));

		// Child 1 of a row is the remove icon; removing row 16 drops the count to 16, and mark id
		// 1, the oldest, is expected gone.
		View icon = ((ViewGroup) rows(bookmarks).getChildAt(16)).getChildAt(1);
		icon.performClick();
		assertEquals(16, rows(bookmarks).getChildCount());
		assertFalse(wydb.getAllMarkIds().contains(1));
		click(bookmarks, R.id.bookmarkBack);
		assertEquals("normal", next(bookmarks, StudyActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void withoutBookmarksTheEmptyTextShowsAndTheLastRemovedLeavesIt() {
		BookmarkActivity empty = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// With no marks the panel holds one TextView with the empty text instead of rows.
		assertEquals("还没有书签", ((TextView) rows(empty).getChildAt(0)).getText().toString());

		wydb.addOneMark(3);
		BookmarkActivity one = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		((ViewGroup) rows(one).getChildAt(0)).getChildAt(1).performClick();
		assertEquals("还没有书签", ((TextView) rows(one).getChildAt(0)).getText().toString());
		assertTrue(wydb.getAllMarkIds().isEmpty());
	}
}

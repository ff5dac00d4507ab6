/*
 * Wires the activity's three bottom-bar tabs to the study, check and search screens. The
 * constructor looks the tab views up by id, so it must run after the activity's content view is
 * set. Each tab's listener captures its 1-based index and calls gotoPage. gotoPage runs the
 * owner's BeforeClickMenuPanel hook, if one is set, then starts the chosen screen and applies the
 * shared page transition.
 */
package com.quavador.weiyu.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavador.weiyu.CheckActivity;
import com.quavador.weiyu.R;
import com.quavador.weiyu.SearchActivity;
import com.quavador.weiyu.StudyActivity;

/**
 * The bottom bar (layout_menutab): study, check and search. setSelected marks the current tab,
 * 1 study, 2 check, 3 search, 0 none. The owner's BeforeClickMenuPanel runs before a tab leaves.
 */
public class MenuTab {
	private Activity activity;
	private View[] tabs;
	private BeforeClickMenuPanel click;

	public MenuTab(Activity activity) {
		this.activity = activity;
		tabs = new View[] { activity.findViewById(R.id.studyMenuTab),
				activity.findViewById(R.id.testMenuTab), activity.findViewById(R.id.searchMenuTab) };
		for (int i = 0; i < tabs.length; i++) {
			// The index is 1-based to match setSelected and gotoPage: tabs[0] is study (1),
			// tabs[1] is check (2), tabs[2] is search (3).
			final int index = i + 1;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoPage(index);
				}
			});
		}
	}

	public void setSelected(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// An index from 1 to 3 selects exactly one tab; 0 or any other value clears all three.
			tabs[i].setSelected(i + 1 == index);
		}
	}

	public void setClick(BeforeClickMenuPanel click) {
		this.click = click;
	}

	public View getCheckBtn() {
		return tabs[1];
	}

	private void gotoPage(int index) {
		if (click != null) {
			click.onClick();
		}
		Intent intent;
		if (index == 1) {
			intent = new Intent(activity, StudyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "normal");
			intent.putExtras(bundle);
		} else if (index == 2) {
			intent = new Intent(activity, CheckActivity.class);
		} else {
			intent = new Intent(activity, SearchActivity.class);
		}
		activity.startActivity(intent);
		Config.pageEffect(activity);
	}

	public interface BeforeClickMenuPanel {
		void onClick();
	}
}

/*
 * Feeds the side menu from a fixed array of label string ids. Each position gives one label, read
 * as text through the bookmark view's activity, and one of two row types, so header rows and
 * ordinary rows use their own layouts and only ordinary rows take taps.
 */
package app.bookmarks.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.StringIds;

/**
 * The 12 rows of the side menu, in the order BookmarkView.onItemClick handles them; rows 4, 6
 * and 9 are section headers.
 */
class BookmarkAdapter extends BaseAdapter {
	/**
	 * The position of each label is what getItemViewType and the click handling key on, so
	 * inserting or removing a label shifts every later row and the header positions 4, 6 and 9.
	 */
	private static final int[] LABELS = { StringIds.menuNewSearch,
			StringIds.bookmarksTitle, StringIds.recentTitle,
			StringIds.historyTitle, StringIds.menuSectionDictionaries,
			StringIds.menuMarket, StringIds.menuSectionTools,
			StringIds.menuSpeech, StringIds.menuSettings,
			StringIds.menuSectionHelp, StringIds.menuAbout, StringIds.menuQuit };

	private final BookmarkView view;

	BookmarkAdapter(BookmarkView view) {
		this.view = view;
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return view.activity.getString(LABELS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers, type 1, return false here; because areAllItemsEnabled is false, the list asks
		// this per row and ignores taps on them.
		return getItemViewType(position) == 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 1 for the section rows
	@Override
	public int getItemViewType(int position) {
		return position == 4 || position == 6 || position == 9 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With getViewTypeCount at 2, the list only passes back a recycled view of the same
			// type, so a header view is never relabelled as an ordinary row or the other way
			// round.
			convertView = LayoutInflater.from(view.activity).inflate(
					getItemViewType(position) == 1 ? LayoutRes.menu_section
							: android.R.layout.simple_list_item_1, parent, false);
		}

		((TextView) convertView).setText((String) getItem(position));

		return convertView;
	}
}

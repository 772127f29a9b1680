package app.bookmarks.ui;

import app.res.StringIds;

/**
 * Rows of a BookmarkStore table ("bm" bookmarks, "hist" recent searches), newest first; columns
 * _id, ddbid, ddbname, date, query.
 */
class QueryEntryAdapter extends EntryAdapter {
	private final String table;

	QueryEntryAdapter(BookmarkView view, String table) {
		super(view, view.store.getEntries(table), 1, 4);
		this.table = table;
	}

	@Override
	protected String getDetail(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(2);
	}

	@Override
	public String getShareSubject() {
		return view.activity.getString("bm".equals(table) ? StringIds.bookmarksTitle
				: StringIds.recentTitle);
	}

	@Override
	public String getShareText() {
		final StringBuilder text = new StringBuilder();
		final int count = getCount();

		// one line per row: the word and its dictionary
		for (int i = 0; i < count; i++) {
			text.append(getQuery(i)).append(" (").append(getDetail(i)).append(")\n");
		}

		return text.toString();
	}
}

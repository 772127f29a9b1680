package app.bookmarks.ui;

import app.dictionary2.ManagerHolder;
import app.res.StringIds;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

/**
 * The user's own contributions, by word; columns _id, entry, dicid, public, status, text, date.
 */
class HistoryAdapter extends EntryAdapter {
	HistoryAdapter(BookmarkView view) {
		super(view, ContribSyncHolder.getStore().queryAllEntries(), 2, 1);
	}

	@Override
	protected String getDetail(int position) {
		return ManagerHolder.getDictionaryName(getDictionaryId(position));
	}

	@Override
	public String getShareSubject() {
		return view.activity.getString(StringIds.historyTitle);
	}

	@Override
	public String getShareText() {
		final StringBuilder text = new StringBuilder();
		final int count = getCount();

		// the word, its dictionary and the contributed text (getDetail leaves the cursor on row i)
		for (int i = 0; i < count; i++) {
			text.append(getQuery(i)).append(" (").append(getDetail(i)).append("): ")
					.append(cursor.getString(5)).append('\n');
		}

		return text.toString();
	}
}

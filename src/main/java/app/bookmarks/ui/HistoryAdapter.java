package app.bookmarks.ui;

// SKELETON (helper "bookmarks")
class HistoryAdapter extends EntryAdapter {
	HistoryAdapter(BookmarkView view) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getDictionaryId(int position) {
		return 0;
	}

	@Override
	public String getQuery(int position) {
		return null;
	}

	@Override
	public String getShareSubject() {
		return null;
	}

	@Override
	public String getShareText() {
		return null;
	}

	@Override
	public void close() {
	}
}

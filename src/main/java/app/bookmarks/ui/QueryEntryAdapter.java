package app.bookmarks.ui;

// SKELETON (helper "bookmarks")
class QueryEntryAdapter extends EntryAdapter {
	QueryEntryAdapter(BookmarkView view, String table) {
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

package app.bookmarks.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON (helper "bookmarks")
class BookmarkAdapter extends BaseAdapter {
	BookmarkAdapter(BookmarkView view) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}

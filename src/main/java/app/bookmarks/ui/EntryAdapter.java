package app.bookmarks.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON (helper "bookmarks")
public abstract class EntryAdapter extends BaseAdapter {
	public abstract int getDictionaryId(int position);

	public abstract String getQuery(int position);

	public abstract String getShareSubject();

	public abstract String getShareText();

	public abstract void close();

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

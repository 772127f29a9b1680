package app.bookmarks.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of words over a cursor, each row with its dictionary; a tap searches the word in that
 * dictionary. The cursor may be null (an empty list) and is closed by close.
 */
public abstract class EntryAdapter extends BaseAdapter {
	protected final BookmarkView view;

	protected final Cursor cursor;

	/** The cursor's columns of the dictionary id and of the word. */
	private final int dicIdColumn, queryColumn;

	EntryAdapter(BookmarkView view, Cursor cursor, int dicIdColumn, int queryColumn) {
		this.view = view;
		this.cursor = cursor;
		this.dicIdColumn = dicIdColumn;
		this.queryColumn = queryColumn;
	}

	public int getDictionaryId(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(dicIdColumn);
	}

	public String getQuery(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(queryColumn);
	}

	public abstract String getShareSubject();

	public abstract String getShareText();

	/** The second line of a row. */
	protected abstract String getDetail(int position);

	public void close() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return getQuery(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(view.activity).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}

		((TextView) convertView.findViewById(android.R.id.text1)).setText(getQuery(position));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getDetail(position));

		return convertView;
	}
}

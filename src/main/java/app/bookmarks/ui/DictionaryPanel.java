package app.bookmarks.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

// SKELETON (helper "bookmarks")
public class DictionaryPanel implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected final Activity activity;

	protected ListView menuList;

	public DictionaryPanel(Activity activity) {
		this.activity = activity;
	}

	protected void initialize() {
	}

	protected void onResume() {
	}

	public void onDestroy() {
	}

	public void closeMenu() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

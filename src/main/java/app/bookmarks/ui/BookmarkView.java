/*
 * Ties the search screen's bookmark star and its bookmark, recent and history lists to a
 * BookmarkStore. showEntry and restoreState record the displayed entry and query and read the star
 * state from the store, and showEntry also adds a "hist" row when history is on. A star click
 * toggles the "bm" row. Menu clicks run activity actions or open lists, and clicks in the
 * saved-entry list start that search again. showAdapter and hideList switch between the content
 * view and the list container.
 */
package app.bookmarks.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.text.HtmlUtils;

import app.search.EventTracker;
import app.search.SearchActivity;

import app.res.StringIds;
import app.res.ViewIds;

import app.dictionary2.BookmarkStore;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryInfo;

public class BookmarkView extends DictionaryPanel {
	private final ImageButton bookmarkButton;

	/**
	 * currentEntry and currentQuery are the entry and query shown on screen, and star clicks act
	 * on them; while currentEntry is null the star does nothing.
	 */
	private DictionaryInfo currentEntry = null;

	private String currentQuery = null;

	private boolean bookmarked = false;

	private boolean historyEnabled = true;

	/**
	 * One-shot flag set by skipNextHistory; only a showEntry call with a non-null entry clears it.
	 */
	private boolean suppressHistory = false;

	private final View container;

	private final TextView titleView;

	private final ListView listView;

	private final View contentView;

	final BookmarkStore store;

	public BookmarkView(SearchActivity activity) {
		super(activity);

		// The store is built before the views are looked up.
		store = new BookmarkStore(activity);

		// récupérer les controles de la liste et du bookmark
		container = activity.findViewById(ViewIds.listContainer);
		titleView = activity.findViewById(ViewIds.listTitle);
		listView = activity.findViewById(ViewIds.list);
		bookmarkButton = activity.findViewById(ViewIds.bookmarkButton);
		contentView = activity.findViewById(ViewIds.content);

		bookmarkButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Runs only after the views and listeners are in place.
		initialize();
	}

	/**
	 * Keeps the flag and the star image in step.
	 */
	private void setBookmarked(boolean state) {
		bookmarked = state;

		bookmarkButton.setImageResource(state ? android.R.drawable.star_on
				: android.R.drawable.star_off);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getActivity().resetInputFocus();
	}

	@Override
	public void onDestroy() {
		final ListAdapter adapter = listView.getAdapter();
		// The adapter is null after hideList.
		if (adapter != null && adapter instanceof EntryAdapter) {
			((EntryAdapter) adapter).close();
		}

		super.onDestroy();
	}

	@Override
	protected void initialize() {
		super.initialize();

		// Read only when initialize runs, defaulting to true, so later preference changes take
		// effect on the next initialize.
		historyEnabled = PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean("ena_hist", true);
		menuList.setAdapter(new BookmarkAdapter(this));
	}

	public void skipNextHistory() {
		suppressHistory = true;
	}

	public SearchActivity getActivity() {
		return (SearchActivity) activity;
	}

	public ListView getListView() {
		return listView;
	}

	public boolean isHistoryEnabled() {
		return historyEnabled;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// bookmark
		if (v == bookmarkButton && currentEntry != null) {
			// Rows are keyed by dictionary id and query. The logged value is the new state, 1
			// after adding and 0 after removing.
			if (bookmarked) {
				store.removeEntry("bm", currentEntry.getId(), currentQuery);
			} else {
				store.addEntry("bm", currentEntry, currentQuery);
			}

			// inverse
			setBookmarked(!bookmarked);
			EventTracker.logEvent(activity, "logic", "add_bm", currentQuery,
					bookmarked ? 1L : 0L);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		try {
			// listView holds saved entries; any other parent is treated as the menu.
			if (parent == listView) {
				EntryAdapter adapter = (EntryAdapter) listView.getAdapter();

				int dictId = adapter.getDictionaryId(position);
				String query = adapter.getQuery(position);

				getActivity().selectDicAndSearch(dictId, query);
			} else if (position >= 0 && position < 12) {
				switch (position) {
				case 0:
					getActivity().resetView();
					break;
				case 1:
					showList("bm");
					break;
				case 2:
					// The recent list opens only when history is enabled.
					if (historyEnabled) {
						showList("hist");
					}
					break;
				case 3:
					showHistory();
					break;
				case 5:
					getActivity().openMarket();
					break;
				case 7:
					getActivity().toggleSpeech();
					break;
				case 8:
					getActivity().openSettings();
					break;
				case 10:
					getActivity().showDicInfo();
					break;
				case 11:
					getActivity().quitActivity();
					break;
				}

				closeMenu();
			}
		} catch (Exception e) {
			// An exception also skips closeMenu, so the menu stays open.
			Log.d("NGHS_DICO", "cc", e);
		}
	}

	public void closeStore() {
		store.close();
	}

	// state management
	public void restoreState(int dicId, String query, Bundle state) {
		// Get the entry
		final Dictionary dictionary = getActivity().getDictionaries().getDictionaryById(dicId);
		// Nothing is restored unless the dictionary id is known and query is non-null; in that
		// case state must be non-null.
		if (dictionary != null && query != null) {
			currentEntry = dictionary.getInfo();
			currentQuery = query;
			setBookmarked(store.isBookmarked("bm", currentEntry.getId(),
					currentQuery));

			// restore state of the buttons
			bookmarkButton.setVisibility(state.getInt("snd_isvis", View.VISIBLE));
		}
	}

	public void saveState(Bundle state) {
		// save state of the buttons
		state.putInt("snd_isvis", bookmarkButton.getVisibility());
	}

	// change the displayed dictionary entry
	public void showEntry(DictionaryInfo info, String query) {
		currentEntry = info;
		currentQuery = query;
		// With a null entry, only the fields change and the star image stays as it was.
		bookmarked = false;

		if (info != null) {
			setBookmarked(store.isBookmarked("bm", info.getId(), query));
			bookmarkButton.setVisibility(View.VISIBLE);

			// For example, after skipNextHistory, showEntry(info, q) adds no "hist" row and clears
			// the flag, so the next entry shown is recorded.
			if (historyEnabled && !suppressHistory) {
				store.addEntry("hist", info, query);
			}

			suppressHistory = false;
		}
	}

	public void shareContent() {
		final SearchActivity activity = getActivity();

		// Get the results and send them
		try {
			// If neither the content nor an EntryAdapter list is visible, the share goes out with
			// empty subject and text.
			String subject = "", text = "";

			if (contentView.getVisibility() == View.VISIBLE) {
				subject = activity.getQueryText();
				text = activity.getSelectedText().toString();
			} else if (listView.getVisibility() == View.VISIBLE
					&& listView.getAdapter() instanceof EntryAdapter) {
				final EntryAdapter adapter = (EntryAdapter) listView
						.getAdapter();

				subject = adapter.getShareSubject();
				text = adapter.getShareText();
			}

			// send the parameters
			final Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, text);

			activity.startActivity(Intent.createChooser(send, activity
					.getResources().getString(StringIds.shareChooserTitle)));
		} catch (Throwable t) {
			// Any Throwable, including a failed chooser start, becomes an on-screen error message.
			activity.showErrorMessage(t.getMessage());
		}
	}

	public void showList(String table) {
		// The history helper is told the selected table before the adapter is built.
		getActivity().getHistoryHelper().selectList(table);

		// "bm" gets the bookmarks title; any other table name gets the recent title.
		showAdapter("bm".equals(table) ? StringIds.bookmarksTitle : StringIds.recentTitle,
				new QueryEntryAdapter(this, table));
	}

	public void showAdapter(int titleRes, EntryAdapter adapter) {
		contentView.setVisibility(View.GONE);
		bookmarkButton.setVisibility(View.GONE);

		String titleStr = "<big><big><b>" + getActivity().getString(titleRes)
				+ "</b></big></big>";
		// The adapter is attached before its count is read for the empty message; the one it
		// replaces is closed.
		if (listView.getAdapter() instanceof EntryAdapter) {
			((EntryAdapter) listView.getAdapter()).close();
		}
		listView.setAdapter(adapter);

		// if we don't have any result
		if (adapter.getCount() == 0) {
			// The empty-list message sits two line breaks under the title.
			titleStr += "<br><br>" + getActivity().getString(StringIds.emptyListMessage);
		}

		titleView.setText(HtmlUtils.fromHtml(titleStr));

		// show the list
		container.setVisibility(View.VISIBLE);
	}

	public void showHistory() {
		getActivity().getHistoryHelper().selectHistory();

		showAdapter(StringIds.historyTitle, new HistoryAdapter(this));
	}

	public void hideList() {
		container.setVisibility(View.GONE);
		// The adapter is closed here, since onDestroy skips a detached list.
		if (listView.getAdapter() instanceof EntryAdapter) {
			((EntryAdapter) listView.getAdapter()).close();
		}
		// The star stays hidden until showEntry gets a non-null entry.
		listView.setAdapter(null);
		contentView.setVisibility(View.VISIBLE);
		bookmarkButton.setVisibility(View.GONE);
	}
}

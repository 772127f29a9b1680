/*
 * Robolectric tests of SearchActivity's side-menu lists: bookmarks, recent searches and the user's
 * contributions. Each test calls start, which writes two dictionaries (ids 12 and 13), points the
 * app at them, turns history on or off and reopens the shared contribution store before building
 * the activity. search, menu, row and star then drive the screen and read it back.
 */
package app.bookmarks.ui;

import static app.search.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.TestDictionaries;
import app.res.ViewIds;
import app.search.SearchActivity;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

@RunWith(RobolectricTestRunner.class)
public class BookmarkViewTest {
	private ActivityController<SearchActivity> controller;

	private SearchActivity activity;

	private ListView list;

	private void start(boolean history) {
		Application app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getFilesDir(), "dics");
		TestDictionaries.french(dir);
		TestDictionaries.create(dir, "en-fr.ddb", 13, "English-French", "en", "fr", null, "cat", "chat");
		// use_custom_dic_path with custom_dic_path makes the app load the dictionaries just
		// written; ena_hist decides whether searches are recorded.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
				.putString("custom_dic_path", dir.getPath()).putBoolean("ena_hist", history).commit();
		// The shared contribution store may still be open on an earlier test's file.
		ContribSyncHolder.getStore().close();
		ContribSyncHolder.getStore().open(app);
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(ViewIds.list);
	}

	/**
	 * Clearing the results first lets waitFor tell the new result from the previous one; the
	 * method returns the text shown.
	 */
	private String search(int dicId, String word) throws InterruptedException {
		TextView results = activity.findViewById(ViewIds.results);
		results.setText("");
		activity.selectDicAndSearch(dicId, word);
		waitFor(() -> results.length() > 0);
		return results.getText().toString();
	}

	/** Opens the side menu and taps a row; returns the list title. */
	private String menu(int row) {
		DrawerLayout drawer = activity.findViewById(ViewIds.drawer);
		ListView menu = activity.findViewById(ViewIds.menuList);
		activity.findViewById(ViewIds.menuButton).performClick();
		// the drawer slides while it is drawn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll advances the drawer to where its slide has reached, so isDrawerVisible
		// reads the settled state.
		drawer.computeScroll();
		assertTrue(drawer.isDrawerVisible(menu));
		// Rows are tapped by position: 1 opens bookmarks, 2 recent searches and 3 the user's
		// contributions, as the titles asserted in the tests show.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		assertFalse(drawer.isDrawerVisible(menu));
		return ((TextView) activity.findViewById(ViewIds.listTitle)).getText().toString();
	}

	/**
	 * A row reads as its first line, " / ", then its second line, e.g. "chat / Français-Anglais":
	 * the word, then its dictionary's name.
	 */
	private String row(int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
				+ ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	private int star() {
		ImageView star = activity.findViewById(ViewIds.bookmarkButton);
		// The star is identified by the resource its drawable was made from: star_on when the word
		// shown is bookmarked, star_off otherwise.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStarAddsABookmarkWhoseRowSearchesInItsDictionary() throws Exception {
		start(true);
		search(12, "chat");
		assertEquals(android.R.drawable.star_off, star());
		activity.findViewById(ViewIds.bookmarkButton).performClick();
		assertEquals(android.R.drawable.star_on, star());
		search(13, "cat");
		assertEquals(android.R.drawable.star_off, star());

		assertEquals("Bookmarks", menu(1));
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.listContainer).getVisibility());
		// Only the word bookmarked in dictionary 12 is listed; the later search in 13 added
		// nothing.
		assertEquals(1, list.getCount());
		assertEquals("chat / Français-Anglais", row(0));

		((TextView) activity.findViewById(ViewIds.results)).setText("");
		// Tapping the row reopens the word in its own dictionary; the wait looks for "cat" because
		// that word is part of chat's definition.
		list.performItemClick(null, 0, 0);
		waitFor(() -> activity.getSelectedText().toString().contains("cat"));
		assertEquals("Français-Anglais", activity.getCurrentDicTitle());
		assertEquals("chat", activity.getQueryText());
		assertEquals(android.R.drawable.star_on, star());

		// and removes it
		activity.findViewById(ViewIds.bookmarkButton).performClick();
		// Removing the only bookmark leaves the title followed by the empty-list text.
		assertEquals("Bookmarks\n\nThis list is empty.", menu(1));
	}

	@Test
	public void recentSearchesAreListedNewestFirstAndNotRecordedWithHistoryOff() throws Exception {
		start(true);
		search(12, "chat");
		search(13, "cat");
		assertEquals("Recent searches", menu(2));
		assertEquals(2, list.getCount());
		// Newest first: cat, searched last, heads the list.
		assertEquals("cat / English-French", row(0));

		// read again when the screen comes back from the settings
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ena_hist", false).commit();
		controller.pause().resume();
		search(12, "chien");
		menu(2);
		// With history off, the list container is hidden.
		assertEquals(View.GONE, activity.findViewById(ViewIds.listContainer).getVisibility());

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ena_hist", true).commit();
		controller.pause().resume();
		menu(2);
		// Still two rows after history is back on, because chien was searched while history was
		// off and was not recorded.
		assertEquals(2, list.getCount());
	}

	@Test
	public void theContributionHistoryListsASavedContributionAndCanBeShared() throws Exception {
		start(true);
		ContribSyncHolder.getStore().addPendingEntry(12, "Chapeau", "a hat, a cap", true);
		// a bookmark's mirror under 988 is not a contribution
		search(13, "cat");
		activity.findViewById(ViewIds.bookmarkButton).performClick();

		assertEquals("My contributions", menu(3));
		assertEquals(1, list.getCount());
		// The key saved as Chapeau is listed in lower case, under the name of dictionary 12.
		assertEquals("chapeau / Français-Anglais", row(0));

		activity.findViewById(ViewIds.shareButton).performClick();
		// The started activity carries the send intent under EXTRA_INTENT, as a chooser does; each
		// contribution becomes one line of key, dictionary name in brackets, and text.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My contributions", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("chapeau (Français-Anglais): a hat, a cap\n", send.getStringExtra(Intent.EXTRA_TEXT));

		((TextView) activity.findViewById(ViewIds.results)).setText("");
		list.performItemClick(null, 0, 0);
		// Tapping the contribution shows its text in its own dictionary.
		waitFor(() -> activity.getSelectedText().toString().contains("a hat, a cap"));
		assertEquals("Français-Anglais", activity.getCurrentDicTitle());
	}
}

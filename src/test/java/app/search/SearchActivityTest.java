/*
 * Runs the Search screen over generated French dictionaries, found through the custom path
 * preferences set before each test. It checks typed searches, wildcard listing, a see: link tap
 * and opening a dictionary from a notification. waitFor and search are shared with the other
 * screen tests. Results show up only after the main looper runs posted work, so each check clears
 * the results view first and then idles the looper until new text appears.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.TestDictionaries;
import app.dictionary2.DictionaryInfo;
import app.res.StringIds;
import app.res.ViewIds;
import fr.torralio.android.dictionnaires.contribs.ContribSync;
import fr.torralio.android.paid.dictionnaires.Search;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
  private File dir;

  @Before
  public void useAFolderOfDictionaries() {
    Application app = RuntimeEnvironment.getApplication();
    dir = new File(app.getFilesDir(), "dics");
    TestDictionaries.french(dir);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
        .putString("custom_dic_path", dir.getPath()).commit();
  }

  /** Runs the main looper until done holds, 5 s at most. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // 500 rounds of a 10 ms sleep bound the wait near 5 s, and each round idles the main looper so
    // that posted work can run.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Fails the test when the condition still does not hold at the end of the bound.
    assertTrue(done.getAsBoolean());
  }

  /** Types the query, presses the search key and waits for the results. */
  public static String search(SearchActivity activity, String query) throws InterruptedException {
    TextView results = activity.findViewById(ViewIds.results);
    // Emptied first so that results left by an earlier search don't end the wait at once.
    results.setText("");
    AutoCompleteTextView field = activity.findViewById(ViewIds.queryField);
    field.setText(query);
    // The search key's editor action starts the search, as the keyboard would.
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    waitFor(() -> results.length() > 0);
    return results.getText().toString();
  }

  @Test
  public void findsAWordListsWildcardMatchesAndTellsOfAnUnknownWord() throws Exception {
    Search activity = Robolectric.buildActivity(Search.class).setup().get();
    Spinner dictionaries = activity.findViewById(ViewIds.dictionarySpinner);
    assertEquals("Français-Anglais", ((DictionaryInfo) dictionaries.getSelectedItem()).getName());

    String text = search(activity, "Chat");
    // An exact word gives only its own entry, so CHIEN must not appear.
    assertTrue(text, text.contains("CHAT") && text.contains("cat") && !text.contains("CHIEN"));
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.bookmarkButton).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.contrib_button).getVisibility());

    text = search(activity, "ch%");
    // ch% lists several entries, CHAT, CHAPEAU and chien through its translation dog. The
    // contribution button hides, since no single word is shown.
    assertTrue(text, text.contains("CHAT") && text.contains("CHAPEAU") && text.contains("dog"));
    assertEquals(View.GONE, activity.findViewById(ViewIds.contrib_button).getVisibility());

    // An unknown word returns only the no-results message with the word filled in.
    assertEquals(activity.getString(StringIds.noResults, "zebra"), search(activity, "zebra"));
  }

  @Test
  public void aTapOnASeeLinkAfterATypedSearchSearchesItsWord() throws Exception {
    Search activity = Robolectric.buildActivity(Search.class).setup().get();
    search(activity, "chat");
    TextView results = activity.findViewById(ViewIds.results);
    Spannable text = (Spannable) results.getText();
    URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
    assertEquals("see:chien", link.getURL());

    Layout layout = results.getLayout();
    // The point is one character into the span, so it lies within the link. y is the middle of
    // that character's line, and both coordinates are shifted by the view's padding.
    int offset = text.getSpanStart(link) + 1, line = layout.getLineForOffset(offset);
    float x = results.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
    float y = results.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
    long now = SystemClock.uptimeMillis();
    results.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // A down and an up 50 ms apart at the same point make a tap.
    results.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    // Robolectric's text layout can't map the tap's point to an offset: the cursor that the tap
    // places on the link is set here, before the click that the tap posted runs.
    Selection.setSelection(text, offset);
    waitFor(() -> results.getText().toString().contains("dog"));
    // The link's word replaced the query, and its results hold dog.
    assertEquals("chien", activity.getQueryText());
  }

  @Test
  public void aNotificationLinkOpensItsDictionaryAndWordReadInPlainText() throws Exception {
    // Stored scrambled with the "cookie" meta.
    TestDictionaries.create(dir, "zoo.ddb", 7, "Zoo", "de", "en", "s3cr3t", "hund", "a dog, <i>der Hund</i>");
    ActivityController<Search> controller = Robolectric.buildActivity(Search.class).setup();
    Search activity = controller.get();
    // The first dictionary is current before the notification, so the switch to Zoo below comes
    // from the link.
    assertEquals("Français-Anglais", activity.getCurrentDicTitle());

    ContribSync.showNotification(activity, "New words", "hund", "dic://7/hund");
    NotificationManager nm = activity.getSystemService(NotificationManager.class);
    // The notification is read under id 2, and the intent saved in its content PendingIntent is
    // delivered to the running screen as a new intent.
    controller.newIntent(shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent());
    TextView results = activity.findViewById(ViewIds.results);
    waitFor(() -> results.length() > 0);

    assertEquals("Zoo", activity.getCurrentDicTitle());
    // The <i> tags are dropped from the shown text.
    assertTrue(results.getText().toString(), results.getText().toString().contains("a dog, der Hund"));
    // The link view now shows Zoo's credit line.
    assertEquals("Zoo authors, see localhost/7", ((TextView) activity.findViewById(ViewIds.link_view)).getText().toString());
  }
}

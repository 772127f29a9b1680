/*
 * Drives the contribution button of the Search screen over a generated French dictionary. The
 * button opens ContribEditor for the current word, and what the editor saves or deletes comes back
 * as an activity result that redoes the search. The shared contribution store is reopened on each
 * test's application before the screen starts. started keeps the request from openEditor for close
 * to answer, so the two must be called in that order.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.TestDictionaries;
import app.res.StringIds;
import app.res.ViewIds;
import fr.torralio.android.dictionnaires.ContribEditor;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;
import fr.torralio.android.paid.dictionnaires.Search;

@RunWith(RobolectricTestRunner.class)
public class ContribButtonTest {
  private Search activity;

  @Before
  public void openTheSearchScreen() {
    Application app = RuntimeEnvironment.getApplication();
    File dir = new File(app.getFilesDir(), "dics");
    TestDictionaries.french(dir);
    // Points the app at the generated folder instead of its default dictionary path.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
        .putString("custom_dic_path", dir.getPath()).commit();
    // The holder outlives each test's application: reopen its store on this one.
    ContribSyncHolder.getStore().close();
    ContribSyncHolder.getStore().open(app);
    activity = Robolectric.buildActivity(Search.class).setup().get();
  }

  private ShadowActivity.IntentForResult started;

  /** Taps the contribution button and starts the editor it asks for. */
  private ContribEditor openEditor() {
    activity.findViewById(ViewIds.contrib_button).performClick();
    started = shadowOf(activity).getNextStartedActivityForResult();
    // The screen must ask for the editor with request code 501, and the editor is built from the
    // very intent it sent.
    assertEquals(501, started.requestCode);
    return Robolectric.buildActivity(ContribEditor.class, started.intent).setup().get();
  }

  /** Taps the editor's button, hands its answer back to the screen and waits for the new results. */
  private String close(ContribEditor editor, int button) throws Exception {
    editor.findViewById(button).performClick();
    assertTrue(editor.isFinishing());
    TextView results = activity.findViewById(ViewIds.results);
    // Cleared first so that the wait below only ends on results drawn after the answer.
    results.setText("");
    // The result is handed back against the intent that started the editor, with the code the
    // editor set and no data.
    shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
    SearchActivityTest.waitFor(() -> results.length() > 0);
    return results.getText().toString();
  }

  @Test
  public void savedTextShowsInTheResultsAndSuggestionsComesBackAndIsDeleted() throws Exception {
    SearchActivityTest.search(activity, "Maison");
    ContribEditor editor = openEditor();
    assertEquals("Maison", ((TextView) editor.findViewById(ViewIds.contrib_word)).getText().toString());
    assertEquals("Français-Anglais", ((TextView) editor.findViewById(ViewIds.contrib_dicname)).getText().toString());
    ((EditText) editor.findViewById(ViewIds.contrib_text)).setText("a house");
    ((CheckBox) editor.findViewById(ViewIds.contrib_public)).setChecked(false);
    String text = close(editor, ViewIds.contrib_save);
    // Maison has no dictionary entry, so what shows is the saved text under the upper-cased word.
    assertTrue(text, text.contains("MAISON") && text.contains("a house"));
    SimpleCursorAdapter suggestions =
        (SimpleCursorAdapter) ((AutoCompleteTextView) activity.findViewById(ViewIds.queryField)).getAdapter();
    // The query field's suggestions now include the contribution, keyed in lower case.
    Cursor cursor = suggestions.getFilterQueryProvider().runQuery("mai");
    assertTrue(cursor.moveToFirst());
    assertEquals("maison", cursor.getString(1));

    editor = openEditor();
    assertEquals("a house", ((EditText) editor.findViewById(ViewIds.contrib_text)).getText().toString());
    assertFalse(((CheckBox) editor.findViewById(ViewIds.contrib_public)).isChecked());
    // Deleting brings back the no-results text and removes the suggestion.
    assertEquals(activity.getString(StringIds.noResults, "Maison"), close(editor, ViewIds.contrib_delete));
    assertEquals(0, suggestions.getFilterQueryProvider().runQuery("mai").getCount());
    // The removal waits for a sync; the editor opens it like a word never written.
    assertEquals("", ((EditText) openEditor().findViewById(ViewIds.contrib_text)).getText().toString());
  }

  @Test
  public void aWordOver64CharactersGivesAToastAndNoEditor() throws Exception {
    // Exactly 64 characters: 26, 26 and 12 letters.
    String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijkl";
    // One letter more, 65 characters, makes the button show a toast and start nothing.
    SearchActivityTest.search(activity, word + "m");
    activity.findViewById(ViewIds.contrib_button).performClick();
    assertEquals(activity.getString(StringIds.contrib_invalid_word), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());

    SearchActivityTest.search(activity, word);
    activity.findViewById(ViewIds.contrib_button).performClick();
    // At 64 characters the editor is started.
    assertEquals(ContribEditor.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}

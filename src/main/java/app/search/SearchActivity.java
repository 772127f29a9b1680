/*
 * Runs the search screen. onCreate builds the selector, query field, results and helper objects,
 * then either handles the launching intent or restores the saved bundle. onResume reloads the
 * dictionary list and preferences each time. A search goes from the query field through search to
 * the selected dictionary, whose listener feeds the contribution button one entry at a time and
 * fills the results when it finishes. currentDic, lastQuery and historyHelper's shownList are the
 * state that onSaveInstanceState writes and onCreate reads back, under the keys dicId, query,
 * results and shownList.
 */
package app.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.bookmarks.ui.BookmarkView;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryManager;
import app.dictionary2.FontLoader;
import app.dictionary2.FontLoaderHolder;
import app.res.LayoutRes;
import app.res.StringIds;
import app.res.ViewIds;

import fr.torralio.android.dictionnaires.Settings;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

/**
 * The search screen: a dictionary selector, the query field with its suggestions, the results
 * and the helpers around them (side menu and bookmarks, contributions, links, speech, pinned
 * notification).
 */
public class SearchActivity extends AppCompatActivity {
  /** Remembers which list the side menu opened, so a re-created screen shows it again. */
  public class HistoryHelper {
    /** A table name, CONTRIBS for the contribution history, or null when no list is open. */
    private String shownList;

    /**
     * Null records that no list is open, as search and resetView pass.
     */
    public void selectList(String table) {
      shownList = table;
    }

    public void selectHistory() {
      shownList = CONTRIBS;
    }

    /**
     * Runs from onCreate after bookmarkView exists; null reopens nothing, CONTRIBS reopens the
     * contribution history, and any other string is treated as a table name.
     */
    private void restore(String list) {
      if (CONTRIBS.equals(list)) bookmarkView.showHistory();
      else if (list != null) bookmarkView.showList(list);
    }
  }

  /**
   * Stored in shownList in place of a table name to stand for the contribution history.
   */
  private static final String CONTRIBS = "::contribs";

  private final HistoryHelper historyHelper = new HistoryHelper();
  private DictionaryManager dictionaries;
  private Dictionary currentDic;
  /** The query of the results shown, null when none. */
  private String lastQuery;
  private ItemAdapter dictionaryAdapter;
  private Spinner dictionarySpinner;
  private AutoCompleteTextView queryField;
  private SimpleCursorAdapter suggestions;
  private TextView results;
  private View content;
  private BookmarkView bookmarkView;
  private ContribButton contribButton;
  private LinkDialog linkDialog;
  private TtsController ttsController;
  private NotificationPinner notificationPinner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppHelper.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.search);

    dictionaries = DictionaryApp.refreshDictionaries(this);
    dictionaryAdapter = new ItemAdapter(this);
    dictionarySpinner = findViewById(ViewIds.dictionarySpinner);
    dictionarySpinner.setAdapter(dictionaryAdapter);
    dictionarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // selectDictionary's own setSelection also lands here; the comparison with currentDic
        // turns that echo into a no-op instead of a second selection.
        if (dictionaries.getDictionary(position) != currentDic) selectDictionary(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Starts without a cursor; the provider set in selectDictionary supplies the cursors, and the
    // key column of each fills a dropdown row.
    suggestions = new SimpleCursorAdapter(this, android.R.layout.simple_dropdown_item_1line, null,
        new String[] {"key"}, new int[] {android.R.id.text1}, 0);
    queryField = findViewById(ViewIds.queryField);
    queryField.setAdapter(suggestions);
    queryField.setOnItemClickListener((parent, view, position, id) -> search(getQueryText()));
    queryField.setOnEditorActionListener((v, actionId, event) -> {
      // An editor action arrives with a null event, while a hardware Enter arrives as a down and
      // an up event; searching on null or down only runs one search per press. Returning true
      // consumes the action in every case.
      if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search(getQueryText());
      return true;
    });

    results = findViewById(ViewIds.results);
    content = findViewById(ViewIds.content);
    results.setOnClickListener(new LinkClickListener(this));
    findViewById(ViewIds.shareButton).setOnClickListener(v -> bookmarkView.shareContent());

    bookmarkView = new BookmarkView(this);
    contribButton = new ContribButton(this);
    linkDialog = new LinkDialog(this);
    ttsController = new TtsController(this);
    ttsController.setupViews(savedInstanceState);
    notificationPinner = new NotificationPinner(this);

    // Runs before the intent or saved state is handled, so the first dictionary is already
    // selected when a requested or saved id is not installed.
    showDictionaries();
    if (savedInstanceState == null) {
      handleIntent(getIntent());
    } else {
      // -1 when nothing was selected at save time, which leaves the current dictionary. The word
      // passed is null, so restoring runs no search and the saved results text is put back
      // instead.
      int dicId = savedInstanceState.getInt("dicId", -1);
      selectDicAndSearch(dicId, null);
      lastQuery = savedInstanceState.getString("query");
      results.setText(savedInstanceState.getCharSequence("results"));
      // These helpers get the restored dictionary id and query; lastQuery is assigned first.
      bookmarkView.restoreState(dicId, lastQuery, savedInstanceState);
      contribButton.restoreState(dicId, lastQuery, savedInstanceState);
      historyHelper.restore(savedInstanceState.getString("shownList"));
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The dictionary folder may have changed in the settings.
    dictionaries = DictionaryApp.refreshDictionaries(this);
    showDictionaries();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    FontLoader fonts = FontLoaderHolder.getFontLoader(this);
    // The alternative font is used only when the preference is on and the loader has a font;
    // otherwise the typeface comes from linkDialog.
    results.setTypeface(prefs.getBoolean("use_alt_font", false) && fonts.hasFont()
        ? fonts.getFont() : linkDialog.getTypeface());
    notificationPinner.refreshFromPreferences();
    ttsController.loadPreferences(prefs);
    ttsController.resumeTts();
    // The routine sync: its gate decides whether anything calls for one.
    ContribSyncHolder.getInstance().synchronizeASAP(this, false);
  }

  @Override
  protected void onPause() {
    super.onPause();
    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
    ttsController.savePreferences(e);
    // apply writes the speech preferences in the background, so pausing does not wait on the disk.
    e.apply();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written only with a dictionary selected; otherwise onCreate falls back to its default of -1.
    if (currentDic != null) outState.putInt("dicId", currentDic.getInfo().getId());
    outState.putString("query", lastQuery);
    outState.putCharSequence("results", results.getText());
    outState.putString("shownList", historyHelper.shownList);
    bookmarkView.saveState(outState);
    contribButton.saveState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ttsController.onActivityResult(requestCode, resultCode, data);
    contribButton.handleResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    ttsController.shutdownTts();
    bookmarkView.onDestroy();
    bookmarkView.closeStore();
    super.onDestroy();
  }

  /** Intent extras "dicID" and "keyword" (a notification's dic://id/word link). */
  private void handleIntent(Intent intent) {
    // Only an intent with at least one of the two extras does anything. A missing dicID becomes
    // -1, which keeps the current dictionary, and a missing keyword skips the search.
    if (intent != null && (intent.hasExtra("dicID") || intent.hasExtra("keyword"))) {
      selectDicAndSearch(intent.getIntExtra("dicID", -1), intent.getStringExtra("keyword"));
    }
  }

  /** Fills the selector and keeps the selected dictionary when it is still there. */
  private void showDictionaries() {
    dictionaryAdapter.updateItems(dictionaries);
    // The previous selection's id looked up in the refreshed list; with nothing selected the id
    // looked up is -1.
    int index = dictionaries.indexOfDictionaryId(currentDic == null ? -1 : currentDic.getInfo().getId());
    if (dictionaries.getCount() == 0) {
      currentDic = null;
      linkDialog.hide();
    } else if (index < 0 || dictionaries.getDictionary(index) != currentDic) {
      // Reached when the old id is gone (index -1, so Math.max picks position 0) or when the list
      // holds a different object under that id. With no dictionaries at all, the branch above
      // clears the selection instead.
      selectDictionary(Math.max(0, index));
    }
  }

  private void selectDictionary(int position) {
    currentDic = dictionaries.getDictionary(position);
    // This fires the spinner listener, which sees currentDic already equal and does nothing.
    dictionarySpinner.setSelection(position);
    // One provider object serves as both the query source and the cursor-to-text converter of the
    // suggestions.
    WordSuggestionProvider provider = new WordSuggestionProvider(currentDic);
    suggestions.setFilterQueryProvider(provider);
    suggestions.setCursorToStringConverter(provider);
    linkDialog.setText(currentDic.getInfo().getCopyright());
    notificationPinner.showPinnedNotification();
    ttsController.selectBestLanguage();
  }

  private void search(final String query) {
    // A whitespace-only query, or a screen with no dictionary, does nothing; query itself must not
    // be null.
    if (currentDic == null || query.trim().isEmpty()) return;
    queryField.dismissDropDown();
    bookmarkView.hideList();
    historyHelper.selectList(null);
    lastQuery = query;
    // Whether contributed notes join the results; on by default.
    boolean withContribs = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("contrib_shown", true);
    currentDic.search(query, new Dictionary.SearchListener() {
      @Override
      public void onSearchStarted(Dictionary dic) {
        ttsController.stopAndReset();
        contribButton.clearContext(dic);
      }

      @Override
      public void onEntry(Dictionary dic, String word, String definition, String origin) {
        contribButton.addWordContext(dic, word, definition, origin);
      }

      @Override
      public void onSearchFinished(Dictionary dic, boolean ok, CharSequence html) {
        // A null html means nothing was found, so the noResults string formatted with the query is
        // shown, and showEntry below gets null instead of the dictionary info.
        SpannableStringBuilder text = new SpannableStringBuilder(
            html != null ? html : getString(StringIds.noResults, query));
        // Suggested words from the contribution button follow the results on a new line, only when
        // there are any.
        String suggested = contribButton.getSuggestedWordsText();
        if (!suggested.isEmpty()) text.append("\n").append(suggested);
        results.setText(text);
        content.scrollTo(0, 0);
        // From the query field, a first tap on the results would only move the focus.
        results.requestFocus();
        bookmarkView.showEntry(html != null ? dic.getInfo() : null, query);
        contribButton.setWord(dic.getInfo(), query);
      }
    }, withContribs, true);
  }

  public HistoryHelper getHistoryHelper() {
    return historyHelper;
  }

  public BookmarkView getMenuHelper() {
    return bookmarkView;
  }

  public DictionaryManager getDictionaries() {
    return dictionaries;
  }

  /** Puts the focus and the keyboard on the query field. */
  public void resetInputFocus() {
    queryField.requestFocus();
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(queryField, InputMethodManager.SHOW_IMPLICIT);
  }

  /** Selects the dictionary of that id (if installed), then searches the word (if any). */
  public void selectDicAndSearch(int dicId, String word) {
    // Any negative index means the id is not installed; the current dictionary then stays and the
    // word, if any, is searched in it.
    int index = dictionaries.indexOfDictionaryId(dicId);
    if (index > -1) selectDictionary(index);
    if (word != null) searchSelectedText(word);
  }

  public void searchSelectedText(String text) {
    // Passing false to setText stops AutoCompleteTextView from filtering, so setting the text from
    // code opens no suggestion dropdown.
    queryField.setText(text, false);
    search(text);
  }

  public void resetView() {
    queryField.setText("", false);
    results.setText("");
    lastQuery = null;
    bookmarkView.hideList();
    historyHelper.selectList(null);
    contribButton.hideButton();
  }

  public void openMarket() {
    AppHelper.openMarketListing(this, getPackageName());
  }

  /** Side menu row 7: turns speech on or off. */
  public void toggleSpeech() {
    ttsController.toggleTtsData();
  }

  public void openSettings() {
    startActivity(new Intent(this, Settings.class));
  }

  public void showDicInfo() {
    AppHelper.showAboutDialog(this, dictionaries);
  }

  public void quitActivity() {
    // Notifications outlive a finished activity, so they are cleared before finish.
    notificationPinner.clearNotifications();
    finish();
  }

  public String getQueryText() {
    return queryField.getText().toString();
  }

  /** The selected part of the results, or all of them when nothing is selected. */
  public CharSequence getSelectedText() {
    CharSequence text = results.getText();
    // Both indexes are -1 without a selection and come reversed when the user selects backwards,
    // so min and max order them; for example start 12 and end 5 give characters 5 to 11. A bare
    // caret, start equal to end, counts as no selection.
    int start = results.getSelectionStart(), end = results.getSelectionEnd();
    return start >= 0 && start != end ? text.subSequence(Math.min(start, end), Math.max(start, end)) : text;
  }

  /** The name of the selected dictionary, "" when there is none. */
  public String getCurrentDicTitle() {
    // Reads the name at the spinner's position, which selectDictionary keeps in step with
    // currentDic.
    return currentDic == null ? "" : dictionaryAdapter.getDictionaryName(dictionarySpinner.getSelectedItemPosition());
  }

  public void showErrorMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  public void showErrorDialog(String message) {
    new AlertDialog.Builder(this).setTitle(StringIds.app_name).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }
}

/*
 * Keeps the contribution context for the word on screen and drives the editor that lets the user
 * submit a definition. The search activity feeds it through setWord, addWordContext and
 * clearContext. A click checks the pending contribution store and the word, then starts
 * ContribEditor for result 501. When that result comes back OK, handleResult re-runs the search.
 * saveState and restoreState carry the definition across recreation under the same bundle key.
 */
package app.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.bookmarks.ui.BookmarkView;
import app.dictionary.PendingContribDb;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryInfo;
import app.dictionary2.ManagerHolder;
import app.res.StringIds;
import app.res.ViewIds;
import app.text.ArrayOps;
import app.text.StringUtils;

import fr.torralio.android.dictionnaires.ContribEditor;
import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

import java.util.HashSet;

/**
 * Wrapper for the contribution button
 *
 * instances of this class are bound to a search activity and can handle
 * display of the button, as well as save and restore actions
 */
public class ContribButton implements View.OnClickListener {

  private final SearchActivity activity;
  private final ImageButton button;

  /**
   * Distinct suggestion strings gathered by addWordContext; because it is a set, repeated names
   * are stored once, and clearContext empties it.
   */
  private final HashSet pendingWords = new HashSet();
  /**
   * Dictionary id, word and definition sent to the editor; setWord and restoreState overwrite
   * them, and clearContext resets only the definition.
   */
  private int dicId;
  private String word;
  private String definition;

  public ContribButton(SearchActivity activity) {
    this.activity = activity;
    button = activity.findViewById(ViewIds.contrib_button);
    button.setOnClickListener(this);
  }

  private void updateVisibility(String text) {
    // Hidden when the text contains a wildcard, shown otherwise.
    button.setVisibility(Dictionary.hasWildcard(text) ? View.GONE : View.VISIBLE);
  }

  public void openEditor() {
    PendingContribDb db = ContribSyncHolder.getStore();
    try {
      // The store is opened lazily here; a failure is only logged, and the isOpen check below
      // decides what happens next.
      if (!db.isOpen()) db.open(activity);
    } catch (Exception dbe) {
      Log.d("ACME_DICO", "ew", dbe);
    }
    if (!db.isOpen()) {
      Toast.makeText(activity, StringIds.contrib_store_unavailable, Toast.LENGTH_SHORT).show();
    } else if (StringUtils.isEmpty(word) || word.length() > 64) {
      Toast.makeText(activity, StringIds.contrib_invalid_word, Toast.LENGTH_SHORT).show();
    } else {
      Intent intent = new Intent(activity, ContribEditor.class);
      intent.putExtra("dicid", dicId);
      intent.putExtra("dicname", ManagerHolder.getDictionaryName(dicId));
      intent.putExtra("word", word);
      intent.putExtra("def", definition);
      // The request code 501 must match the one handleResult checks.
      activity.startActivityForResult(intent, 501);
    }
  }

  public String getSuggestedWordsText() {
    // Returns an empty string when nothing is pending. Otherwise the names are joined with commas
    // in the set's iteration order, which is not defined.
    if (pendingWords.isEmpty()) return "";
    return activity.getString(StringIds.contrib_suggestions,
                              ArrayOps.join(pendingWords, ", "));
  }

  public void handleResult(int requestCode, int resultCode, Intent data) {
    // Results with other request codes, or cancelled results, are ignored.
    if (requestCode == 501 && resultCode == Activity.RESULT_OK) {
      BookmarkView menuHelper = activity.getMenuHelper();
      // skipNextHistory is called on the menu helper, when one exists, before the same dictionary
      // and word are searched again.
      if (menuHelper != null) menuHelper.skipNextHistory();
      activity.selectDicAndSearch(dicId, word);
    }
  }

  public void restoreState(int dicId, String word, Bundle icicle) {
    // With a null word nothing is restored and the bundle is not read; otherwise icicle must be
    // non-null.
    if (word != null) {
      updateVisibility(word);
      this.dicId = dicId;
      this.word = word;
      definition = icicle.getString("cdh_lastContrib");
    }
  }

  public void saveState(Bundle outState) {
    outState.putString("cdh_lastContrib", definition);
  }

  /**
   * "::la" stores brief as the definition and suggests the contributor name. "::ba" adds nothing.
   * Any other origin is itself the suggestion, using the default name when empty.
   */
  void addWordContext(Dictionary dic, String word, String brief, String origin) {
    String suggestion = null;
    if ("::la".equals(origin)) {
      definition = brief;
      suggestion = AppHelper.getContributorName(activity);
    } else if ("::ba".equals(origin)) {
      // no suggestion for this origin
    } else {
      suggestion = AppHelper.nonEmptyOrDefault(activity, origin);
    }
    // Null or empty suggestions are never added.
    if (!StringUtils.isEmpty(suggestion)) pendingWords.add(suggestion);
  }

  void clearContext(Dictionary dic) {
    definition = null;
    pendingWords.clear();
  }

  void setWord(DictionaryInfo dic, String text) {
    updateVisibility(text);
    dicId = dic.getId();
    word = text;
  }

  void hideButton() {
    button.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    openEditor();
  }
}

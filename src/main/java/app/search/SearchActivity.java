package app.search;

import androidx.appcompat.app.AppCompatActivity;

import app.bookmarks.ui.BookmarkView;
import app.dictionary2.DictionaryManager;

// SKELETON (helper "search")
public class SearchActivity extends AppCompatActivity {
  /** Remembers which list the side menu opened, so a re-created screen shows it again. */
  public class HistoryHelper {
    public void selectList(String table) {
    }

    public void selectHistory() {
    }
  }

  public HistoryHelper getHistoryHelper() {
    return null;
  }

  public BookmarkView getMenuHelper() {
    return null;
  }

  public DictionaryManager getDictionaries() {
    return null;
  }

  public void resetInputFocus() {
  }

  public void selectDicAndSearch(int dicId, String word) {
  }

  public void searchSelectedText(String text) {
  }

  public void resetView() {
  }

  public void openMarket() {
  }

  public void onHelperEvent() {
  }

  public void openSettings() {
  }

  public void showDicInfo() {
  }

  public void quitActivity() {
  }

  public String getQueryText() {
    return null;
  }

  public CharSequence getSelectedText() {
    return null;
  }

  public String getCurrentDicTitle() {
    return null;
  }

  public void showErrorMessage(String message) {
  }

  public void showErrorDialog(String message) {
  }
}

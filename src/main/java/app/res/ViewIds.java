/*
 * Holds one int constant per view id, each read from the matching R.id field. If no resource still
 * defines an id, its R field is no longer generated and this class stops compiling, which shows
 * every lookup through it that would have failed.
 */
package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's id resources, as aapt makes them in R. */
public final class ViewIds {
  public static final int ad_frame = R.id.ad_frame;
  public static final int bookmarkButton = R.id.bookmarkButton;
  public static final int content = R.id.content;
  public static final int contrib_button = R.id.contrib_button;
  public static final int contrib_delete = R.id.contrib_delete;
  public static final int contrib_dicname = R.id.contrib_dicname;
  public static final int contrib_public = R.id.contrib_public;
  public static final int contrib_save = R.id.contrib_save;
  public static final int contrib_text = R.id.contrib_text;
  public static final int contrib_word = R.id.contrib_word;
  /**
   * DictionaryPanel.initialize looks up these three on each resume and sets click listeners on
   * menuButton and menuList.
   */
  public static final int drawer = R.id.drawer;
  public static final int file_list = R.id.file_list;
  public static final int item_text = R.id.item_text;
  public static final int link_view = R.id.link_view;
  public static final int list = R.id.list;
  public static final int listContainer = R.id.listContainer;
  public static final int listTitle = R.id.listTitle;
  public static final int menuButton = R.id.menuButton;
  public static final int menuList = R.id.menuList;
  public static final int pick_dir_button = R.id.pick_dir_button;
  public static final int progress_bar = R.id.progress_bar;
  public static final int progress_message = R.id.progress_message;
  public static final int ttsIcon = R.id.ttsIcon;
  public static final int ttsLanguage = R.id.ttsLanguage;
  public static final int ttsPanel = R.id.ttsPanel;
  /**
   * These four break the alphabetical order above. SearchActivity.onCreate looks them up together
   * with content and shareButton.
   */
  public static final int dictionarySpinner = R.id.dictionarySpinner;
  public static final int queryField = R.id.queryField;
  public static final int results = R.id.results;
  public static final int shareButton = R.id.shareButton;
}

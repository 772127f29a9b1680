package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's string resources, as aapt makes them in R. */
public final class StringIds {
  public static final int SYNC_URL = R.string.sync_url;
  public static final int about_button_negative = R.string.about_button_negative;
  public static final int about_button_neutral = R.string.about_button_neutral;
  public static final int about_button_positive = R.string.about_button_positive;
  public static final int about_credits = R.string.about_credits;
  public static final int about_dictionaries_title = R.string.about_dictionaries_title;
  public static final int about_url_negative = R.string.about_url_negative;
  public static final int about_url_neutral = R.string.about_url_neutral;
  public static final int about_url_positive = R.string.about_url_positive;
  public static final int app_name = R.string.app_name;
  public static final int app_name_suffix = R.string.app_name_suffix;
  public static final int bookmarksTitle = R.string.bookmarksTitle;
  public static final int cancel = R.string.cancel;
  public static final int channel_contribs_description = R.string.channel_contribs_description;
  public static final int channel_contribs_name = R.string.channel_contribs_name;
  public static final int channel_pinned_name = R.string.channel_pinned_name;
  public static final int chooseFolder = R.string.chooseFolder;
  public static final int clearDataMessage = R.string.clearDataMessage;
  public static final int clearDataTitle = R.string.clearDataTitle;
  public static final int confirmClear = R.string.confirmClear;
  public static final int connectGoogle = R.string.connectGoogle;
  public static final int contrib_invalid_word = R.string.contrib_invalid_word;
  public static final int contrib_store_unavailable = R.string.contrib_store_unavailable;
  public static final int contrib_suggestions = R.string.contrib_suggestions;
  public static final int copyright = R.string.copyright;
  public static final int default_name = R.string.default_name;
  public static final int downloadCancelled = R.string.downloadCancelled;
  public static final int downloadingFont = R.string.downloadingFont;
  public static final int emptyListMessage = R.string.emptyListMessage;
  public static final int filePickerOption = R.string.filePickerOption;
  public static final int folderNotWritable = R.string.folderNotWritable;
  public static final int font_url = R.string.font_url;
  public static final int googleConnected = R.string.googleConnected;
  public static final int historyTitle = R.string.historyTitle;
  public static final int pathChooserTitle = R.string.pathChooserTitle;
  public static final int recentTitle = R.string.recentTitle;
  public static final int report_cancel = R.string.report_cancel;
  public static final int report_confirm = R.string.report_confirm;
  public static final int report_done = R.string.report_done;
  public static final int report_label = R.string.report_label;
  public static final int report_message = R.string.report_message;
  public static final int report_title = R.string.report_title;
  public static final int shareChooserTitle = R.string.shareChooserTitle;
  public static final int signOut = R.string.signOut;
  public static final int storageExternal = R.string.storageExternal;
  public static final int storageExternalShared = R.string.storageExternalShared;
  public static final int storageInternal = R.string.storageInternal;
  public static final int storageInternalShared = R.string.storageInternalShared;
  public static final int systemPickerOption = R.string.systemPickerOption;
  public static final int ttsUnavailable = R.string.ttsUnavailable;
}

package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's layout resources, as aapt makes them in R. */
public final class LayoutRes {
  public static final int contrib_editor = R.layout.contrib_editor;
  public static final int dictionary_item = R.layout.dictionary_item;
  public static final int file_picker = R.layout.file_picker;
  public static final int menu_section = R.layout.menu_section;
  public static final int progress_dialog = R.layout.progress_dialog;
  public static final int search = R.layout.search;
}

package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's style resources, as aapt makes them in R. */
public final class ThemeIds {
  public static final int light = R.style.Theme_Dico_Light;
  public static final int dark = R.style.Theme_Dico_Dark;
}

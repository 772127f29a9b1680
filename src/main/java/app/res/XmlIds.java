package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's xml resources, as aapt makes them in R. */
public final class XmlIds {
  public static final int preferences = R.xml.preferences;
}

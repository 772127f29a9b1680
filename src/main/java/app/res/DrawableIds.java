package app.res;

import fr.torralio.android.dictionnaires.R;

/** Ids of the app's drawable resources, as aapt makes them in R. */
public final class DrawableIds {
  public static final int ic_about = R.drawable.ic_about;
  public static final int ic_notification = R.drawable.ic_notification;
  /** Theme attributes that give the speech icon of each state. */
  public static final int ttsIdle = R.attr.ttsIdle;
  public static final int ttsSpeaking = R.attr.ttsSpeaking;
}

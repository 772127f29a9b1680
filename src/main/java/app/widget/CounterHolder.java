package app.widget;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the count of the user's public contributions that the sync server reports as its status
 * code; Settings.getNfCount reads it back.
 */
public class CounterHolder {
  private static CounterHolder instance;

  public static synchronized CounterHolder getInstance(Context context) {
    if (instance == null) instance = new CounterHolder();
    return instance;
  }

  public void handleStatus(Context context, int status) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("nfcount", status).apply();
  }
}

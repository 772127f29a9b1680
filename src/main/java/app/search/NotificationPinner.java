/*
 * Keeps the ongoing "pinned" notification in step with the pin_status preference.
 * refreshFromPreferences compares the preference with the cached flag and calls setPinned only
 * when they differ. setPinned posts or cancels notification id 2. The notification uses the
 * channel created by DictionaryApp, shows the current dictionary title, and reopens this activity
 * when tapped.
 */
package app.search;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.res.DrawableIds;
import app.res.StringIds;

/**
 * Creates and maintains the notification for the application.
 *
 * <p>When pinned, the application stays visible in the notification area.
 */
public class NotificationPinner {
  private final SearchActivity activity;

  /**
   * Mirrors the last value applied, so repeated refreshes with an unchanged preference do nothing.
   */
  private boolean pinned = false;

  NotificationPinner(SearchActivity act) {
    activity = act;
  }

  void clearNotifications() {
    try {
      NotificationManager nmg = (NotificationManager) activity.getSystemService(
          Context.NOTIFICATION_SERVICE);
      // Cancels every notification of the app, the pinned one included, but leaves pinned
      // unchanged, so a later showPinnedNotification posts it again.
      nmg.cancelAll();
    } catch (Exception e) {
      Log.w("ACME_DICO", "clrn", e);
    }
  }

  /** Adds/removes the notification which stays visible in the foreground. */
  void setPinned(boolean pinToSbar) {
    pinned = pinToSbar;
    try {
      if (pinned) showPinnedNotification();
      else {
        NotificationManager nm =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id 2 used when posting, so only the pinned notification is removed.
        nm.cancel(2);
      }
    } catch (Exception e) {
      Log.w("ACME_DICO", "pinToStatusBar()", e);
    }
  }

  /** Checks if the "pinned" flag has changed from the configuration. */
  void refreshFromPreferences() {
    try {
      final boolean prefval =
          PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pin_status", false);
      if (prefval != pinned) setPinned(prefval);
    } catch (Exception e) {
      Log.w("ACME_DICO", "sbhrs", e);
    }
  }

  void showPinnedNotification() {
    // Does nothing unless pinned. Posting again with id 2 replaces the existing notification,
    // which is how the dictionary title gets updated.
    if (pinned) {
      NotificationManager nm =
          (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

      Intent intentNotification = new Intent(activity, activity.getClass());
      intentNotification.setAction(Intent.ACTION_MAIN);
      intentNotification.addCategory(Intent.CATEGORY_LAUNCHER);
      // SINGLE_TOP brings back the running activity when it is already on top instead of stacking
      // a new copy.
      intentNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      nm.notify(
          2,
          new NotificationCompat.Builder(activity, "npaip")
              .setSmallIcon(DrawableIds.ic_notification)
              .setContentTitle(activity.getString(StringIds.app_name))
              .setOngoing(true)
              .setContentText(activity.getCurrentDicTitle())
              .setContentIntent(
                  PendingIntent.getActivity(
                      /*context*/ activity,
                      /*requestCode*/ 0,
                      /*intent*/ intentNotification,
                      /*flags*/ PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
              .build());
    }
  }
}

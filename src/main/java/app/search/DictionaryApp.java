/*
 * Application entry point that prepares shared state before any screen runs. In onCreate, it sets
 * the report label, creates notification channels on Android 8 and later, initializes preferences
 * and loads dictionaries. It also opens the contribution store. refreshDictionaries can be called
 * again later: it applies the custom dictionary directory from preferences and reloads the shared
 * manager when that directory changed or no dictionary is loaded.
 */
package app.search;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.base.BaseApplication;
import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryManager;
import app.dictionary2.LocalConfig;
import app.dictionary2.ManagerHolder;
import app.res.StringIds;
import app.text.ObjectUtils;
import app.text.StringUtils;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

import java.io.File;

public abstract class DictionaryApp extends BaseApplication {
  public static DictionaryManager refreshDictionaries(Context ctx) {
    DictionaryManager dicoManager = ManagerHolder.getOrCreateManager(ctx);
    try {
      // needsRefresh sits on the left of the OR so it always runs and always applies the directory
      // setting. The count check only forces a refresh when the directory is unchanged: with no
      // custom path and no previous directory, a refresh happens only if zero dictionaries are
      // loaded.
      if (needsRefresh(ctx, dicoManager) || dicoManager.getCount() == 0) {
        dicoManager.refresh();
      }
    } catch (Exception e) {
      // A failed refresh is logged and the manager is still returned, possibly with no
      // dictionaries.
      Log.d("ACME_DICO", "unable to refresh", e);
      return dicoManager;
    }
    return dicoManager;
  }
  /** Applies the configured dictionary directory and tells if it changed. */
  private static boolean needsRefresh(Context ctx, DictionaryManager dicoManager) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    File oldDir = dicoManager.getUserDir();
    File newDir = null;
    // A custom directory is used only when the flag is on and the stored path is non-empty;
    // otherwise the user directory is reset to null.
    if (prefs.getBoolean("use_custom_dic_path", false)) {
      String dir = prefs.getString("custom_dic_path", "");
      if (!StringUtils.isEmpty(dir)) newDir = new File(dir);
    }
    dicoManager.setUserDir(newDir);

    // The comparison is null-safe, so turning the custom path off after it was set returns true,
    // while null to null returns false.
    return !ObjectUtils.equalsNullSafe(newDir, oldDir);
  }
  public void createNotificationChannels() {
    // Channels exist only from Android 8 onward, so older versions skip this entirely.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      // Contributions
      NotificationChannel contribChannel = new NotificationChannel("ncuip", 
                                                                getString(StringIds.channel_contribs_name), 
                                                                NotificationManager.IMPORTANCE_LOW);
      contribChannel.setDescription(getString(StringIds.channel_contribs_description));
      notificationManager.createNotificationChannel(contribChannel);

      // pinned notification
      NotificationChannel pinnedChannel = new NotificationChannel("npaip", 
                                                                getString(StringIds.channel_pinned_name), 
                                                                NotificationManager.IMPORTANCE_LOW);
      pinnedChannel.setDescription(getString(StringIds.channel_pinned_name));
      notificationManager.createNotificationChannel(pinnedChannel);
    }
  }		
  @Override
  public void onCreate() {
    super.onCreate();

    Log.d("ACME_DICO", "app init");

    // Set before the dictionaries are loaded, so the label is in place for any dictionary code
    // that reads it.
    Dictionary.reportLabel = getString(StringIds.report_label);

    // Notification channels on post Android 8 devices
    createNotificationChannels();

    LocalConfig.initPrefs(this);

    refreshDictionaries(this);

    // Opening the store at startup means ContribButton usually finds it already open.
    ContribSyncHolder.getStore().open(this);

    Log.d("ACME_DICO", "app init done");
  }
}

/*
 * Static helpers shared by the search screens. They apply the light or dark theme from
 * preferences, read package metadata with a fallback, pick the search activity class to launch,
 * open store listings and build the about dialog. showAboutDialog ties several of them together:
 * it reads the version through getPackageInfoSafe, lists every dictionary of the given manager,
 * and records events through EventTracker.
 */
package app.search;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import app.dictionary2.DictionaryInfo;
import app.dictionary2.DictionaryManager;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ThemeIds;
import app.text.HtmlUtils;
import app.text.RandomUtils;
import app.text.StringUtils;

import fr.torralio.android.dictionnaires.Settings;
import fr.torralio.android.paid.dictionnaires.Search;

import java.util.Calendar;

public abstract class AppHelper {
  /**
   * A single instance reused by every resolveThemeAttr call; each call overwrites it and reads
   * resourceId straight away, so the value must be copied before the next call.
   */
  private static final TypedValue typedValue = new TypedValue();

  public static void applyTheme(Activity activity) {
    // Sets the theme on both the application and the activity; the theme only affects views
    // inflated after this call, and any Throwable is logged rather than thrown.
    try {
      int themeId = getThemeResId(activity);
      activity.getApplication().setTheme(themeId);
      activity.setTheme(themeId);
    } catch (Throwable e) {
      Log.w("ACME_DICO", "st", e);
    }
  }

  public static int getThemeResId(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // When the use_dark_theme preference is absent it counts as false, so the light theme is
    // chosen.
    return (prefs.getBoolean("use_dark_theme", false)) ? ThemeIds.dark : ThemeIds.light;
  }

  public static String getContributorName(Activity activity) {
    return nonEmptyOrDefault(activity, Settings.getUserName(activity));
  }

  public static String nonEmptyOrDefault(Activity activity, String value) {
    // Falls back to the localized default name whenever StringUtils.isEmpty holds for the value.
    return StringUtils.isEmpty(value) ? activity.getString(StringIds.default_name) : value;
  }

  /** Catches the {@link PackageManager.NameNotFoundException}. */
  public static PackageInfo getPackageInfoSafe(Context context) {
    PackageInfo info = null;
    try {
      ComponentName cn = new ComponentName(context, SearchActivity.class);
      // The package name comes from a ComponentName built on this context, so it is the package of
      // the running app.
      info = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException unused) {
    }
    // When the lookup fails, a blank PackageInfo with versionName "?" and versionCode 0 is
    // returned instead of null. Callers such as showAboutDialog can therefore read versionName
    // without a null check.
    if (info == null) {
      info = new PackageInfo();
      info.versionName = "?";
      info.versionCode = 0;
    }
    return info;
  }

  /** Returns the class to instantiate for the search activity. */
  public static Class<?> findSearchClass() {
    // Candidates are tried in a fixed order: Search, then the class loaded by name, then
    // SearchActivity. The first one that loads wins, and null comes back only if all three fail.
    try {
      return Class.forName(Search.class.getName());
    } catch (ClassNotFoundException unused) {
    }
    try {
      return Class.forName("fr.torralio.android.dictionnaires.DSearch");
    } catch (ClassNotFoundException unused) {
    }
    try {
      return Class.forName(SearchActivity.class.getName());
    } catch (ClassNotFoundException unused) {
    }
    return null;
  }

  public static int resolveThemeAttr(Activity a, int res) {
    a.getTheme().resolveAttribute(res, typedValue, true);
    return typedValue.resourceId;
  }

  /** Opens the market page for a package. */
  public static void openMarketListing(Context context, String pname) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Builds a details URI for the given package name; if no activity can handle it, or starting
      // one throws, the Throwable is caught and only a debug line is logged.
      intent.setData(Uri.parse("market://details?id=" + pname));
      context.startActivity(intent);
    } catch (Throwable unused) {
      Log.d("ACME_DICO", "instapp " + pname);
    }
  }

  /** Tells if the specified package is installed or not. */
  public static boolean isAppInstalled(Context ctx, String pname) {
    // A null context, a missing package or any lookup exception all yield false.
    if (ctx != null) {
      try {
        PackageInfo pi = ctx.getPackageManager().getPackageInfo(pname, PackageManager.GET_ACTIVITIES);
        if (pi != null) return true;
      } catch (Exception ignored) {
      }
    }
    return false;
  }

  public static void showAboutDialog(final Activity activity, DictionaryManager dicoManager) {
    StringBuilder html = new StringBuilder();
    html.append(activity.getString(StringIds.app_name)).append(activity.getString(StringIds.app_name_suffix));
    html.append(" v").append(AppHelper.getPackageInfoSafe(activity).versionName);
    html.append("<br>");
    html.append(activity.getString(StringIds.copyright, RandomUtils.clamp(Calendar.getInstance().get(Calendar.YEAR), 2016, 2026)))
        .append("<br><br>");
    html.append("<b>").append(activity.getString(StringIds.about_dictionaries_title)).append("</b><br>");
    DictionaryInfo dic;
    for (int i = 0, z = dicoManager.getCount(); i < z; i++) {
      dic = dicoManager.getDictionary(i).getInfo();
      html.append(" \u2022 <u>")
          .append(dic.getName())
          .append("</u> <small>v")
          .append(dic.getVersion())
          .append(".")
          .append(dic.getTimestamp())
          .append(" \u2013 ")
          .append(dic.getCopyright())
          .append("</small><br>");
    }
    html.append("<br><br>");
    // Puts a bullet in front of every underlined entry of the credits string, so credits match the
    // style of the dictionary list.
    html.append(activity.getString(StringIds.about_credits).replace("<u>", " \u2022 <u>"));

    DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Uri marketUri;
        // Neutral and negative buttons open their own URLs, while positive and any other value
        // fall to the positive URL. The button constant is logged as its raw value, so the neutral
        // button gives label "b-3".
        switch (which) {
          case DialogInterface.BUTTON_NEUTRAL:
            marketUri = Uri.parse(activity.getString(StringIds.about_url_neutral));
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            marketUri = Uri.parse(activity.getString(StringIds.about_url_negative));
            break;
          default:
            marketUri = Uri.parse(activity.getString(StringIds.about_url_positive));
            break;
        }
        // The click event is logged before startActivity, so it is recorded even if starting the
        // viewer throws.
        EventTracker.logEvent(activity, "about", "btn", "b" + which, null);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
      }
    };

    new AlertDialog
        .Builder(activity)
        .setMessage(HtmlUtils.fromHtml(html.toString()))
        .setTitle(StringIds.app_name)
        .setIcon(DrawableIds.ic_about)
        .setNeutralButton(activity.getString(StringIds.about_button_neutral), onClick)
        .setNegativeButton(activity.getString(StringIds.about_button_negative), onClick)
        .setPositiveButton(activity.getString(StringIds.about_button_positive), onClick)
        .create()
        .show();

    // Logged once the dialog is shown, separately from any later button event.
    EventTracker.logEvent(activity, "about", "show", "", null);
  }
}

package fr.torralio.android.dictionnaires;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

// SKELETON (helper "settings": the screen; the two static readers below are final)
public class Settings extends Activity {
    /** The contributor name of the settings, "" when none is set. */
    public static String getUserName(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("contrib_name", "");
    }

    /** The count of public contributions the server last reported (CounterHolder keeps it). */
    public static int getNfCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("nfcount", 0);
    }
}

package fr.torralio.android.dictionnaires;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.picker.DictionarySettingsFragment;
import app.search.AppHelper;

/** The settings screen: DictionarySettingsFragment under the app's theme. */
public class Settings extends AppCompatActivity {
    /** The contributor name of the settings, "" when none is set. */
    public static String getUserName(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("contrib_name", "");
    }

    /** The count of public contributions the server last reported (CounterHolder keeps it). */
    public static int getNfCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("nfcount", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // A re-created screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new DictionarySettingsFragment()).commit();
        }
    }
}

package fr.torralio.android.dictionnaires;

import android.app.Activity;
import android.content.Context;

// SKELETON (helper "settings"; getNfCount's value is kept by app.widget.CounterHolder, helper "sync")
public class Settings extends Activity {
    public static String getUserName(Activity activity) {
        return null;
    }

    public static int getNfCount(Context context) {
        return 0;
    }
}

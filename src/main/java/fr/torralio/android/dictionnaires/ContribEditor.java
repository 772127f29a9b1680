package fr.torralio.android.dictionnaires;

import android.app.Activity;

// SKELETON (helper "contrib")
public class ContribEditor extends Activity {
}

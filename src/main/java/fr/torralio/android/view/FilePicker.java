package fr.torralio.android.view;

import android.app.Activity;

// SKELETON (helper "settings")
public class FilePicker extends Activity {
}

/*
 * Starts the app's FilePicker activity at startDir, set to list and pick directories only and to
 * hide files and hidden entries. The chosen path comes back as the "ret_file" string extra.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;

import fr.torralio.android.view.FilePicker;

public class FilePickerLauncher implements PathPicker {
    @Override
    public String parseResult(final Activity activity, final Intent intent) {
        // Null when the extra is missing, which the settings screen treats as no choice.
        return intent.getStringExtra("ret_file");
    }

    @Override
    public Intent createIntent(final Activity activity, final String startDir) {
        final Intent intent = new Intent(activity, FilePicker.class);
        intent.putExtra("start_dir", startDir);
        intent.putExtra("show_dirs", true);
        intent.putExtra("show_files", false);
        intent.putExtra("show_hidden", false);
        intent.putExtra("pick_file", false);
        intent.putExtra("pick_dir", true);
        return intent;
    }
}

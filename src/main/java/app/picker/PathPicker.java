/*
 * Pairs the intent that launches a folder picker with turning its result into a path.
 */
package app.picker;

import android.app.Activity;
import android.content.Intent;

public interface PathPicker {
    String parseResult(final Activity activity, final Intent intent);

    Intent createIntent(final Activity activity, final String startDir);
}

/*
 * Tells whether the storage holding a path is removable, through Environment.
 */
package app.storage;

import android.os.Environment;

import java.io.File;

abstract class RemovableStorage {
  public static boolean isExternalRemovable(File path) {
    return Environment.isExternalStorageRemovable(path);
  }
}

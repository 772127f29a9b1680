package app.storage;

import java.io.File;

/** Facade for storage utility APIs. */
public abstract class StorageUtils {
  /**
   * Public route to the package-private RemovableStorage check.
   */
  public static boolean isRemovable(File path) {
    return RemovableStorage.isExternalRemovable(path);
  }
}

/*
 * Returns the bytes available to the app on a filesystem, delegating to StatFsBytes.
 */
package app.storage;

import android.os.StatFs;

public abstract class FreeSpace {
  public static long availableBytes(StatFs stat) {
    return StatFsBytes.availableBytes(stat);
  }
}

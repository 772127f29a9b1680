/*
 * Returns the bytes available to the app on the filesystem described by stat.
 */
package app.storage;

import android.os.StatFs;

abstract class StatFsBytes {
  public static long availableBytes(StatFs stat) {
    return stat.getAvailableBytes();
  }
}

/*
 * Forwards analytics events to one static sink set through setListener. Before a sink is set, or
 * after it is set to null, events are dropped. Anything the sink throws is logged at debug level
 * and never reaches the caller.
 */
package app.search;

import android.app.Activity;
import android.util.Log;

/** Abstraction layer for activity event reporting. */
public abstract class EventTracker {
  /** Implements logical event recording. */
  public interface EventSink {
    void logEvent(Activity a, String cat, String action, String label, Long value);
  }

  /**
   * Only one sink at a time; each setListener call replaces the previous one.
   */
  private static EventSink listener;

  public static void logEvent(final Activity activity, final String cat, final String action, final String label, final Long value) {
    try {
      if (listener != null) {
        listener.logEvent(activity, cat, action, label, value);
      }
    } catch (Throwable e) {
      Log.d("ACME_DICO", "el", e);
    }
  }

  public static void setListener(EventSink listener) {
    EventTracker.listener = listener;
  }
}

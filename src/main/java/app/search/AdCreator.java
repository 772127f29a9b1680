/*
 * Every ad factory and getListener return null, the view lifecycle calls do nothing, and isEnabled
 * reports false, so callers must handle a missing ad themselves. ProgressDialog2, for example,
 * hides its ad frame when createBanner returns null. syncBalances is the only member that runs
 * caller code: it invokes the callback right away on the calling thread.
 */
package app.search;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/** Abstraction layer over an advertisement platform. */
public abstract class AdCreator {
  public enum AdSlot {
    SEARCH,
    PROGRESS,
    SETTINGS
  }

  public interface BalanceCallback {
    void onSync();
  }

  public static abstract class AdUnit {
    public interface AdUnitListener {}
  }

  public interface AdCreatorListener {}

  public static View createAd(Activity a, boolean enableNetwork, AdSlot slot) {
    return null;
  }

  /** Ads are off in this build. */
  public static boolean isEnabled() {
    return false;
  }

  public static void pauseAd (View v) {}

  public static void resumeAd (View v) {}

  public static void destroyAd (View v) {}

  public static void showAd(View adView) {}

  /**
   * Always returns null, which ProgressDialog2 takes as the cue to hide its ad frame.
   */
  public static View createBanner(
      final Activity a, final boolean networkEnabled, final AdSlot slot) {
    return null;
  }

  public static AdUnit createInterstitial(
      final Activity a, final AdSlot slot, final AdUnit.AdUnitListener listener) {
    return null;
  }

  public static AdUnit createRewarded(
      final Activity a, final AdSlot slot, final AdUnit.AdUnitListener listener) {
    return null;
  }

  public static AdUnit createNative(
      final Activity a, final AdSlot slot, final AdUnit.AdUnitListener listener) {
    return null;
  }

  public static AdCreatorListener getListener() {
    return null;
  }

  public static void logAdEvent(String event) {}

  public static void displayAd(AdUnit ad) {}

  /** Synchronizes ad balances by invoking the callback. */
  public static void syncBalances(Activity a, BalanceCallback cb) {
    // Any Exception thrown by the callback is logged as a warning and not rethrown, including the
    // NullPointerException raised when cb is null; Errors still propagate.
    try {
      cb.onSync();
    } catch (Exception e) {
      Log.w("ACME_DICO", "AdCreator::syncBalances()", e);
    }
  }
}

/*
 * Indeterminate progress dialog with a message, a cancel button and an optional ad banner.
 * setMessage may be called before the dialog is created: the text is kept and applied in onCreate.
 * setProgress has no effect until onCreate has found the bar. dismiss pauses the banner first.
 */
package app.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ProgressDialog2 extends AlertDialog {
  private final Activity activity;

  private String message = null;
  private TextView messageView = null;
  private ProgressBar progressBar = null;
  private View bannerView = null;

  public ProgressDialog2(Activity a) {
    super(a);
    activity = a;
  }

  @Override
  public void dismiss() {
    AdCreator.pauseAd(bannerView);
    super.dismiss();
  }

  /**
   * Sets the message of the progress dialog.
   *
   * @param msg the message to display
   */
  public final void setMessage(String msg) {
    message = msg;
    // Before onCreate there is no view yet, so only the field is updated.
    if (messageView != null) messageView.setText(msg);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    View root = LayoutInflater.from(getContext()).inflate(LayoutRes.progress_dialog, null);
    messageView = root.findViewById(ViewIds.progress_message);
    progressBar = root.findViewById(ViewIds.progress_bar);
    if (message != null) messageView.setText(message);
    progressBar.setIndeterminate(true);

    bannerView = AdCreator.createBanner(activity, true, AdCreator.AdSlot.PROGRESS);
    // With no banner, the ad frame is hidden so it takes no space.
    if (bannerView == null) {
      root.findViewById(ViewIds.ad_frame).setVisibility(View.GONE);
    } else {
      LinearLayout frame = root.findViewById(ViewIds.ad_frame);
      frame.addView(bannerView,
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // The view and button are set before super.onCreate, which lays out the dialog from them.
    setView(root);

    setButton(DialogInterface.BUTTON_NEGATIVE,
        activity.getString(android.R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Cancel goes through cancel(), so cancel listeners run as well as dismissal.
            dialog.cancel();
          }
        });

    // Keeps the screen awake while the dialog's view is shown.
    root.setKeepScreenOn(true);
    super.onCreate(savedInstanceState);
  }

  /**
   * Sets the progress and max values; a non-positive progress makes the bar indeterminate.
   *
   * @param progress the current progress
   * @param max      the max value associated to progress, ignored if not positive
   */
  public final void setProgress(int progress, int max) {
    if (progressBar != null) {
      // A positive progress switches to determinate mode: progress 30 with max 100 shows 30 of
      // 100. Progress 0 or below returns to indeterminate and leaves max unchanged.
      if (progress > 0) {
        if (progressBar.isIndeterminate()) progressBar.setIndeterminate(false);
        if (max > 0 && progressBar.getMax() != max) progressBar.setMax(max);
        progressBar.setProgress(progress);
      } else {
        progressBar.setIndeterminate(true);
      }
    }
  }
}

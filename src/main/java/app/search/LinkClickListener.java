/*
 * Handles taps on dictionary text whose links carry an internal prefix. The tapped link is found
 * from the TextView's current selection: "see:" runs a new search for the rest of the link, and
 * "rep:" asks the user to confirm a report. Every failure, bad ids included, is caught and logged.
 */
package app.search;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dictionary2.DownloaderFactory;
import app.res.StringIds;

/**
 * When a "see:" link is clicked, then the linked word is searched.
 * When a "rep:" link is clicked, then a report dialog is shown.
 */
public class LinkClickListener implements View.OnClickListener {
  private final SearchActivity activity;

  LinkClickListener(SearchActivity act) {
    activity = act;
  }

  /**
   * reportId is handed to the downloader's report call, and a toast confirms afterwards.
   */
  void showReportDialog(final int reportId) {
    // Cancel has no listener, so it only dismisses; the report is sent only from the confirm
    // button.
    new AlertDialog.Builder(activity)
            .setTitle(StringIds.report_title)
            .setMessage(StringIds.report_message)
            .setPositiveButton(StringIds.report_confirm, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface d, int which) {
                                 DownloaderFactory.getInstance(activity).report(reportId);
                                 Toast.makeText(activity, StringIds.report_done, Toast.LENGTH_SHORT)
                                         .show();
                               }
                             })
            .setNegativeButton(StringIds.report_cancel, null).show();
  }
  @Override
  public void onClick(View v) {
    try {
      if (v instanceof TextView) {
        TextView tv = (TextView) v;
        CharSequence text = tv.getText();
        if (text instanceof Spanned) {
          // Only spans overlapping the current selection are considered, and just the first one
          // found is used.
          URLSpan[] span = ((Spanned) text).getSpans(tv.getSelectionStart(), tv.getSelectionEnd(), URLSpan.class);
          if (span != null && span.length > 0) {
            String link = span[0].getURL();
            // Everything after the 4-character prefix is passed on, so "see:maison" searches for
            // "maison".
            if (link.startsWith("see:")) {
              activity.searchSelectedText(link.substring(4));
            } else if (link.startsWith("rep:")) {
              // The rest must be an integer: "rep:42" reports id 42, while a non-number throws
              // NumberFormatException, which the catch below logs.
              showReportDialog(Integer.parseInt(link.substring(4)));
            }
          }
        }
      }
    } catch (Throwable e) {
      Log.d("ACME_DICO", "oc", e);
    }
  }
}

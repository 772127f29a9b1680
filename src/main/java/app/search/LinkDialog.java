package app.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.ViewIds;
import app.text.HtmlUtils;
import app.text.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for clicks on links and displays a dialog allowing to choose which one to open in
 * the browser.
 */
final class LinkDialog implements View.OnClickListener, DialogInterface.OnClickListener {
  private final TextView linkView;

  private final SearchActivity activity;

  /**
   * Rebuilt on every click on the view; set to null when the text changes or the view is hidden.
   */
  private ArrayAdapter choices;

  /** The text where to search for links. */
  private String text;

  private static final Pattern URL_PATTERN = Pattern.compile("(ht|f)tp(s?)\\:\\/\\/(\\S+)");

  LinkDialog(SearchActivity act) {
    activity = act;
    choices = null;
    linkView = act.findViewById(ViewIds.link_view);
    linkView.setVisibility(View.GONE);
    linkView.setOnClickListener(this);
  }

  final Typeface getTypeface() {
    return linkView.getTypeface();
  }

  final void hide() {
    choices = null;
    linkView.setVisibility(View.GONE);
  }

  final void setText(String text) {
    choices = null;
    this.text = StringUtils.normalize(text);
    linkView.setText(this.text.replace("http://", ""));
    linkView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    (choices = new ArrayAdapter(activity, android.R.layout.select_dialog_item) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Only the header row is rendered as HTML; address rows show the raw string.
        if (position == 0) {
          ((TextView) v.findViewById(android.R.id.text1)).setText(
                  HtmlUtils.fromHtml((String) getItem(position)));
        }
        return v;
      }
    }).add("<small><b>" + linkView.getText().toString().replace("\n", "<br>") + "</b></small>");
    Matcher m = URL_PATTERN.matcher(text);
    while (m.find()) choices.add(m.group());
    new AlertDialog.Builder(activity)
            .setAdapter(choices, this)
            .setPositiveButton(android.R.string.ok, null)
            .create().show();
  }

  @Override
  public void onClick(DialogInterface d, int pos) {
    // Position 0 is the header, so tapping it opens nothing and does not dismiss the dialog.
    if (pos > 0) {
      try {
        // The null check covers a list discarded by hide or setText while the dialog was still
        // open.
        if (choices != null && pos >= 0 && pos < choices.getCount()) {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) choices.getItem(pos))));
        }
        d.dismiss();
      } catch (Exception e) {
        Log.d("ACME_DICO", "cd", e);
      }
    }
  }
}

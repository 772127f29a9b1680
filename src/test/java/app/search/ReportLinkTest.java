/*
 * Runs a ContribServer on port 8765 for the length of the test and stops it in finally, so the
 * port is freed whatever fails. The result text is built by hand with one link span, the cursor is
 * put inside it, and LinkClickListener is clicked directly. Its dialog's positive button sends the
 * report, which is checked in the server's list and by the toast.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import contribserver.ContribServer;

/** A "rep:" link of a search result, tapped and confirmed, reports the note to the contribution server. */
@RunWith(RobolectricTestRunner.class)
public class ReportLinkTest {
    @Test
    public void confirmingTheReportOfARepLinkRecordsItOnTheServer() throws Exception {
        ContribServer server = new ContribServer(8765, 100, null);
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            SpannableString text = new SpannableString("[ report ]");
            text.setSpan(new URLSpan("rep:42"), 0, text.length(), 0);
            TextView results = new TextView(activity);
            results.setText(text, TextView.BufferType.SPANNABLE);
            // Offset 3 lies within the span, which covers the whole text, so the cursor rests on
            // the link as a tap would leave it.
            Selection.setSelection((Spannable) results.getText(), 3);

            new LinkClickListener(activity).onClick(results);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the button posted to the main looper; the report reaches the server
            // later, hence the wait.
            shadowOf(Looper.getMainLooper()).idle();

            SearchActivityTest.waitFor(() -> !server.getReports().isEmpty());
            assertEquals(Arrays.asList(42), server.getReports());
            assertEquals("Thank you, the contribution was reported", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}

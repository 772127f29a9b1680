/*
 * Forwards the outcome of a font request to a typeface callback by posting it on the given
 * handler, so the callback runs on that handler's thread rather than the caller's; a successful
 * result delivers its typeface, any other its result code.
 */
package app.font;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Posts font request results to the callback through the given handler.
 */
class FontCallbackDispatcher {
    final private HtmlUtils.TypefaceCallback callback;

    final private Handler handler;

    FontCallbackDispatcher(HtmlUtils.TypefaceCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }


    private void reportError(final int message) {
        final HtmlUtils.TypefaceCallback target = callback;
        handler.post(new Runnable() {
            @Override public void run() { target.onTypefaceRequestFailed(message); }});
    }


    private void reportTypeface(final Typeface result) {
        final HtmlUtils.TypefaceCallback target = callback;
        handler.post(new Runnable() {
            @Override public void run() { target.onTypefaceRetrieved(result); }});
    }


    /**
     * Either branch returns at once, and the callback runs later, when the handler executes the
     * posted task.
     */
    void dispatchResult(StringRes.FontResult rs) {
        if (rs.isSuccess()) {
            reportTypeface(rs.typeface);
        }
        else {
            reportError(rs.result);
        }
    }
}

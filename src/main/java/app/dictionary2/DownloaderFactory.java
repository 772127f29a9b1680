package app.dictionary2;

import android.content.Context;

// SKELETON (helper "sync")
public class DownloaderFactory {
	public static DownloaderFactory getInstance(Context context) {
		return null;
	}

	public void report(int noteId) {
	}
}

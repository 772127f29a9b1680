package app.dictionary2;

import android.content.Context;
import android.util.Log;

import app.res.StringIds;
import tasks.TaskExecutor;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests about contributions to the contribution server, off the main thread.
 */
public class DownloaderFactory {

	private static DownloaderFactory instance;

	private final TaskExecutor executor = new TaskExecutor();
	private Context context;

	/**
	 * Later calls only replace the context, as ManagerHolder does.
	 */
	public static synchronized DownloaderFactory getInstance(Context context) {
		if (instance == null)
			instance = new DownloaderFactory();
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Reports a contributed note (its note id, as the "rep:" link of a search result gives it) as
	 * wrong or abusive. Failures are only logged.
	 */
	public void report(int noteId) {
		final String url = context.getString(StringIds.report_url) + "?nid=" + noteId;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setUseCaches(false);
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
					Log.d("NGHS_DICO", "report " + url + " -> " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.d("NGHS_DICO", "report", e);
				}
			}
		});
	}
}

/*
 * Downloads a gzip-compressed alternative font over HTTP on an AsyncTask into the app files
 * directory as alt_font.ttf, then loads it into a volatile Typeface that the UI thread reads.
 * downloadFont starts the task, and doInBackground hands off to downloadInBackground. Its
 * publishProgress calls reach reportProgress on the UI thread. onPostExecute reports success for a
 * null result and failure with the returned message otherwise. The constructor also calls
 * loadFont, so a font saved by an earlier download is loaded at startup.
 */
package app.dictionary2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import app.res.StringIds;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class FontLoader {

	private volatile Typeface	font;
	
	private class FontDownloadTask extends AsyncTask implements ProgressListener 
	{
		private final FontDownloadListener listener;
		private volatile boolean cancelled;
		private final Context context;
		
		public FontDownloadTask(Context context, FontDownloadListener listener) {
			this.cancelled = false;
			this.listener = listener;
			this.context = context;
		}
		
		protected Object downloadInBackground(String... params) {
			
			try {
				// An empty progress array is the start signal; reportProgress turns it into
				// onStart, passing the task so the listener can cancel it.
				publishProgress(new Integer[0]);
				
				String url = params[0];
				File outFile = new File(params[1], "alt_font.ttf");
				int contentLength;
				HttpURLConnection connection;
				byte[] buffer = new byte[16 * 1024];
			    int bytesRead;
			    
				/* Connect and get file Content length */
			    connection = (HttpURLConnection) new URL(url).openConnection();
			    connection.setRequestMethod("GET");
			    connection.setUseCaches(false);
			    connection.connect();
				// Any status below 300 counts as success; the body is decompressed as gzip while
				// it is written.
				if (connection.getResponseCode() < 300) {
					contentLength = connection.getContentLength();
					
			    	InputStream inputStream = new GZIPInputStream(connection.getInputStream());
			    	
					RandomAccessFile outputFile;
					
					outputFile = new RandomAccessFile(outFile, "rw");
					// A smaller font must not keep the old file's tail.
					outputFile.setLength(0);
					
				    int totalWritten = 0;
			    	
			    	Log.d("NGHS_DICO", "Font DL started from " + url + 
			    					 " (" + contentLength + ") to " + outFile.
			    									getAbsolutePath());
					
			    	// Stops at end of stream or once cancel has set the flag; each block is
			    	// written and reported as bytes so far against the header length.
			    	while ((bytesRead = inputStream.read(buffer)) > 0 
			    			&&  !cancelled) {
			    		totalWritten += bytesRead;
						outputFile.write(buffer, 0, bytesRead);
						publishProgress(new Integer[] {totalWritten, contentLength});
			    	}
			    	
			    	inputStream.close();
			    	connection.disconnect();
			    	
			    	outputFile.close();
			    	
			    	// An unknown (-1) or zero length, fewer bytes than that length, or a cancel
			    	// deletes the partial file and returns "Cancelled".
			    	if (totalWritten < contentLength  ||  contentLength <= 0  ||
			    			cancelled) {
			    		outFile.delete();
			    		return "Cancelled";
			    	}
			    	
			    	/* load the downloaded font to memory overwriting an existent
			    	 * font if there is */
			    	loadFont(context);
			    	
			    	return null;
				}
				else {
					try {
						connection.disconnect();
					}
					catch (Throwable t) {
					}
					return "Unexpected response code!";					
				}
			}
			catch (Throwable e) {
				// Any throwable is logged and its message becomes the task result.
				Log.w("NGHS_DICO", "FontDLTask::doInBackground()", e);
				return e.getMessage();
			}
		}
		
		
		/**
		 * Two values mean progress and total; any other count is taken as the start signal.
		 */
		protected void reportProgress(Integer... values) {
			if (listener == null)
				return;
			if (values.length == 2)
				listener.onProgress(values[0], values[1]);
			else
				listener.onStart(this);
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			reportProgress((Integer[]) values);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (listener != null)
				if (result == null)
					listener.onSuccess();
				else
					listener.onFailure((String) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadInBackground((String[]) params);
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}
	
	private File getFontDir(Context context) {
		return context.getFilesDir();
	}
	
	/**
	 * @return           false if the font directory cannot be created
	 */
	public final boolean downloadFont(Context context, FontDownloadListener listener) {
		File outDir = getFontDir(context);
		if (!outDir.exists()  &&  !outDir.mkdirs()) {
			return false;
		}
		
		FontDownloadTask task = new FontDownloadTask(context, listener);
		task.execute(new String[] {context.getString(StringIds.font_url),
				outDir.getAbsolutePath()});

		return true;
	}
	
	public final Typeface getFont() {
		return font;
	}
	
	public final boolean hasFont() {
		return font != null;
	}

	/**
	 * Clears the font first, so it stays null when the file is missing or fails to load. It also
	 * runs on the background thread after a download, and the volatile field makes the result
	 * visible to the UI thread.
	 */
	public void loadFont(Context context) {
		font = null;
		try {
			File fontFile = new File(getFontDir(context), 
					"alt_font.ttf");
			if (fontFile.exists())
				font = Typeface.createFromFile(fontFile);
		}
		catch (Throwable t) {
			Log.d("NGHS_DICO", "Error while loading alternative font", t);
			font = null;
		}
	}

	public FontLoader(Context context) {
		loadFont(context);
	}
	
	public static interface FontDownloadListener {
		void onFailure(String errorMessage);
		void onStart(ProgressListener task);
		void onProgress(int progress, int total);
		void onSuccess();
	}	
}

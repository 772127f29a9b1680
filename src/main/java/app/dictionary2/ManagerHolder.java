/*
 * Holds one process-wide DictionaryManager: getOrCreateManager creates it once and afterwards only
 * updates its context, and getManager returns null until that first call.
 */
package app.dictionary2;

import android.content.Context;
import android.util.Log;

public abstract class ManagerHolder {

	private static DictionaryManager manager;

	public static DictionaryManager getManager() {
		return manager;
	}
	
	public static DictionaryManager getOrCreateManager(Context context) {
		if (manager == null)
			manager = new DictionaryManager(context);
		else
			manager.setContext(context);
		return manager;
	}

	/**
	 * Never returns null. Exceptions are muted (and also logged):
	 * returns an indeterminate name (?).
	 */
	public static String getDictionaryName(int id) {
		try {
			// Returns "?" before any manager exists.
			return manager != null  ?  manager.getDictionaryName(id) : "?";
		} catch (Exception e) {
			Log.d("NGHS_DICO", "DMH::gdN", e);
			return "?";
		}
	}
}

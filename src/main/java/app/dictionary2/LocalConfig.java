package app.dictionary2;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class LocalConfig {
	private static SharedPreferences prefs;
	
	/**
	 * Must run before saveSetting, which uses prefs.
	 */
	public static void initPrefs(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences("dic_local_cfg", Context.MODE_PRIVATE);
	}
	
	/*
	 * The keys listed below are stored as integers, all others as strings.
	 */
	public static void saveSetting(String id, String value) {
		SharedPreferences.Editor editor = prefs.edit();

		if ("and:p1".equals(id) || "and:p2".equals(id) || 
				"and:t1".equals(id) || "and:e1".equals(id) || 
				"and:e8".equals(id) ||  
				"and:e2p".equals(id) || "and:e3p".equals(id) || 
				"and:e4".equals(id) || "and:e7".equals(id) || 
				"and:e5".equals(id))
			editor.putInt(id, Integer.parseInt(value));
		else
			editor.putString(id, value);

		// apply() writes asynchronously.
		editor.apply();
	}
}

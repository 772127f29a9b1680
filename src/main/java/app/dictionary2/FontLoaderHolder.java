/*
 * Lazily creates one shared FontLoader; later calls return it and ignore the context they pass.
 */
package app.dictionary2;

import android.content.Context;

public abstract class FontLoaderHolder {

	private static FontLoader loader;
	
	public static FontLoader getFontLoader(Context context) {
		if (loader == null)
			loader = new FontLoader(context);
		return loader;
	}
}

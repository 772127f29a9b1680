package app.text;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The labels of the speech languages, in the order their locales were listed. */
public class LanguageAdapter extends ArrayAdapter<CharSequence> {
	public LanguageAdapter(Context context, int layout) {
		super(context, layout);
	}

	public void setDropDownResource(int layout) {
		setDropDownViewResource(layout);
	}

	public void clearItems() {
		clear();
	}

	public void addItem(CharSequence label) {
		add(label);
	}
}

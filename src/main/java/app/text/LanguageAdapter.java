package app.text;

import android.content.Context;
import android.widget.ArrayAdapter;

// SKELETON (helper "search")
public class LanguageAdapter extends ArrayAdapter<CharSequence> {
	public LanguageAdapter(Context context, int layout) {
		super(context, layout);
	}

	public void setDropDownResource(int layout) {
		setDropDownViewResource(layout);
	}

	public void clearItems() {
	}

	public void addItem(CharSequence label) {
	}
}

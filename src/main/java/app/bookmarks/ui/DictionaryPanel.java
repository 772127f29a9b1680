/*
 * Wires a drawer side menu to one activity. The constructor registers an application-wide
 * lifecycle listener that calls onResume, and so initialize, each time that activity resumes.
 * initialize then looks the drawer, list and button up again and makes this object their click
 * listener. The registration stays until onDestroy removes it. closeMenu and the button handler
 * rely on initialize having run. onItemClick is empty here.
 */
package app.bookmarks.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.res.ViewIds;

/**
 * The side menu of the search screen: a drawer holding menuList, opened from menuButton.
 * onResume runs when the screen resumes; the screen calls onDestroy when it is destroyed.
 */
public class DictionaryPanel implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected final Activity activity;

	protected ListView menuList;

	private DrawerLayout drawer;

	private View menuButton;

	/**
	 * Registered on the Application, so it hears about every activity; the identity check keeps
	 * only this panel's own activity.
	 */
	private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity a) {
			if (a == activity) {
				onResume();
			}
		}

		@Override
		public void onActivityDestroyed(Activity a) {
		}

		@Override
		public void onActivityCreated(Activity a, Bundle state) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityPaused(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle state) {
		}
	};

	public DictionaryPanel(Activity activity) {
		this.activity = activity;
		// From here until onDestroy, the application holds this listener and, through it, the
		// panel and its activity.
		activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
	}

	protected void initialize() {
		drawer = activity.findViewById(ViewIds.drawer);
		menuList = activity.findViewById(ViewIds.menuList);
		menuButton = activity.findViewById(ViewIds.menuButton);

		menuButton.setOnClickListener(this);
		menuList.setOnItemClickListener(this);
	}

	// the preferences may have changed while the screen was hidden
	protected void onResume() {
		initialize();
	}

	public void onDestroy() {
		activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
	}

	public void closeMenu() {
		// drawer is only set by initialize, which first runs when the activity resumes, so this
		// needs that resume to have happened.
		drawer.closeDrawer(menuList);
	}

	@Override
	public void onClick(View v) {
		if (v == menuButton) {
			drawer.openDrawer(menuList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

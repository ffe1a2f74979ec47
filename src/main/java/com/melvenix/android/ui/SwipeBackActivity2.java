package com.melvenix.android.ui;

import android.app.Activity;

/**
 * Swipe-back screen whose subclass installs the title bar itself by calling
 * {@link #initActionBar(Activity)} after setContentView (the colored full-width title of the
 * check-in screens).
 */
public abstract class SwipeBackActivity2 extends SwipeBackActivity {

	/**
	 * Puts the title bar on the window of the activity and initialises it, if not done yet
	 */
	protected void initActionBar(Activity activity) {
		// Installs only when there is no title bar or it has lost its parent, so repeated calls
		// don't run initTitleBar again.
		if (mTitleBar == null || mTitleBar.getParent() == null) {
			initActionBar();
		}
	}
}

/*
 * Keeps a stack of activities the app registers. finishActivity removes one and finishes it only
 * if it was registered and is not already finishing.
 */
package com.ixralin.app.Util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}
}

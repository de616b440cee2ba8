package com.belvitra.dev.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * @category Activity栈管理：添加、关闭单个、关闭全部
 */
public class AppManagerUtil {

	private static AppManagerUtil instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManagerUtil() {
	}

	public static synchronized AppManagerUtil getInstance() {
		if (instance == null) {
			instance = new AppManagerUtil();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈。Activities are not removed when they are destroyed, so closed ones are
	 * dropped here before the new one is pushed.
	 */
	public synchronized void addActivity(Activity activity) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a == activity || a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		activityStack.push(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用：关闭所有Activity。The process is left running, so a caller may start a new
	 * screen right after.
	 */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}

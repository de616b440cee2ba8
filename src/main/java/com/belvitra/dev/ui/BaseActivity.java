/*
 * Base screen class for the app's activities. On creation it registers itself with AppManagerUtil,
 * and each lifecycle callback writes a log line. On pause and resume it notifies every handler in
 * the static mListeners list, which all BaseActivity instances share, and then reports the event
 * to MobclickAgent analytics. It also offers pageSwitch, which starts another BaseActivity with
 * optional extras, and a progress dialog that showLoading builds lazily and dismissLoading hides.
 */
package com.belvitra.dev.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * @category Activity基类
 */
public class BaseActivity extends SwipeBackActivity {
	public interface BackPressHandler {
		public void activityOnResume();

		public void activityOnPause();
	}

	public Activity mActivity;
	/**
	 * Static, so the handlers registered here are notified by whichever BaseActivity pauses or
	 * resumes. Nothing in this class removes entries.
	 */
	public static ArrayList<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		AppManagerUtil.getInstance().addActivity(mActivity);
		LogHandler.i("=======onCreate=======");
	}

	/**
	 * 页面跳转
	 *
	 * @param clsName
	 *            目标class
	 * @param bn
	 *            数据
	 */
	protected void pageSwitch(final Class<? extends BaseActivity> clsName,
			final Bundle bn) {
		// Once this activity is finishing, the switch is skipped, so no new screen is started from
		// one that is closing.
		if (!isFinishing()) {
			Intent i = new Intent(BaseActivity.this, clsName);
			if (bn != null) {
				i.putExtras(bn);
			}
			startActivity(i);
		}

	}

	private CustomProgressDialog progDialog = null;
	/**
	 * 显示Progress弹框
	 */
	protected void showLoading() {
		// The dialog is built once per activity and then reused. It cannot be cancelled by the
		// back key or an outside touch, so only dismissLoading closes it.
		if (progDialog == null) {
			CustomProgressDialog normalProgressDialog = new CustomProgressDialog(
					mActivity);
			normalProgressDialog.create();
			progDialog = normalProgressDialog;
			progDialog.getDialog().setCancelable(false);
			progDialog.getDialog().setCanceledOnTouchOutside(false);
		}
		progDialog.show();
	}

	/**
	 * 隐藏Progress弹框
	 */
	protected void dismissLoading() {
		// Does nothing if showLoading was never called.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHandler.i("=======onDestroy=======");

	}

	@Override
	protected void onPause() {
		super.onPause();
		LogHandler.i("=======onPause=======");
		if (mListeners.size() > 0) {// 通知监听者
			for (BackPressHandler ba : mListeners) {
				ba.activityOnPause();
			}
		}
		// Ends the analytics session for this screen, pairing with the MobclickAgent call in
		// onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogHandler.i("=======onResume=======");
		if (mListeners.size() > 0) {// 通知监听者
			for (BackPressHandler ba : mListeners) {
				ba.activityOnResume();
			}
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogHandler.i("=======onStart=======");

	}

	@Override
	protected void onStop() {
		super.onStop();
		LogHandler.i("========onStop======");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogHandler.i("=======onRestart=======");
	}
	
	
	
}

/*
 * Wraps a Dialog whose layout holds an image that spins while the dialog is visible. The dialog
 * and image are created by create() or lazily by the first show(). show starts the rotation and
 * dismiss stops it, and both check isShowing, so repeated calls do nothing.
 */
package com.belvitra.dev.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belvitra.haowuchinapurchase.R;

/**
 * @category 加载中弹框：旋转图标加文字
 */
public class CustomProgressDialog {

	private final Context context;
	private Dialog dialog;
	private ImageView img;

	public CustomProgressDialog(Context context) {
		this.context = context;
	}

	/**
	 * 创建弹框（show时未创建会自动创建）
	 */
	public Dialog create() {
		View view = LayoutInflater.from(context).inflate(R.layout.dev_progress_dialog, null);
		img = (ImageView) view.findViewById(R.id.dev_progress_img);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * null before create.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Does nothing when the owning activity is finishing or the dialog is already shown.
	 */
	public void show() {
		if (dialog == null) {
			create();
		}
		// This check comes after create(), so the dialog exists even when show returns early. Only
		// an Activity context can be tested this way.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (!dialog.isShowing()) {
			dialog.show();
			img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_rotate));
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			img.clearAnimation();
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window was already removed with its activity
			}
		}
	}
}

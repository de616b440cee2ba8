/*
 * Shows a centered, full-width dialog from the dialog_frozen layout with a title and two tappable
 * labels, and hides the label row when neither label has text. Setup runs in a fixed order. First
 * comes setButtonText, then create, which inflates the views and applies the texts at once. Last
 * comes showDialog, which wraps the inflated view in a Dialog and returns it without showing it. A
 * tap on either label dismisses that Dialog first and then calls onLeft or onRight.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

public class FrozenDialog implements android.view.View.OnClickListener {

	Context mContext;
	Dialog dialog;
	TextView tv_left;
	TextView tv_right;
	TextView tv_title;
	View contentView;

	public interface OnCDialogCalback {
		public void onLeft(FrozenDialog dialog);

		public void onRight(FrozenDialog dialog);
	}

	OnCDialogCalback onDialogCalback;

	public FrozenDialog(Context context) {
		mContext = context;
	}

	public void create() {
		contentView = View.inflate(mContext, R.layout.dialog_frozen, null);
		findViewById();
	}

	public Dialog showDialog() {
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		return dialog;
	}

	private void findViewById() {
		tv_left = (TextView) contentView.findViewById(R.id.tv_left);
		tv_right = (TextView) contentView.findViewById(R.id.tv_right);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		setValues();
	}

	private void setValues() {
		// TextUtils.isEmpty treats null and "" alike. So setButtonText(null, "", "Title") hides
		// both ll_layout and view, while one non-empty label keeps the row.
		if (TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText)) {
			View ll_layout = contentView.findViewById(R.id.ll_layout);
			View view = contentView.findViewById(R.id.view);
			ll_layout.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		if (leftText != null) {
			tv_left.setText(leftText);
		}
		// A null label keeps the layout's own text for that TextView.
		if (rightText != null) {
			tv_right.setText(rightText);
		}

		if (titleText != null) {
			tv_title.setText(titleText);
		}
	}

	String leftText, rightText, titleText;

	public void setButtonText(String leftText, String rightText, String titleText) {
		this.leftText = leftText;
		this.rightText = rightText;
		this.titleText = titleText;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the callback, so the handler runs with this dialog already
		// closing.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (v == tv_left) {
			if (onDialogCalback != null) {
				onDialogCalback.onLeft(this);
			}
		} else if (v == tv_right) {
			if (onDialogCalback != null) {
				onDialogCalback.onRight(this);
			}
		}
	}

	public void setOnCDialogCalback(OnCDialogCalback onDialogCalback) {
		this.onDialogCalback = onDialogCalback;
	}
}

/*
 * Builds a full-width dialog pinned to the bottom of the screen and routes its two button clicks
 * to one callback. create() inflates the layout, wires both buttons to this listener and only then
 * applies the texts stored by setButtonText, so those texts must be set before create() to appear.
 * The callback can be set at any time; until it is, clicks do nothing.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belvitra.haowuchinapurchase.R;

/**
 * Bottom sheet with one action button and a cancel button. Clicks only forward to the callback and
 * never dismiss, so each callback must dismiss the dialog itself.
 */
public class CustomBottomDialog implements android.view.View.OnClickListener {

	Context mContext;
	Dialog dialog;
	View contentView;
	Button btnOk;
	Button btnCancel;
	String okText;
	String cancelText;

	public interface OnCDialogCalback {
		void onOk(CustomBottomDialog dialog);

		void onCancel(CustomBottomDialog dialog);
	}

	OnCDialogCalback onDialogCalback;

	public CustomBottomDialog(Context context) {
		mContext = context;
	}

	public Dialog create() {
		init();
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Gravity.BOTTOM with zero offsets and MATCH_PARENT width makes the sheet span the
		// screen's bottom edge.
		window.setGravity(Gravity.BOTTOM);
		wl.x = 0;
		wl.y = 0;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		setValues();
		return dialog;
	}

	private void init() {
		contentView = View.inflate(mContext, R.layout.widget_bottom_dialog, null);
		btnOk = (Button) contentView.findViewById(R.id.main_btn_bottom_ok);
		btnCancel = (Button) contentView.findViewById(R.id.main_btn_bottom_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Runs only inside create(), so text set later leaves the shown buttons unchanged.
	 */
	private void setValues() {
		if (okText != null) {
			btnOk.setText(okText);
		}
		if (cancelText != null) {
			btnCancel.setText(cancelText);
		}
	}

	/**
	 * Action text first, then cancel text. A null keeps the layout's own text.
	 */
	public void setButtonText(String okText, String cancelText) {
		// Stored only; nothing reaches the buttons until create() runs.
		this.okText = okText;
		this.cancelText = cancelText;
	}

	@Override
	public void onClick(View v) {
		if (onDialogCalback == null) {
			return;
		}
		// Compares by identity against the buttons from the latest init().
		if (v == btnOk) {
			onDialogCalback.onOk(this);
		} else if (v == btnCancel) {
			onDialogCalback.onCancel(this);
		}
	}

	public void setOnCDialogCalback(OnCDialogCalback onDialogCalback) {
		this.onDialogCalback = onDialogCalback;
	}
}

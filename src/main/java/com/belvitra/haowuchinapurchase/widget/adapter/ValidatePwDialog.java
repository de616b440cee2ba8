/*
 * Builds a centered, full-width Android dialog from the dialog_validate_pw layout, with one text
 * line and two tappable text views for ok and cancel. Callers set optional texts with
 * setButtonText, then call create, which inflates the views, makes this object their click
 * listener and applies any non-null texts. Taps are passed to a registered OnCDialogCalback, and
 * nothing here dismisses the dialog.
 */
package com.belvitra.haowuchinapurchase.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

public class ValidatePwDialog implements OnClickListener {
	Dialog dialog;
	Context mContext;
	View contentView;
	String okText;
	String cancleText;
	String textValue;
	TextView txt_phone,txt_cancle,txt_ok;
	OnCDialogCalback onDialogCalback;
	public ValidatePwDialog(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Texts must be set before this call, because setValues reads them only here; each call
	 * inflates fresh views and builds a new Dialog, replacing the stored references.
	 */
	public Dialog create() {
		init();
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = LayoutParams.FILL_PARENT; // 宽度
		wl.height = LayoutParams.WRAP_CONTENT; // 高度
		// Applies the changed width and height to the window so the dialog spans the screen width.
		dialog.onWindowAttributesChanged(wl);
		setValues();
		return dialog;
	}
	private void init() {
		contentView = View.inflate(mContext, R.layout.dialog_validate_pw, null);
		findViewById();
		setListener();
	}
 

	private void findViewById() {
		txt_cancle = (TextView) contentView.findViewById(R.id.txt_cancle);
		txt_ok = (TextView) contentView.findViewById(R.id.txt_ok);
		txt_phone = (TextView) contentView.findViewById(R.id.txt_phone);


	}

	private void setListener() {
		txt_cancle.setOnClickListener(this);
		txt_ok.setOnClickListener(this);
	}

	/**
	 * A null text leaves the layout's own default in place.
	 */
	private void setValues() {
		if (textValue != null) {
			txt_phone.setText(textValue);
		}
		if (cancleText != null) {
			txt_cancle.setText(cancleText);
		}
		if (okText != null) {
			txt_ok.setText(okText);
		}
	}

	public void setButtonText(String okText, String cancleText, String textValue) {
		this.okText = okText;
		this.cancleText = cancleText;
		this.textValue = textValue;
	}

	/**
	 * Matches by identity against the views from the latest create; with no callback set, taps do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == txt_ok) {
			if (onDialogCalback != null) {
				onDialogCalback.onOk(this);
			}
		} else if (v == txt_cancle) {
			if (onDialogCalback != null) {
				onDialogCalback.onCancel(this);
			}
		}
	}


	public void setOnCDialogCalback(OnCDialogCalback onDialogCalback) {
		this.onDialogCalback = onDialogCalback;
	}

	public interface OnCDialogCalback {
		public void onOk(ValidatePwDialog dialog);
		public void onCancel(ValidatePwDialog dialog);
	}
}

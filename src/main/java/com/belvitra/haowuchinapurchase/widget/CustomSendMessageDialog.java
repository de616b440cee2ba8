/*
 * Builds a centered, full-width dialog from the dialog_send_messagecode layout that shows one line
 * of text plus OK and cancel labels, and reports taps on those two labels through
 * OnCDialogCalback. setButtonText must come before create, since create applies the stored strings
 * once; a null string keeps the layout's text. The dialog is not dismissed on tap, so the caller
 * closes it through the Dialog that create returns.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

public class CustomSendMessageDialog implements android.view.View.OnClickListener {

	Context mContext;
	Dialog dialog;
	TextView txt_cancle;
	View contentView;
	String okText;
	String cancleText;
	String textValue;
	TextView txt_ok;
	TextView txt_phone;

	public interface OnCDialogCalback {
		void onOk(CustomSendMessageDialog dialog);

		void onCancel(CustomSendMessageDialog dialog);
	}

	OnCDialogCalback onDialogCalback;

	public CustomSendMessageDialog(Context context) {
		mContext = context;
	}

	public Dialog create() {
		init();
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		setValues();
		return dialog;
	}

	private void init() {
		contentView = View.inflate(mContext, R.layout.dialog_send_messagecode, null);
		findViewById();
		setListener();
	}

	private void findViewById() {
		txt_cancle = (TextView) contentView.findViewById(R.id.txt_cancle);
		txt_ok = (TextView) contentView.findViewById(R.id.txt_ok);
		// txt_phone only displays textValue and gets no click listener, so taps on it reach no
		// callback.
		txt_phone = (TextView) contentView.findViewById(R.id.txt_phone);
	}

	private void setListener() {
		txt_cancle.setOnClickListener(this);
		txt_ok.setOnClickListener(this);
	}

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

	/**
	 * The arguments come in the order ok, cancel, shown text, which differs from the order
	 * setValues applies them; only the mapping to views matters.
	 */
	public void setButtonText(String okText, String cancleText,String textValue) {
		this.okText = okText;
		this.cancleText = cancleText;
		this.textValue = textValue;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields set by the latest create call.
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
}

/*
 * Builds a full-width dialog from the dialog_wallet layout with four buttons, pushes it toward the
 * bottom of the screen and forwards each button tap to one OnCDialogCalback. setButtonText must
 * run before create, because create copies the labels onto the buttons only once. The callback
 * field is read at tap time, so it may be set before or after create. Taps never dismiss the
 * dialog here; the caller does that with the Dialog that create returns.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belvitra.haowuchinapurchase.R;

public class CustomBothDialog implements android.view.View.OnClickListener {

	Context mContext;
	Dialog dialog;
	Button btn_advance;
	Button btn_mycard;
	Button btn_advance_pw;
	View contentView;
	Button btnCancel;

	/**
	 * There is one method per button, and each receives this wrapper so a shared handler can tell
	 * which instance fired.
	 */
	public interface OnCDialogCalback {
		void onAdvance(CustomBothDialog dialog);
		void onMycard(CustomBothDialog dialog);
		void onAdvancePw(CustomBothDialog dialog);
		void onCancel(CustomBothDialog dialog);
	}

	OnCDialogCalback onDialogCalback;

	public CustomBothDialog(Context context) {
		mContext = context;
	}

	/**
	 * Each call inflates fresh views and replaces the button fields, so onClick recognizes only
	 * the buttons of the most recent dialog.
	 */
	public Dialog create() {
		init();
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// The vertical offset equals the display height in pixels, for example 1920 on a 1080x1920
		// screen, which pushes the window toward the bottom edge.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// wl is the window's own attribute object, and this call hands the edited x, y, width and
		// height back to the dialog's window.
		dialog.onWindowAttributesChanged(wl);
		setValues();
		return dialog;
	}

	private void init() {
		contentView = View.inflate(mContext, R.layout.dialog_wallet, null);
		findViewById();
		setListener();
	}

	private void findViewById() {
		btn_advance = (Button) contentView.findViewById(R.id.btn_advance);
		btn_mycard = (Button) contentView.findViewById(R.id.btn_mycard);
		btn_advance_pw = (Button) contentView.findViewById(R.id.btn_advance_pw);
		btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
	}

	private void setListener() {
		btn_advance.setOnClickListener(this);
		btn_mycard.setOnClickListener(this);
		btn_advance_pw.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * A null label keeps the text from the layout, while an empty string blanks that button.
	 */
	private void setValues() {
		if (advance != null) {
			btn_advance.setText(advance);
		}
		if (mycard != null) {
			btn_mycard.setText(mycard);
		}
		if (advance_pw != null) {
			btn_advance_pw.setText(advance_pw);
		}
		if (cancel != null) {
			btnCancel.setText(cancel);
		}
	}

	String advance, mycard, advance_pw, cancel;

	public void setButtonText(String advance, String mycard, String advance_pw,
			String cancel) {
		this.advance = advance;
		this.mycard = mycard;
		this.advance_pw = advance_pw;
		this.cancel = cancel;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and with no callback set a tap does nothing.
		if (v == btn_advance) {
			if (onDialogCalback != null) {
				onDialogCalback.onAdvance(this);
			}
		} else if (v == btn_mycard) {
			if (onDialogCalback != null) {
				onDialogCalback.onMycard(this);
			}
		} else if (v == btn_advance_pw) {
			if (onDialogCalback != null) {
				onDialogCalback.onAdvancePw(this);
			}
		} else if (v == btnCancel) {
			if (onDialogCalback != null) {
				onDialogCalback.onCancel(this);
			}
		}
	}

	public void setOnCDialogCalback(OnCDialogCalback onDialogCalback) {
		this.onDialogCalback = onDialogCalback;
	}
}

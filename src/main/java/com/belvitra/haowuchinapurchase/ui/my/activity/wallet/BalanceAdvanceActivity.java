/*
 * Shows the balance-withdrawal screen. onCreate sets the layout, then init builds the title bar,
 * looks up the views and attaches the listeners, in that order. The left title button closes the
 * activity. The right one opens a bottom dialog with two buttons, and both of them only dismiss
 * it.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.widget.CustomBottomDialog;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;

/**
 * 余额提现
 *
 */
public class BalanceAdvanceActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView titleBar;
	private TextView txt_balance_num;
	private TextView txt_bankcard_type;
	private TextView txt_bankcard_num;
	private TextView edg_advance_num;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance_advance);

		init();
	}

	private void init() {

		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("余额提现");
		titleBar.setLeftVisibility(View.VISIBLE);
		titleBar.setLeftBackground(R.mipmap.ic_launcher);
		titleBar.setRightVisibility(View.VISIBLE);
		titleBar.setRightBackground(R.mipmap.ic_launcher);

		// Must run before setListenter, which calls btn_ok.setOnClickListener; btn_ok is null
		// until this lookup assigns it.
		findViewById();
		setListenter();
	}

	/**
	 * Overloads the inherited findViewById(int). Each cast assumes the layout declares that id
	 * with that widget type; a mismatch throws ClassCastException here.
	 */
	private void findViewById() {

		txt_balance_num = (TextView) findViewById(R.id.txt_balance_num);
		txt_bankcard_type = (TextView) findViewById(R.id.txt_bankcard_type);
		txt_bankcard_num = (TextView) findViewById(R.id.txt_bankcard_num);
		edg_advance_num = (TextView) findViewById(R.id.edg_advance_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	private void setListenter() {

		btn_ok.setOnClickListener(this);

		titleBar.setLeftOnClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightOnClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMoreCode();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 底部弹窗：提现记录 / 取消
	 */
	private void dialogMoreCode() {

		final CustomBottomDialog dialog = new CustomBottomDialog(mActivity);
		dialog.setButtonText("提现记录", "取消");
		// create() returns the Dialog that is actually shown, and the callbacks dismiss that
		// object rather than the CustomBottomDialog wrapper, so it is kept in a final local for
		// the anonymous class.
		final Dialog bottomDialog = dialog.create();
		dialog.setOnCDialogCalback(new CustomBottomDialog.OnCDialogCalback() {

			@Override
			public void onOk(CustomBottomDialog dialog) {
				bottomDialog.dismiss();
			}

			@Override
			public void onCancel(CustomBottomDialog dialog) {
				bottomDialog.dismiss();
			}
		});
		bottomDialog.show();
	}
}

/*
 * Entry screen where a consultant enters a phone number. The next button validates the number,
 * asks the server to check it and, on success, shows a confirmation dialog before requesting a
 * registration SMS code. Once the code request succeeds, MessageCodeActivity opens with the typed
 * number. The other-way button skips all of this and opens OtherLoginWayActivity, passing the
 * number as the "phone" extra. Request failures and server rejections are shown as toasts.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.CheckoutPhoneBean;
import com.belvitra.haowuchinapurchase.bean.response.MessageCodeBean;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.belvitra.haowuchinapurchase.widget.CustomSendMessageDialog;
import com.belvitra.haowuchinapurchase.widget.CustomSendMessageDialog.OnCDialogCalback;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoginActivity extends BaseActivity implements OnClickListener{

	private LinearLayout layout_account;
	private ImageView img_remove_oldpwd;
	private Button btn_next, btn_otherway;
	private EditText edt_account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}
	
	private void init() {

		TitleBarView tb = new TitleBarView(mActivity);
		tb.setTitle("示例家园置业顾问");
		findViewById();
		setOnClickListener();
		ViewUtil.addlistenerForEditText(edt_account, img_remove_oldpwd, 20, false);
	}
	
	private void findViewById() {
		layout_account = (LinearLayout) findViewById(R.id.layout_account);
		edt_account = (EditText) findViewById(R.id.edt_account);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_otherway = (Button)findViewById(R.id.btn_otherway);
		img_remove_oldpwd = (ImageView) findViewById(R.id.img_remove_oldpwd);
	}

	private void setOnClickListener() {
		btn_next.setOnClickListener(this);
		btn_otherway.setOnClickListener(this);
		edt_account.setOnFocusChangeListener(accountFocusChangeListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if(verify()){
				checkoutPhone(edt_account.getText().toString().toLowerCase());
			}
			break;
		case R.id.btn_otherway:
			// Passes the raw typed text without validation, so the next screen may receive an
			// empty or malformed number.
			Intent it = new Intent(mActivity,OtherLoginWayActivity.class);
			it.putExtra("phone", edt_account.getText().toString());
			startActivity(it);
			break;
		}
	}
	
	/**
	 * Posts only the phone, with no dateTime or digest, unlike messageCode.
	 */
	private void checkoutPhone(String phone) {
		OkHttpUtils.post().url(HttpAddress.CHECKOUTPHONE)
		.addParams("phone", phone)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====检验手机号===="+e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====检验手机号===="+response);
				CheckoutPhoneBean bean = CommonUtil.strToBean(response, CheckoutPhoneBean.class);
					// Only an ok result opens the confirmation dialog; otherwise the server's
					// detail text is shown.
					if(bean.isOk()){
						dialog();
					}else {
						ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
	
	private void dialog() {
		CustomSendMessageDialog dialog = new CustomSendMessageDialog(mActivity);
		// The dialog shows the trimmed number, while the request sent on confirmation uses the
		// untrimmed text.
		dialog.setButtonText("确认", "取消", edt_account.getText().toString().trim());
		// cDialog is final so the callback can dismiss it; on OK the request starts before the
		// dialog is dismissed.
		final Dialog cDialog = dialog.create();
		dialog.setOnCDialogCalback(new OnCDialogCalback() {
			
			@Override
			public void onOk(CustomSendMessageDialog dialog) {
				messageCode(edt_account.getText().toString().toLowerCase());
				cDialog.dismiss();
			}
			
			@Override
			public void onCancel(CustomSendMessageDialog dialog) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	
	private void messageCode(String phone) {
		// Uses the same signing scheme as ForgetPwActivity, but with type consultantRegister: the
		// digest is the MD5 of this string followed by the seconds timestamp sent as dateTime.
		String param = "phone="+phone+"&type=consultantRegister";
		String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
		LogHandler.i("=====拼接的加密参数===="+param);
		LogHandler.i("=====获得当前系统时间戳===="+System.currentTimeMillis()/1000);
		LogHandler.i("=====加密后的参数===="+Md5Encrypt.MD5(param+String.valueOf(System.currentTimeMillis() / 1000)));
		OkHttpUtils.post().url(HttpAddress.VERIFY)
		.addParams("phone", phone)
		.addParams("type", "consultantRegister")
		.addParams("dateTime", dateTime)
		.addParams("digest",Md5Encrypt.MD5(param+dateTime))
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====发送验证码===="+e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====发送验证码===="+response);
				MessageCodeBean bean = CommonUtil.strToBean(response, MessageCodeBean.class);
				if(bean.isOk()){
					Intent it = new Intent(mActivity,MessageCodeActivity.class);
					// Reads the field's text when the response arrives, so edits made during the
					// request are what gets passed on.
					it.putExtra("phone", edt_account.getText().toString());
					startActivity(it);
				}else {
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
	
	/**
	 * Runs the same three phone checks as ForgetPwActivity.verifyMessage (non-empty, 11
	 * characters, then the 1[34578] prefix pattern), and only the first failure's toast appears.
	 */
	private boolean verify() {
		boolean ret = false;
		if(TextUtils.isEmpty(edt_account.getText().toString().toLowerCase())) {
			ToastUtils.show(mActivity, "请输入手机号");
		}else if(edt_account.getText().toString().length()!=11){
			ToastUtils.show(mActivity, "请输入正确的手机号码");
		}else if(!edt_account.getText().toString().matches("1[34578]([0-9]){9}")){
			ToastUtils.show(mActivity, "您的手机号码有误,请重新输入");
		}else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Tints the account row while it has focus and clears it to transparent when focus leaves.
	 */
	private OnFocusChangeListener accountFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				layout_account.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
			}else{
				layout_account.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
}

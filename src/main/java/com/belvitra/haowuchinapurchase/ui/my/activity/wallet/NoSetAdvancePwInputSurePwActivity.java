/*
 * Last step of setting a wallet password: the user re-enters a six-character password in a
 * PasswordInputView, and it is compared with the "password" extra from the previous screen. A
 * match posts it with the user's key to set the withdraw password. On success the two earlier
 * password screens are closed through their static instance fields, and the flow ends on
 * MyBandCardActivity or AlreadySetAdvancePwActivity, depending on the "MyBandCardActivity" extra.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.SetWithdrawPasswdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.PasswordInputView;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 输入密码
 * 验证两次密码是否相同
 * 
 */
public class NoSetAdvancePwInputSurePwActivity extends BaseActivity {

	// 标题栏
	private TitleBarView titleBar;
	// 密码
	private PasswordInputView password_text;

	// 监听条件
	private TextWatcher edt = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Runs after every edit but acts only when the text is exactly six characters long. At
		// five characters nothing happens; at six it either submits or shows the mismatch toast,
		// and the entered text is left in place.
		@Override
		public void afterTextChanged(Editable s) {
			String str = password_text.getText().toString();
			if(str.length()==6){
				if(str.equals(getIntent().getStringExtra("password"))){
					// Sends the value from the intent extra, which equals the typed text at this
					// point.
					setWithdrawPasswd(getIntent().getStringExtra("password"));
				}else{
					ToastUtils.show(mActivity, "密码不一致");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_set_advance_pw_input_sure_pw);
		
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init(){
		// 设置标题栏
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("钱包密码");
		titleBar.setLeftVisibility(View.VISIBLE);
		
		findViewById();
		setOnClickListener();

	}
	
	/**
	 * 获取控件
	 */
	private void findViewById() {
		password_text = (PasswordInputView) findViewById(R.id.password_text);
	}
	
	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		password_text.addTextChangedListener(edt);

		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/* 
	 * 点击返回键返回
	 */
	@Override
	public void onBackPressed() {
		// Back closes this screen without saving, and the typed password is discarded.
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 提现设置密码
	 * 
	 * @param withdrawPasswd
	 */
	private void setWithdrawPasswd(String withdrawPasswd) {
		OkHttpUtils
		.post()
		.url(HttpAddress.SETWITHDRAWPASSWD)
		.addParams("withdrawPasswd", withdrawPasswd)
		.addParams("key", UserData.getUserInfo(mActivity).getKey())
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====设置钱包密码====" + e.getMessage());
				ToastUtils.show(mActivity, "请求失败");

			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====设置钱包密码====" + response);
				SetWithdrawPasswdBean bean = CommonUtil.strToBean(response, SetWithdrawPasswdBean.class);
				if (bean.isOk()) {
					ToastUtils.show(mActivity, "成功");
					// Each earlier screen is closed through its static reference, with a null
					// check because that instance may already be gone.
					if (NoSetAdvancePwInputNewPwActivity.NoSetAdvancePwInputNewPwActivity != null) {
						NoSetAdvancePwInputNewPwActivity.NoSetAdvancePwInputNewPwActivity.finish();
					}
					if (NoSetAdvancePwInputPwActivity.NoSetAdvancePwInputPwActivity != null) {
						NoSetAdvancePwInputPwActivity.NoSetAdvancePwInputPwActivity.finish();
					}
					// Only the exact string "MyBandCardActivity" sends the user back to the card
					// list. A missing or different value opens AlreadySetAdvancePwActivity, and
					// this screen finishes either way.
					if ("MyBandCardActivity".equals(getIntent().getStringExtra("MyBandCardActivity"))) {
						Intent it = new Intent(mActivity, MyBandCardActivity.class);
						startActivity(it);
						finish();
					} else {
						Intent it = new Intent(mActivity, AlreadySetAdvancePwActivity.class);
						startActivity(it);
						finish();
					}
				} else {
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
}

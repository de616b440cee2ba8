/*
 * Asks for the six-character wallet password before the user may bind a bank card. The TextWatcher
 * on the password view sends the text to the validation endpoint, along with the user's key, once
 * it is exactly six characters long. If the server accepts it, BindingBandCardActivity opens;
 * otherwise the server's detail message is toasted. Network failures show a generic toast. The
 * listener is attached only after findViewById assigns the view.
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
import com.belvitra.haowuchinapurchase.bean.response.ValidateWithdrawPasswdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.PasswordInputView;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BandCardHasWithDrawPasswdActivity extends BaseActivity {

	private TitleBarView titleBar;
	private PasswordInputView password_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_card_has_with_draw_passwd);
		init();
	}
	
	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("钱包密码");
		titleBar.setLeftVisibility(View.VISIBLE);
		
		findViewById();
		// The view lookup has to come first, because setOnClickListener attaches the watcher to
		// password_text.
		setOnClickListener();
	}
	
	private void findViewById() {
		password_text = (PasswordInputView) findViewById(R.id.password_text);
	}
	
	private void setOnClickListener() {
		password_text.addTextChangedListener(edt);
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}
	
	/**
	 * Initialised when the activity is constructed, before onCreate. That is harmless because
	 * password_text is read only when the text changes, and by then findViewById has run.
	 */
	private TextWatcher edt = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// 输入满 6 位后校验密码
			String motifyPassword = password_text.getText().toString();
			// The check runs after every edit. Shorter input sends nothing, while any edit that
			// leaves six characters, such as replacing the last one, sends a new request.
			if (motifyPassword.length() == 6) {
				validateWithdrawPasswd(motifyPassword);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Posts withdrawPasswd and the stored user key. On success this activity is not finished, so
	 * Back from the binding screen returns here.
	 */
	private void validateWithdrawPasswd(String withdrawPasswd) {
		OkHttpUtils
		.post()
		.url(HttpAddress.VALIDATEWITHDRAWPASSWD)
		.addParams("withdrawPasswd", withdrawPasswd)
		.addParams("key", UserData.getUserInfo(mActivity).getKey())
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				LogHandler.i("=====验证旧钱包密码接口===="+response);
				ValidateWithdrawPasswdBean bean = CommonUtil.strToBean(response, ValidateWithdrawPasswdBean.class);
				if (bean.isOk()) {
					Intent it = new Intent(mActivity,BindingBandCardActivity.class);
					startActivity(it);
				}else{
					// getDetail carries the server's reason for rejecting the password.
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====验证旧钱包密码接口===="+e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
			}
		});
	}
}

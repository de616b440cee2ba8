/*
 * First step of setting a wallet password: the user types the login password, which is checked to
 * be non-empty, passed through Md5Encrypt.MD5 and posted with the user's key for validation. On an
 * OK reply it opens NoSetAdvancePwInputNewPwActivity and forwards the "MyBandCardActivity" extra
 * it was started with. The running instance is published in a static field so the final
 * confirmation screen can finish it once the password is saved.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.ValidationLoginPwdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 验证登录密码，通过后进入NoSetAdvancePwInputNewPwActivity设置钱包密码
 * 
 */
public class NoSetAdvancePwInputPwActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in onCreate and read by NoSetAdvancePwInputSurePwActivity, which calls finish on it
	 * after a successful save. It is null when no instance is alive.
	 */
	public static Activity NoSetAdvancePwInputPwActivity;
	// 标题栏
	private TitleBarView titleBar;
	// 密码
	private EditText edt_pw;
	// 下一步
	private Button btn_next;
	// 存储用户信息
	private UserData data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_set_advance_pw);
		NoSetAdvancePwInputPwActivity = this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (NoSetAdvancePwInputPwActivity == this) {
			NoSetAdvancePwInputPwActivity = null;
		}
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

		data = UserData.getUserInfo(mActivity);
	}
	
	/**
	 * 获取控件
	 */
	private void findViewById() {
		edt_pw = (EditText) findViewById(R.id.edt_pw);
		btn_next = (Button) findViewById(R.id.btn_next);
	}
	
	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		btn_next.setOnClickListener(this);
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
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 下一步
		case R.id.btn_next:
			// Nothing is sent when the field is empty; verify shows the prompt toast instead.
			if(verify()){
				validationLoginPwd(edt_pw.getText().toString());
			}
			break;
		}
	}
	
	/**
	 * 校验输入
	 * 
	 * @return
	 */
	private boolean verify() {
		boolean ret = false;
		// Lower-casing does not change emptiness, so this rejects only a zero-length field;
		// whitespace-only input passes.
		if (TextUtils.isEmpty(edt_pw.getText().toString().toLowerCase())) {
			ToastUtils.show(mActivity, "请输入登录密码!");
		} else {
			ret = true;
		}
		return ret;
	}
	/**
	 * 验证登录密码
	 * @param password
	 */
	private void validationLoginPwd(String password){
		OkHttpUtils
		.post()
		.url(HttpAddress.VALIDATIONLOGINPWD)
		.addParams("password", Md5Encrypt.MD5(password))
		.addParams("key", UserData.getUserInfo(mActivity).getKey())
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====验证登陆密码接口====" + e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
				
			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====验证登陆密码接口====" + response);
				ValidationLoginPwdBean bean = CommonUtil.strToBean(response, ValidationLoginPwdBean.class);
				if (bean.isOk()) {
					Intent it = new Intent(mActivity, NoSetAdvancePwInputNewPwActivity.class);
					// Forwards the caller's marker unchanged so the last step can decide whether
					// to return to MyBandCardActivity. This screen stays on the stack behind the
					// next one until that step finishes it.
					it.putExtra("MyBandCardActivity", getIntent().getStringExtra("MyBandCardActivity"));
					startActivity(it);
			} else {
				ToastUtils.show(mActivity, bean.getDetail());
			}
			}
		});
	}
}

/*
 * Lets a user reset a forgotten password by phone. The send-code button validates the number and
 * posts a signed request for an SMS code. The OK button validates every field and posts the new
 * password together with that code. Both requests send the current Unix time in seconds as
 * dateTime, plus an MD5 digest of a query-style parameter string followed by that time. A
 * successful code request starts a 60-second countdown on a worker thread, which updates the
 * send-code button through mHandler on the UI thread. A successful reset switches to
 * OtherLoginWayActivity, and focus listeners tint each input row while it has focus.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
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
import com.belvitra.haowuchinapurchase.bean.response.ForgetPasswordBean;
import com.belvitra.haowuchinapurchase.bean.response.MessageCodeBean;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class ForgetPwActivity extends BaseActivity implements OnClickListener{

	private LinearLayout layout_account, layout_code, layout_newpwd, layout_surenewpwd;
	private ImageView img_remove_oldpwd1, img_remove_oldpwd2, img_remove_oldpwd3, img_remove_code;
	private Button btn_ok,btn_get_code;
	private EditText edt_account,edt_new_pw, edt_sure_new_pw, edt_message_code;
	private TitleBarView titleBar;
	/**
	 * Set to true when a countdown starts, and set back to false by mHandler once the count
	 * reaches 60.
	 */
	boolean mIsInCountDown=false;	//当前是否处于倒计时
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		init();
	}
	
	private void init() {

		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("忘记密码");
		titleBar.setLeftVisibility(View.VISIBLE);
		// Views must be bound before setOnClickListener and the ViewUtil calls below dereference
		// these fields.
		findViewById();
		setOnClickListener();
		ViewUtil.addlistenerForEditText(edt_account, img_remove_oldpwd1, 20, false);
		ViewUtil.addlistenerForEditText(edt_new_pw, img_remove_oldpwd2, 20, false);
		ViewUtil.addlistenerForEditText(edt_sure_new_pw, img_remove_oldpwd3, 20, false);
		ViewUtil.addlistenerForEditText(edt_message_code, img_remove_code, 20, false);
		
		// Prefills the account with the "phone" extra of the launching intent, so the caller can
		// pass on a number already typed.
		edt_account.setText(getIntent().getStringExtra("phone"));
	}
	
	private void findViewById() {
		img_remove_oldpwd1 = (ImageView) findViewById(R.id.img_remove_oldpwd1);
		img_remove_oldpwd2 = (ImageView) findViewById(R.id.img_remove_oldpwd2);
		img_remove_oldpwd3 = (ImageView) findViewById(R.id.img_remove_oldpwd3);
		img_remove_code = (ImageView) findViewById(R.id.img_remove_code);
		layout_account = (LinearLayout)findViewById(R.id.layout_account);
		layout_code = (LinearLayout)findViewById(R.id.layout_code);
		layout_newpwd = (LinearLayout)findViewById(R.id.layout_newpwd);
		layout_surenewpwd = (LinearLayout)findViewById(R.id.layout_surenewpwd);
		edt_account = (EditText)findViewById(R.id.edt_account);
		edt_message_code = (EditText)findViewById(R.id.edt_message_code);
		edt_new_pw = (EditText)findViewById(R.id.edt_new_pw);
		edt_sure_new_pw = (EditText)findViewById(R.id.edt_sure_new_pw);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_get_code = (Button)findViewById(R.id.btn_get_code);
	}

	private void setOnClickListener() {
		btn_ok.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		titleBar.setLeftOnClickListenter(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_account.setOnFocusChangeListener(accountFocusChangeListener);
		edt_message_code.setOnFocusChangeListener(codeFocusChangeListener);
		edt_new_pw.setOnFocusChangeListener(pwdFocusChangeListener);
		edt_sure_new_pw.setOnFocusChangeListener(newpwdFocusChangeListener);
	}
	
	@Override
	public void onClick(View v) {
		// Each button validates first and sends its request only when validation passes; a failing
		// check has already shown its own toast.
		switch (v.getId()) {
		case  R.id.btn_ok:
			if(verify()){
				// Lower-casing leaves digits unchanged; the new password is passed as typed and is
				// hashed inside forgetPassword.
				forgetPassword(edt_account.getText().toString().toLowerCase(), edt_new_pw.getText().toString(), edt_message_code.getText().toString().toLowerCase());
			}
			break;
		case R.id.btn_get_code:
			if(verifyMessage()){
				messageCode(edt_account.getText().toString().toLowerCase());
			}
			break;
		}
	}
	
	
	private void messageCode(String phone) {
		// The digest input spells out the same phone and type that are posted below. For example,
		// phone 13812345678 gives "phone=13812345678&type=forgetPassword", followed by the seconds
		// timestamp.
		String param = "phone="+phone+"&type=forgetPassword";
		// Whole seconds since the epoch; the same string is sent as dateTime and appended to param
		// for the digest.
		String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
		LogHandler.i("=====拼接的加密参数===="+param);
		LogHandler.i("=====获得当前系统时间戳===="+System.currentTimeMillis()/1000);
		LogHandler.i("=====加密后的参数===="+Md5Encrypt.MD5(param+String.valueOf(System.currentTimeMillis() / 1000)));
		OkHttpUtils.post().url(HttpAddress.VERIFY)
		.addParams("phone", phone)
		.addParams("type", "forgetPassword")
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
				// On success the countdown starts before the toast appears; otherwise the server's
				// detail text is shown and the button stays enabled.
				if(bean.isOk()){
					startIdentifyCode();
					ToastUtils.show(mActivity, "验证码已发送");
				}else {
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
	
	
	private void forgetPassword(String phone, String newPassword, String verifyCode) {
		// The password enters the digest input already MD5-hashed, matching the newPassword value
		// posted below, so the plaintext is neither sent nor signed.
		String param = "consultantPhone="+phone+"&newPassword="+Md5Encrypt.MD5(newPassword)+"&verifyCode="+verifyCode;
		String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
		LogHandler.i("=====获得当前系统时间戳===="+System.currentTimeMillis()/1000);
		LogHandler.i("=====加密后的参数===="+Md5Encrypt.MD5(param+String.valueOf(System.currentTimeMillis() / 1000)));
		OkHttpUtils.post().url(HttpAddress.FORGETPASSWORD)
		.addParams("consultantPhone", phone)
		.addParams("newPassword",Md5Encrypt.MD5(newPassword))
		.addParams("verifyCode", verifyCode)
		.addParams("dateTime", dateTime)
		.addParams("digest",Md5Encrypt.MD5(param+dateTime))
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====忘记密码===="+e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====忘记密码===="+response);
				ForgetPasswordBean bean = CommonUtil.strToBean(response, ForgetPasswordBean.class);
				// On success it moves to OtherLoginWayActivity; on failure it shows the server's
				// detail message and leaves the form as typed.
				if(bean.isOk()){
					Bundle bd = new Bundle();
					bd.putString("", "");
					pageSwitch(OtherLoginWayActivity.class, bd);
				}else {
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
	
	
	
	/**
	 *    开始计时
	 */
	private void startIdentifyCode(){
		// The button is disabled at once, so it cannot start a second request or a second
		// countdown while this one runs.
		mIsInCountDown= true;
		btn_get_code.setEnabled(false);
		new Thread(){
			@Override
			public void run() {
				// Posts i = 1..60, one per second, and stops early if the activity is finishing;
				// in that case mHandler never receives 60 and the button is not re-enabled.
				int i=0;
				final int duration=60;
				while(++i<=duration && !isFinishing()){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.obtainMessage(i).sendToTarget();
				}
				super.run();
			}
		}.start();
	}
	
	/**
	 * Created on the UI thread during field initialisation, so handleMessage runs there and may
	 * touch btn_get_code. Here msg.what is the seconds elapsed: a value of 15 shows "45s后重发", and
	 * 60 restores the button and its "获取验证码" label.
	 */
	private final Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			btn_get_code.setText(String.valueOf(60-msg.what)+"s后重发");
			if(msg.what>=60){
				mIsInCountDown=false;
				btn_get_code.setEnabled(true);
				btn_get_code.setText("获取验证码");
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Checks run in order: non-empty, exactly 11 characters, then a 1 followed by one of 3, 4, 5,
	 * 7 or 8 and nine more digits. For example, 13812345678 passes while 12812345678 fails the
	 * pattern. The first failing check shows its toast and returns false.
	 */
	private boolean verifyMessage() {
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
	 * Repeats verifyMessage's phone checks, then requires a code, a new password of at least 6
	 * characters that checkPwdValid accepts, and a matching confirmation. Checking stops at the
	 * first failure, so only that failure's toast appears.
	 */
	private boolean verify() {
		boolean ret = false;
		if(TextUtils.isEmpty(edt_account.getText().toString().toLowerCase())) {
			ToastUtils.show(mActivity, "请输入手机号");
		}else if(edt_account.getText().toString().length()!=11){
			ToastUtils.show(mActivity, "请输入正确的手机号码");
		}else if(!edt_account.getText().toString().matches("1[34578]([0-9]){9}")){
			ToastUtils.show(mActivity, "您的手机号码有误,请重新输入");
		}else if(TextUtils.isEmpty(edt_message_code.getText().toString().toLowerCase())){
			ToastUtils.show(mActivity, "请输入验证码");
		}else if(TextUtils.isEmpty(edt_new_pw.getText().toString().toLowerCase())){
			ToastUtils.show(mActivity, "请输入新密码");
		}else if(edt_new_pw.getText().toString().length()<6){
			ToastUtils.show(mActivity, "密码过于简单,请修改");
		}else if(!checkPwdValid(edt_new_pw.getText().toString())){
			ToastUtils.show(mActivity, "密码格式错误,请重新输入");
		}else if(!edt_sure_new_pw.getText().toString().equals(edt_new_pw.getText().toString())){
			ToastUtils.show(mActivity, "请输入确认密码");
		}else if (TextUtils.isEmpty(edt_sure_new_pw.getText().toString())){
			ToastUtils.show(mActivity, "您的手机号码有误,请重新输入");
		}else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Accepts 6 to 16 characters with no whitespace: "abc123" passes, "abc 123" fails on the
	 * space, and a 17-character password fails on length.
	 */
	private static boolean checkPwdValid(String pwd) {  
        Pattern p = Pattern.compile("^[^\\s]{6,16}$");  
        Matcher m = p.matcher(pwd);  
        return m.matches();
	}
	
	/**
	 * Besides tinting the row, moves the cursor to the end of the account text, which matters when
	 * the field was prefilled from the intent.
	 */
	private OnFocusChangeListener accountFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				Editable etext = edt_account.getText();
				Selection.setSelection(etext, etext.length());
				layout_account.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
			}else{
				layout_account.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
	/**
	 * This listener and the two that follow only switch their row between the input colour and
	 * transparent.
	 */
	private OnFocusChangeListener codeFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				layout_code.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
			}else{
				layout_code.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
	private OnFocusChangeListener pwdFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				layout_newpwd.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
			}else{
				layout_newpwd.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
	private OnFocusChangeListener newpwdFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				layout_surenewpwd.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
			}else{
				layout_surenewpwd.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	};
	
}

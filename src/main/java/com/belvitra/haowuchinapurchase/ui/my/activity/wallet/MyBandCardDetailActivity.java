/*
 * Shows one bank card from Intent extras sent by the list screen and lets the user make it the
 * default card or unbind it. Set-default posts directly to the server and closes the screen on
 * success. Unbinding first opens a popup where entering six characters sends the withdrawal
 * password for checking; unbindCard runs only after the server accepts it, and a successful unbind
 * also closes the screen. Closing returns to MyBandCardActivity, which reloads its list in
 * onResume.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.ValidateWithdrawPasswdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MyBandCardDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView titleBar;
	private TextView txt_bankcard;
	private TextView txt_bankcard_num;
	private TextView txt_bankcard_name;
	private ImageView img_card_img;
	private Button btn_Unbundling;
	private Button btn_default;
	private Button btn_setdefault;
	/**
	 * The card fields are read once in onCreate, using the extra keys written by BankCardAdapter's
	 * click listener; an extra that is absent leaves its field null.
	 */
	String bankId;
	String bankName;
	String bankUrl;
	String cardNo;
	String isDefaut;
	String owerName;
	
	//alert
	private PopupWindow popupwindow;
	/**
	 * The popup and its views stay null until the first unbind tap builds them in showPopWindow.
	 */
	private Button btn_ok;
	private EditText password_text;
	private TextView tv_money_vlaue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_band_card_detail);
		// The extras must be read before init, because findViewById fills the views from these
		// fields.
		bankId = getIntent().getStringExtra("bankId");
		bankName = getIntent().getStringExtra("BankName");
		bankUrl = getIntent().getStringExtra("BankUrl");
		cardNo = getIntent().getStringExtra("CardNo");
		isDefaut = getIntent().getStringExtra("IsDefaut");
		owerName = getIntent().getStringExtra("OwerName");
		init();
	}

	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("银行卡详情");
		titleBar.setLeftVisibility(View.VISIBLE);
		findViewById();
		setListenter();

	}

	/**
	 * Besides looking up the views, this fills them from the card fields set in onCreate.
	 */
	private void findViewById() {
		txt_bankcard = (TextView) findViewById(R.id.txt_bankcard);
		txt_bankcard_num = (TextView) findViewById(R.id.txt_bankcard_num);
		txt_bankcard_name = (TextView) findViewById(R.id.txt_bankcard_name);
		img_card_img = (ImageView) findViewById(R.id.img_card_img);
		btn_Unbundling = (Button) findViewById(R.id.btn_Unbundling);
		btn_default = (Button) findViewById(R.id.btn_default);
		btn_setdefault = (Button) findViewById(R.id.btn_setdefault);
		
		ImageloaderUtil.loadImage(mActivity, bankUrl, img_card_img);
		txt_bankcard.setText(bankName);
		txt_bankcard_num.setText(cardNo);
		txt_bankcard_name.setText(owerName);
		// For the default card the badge is shown and the set-default button is hidden, so only a
		// non-default card offers set-default here.
		if ("on".equals(isDefaut)) {
			btn_default.setVisibility(View.VISIBLE);
			btn_setdefault.setVisibility(View.GONE);
		} else {
			btn_default.setVisibility(View.GONE);
			btn_setdefault.setVisibility(View.VISIBLE);
		}
	}

	private void setListenter() {
		// Both buttons share this activity's onClick, which switches on the view id.
		btn_Unbundling.setOnClickListener(this);
		btn_setdefault.setOnClickListener(this);
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setdefault:
			// 设置为默认银行卡
			setDefaultCard(bankId);
			break;
		case R.id.btn_Unbundling:
			// 解绑银行卡，需先验证提现密码
			showPopWindow(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 解除绑定银行卡
	 */
	private void unbindCard(String bankCardId) {
		// Reached only from a successful validateWithdrawPasswd reply; it posts the card id with
		// the session key.
		OkHttpUtils
				.post()
				.url(HttpAddress.UNBINDCARD)
				.addParams("bankCardId",
						bankCardId)
				.addParams("key",
						UserData.getUserInfo(mActivity).getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====我的银行卡 解除绑定====" + e.getMessage());
						ToastUtils
								.show(mActivity,"请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====我的银行卡 解除绑定====" + response);
						BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
						if (bean.isOk()) {
							// Closing returns to the list screen, whose onResume reloads the cards
							// without the unbound one.
							finish();
						} else {
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}
				});
	}

	/**
	 * 设置银行卡为默认
	 * @param bankCardId
	 */
	private void setDefaultCard(String bankCardId) {
		// Posts walletCusId, the card id and the session key; a success closes the screen so the
		// list reloads with the new default.
		OkHttpUtils
				.post()
				.url(HttpAddress.SETDEFAULTCARD)
				.addParams(
						"walletCusId",
						UserData.getUserInfo(mActivity)
								.getConsultantUserId())
				.addParams("bankCardId", bankCardId)
				.addParams("key",
						UserData.getUserInfo(mActivity).getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====银行卡详情-设置银行卡默认接口====" + e.getMessage());
						ToastUtils
								.show(mActivity,"请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====银行卡详情-设置银行卡默认接口====" + response);
						BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
						if (bean.isOk()) {
							finish();
						} else {
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}
				});
	}
	
	/**
	 * 验证提现密码接口
	 * @param withdrawPasswd
	 */
	private void validateWithdrawPasswd(String withdrawPasswd) {
		// Sends the typed password with the session key; on success it unbinds the card held in
		// the bankId field.
		OkHttpUtils
				.post()
				.url(HttpAddress.VALIDATEWITHDRAWPASSWD)
				.addParams("withdrawPasswd",
						withdrawPasswd)
				.addParams("key",
						UserData.getUserInfo(mActivity).getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====验证旧钱包密码接口====" + e.getMessage());
						ToastUtils.show(mActivity, "请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====验证旧钱包密码接口====" + response);
						ValidateWithdrawPasswdBean bean=CommonUtil.strToBean(response, ValidateWithdrawPasswdBean.class);
						if(bean.isOk()){
							unbindCard(bankId);
						}else{
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}
				});
	}
	/*=====================================PopupWindow==========================================================*/

	/**
	 * 
	 * 显示提现密码输入框
	 * 
	 */
	private void showPopWindow(View v) {
		// The popup and its views are built once and reused on later calls; password_text is
		// cleared before each showing.
		if (popupwindow == null) {
			// Built only on the first call; later calls reuse the popup and its listeners.
			View view = getLayoutInflater().inflate(R.layout.pop_bandcard_pwd,
					null);
			password_text = (EditText) view.findViewById(R.id.password_text);
			tv_money_vlaue = (TextView) view.findViewById(R.id.tv_money_vlaue);
			// The amount line in this popup layout is hidden for password entry.
			tv_money_vlaue.setVisibility(View.GONE);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			password_text.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String str = password_text.getText().toString();
					// Validation starts as soon as exactly six characters are present, with no
					// press of btn_ok. For example, typing a fifth character only disables the
					// button, while the sixth sends the request and dismisses the popup.
					if (str.length() == 6) {
						validateWithdrawPasswd(str);
						btn_ok.setClickable(true);
						btn_ok.setTextColor(Color.parseColor("#dadada"));
						popupwindow.dismiss();
					} else {
						btn_ok.setClickable(false);
						btn_ok.setTextColor(Color.parseColor("#dadada"));
					}
				}
			});
			// A tap on ly_all closes the popup without validating.
			view.findViewById(R.id.ly_all).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupwindow.dismiss();
						}
					});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The last argument makes the window focusable so the EditText can take keyboard
			// input.
			popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 激活点击事件
			popupwindow.setTouchable(true);
			// 解决(使用) popupwindow.setOutsideTouchable(true);失效
			// 这行代码和popupWindow.setBackgroundDrawable(new
			// BitmapDrawable());须一起使用
			popupwindow.setOutsideTouchable(true);
			popupwindow.setFocusable(true);

			// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss
			// 弹框
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置PopupWindow的View
			popupwindow.setContentView(view);
			popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					popupwindow.dismiss();
				}
			});

			// 解决(使用) popupwindow.setOutsideTouchable(true);失效
			popupwindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches outside the popup close it and are consumed; all other touches pass
					// through normally.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupwindow.dismiss();
						return true;
					}
					return false;
				}
			});
		}

		// The keyboard is requested 100 ms later, after showAtLocation below has shown the popup.
		// A new Timer is created on each call and cancelled once it has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) password_text
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flag 0 asks for the keyboard with no extra show flags.
				inputManager.showSoftInput(password_text, 0);
			}
		}, 100);
		// Clearing the text also fires afterTextChanged with length 0, which leaves btn_ok
		// unclickable until six characters are entered again.
		password_text.setText("");
		// 更新一下popwin的大小
		popupwindow.update();
		// The popup is centered on the screen; v only supplies the window token, not a position.
		popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
}

/*
 * Collects the card holder's name, card number, bank, province and city, then posts them to bind a
 * bank card. Bank, province and city are chosen in three picker activities started for result.
 * Each picker receives the typed name, the card number and the earlier picks as extras, and
 * onActivityResult reads them back, refills the views and clears the picks that depend on the one
 * that changed. A TextWatcher groups the card number in fours; addCard strips the spaces before
 * upload. verify gates addCard, which opens MyBandCardActivity and finishes this screen on
 * success.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 绑定银行卡
 * 
 */
public class BindingBandCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView titleBar;
	private EditText edt_name;
	private EditText edt_card_num;
	private TextView txt_bank;
	private TextView txt_province;
	private TextView txt_city;
	private Button btn_bundling;
	private LinearLayout lineLay_open_band;
	private LinearLayout lineLay_open_province;
	private LinearLayout lineLay_open_city;
	private ToggleButton togbtn_switch;
	private LinearLayout lineLay_default;
	/**
	 * Sent as the isDefault parameter and kept in step with togbtn_switch; it starts as "off", so
	 * an untouched toggle uploads "off".
	 */
	private String isDefault = "off";

	/**
	 * Values last handed back by the pickers. bankId, bankName, provinceId and cityId are uploaded
	 * by addCard and stay null until a picker returns them.
	 */
	private String name;
	private String cardNum;
	private String bankId;
	private String bankName;
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;

	/**
	 * The request codes let onActivityResult tell which picker returned.
	 */
	private final int REQUESTCODE_BAND = 0;// 开户银行
	private final int REQUESTCODE_PROVINCE = 1;// 选择省
	private final int REQUESTCODE_CITY = 2;// 选择市
	/**
	 * User record read once in onCreate; it supplies the consultant user id and the key for
	 * addCard.
	 */
	private UserData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_binding_band_card);

		data = UserData.getUserInfo(mActivity);
		init();
	}

	private void init() {

		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("绑定银行卡");
		titleBar.setLeftVisibility(View.VISIBLE);

		findViewById();
		setListenter();
	}

	private void findViewById() {
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_card_num = (EditText) findViewById(R.id.edt_card_num);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_province = (TextView) findViewById(R.id.txt_province);
		txt_bank = (TextView) findViewById(R.id.txt_bank);
		lineLay_open_band = (LinearLayout) findViewById(R.id.lineLay_open_band);
		lineLay_open_province = (LinearLayout) findViewById(R.id.lineLay_open_province);
		lineLay_open_city = (LinearLayout) findViewById(R.id.lineLay_open_city);
		btn_bundling = (Button) findViewById(R.id.btn_bundling);
		togbtn_switch = (ToggleButton) findViewById(R.id.togbtn_switch);
		lineLay_default = (LinearLayout) findViewById(R.id.lineLay_default);

		// Only the card-number field gets the grouping watcher.
		edt_card_num.addTextChangedListener(edt);
	}

	private void setListenter() {

		btn_bundling.setOnClickListener(this);
		lineLay_open_band.setOnClickListener(this);
		lineLay_open_province.setOnClickListener(this);
		lineLay_open_city.setOnClickListener(this);
		togbtn_switch.setOnCheckedChangeListener(checkedChangeListener);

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
		// 选择开户银行
		case R.id.lineLay_open_band:
			Intent intent = new Intent(mActivity, OpenAccountBandActivity.class);
			// Typed text goes out with the request so the picker can return it, and
			// onActivityResult writes it back into the fields.
			intent.putExtra("name", edt_name.getText().toString());
			intent.putExtra("cardNum", edt_card_num.getText().toString());
			intent.putExtra("bankId", bankId);
			intent.putExtra("bankName", bankName);
			startActivityForResult(intent, REQUESTCODE_BAND);
			break;
		// 选择省
		case R.id.lineLay_open_province:
			Intent it = new Intent(mActivity, SelProvinceActivity.class);
			it.putExtra("name", edt_name.getText().toString());
			it.putExtra("cardNum", edt_card_num.getText().toString());
			it.putExtra("bankId", bankId);
			it.putExtra("bankName", bankName);
			it.putExtra("ProvinceId", provinceId);
			it.putExtra("ProvinceName", provinceName);
			startActivityForResult(it, REQUESTCODE_PROVINCE);
			break;
		// 选择市
		case R.id.lineLay_open_city:
			// The city picker needs a province. This tests the displayed province text, so
			// clearing that text blocks the city picker again.
			if (TextUtils.isEmpty(txt_province.getText().toString())) {
				ToastUtils.show(mActivity, "请先选择省!");
			} else {
				Intent itt = new Intent(mActivity, SelCityActivity.class);
				itt.putExtra("name", edt_name.getText().toString());
				itt.putExtra("cardNum", edt_card_num.getText().toString());
				itt.putExtra("bankId", bankId);
				itt.putExtra("bankName", bankName);
				itt.putExtra("ProvinceId", provinceId);
				itt.putExtra("ProvinceName", provinceName);
				itt.putExtra("cityId", cityId);
				itt.putExtra("CityName", cityName);
				startActivityForResult(itt, REQUESTCODE_CITY);
			}

			break;
		// 绑定银行卡
		case R.id.btn_bundling:
			// verify toasts the first empty field and returns false, so nothing is sent.
			if (verify()) {
				addCard();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * resultCode is not checked: any non-null intent is applied according to requestCode. The
	 * parameter data hides the UserData field of the same name inside this method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without setting a result hands back no intent: the fields stay as they are.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_BAND:
			name = data.getStringExtra("name");
			cardNum = data.getStringExtra("cardNum");
			bankId = data.getStringExtra("bankId");
			bankName = data.getStringExtra("bankName");

			if (!TextUtils.isEmpty(bankName)) {
				txt_bank.setText(bankName);
			}
			// A new bank clears the displayed province and city, so verify refuses to submit until
			// both are picked again.
			txt_province.setText("");
			txt_city.setText("");

			// An empty or missing extra leaves the typed text as it is. Setting the card number
			// runs it through the grouping watcher again.
			if (!TextUtils.isEmpty(name)) {
				edt_name.setText(name);
			}
			if (!TextUtils.isEmpty(cardNum)) {
				edt_card_num.setText(cardNum);
			}
			break;
		case REQUESTCODE_PROVINCE:
			name = data.getStringExtra("name");
			cardNum = data.getStringExtra("cardNum");
			bankId = data.getStringExtra("bankId");
			bankName = data.getStringExtra("bankName");
			provinceId = data.getStringExtra("ProvinceId");
			provinceName = data.getStringExtra("ProvinceName");

			if (!TextUtils.isEmpty(bankName)) {
				txt_bank.setText(bankName);
			}
			if (!TextUtils.isEmpty(provinceName)) {
				txt_province.setText(provinceName);
			}
			// A new province clears the displayed city for the same reason.
			txt_city.setText("");

			if (!TextUtils.isEmpty(name)) {
				edt_name.setText(name);
			}
			if (!TextUtils.isEmpty(cardNum)) {
				edt_card_num.setText(cardNum);
			}
			break;
		case REQUESTCODE_CITY:
			name = data.getStringExtra("name");
			cardNum = data.getStringExtra("cardNum");
			bankId = data.getStringExtra("bankId");
			bankName = data.getStringExtra("bankName");
			provinceId = data.getStringExtra("ProvinceId");
			provinceName = data.getStringExtra("ProvinceName");
			cityId = data.getStringExtra("cityId");
			cityName = data.getStringExtra("CityName");

			if (!TextUtils.isEmpty(bankName)) {
				txt_bank.setText(bankName);
			}
			if (!TextUtils.isEmpty(provinceName)) {
				txt_province.setText(provinceName);
			}
			if (!TextUtils.isEmpty(cityName)) {
				txt_city.setText(cityName);
			}

			if (!TextUtils.isEmpty(name)) {
				edt_name.setText(name);
			}
			if (!TextUtils.isEmpty(cardNum)) {
				edt_card_num.setText(cardNum);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The grouping separator: the watcher inserts it, and addCard removes it with
	 * CommonUtil.remove before upload.
	 */
	private final static char kongge = ' ';

	/** 银行卡号每 4 位插入一个空格 **/
	private TextWatcher edt = new TextWatcher() {

		// beforeTextChanged records the old length and its space count and empties buffer;
		// onTextChanged copies the new text into buffer and sets isChanged; afterTextChanged
		// reformats only when isChanged is set.
		private CharSequence beforeChar;

		int beforeTextLength = 0;
		int onTextLength = 0;

		boolean isChanged = false;

		int location = 0;
		private char[] tempChar;
		private StringBuffer buffer = new StringBuffer();
		/** 未输入字符之前空格的个数 **/
		int konggeNumberB = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			onTextLength = s.length();
			buffer.append(s.toString());
			// isChanged becomes true only when the length changed, the text is longer than three
			// characters and the flag was not already set. A change made while the flag is still
			// set clears it instead.
			if (onTextLength == beforeTextLength || onTextLength <= 3
					|| isChanged) {
				isChanged = false;
			} else {
				isChanged = true;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == kongge)
					konggeNumberB++;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (isChanged) {
				location = edt_card_num.getSelectionEnd();

				int index = 0;
				// First every space is removed, leaving only the typed characters in buffer.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == kongge) {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				index = 0;
				int konggeNumberC = 0;
				for (; index < buffer.length(); index++) {
					// Inserting shifts later characters, so groups start at 0, 5, 10 and 15. For
					// example, 123456789 becomes 1234 5678 9. After four spaces nothing more is
					// split, so 24 characters end in a final group of eight.
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, kongge);
						konggeNumberC++;
					}
				}

				// The cursor moves right by the number of spaces added. Typing 5 after 1234 leaves
				// the cursor at 5; one space is added, so it moves to 6, after the 5. Deletions
				// add none, so the cursor stays where it is.
				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// The cursor is clamped to 0 through length, because setSelection throws for an
				// offset outside the text.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// setText calls this watcher again while isChanged is still true. The nested
				// onTextChanged therefore clears the flag and the nested afterTextChanged does
				// nothing, which keeps the reformatting from repeating.
				edt_card_num.setText(str);
				Editable etable = edt_card_num.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				isDefault = "on";
			} else {
				isDefault = "off";
			}
		}
	};

	private void addCard() {

		// Posts the form with the card number stripped of spaces and the name trimmed. On success
		// the card list opens and this form finishes, so Back does not return to it.
		OkHttpUtils
				.post()
				.url(HttpAddress.ADDCARD)
				.addParams("walletCusId", data.getConsultantUserId())
				.addParams("name", edt_name.getText().toString().trim())
				.addParams(
						"bankNo",
						CommonUtil.remove(edt_card_num.getText().toString(),
								kongge))
				.addParams("bankId", bankId).addParams("bankName", bankName)
				.addParams("isDefault", isDefault)
				.addParams("provinceId", provinceId)
				.addParams("cityId", cityId).addParams("key", data.getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception ex) {
						LogHandler.i("=====我的银行卡 添加银行卡====" + ex.getMessage());
						ToastUtils.show(mActivity, "请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====我的银行卡 添加银行卡====" + response);
						BaseBean bean = CommonUtil.strToBean(response,
								BaseBean.class);
						if (bean.isOk()) {
							Intent intent = new Intent(mActivity,
									MyBandCardActivity.class);
							startActivity(intent);
							finish();
						} else {
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}
				});
	}

	/**
	 * 验证信息
	 */
	private boolean verify() {
		boolean ret = false;
		// toLowerCase does not change whether the text is empty. The fields are checked top to
		// bottom, and only the first empty one is reported.
		if (TextUtils.isEmpty(edt_name.getText().toString().toLowerCase())) {
			ToastUtils.show(mActivity, "姓名不能为空");
		} else if (TextUtils.isEmpty(edt_card_num.getText().toString()
				.toLowerCase())) {
			ToastUtils.show(mActivity, "银行卡号不能为空");
		} else if (TextUtils.isEmpty(txt_bank.getText().toString()
				.toLowerCase())) {
			ToastUtils.show(mActivity, "请选择开户银行");
		} else if (TextUtils.isEmpty(txt_province.getText().toString()
				.toLowerCase())) {
			ToastUtils.show(mActivity, "请选择所在的省");
		} else if (TextUtils.isEmpty(txt_city.getText().toString()
				.toLowerCase())) {
			ToastUtils.show(mActivity, "请选择所在的城市");
		} else {
			ret = true;
		}
		return ret;
	}
}

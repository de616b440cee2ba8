/*
 * Static helpers for screens: JSON parsing that returns null instead of throwing, money formatting
 * through toDecimal and DecimalFormat, phone pattern checks, cached view lookup, and a
 * virtual-call flow. getdirectCall uses the other helpers in turn. It posts the user's key and the
 * phone numbers, checks the reply with isResStrError and strToBean, extracts a number with
 * answeredNumber and passes it to dial.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 公共工具：JSON解析、金额格式、手机号校验、版本号、拨打虚拟电话等
 */
public class CommonUtil {

	/**
	 * Parses a JSON object. null, empty or malformed text gives null.
	 */
	public static <T> T strToBean(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			// Parse errors are logged and swallowed, so callers must expect null.
			LogHandler.i("strToBean", e.getMessage());
			return null;
		}
	}

	/**
	 * Parses a JSON array. null, empty or malformed text gives null.
	 */
	public static <T> ArrayList<T> strToList(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			List<T> list = JSON.parseArray(json, clazz);
			// The parsed list is copied into an ArrayList to match the declared return type.
			return list == null ? null : new ArrayList<T>(list);
		} catch (Exception e) {
			LogHandler.i("strToList", e.getMessage());
			return null;
		}
	}

	/**
	 * 判断接口返回内容是否异常：空或不是JSON对象时提示并返回true
	 */
	public static boolean isResStrError(Context context, String response) {
		boolean error;
		if (TextUtils.isEmpty(response)) {
			error = true;
		} else {
			try {
				// Text that fastjson cannot read as an object, or reads as null, counts as an
				// error.
				error = JSON.parseObject(response) == null;
			} catch (Exception e) {
				error = true;
			}
		}
		// A null context makes the check silent, with no toast.
		if (error && context != null) {
			ToastUtils.show(context, context.getString(R.string.dev_data_error));
		}
		return error;
	}

	/**
	 * 金额保留两位小数（四舍五入），如"12.5"为"12.50"；空或非数字为"0.00"
	 */
	public static String FormatmoneyTwo(String money) {
		BigDecimal value = toDecimal(money);
		DecimalFormat format = new DecimalFormat("0.00");
		// Example: "2.345" gives "2.35" and "2.344" gives "2.34"; HALF_UP replaces DecimalFormat's
		// default half-even rounding.
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	/**
	 * 金额最多两位小数（四舍五入），去掉末尾的0，如"12.50"为"12.5"、"8.00"为"8"；空或非数字为"0"
	 */
	public static String getMoney(String money) {
		BigDecimal value = toDecimal(money);
		// Example: "8.005" rounds up to "8.01", while "8.004" becomes "8.00" and prints as "8".
		DecimalFormat format = new DecimalFormat("0.##");
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	private static BigDecimal toDecimal(String money) {
		if (TextUtils.isEmpty(money)) {
			return BigDecimal.ZERO;
		}
		try {
			// Commas are stripped first, so "1,234.5" parses as 1234.5; any other text that does
			// not parse falls back to zero.
			return new BigDecimal(money.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * 手机号：11位，1开头，第二位3-9
	 */
	public static boolean isMobile(String phone) {
		// The whole string must match: "13912345678" passes, while "12345678901" fails on its
		// second digit and any 10-digit string fails on length.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 置业顾问手机号，规则与登录页相同：1[34578]开头的11位数字
	 */
	public static boolean isPhoneStyle(String phone) {
		// Narrower than isMobile: the second digit must be 3, 4, 5, 7 or 8, so "16612345678"
		// passes isMobile but fails here.
		return phone != null && phone.matches("1[34578]\\d{9}");
	}

	/**
	 * 去掉字符串中所有的指定字符，如去掉银行卡号中的空格
	 */
	public static String remove(String str, char c) {
		// null gives an empty string rather than null.
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch != c) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * 当前应用的versionCode，读取失败为0
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * ViewHolder写法：从convertView的tag中缓存子控件，同一行只查找一次
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The view's tag must hold this SparseArray keyed by view id; a tag of another type would
		// fail this cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			// A lookup that finds nothing caches null, so the next call searches again.
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	/**
	 * 拨打虚拟电话：把登录key、顾问手机号(callerPhone)和被叫号码(calledPhone)发给DIRECTCALL，
	 * 拨打返回的虚拟号码（data中的virtualNumber，或data本身即号码）。有CALL_PHONE权限时直接呼叫，
	 * 否则打开拨号盘；接口拒绝时提示其detail。
	 */
	public static void getdirectCall(final Context context, String calledPhone) {
		UserData user = UserData.getUserInfo(context);
		// No request is sent without a logged-in user.
		if (user == null || !user.isLoginFlag()) {
			ToastUtils.show(context, context.getString(R.string.dev_login_first));
			return;
		}
		// Missing consultant or called numbers are sent as empty strings rather than left out.
		OkHttpUtils.post().url(HttpAddress.DIRECTCALL)
				.addParams("key", user.getKey())
				.addParams("callerPhone", user.getConsultantUserPhone() == null ? "" : user.getConsultantUserPhone())
				.addParams("calledPhone", calledPhone == null ? "" : calledPhone)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====拨打虚拟电话====" + e.getMessage());
						ToastUtils.show(context, context.getString(R.string.dev_net_error));
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====拨打虚拟电话====" + response);
						// isResStrError has already shown a toast for an empty or non-object
						// reply.
						if (isResStrError(context, response)) {
							return;
						}
						BaseBean bean = strToBean(response, BaseBean.class);
						if (bean.isOk(context)) {
							String number = answeredNumber(bean.getData());
							if (TextUtils.isEmpty(number)) {
								ToastUtils.show(context, context.getString(R.string.dev_call_fail));
							} else {
								dial(context, number);
							}
						} else if (!"-99".equals(bean.getStatus())) {
							// -99 has already sent the user to login with its own hint.
							ToastUtils.show(context, TextUtils.isEmpty(bean.getDetail())
									? context.getString(R.string.dev_call_fail) : bean.getDetail());
						}
					}
				});
	}

	private static String answeredNumber(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		String text = data.trim();
		// When data starts with {, it is parsed as an object and its virtualNumber field is used;
		// otherwise the trimmed text itself is the number.
		if (text.startsWith("{")) {
			try {
				JSONObject obj = JSON.parseObject(text);
				// A missing field or a malformed object gives null, which the caller reports as a
				// failed call.
				return obj == null ? null : obj.getString("virtualNumber");
			} catch (Exception e) {
				return null;
			}
		}
		return text;
	}

	private static void dial(Context context, String number) {
		// The permission decides the action: ACTION_CALL places the call at once, while
		// ACTION_DIAL only fills in the dialer.
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
				Uri.parse("tel:" + number));
		// Starting an Activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// no dialer on this device
			ToastUtils.show(context, context.getString(R.string.dev_call_fail));
		}
	}
}

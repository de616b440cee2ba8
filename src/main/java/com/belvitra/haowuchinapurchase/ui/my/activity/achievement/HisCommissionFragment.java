/*
 * Fetches and shows one consultant's commission figures inside IndividualAchievementActivity.
 * onCreateView inflates the layout, and initViews reads the stored user, the host and the
 * consultantId intent extra, binds the two amount labels and starts getCommission. That request
 * sends key and consultantId to the personal brokerage endpoint. A bean in the response fills the
 * labels through setData, while an empty or not-ok result can only surface the server's detail
 * message.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.achievement.HisCommissionMode;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HisCommissionFragment extends BaseFragment {
	private TextView tv_remain;
	private TextView tv_reflected;
	private UserData data;
	IndividualAchievementActivity mAcitivity;
	/**
	 * Starts empty, but initViews overwrites it with the intent extra, and getStringExtra returns
	 * null when the extra is absent.
	 */
	private String consultantId="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so root layout attributes that need a container
		// are not applied.
		View confirmView = inflater.inflate(R.layout.fragment_his_commission, null);
		initViews(confirmView);
		return confirmView;
	}

	private void initViews(View confirmView) {
		data = UserData.getUserInfo(getActivity());
		// The cast requires the host to be IndividualAchievementActivity; any other host throws
		// ClassCastException during view creation.
		mAcitivity = (IndividualAchievementActivity) getActivity();
		consultantId = getActivity().getIntent().getStringExtra("consultantId");
		tv_remain = (TextView) confirmView.findViewById(R.id.tv_remain);
		tv_reflected = (TextView) confirmView.findViewById(R.id.tv_reflected);
		getCommission();
	}
	
	/**
	 * Both amounts go through CommonUtil.getMoney before display. The bean must be non-null, which
	 * the only caller checks first.
	 */
	private void setData(HisCommissionMode.HisCommissionBean hisCommissionBean) {
		tv_remain.setText(CommonUtil.getMoney(hisCommissionBean.getCashAmount()));
		tv_reflected.setText(CommonUtil.getMoney(hisCommissionBean.getWithdrawAmount()));
	}

	private void getCommission() {
		showLoading();
		OkHttpUtils.get().url(HttpAddress.personalBrokerage)
								.addParams("key", data.getKey())
								.addParams("consultantId",consultantId)
								.build()
								.execute(new StringCallback() {
									@Override
									public void onError(Call call, Exception e) {
										dismissLoading();
									}
									@Override
									public void onResponse(String response) {
										// The indicator is dismissed before the error check, so
										// the early return below still clears it.
										dismissLoading();
										// When isResStrError reports an error, parsing and the
										// labels are skipped entirely.
										if (CommonUtil.isResStrError(getActivity(), response)) {
											return;
										}
										HisCommissionMode baseBean = CommonUtil.strToBean(response, HisCommissionMode.class);
										if (baseBean.isOk()) {
											HisCommissionMode.HisCommissionBean hisCommissionBean = baseBean.getHisCommissionBean();
											if(hisCommissionBean!=null){
												setData(hisCommissionBean);
											}else{
												// The host is read again when the response arrives,
												// and the detail message is shown only while this
												// fragment is the visible one, so a hidden page, or
												// one whose screen the user has left, stays silent.
												mAcitivity = (IndividualAchievementActivity) getActivity();
												Fragment fragment = mAcitivity != null ? mAcitivity.getVisibleFragment() : null;
												if(fragment instanceof HisCommissionFragment){
													ToastUtils.show(getActivity(), baseBean.getDetail());
												}
											}
										}else{
											// This is the same visibility-gated message as in the
											// empty-data case, applied here to a not-ok status.
											mAcitivity = (IndividualAchievementActivity) getActivity();
											Fragment fragment = mAcitivity != null ? mAcitivity.getVisibleFragment() : null;
											if(fragment instanceof HisCommissionFragment){
												ToastUtils.show(getActivity(), baseBean.getDetail());
											}
										}
									}

								});
	}
}

package com.belvitra.dev.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.belvitra.dev.widget.CustomProgressDialog;

/**
 * @category Fragment基类
 */
public class BaseFragment extends Fragment {

	/** The host activity, set in onAttach so that onCreateView can already use it. */
	public Activity mActivity;

	private CustomProgressDialog progDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}

	/**
	 * 显示Progress弹框。Does nothing while the fragment is detached.
	 */
	protected void showLoading() {
		if (getActivity() == null) {
			return;
		}
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(getActivity());
			progDialog.create();
			progDialog.getDialog().setCancelable(false);
			progDialog.getDialog().setCanceledOnTouchOutside(false);
		}
		progDialog.show();
	}

	/**
	 * 隐藏Progress弹框
	 */
	protected void dismissLoading() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog's window belongs to the activity, so it is closed with the view.
		dismissLoading();
		super.onDestroyView();
	}
}

/*
 * Shows the user's bound bank cards in a list fetched from the server, with a footer row that
 * starts adding a new card. init sets up the title bar and views, attaches the footer and requests
 * the list. onResume requests it again, so the list is reloaded whenever the screen returns to the
 * foreground, for example after the add or detail screens close. getCardList parses the response
 * and hands the card list to setAdapter, which reuses the existing BankCardAdapter when there is
 * one. Tapping the footer first asks the server whether a withdrawal password exists, and tapping
 * a row opens MyBandCardDetailActivity with that card's fields as extras.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.GetCardListBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.belvitra.haowuchinapurchase.widget.adapter.ValidatePwDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyBandCardActivity extends BaseActivity {

	private TitleBarView titleBar;
	/**
	 * Holds one row per card plus the add-card footer attached in addFootview; because of that
	 * footer, getAdapter returns a wrapper rather than BankCardAdapter itself (see setAdapter).
	 */
	private ListView lVi_open_account_band;
	private TextView txt_bankcard;
	private TextView txt_bankcard_num;
	private TextView txt_bankcard_name;
	private ImageView img_card_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_band_card);
		init();
	}

	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("我的银行卡");
		titleBar.setLeftVisibility(View.VISIBLE);
		// Must run before addFootview and getCardList, since both use lVi_open_account_band; the
		// footer is also added before any setAdapter call, which older Android releases require
		// for ListView footers.
		findViewById();
		setListenter();
		addFootview();
		getCardList();
	}

	private void findViewById() {
		txt_bankcard = (TextView) findViewById(R.id.txt_bankcard);
		txt_bankcard_num = (TextView) findViewById(R.id.txt_bankcard_num);
		txt_bankcard_name = (TextView) findViewById(R.id.txt_bankcard_name);
		img_card_img = (ImageView) findViewById(R.id.img_card_img);
		lVi_open_account_band = (ListView) findViewById(R.id.lVi_open_account_band);
	}

	private void setListenter() {
		// The title bar's left button closes this screen.
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//加载获取银行卡列表的网络请求
		getCardList();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void addFootview() {
		// The footer row does not open the add screen directly: its click goes through
		// hasWithdrawPasswd, which picks the next step from the server's answer.
		View footview = getLayoutInflater().inflate(
				R.layout.footview_mybandcard, null);
		RelativeLayout relLay_add_bandcard = (RelativeLayout) footview
				.findViewById(R.id.relLay_add_bandcard);
		relLay_add_bandcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加银行卡
				hasWithdrawPasswd();
			}
		});
		// Once a footer exists, ListView wraps any adapter set later in a HeaderViewListAdapter,
		// which is why setAdapter unwraps it.
		lVi_open_account_band.addFooterView(footview);
	}

	/**
	 * 添加银行卡之前，校验是否已有提现密码
	 */
	private void hasWithdrawPasswd() {
		// Posts only the session key from UserData; the reply decides between the add-card screen,
		// the set-password dialog and an error toast.
		OkHttpUtils
				.post()
				.url(HttpAddress.HASWITHDRAWPASSWD)
				.addParams("key",
						UserData.getUserInfo(mActivity).getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====校验是否设置提现密码====" + e.getMessage());
						ToastUtils
								.show(mActivity, "请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====校验是否设置提现密码====" + response);
						BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
						// An ok reply means a withdrawal password is already set, so the user goes
						// straight to BandCardHasWithDrawPasswdActivity.
						if (bean.isOk()) {
							Intent it = new Intent(mActivity,
									BandCardHasWithDrawPasswdActivity.class);
							startActivity(it);
						} else {
							// 如果没有提现密码
							if ("0".equals(bean.getStatus())) {
								dialog();
							}else{
								// Any other failed status shows the server's detail text instead
								// of the dialog.
								ToastUtils
								.show(mActivity, bean.getDetail());
							}
						}
					}
				});
	}

	/**
	 * 设置钱包密码
	 */
	private void dialog() {
		// ValidatePwDialog only builds the view; create() returns the Dialog that is shown, and
		// both callbacks close that same cDialog.
		final ValidatePwDialog dialog = new ValidatePwDialog(mActivity);
		String msg = "设置钱包密码可有效保护您的资产安全,是否现在设置?";
		dialog.setButtonText("现在设置", "暂不设置",msg);
		final Dialog cDialog = dialog.create();
		dialog.setOnCDialogCalback(new ValidatePwDialog.OnCDialogCalback() {
			
			@Override
			public void onOk(ValidatePwDialog dialog) {
				Intent it = new Intent(mActivity, NoSetAdvancePwInputPwActivity.class);
				// The extra's key and value are both "MyBandCardActivity", which tells
				// NoSetAdvancePwInputPwActivity that it was opened from this screen.
				it.putExtra("MyBandCardActivity", "MyBandCardActivity");
				startActivity(it);
				cDialog.dismiss();
			}

			@Override
			public void onCancel(ValidatePwDialog dialog) {
				cDialog.dismiss();
			}
		});
		cDialog.show();
	}
	
	
	/**
	 * 获取银行卡列表
	 */
	private void getCardList() {
		// Sends the consultant user id as walletCusId together with the session key; this runs
		// from both init and onResume.
		OkHttpUtils
				.post()
				.url(HttpAddress.GETCARDLIST)
				.addParams(
						"walletCusId",
						UserData.getUserInfo(mActivity)
								.getConsultantUserId())
				.addParams("key",
						UserData.getUserInfo(mActivity).getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====我的银行卡====" + e.getMessage());
						ToastUtils
								.show(mActivity, "请求失败");
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====我的银行卡====" + response);
						BaseBean bean = CommonUtil.strToBean(response,
								BaseBean.class);
						if (bean.isOk()) {
							// The data field of the reply is itself a JSON string, so it is parsed
							// a second time into GetCardListBean.
							GetCardListBean data = CommonUtil.strToBean(
									bean.getData(), GetCardListBean.class);
							ArrayList<GetCardListBean.Content> arr = data.getContent();
							setAdapter(arr);

						} else {
							ToastUtils.show(mActivity,
									bean.getDetail());
						}
					}
				});
	}

	/**
	 * 刷新已有的银行卡列表适配器，没有则新建
	 * @param list
	 */
	private void setAdapter(List<GetCardListBean.Content> list) {
		ListAdapter adapter;
		// When footers exist, ListView.getAdapter returns a HeaderViewListAdapter, so the real
		// adapter is read from getWrappedAdapter. On the first reply no adapter has been set yet,
		// so adapter stays null and a new BankCardAdapter is created.
		if (lVi_open_account_band.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) lVi_open_account_band
					.getAdapter();
			adapter = listAdapter.getWrappedAdapter();
		} else {
			adapter = lVi_open_account_band.getAdapter();
		}
		if (adapter != null) {
			// The cast holds because BankCardAdapter is the only adapter this class ever sets.
			BankCardAdapter bankCardAdapter = (BankCardAdapter) adapter;
			bankCardAdapter.setList(list);
			// HeaderViewListAdapter passes observer registration through to the wrapped adapter,
			// so notifying the inner adapter refreshes the ListView.
			bankCardAdapter.notifyDataSetChanged();
		} else {
			BankCardAdapter bankCardAdapter = new BankCardAdapter(mActivity,
					list);
			lVi_open_account_band.setAdapter(bankCardAdapter);
		}
	}

	/**
	 * Caches a row's views and the card last bound to it; the row's click listener reads content
	 * from here through the view tag.
	 */
	class BankCardViewHolder {
		ImageView img_card_img;
		TextView txt_bankcard;
		TextView txt_bankcard_num;
		TextView txt_bankcard_name;
		Button btn_default;
		GetCardListBean.Content content;
	}

	/**
	 * Binds each card to a listview_my_band_card row and gives every row one shared click listener
	 * that opens the detail screen.
	 */
	class BankCardAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<GetCardListBean.Content> mList;
		private View.OnClickListener itemClick;
		private Context cxt;

		public BankCardAdapter(Context context, List<GetCardListBean.Content> list) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cxt = context;
			mList = list;
			// A null list is replaced with an empty one, so getCount returns 0 instead of
			// throwing.
			if (list == null) {
				mList = new ArrayList<GetCardListBean.Content>();
			}
			// One listener instance serves all rows; it finds its card through the row's tag, not
			// through a position.
			itemClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v is the row view, because getView sets this listener on convertView, and
					// its tag is the holder whose content was set on the most recent bind. A
					// recycled row therefore opens the card it currently shows.
					BankCardViewHolder holder = (BankCardViewHolder) v.getTag();
					Intent intent = new Intent(mActivity,
							MyBandCardDetailActivity.class);
					intent.putExtra("bankId", holder.content.getBankCardId());
					intent.putExtra("BankName", holder.content.getBankName());
					intent.putExtra("BankUrl", holder.content.getBankUrl());
					intent.putExtra("CardNo", holder.content.getCardNo());
					intent.putExtra("IsDefaut", holder.content.getIsDefaut());
					intent.putExtra("OwerName", holder.content.getOwerName());
					startActivity(intent);
				}
			};

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		public void clear() {
			mList.clear();
		}

		/**
		 * Replaces the reference without copying, so the caller's list is shown directly;
		 * notifyDataSetChanged must follow, as in setAdapter.
		 */
		public void setList(List<GetCardListBean.Content> list) {
			this.mList = list;
		}

		public void addAll(List<GetCardListBean.Content> list) {
			this.mList.addAll(list);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they change when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BankCardViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the view
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_my_band_card, null);
				holder = new BankCardViewHolder();
				holder.img_card_img = (ImageView) convertView
						.findViewById(R.id.img_card_img);
				holder.txt_bankcard = (TextView) convertView
						.findViewById(R.id.txt_bankcard);
				holder.txt_bankcard_num = (TextView) convertView
						.findViewById(R.id.txt_bankcard_num);
				holder.txt_bankcard_name = (TextView) convertView
						.findViewById(R.id.txt_bankcard_name);
				holder.btn_default = (Button) convertView
						.findViewById(R.id.btn_default);
				// The holder is stored in the tag so later binds of a recycled view, and the click
				// listener, can reach it without more lookups.
				convertView.setTag(holder);
			} else {
				holder = (BankCardViewHolder) convertView.getTag();
			}
			// Set again on every bind; this is the same listener instance each time, so reuse
			// costs nothing.
			convertView.setOnClickListener(itemClick);
			GetCardListBean.Content content = (GetCardListBean.Content) getItem(position);
			// Updated on every bind so that the tag holder always points at the card currently
			// drawn in this row.
			holder.content = content;
			ImageloaderUtil.loadImage(cxt, holder.content.getBankUrl(), holder.img_card_img);
			holder.txt_bankcard.setText(holder.content.getBankName());
			holder.txt_bankcard_num.setText(holder.content.getCardNo());
			holder.txt_bankcard_name.setText(holder.content.getOwerName());
			// Only the exact string "on" shows the default badge; any other value, including null,
			// hides it with GONE, so it takes up no space.
			if ("on".equals(holder.content.getIsDefaut())) {
				holder.btn_default.setVisibility(View.VISIBLE);
			} else {
				holder.btn_default.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}

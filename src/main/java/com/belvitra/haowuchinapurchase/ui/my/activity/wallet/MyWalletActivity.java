/*
 * Shows the signed-in user's wallet: the total cash amount, plus a paged list of wallet records
 * that can be filtered by business type. onCreate loads the user data, and init then builds the
 * title bar, binds the views, requests page 1 and wires the listeners. Every load goes through
 * getData, which sets pageNumber, and then dealList, which posts the request and fills walletData
 * on success. walletData is the same list that MyWalletAdapter holds, and CommonDealEndlessAdapter
 * wraps that adapter to ask for further pages. The filter popup, the title-bar dialog and the row
 * clicks each lead to a reload or to another screen.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.WalletBean;
import com.belvitra.haowuchinapurchase.bean.response.WalletDataBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonDealEndlessAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.CustomBothDialog;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements
		View.OnClickListener, CommonDealEndlessAdapter.ILoadNextListener {

	private TitleBarView titleBar;
	private ListView lViwallet;
	private TextView txt_total; // 总金额
	private TextView txt_type; // 钱包类型
	private LinearLayout layout_wallet;
	private ImageView img_arrow;
	private PullToRefreshListView refreshable_view;
	/**
	 * Records shown in the list. This exact instance is handed to MyWalletAdapter, so clearing or
	 * appending here changes what the adapter shows.
	 */
	private ArrayList<WalletDataBean.Content> walletData = new ArrayList<>();
	/**
	 * 1-based page sent to the server. It is set in getData before each request and read again in
	 * the response handler to decide whether to clear the list.
	 */
	private int pageNumber = 1;
	private MyWalletAdapter myWalletAdapter;
	private CommonDealEndlessAdapter commonEndlessAdapter;
	private UserData data;
	/**
	 * Filter sent as the bussinessType parameter. The empty string selects all records; the popup
	 * can also set "dealBrokerage" or "brokerageSettled".
	 */
	private String bussinessType = "";
	private PopupWindow mPopupWindow = null;
	/**
	 * Static flag that pop_wallet resets to false each time the popup is opened.
	 */
	public static boolean isPopBackPhone = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		// The user data must be loaded before init, because every request reads data.getKey().
		data = UserData.getUserInfo(mActivity);
		init();
	}

	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("我的钱包");
		titleBar.setLeftVisibility(View.VISIBLE);
		titleBar.setRightVisibility(View.VISIBLE);
		
		titleBar.setRightBackground(R.mipmap.more);
		// Views and adapters have to exist before the first request, because its response handler
		// writes to txt_total, walletData and both adapters.
		findViewById();
		getData(true,bussinessType);
		setOnClickListener();
	}

	/**
	 * isre true restarts at page 1 (initial load, pull-to-refresh or filter change); false
	 * continues after the rows already loaded.
	 */
	private void getData(boolean isre,String bussinessType) {
		if(isre){
			pageNumber = 1;
		}else {
			// getCount() / 10 is integer division and happens before the multiply and ceil, so 20
			// loaded rows give page 3 and 25 rows also give page 3.
			pageNumber = (int) (Math.ceil(myWalletAdapter.getCount() / 10 * 1.0) + 1);
		}
		dealList(bussinessType);
	}

	/**
	 * Called through ILoadNextListener by the endless adapter, which received this activity as its
	 * listener. It loads the next page under the current filter.
	 */
	@Override
	public void endlessLoadNextPage() {
		getData(false,bussinessType);
	}

	private void findViewById() {
		layout_wallet = (LinearLayout) findViewById(R.id.layout_wallet);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		txt_type = (TextView) findViewById(R.id.txt_type);
		txt_total = (TextView) findViewById(R.id.txt_total);
		refreshable_view = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
		lViwallet = refreshable_view.getRefreshableView();
		lViwallet.setEmptyView(findViewById(android.R.id.empty));
		// This local shadows the field until the next line stores it.
		MyWalletAdapter myWalletAdapter = new MyWalletAdapter(this, walletData);

		this.myWalletAdapter = myWalletAdapter;
		 // The ListView shows this wrapper rather than MyWalletAdapter, so item lookups in
		 // OnItemListener go through the wrapper.
		 commonEndlessAdapter = new CommonDealEndlessAdapter(this,
				myWalletAdapter, this);
		lViwallet.setAdapter(commonEndlessAdapter);
	}

	private void setOnClickListener() {
		layout_wallet.setOnClickListener(this);
		lViwallet.setOnItemClickListener(new OnItemListener());
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightOnClickListenter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				walletDialog();
			}
		});
		refreshable_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time before page 1 is
                // requested again.
                String label = DateUtils
                        .formatDateTime(
								BelvitraApplication.getInstance(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData(true, bussinessType);

			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void walletDialog() {

		// The dialog's four buttons map, in order, to onAdvance, onMycard, onAdvancePw and
		// onCancel below; each callback dismisses the Dialog returned by create().
		CustomBothDialog walletDialog = new CustomBothDialog(mActivity);
		walletDialog.setButtonText("提现", "我的银行卡", "钱包密码",
				"取消");
		final Dialog cDialog = walletDialog.create();
		walletDialog.setOnCDialogCalback(new CustomBothDialog.OnCDialogCalback() {

			@Override
			public void onAdvance(CustomBothDialog dialog) {
				cDialog.dismiss();
			}

			@Override
			public void onMycard(CustomBothDialog dialog) {
				Intent it = new Intent(mActivity, MyBandCardActivity.class);
				startActivity(it);
				cDialog.dismiss();
			}

			@Override
			public void onAdvancePw(CustomBothDialog dialog) {
				hasWithdrawPasswd();
				cDialog.dismiss();
			}

			@Override
			public void onCancel(CustomBothDialog dialog) {
				cDialog.dismiss();
			}
			
		});
		cDialog.show();
	}

	/**
	 * Asks the server whether a withdrawal password exists. An OK result opens the screen for an
	 * already-set password, status "0" opens the screen for setting one, and any other status
	 * shows the server's detail text. A network error is only logged.
	 */
	private void hasWithdrawPasswd() {
		OkHttpUtils.post().url(HttpAddress.HASWITHDRAWPASSWD)
				.addParams("key", data.getKey())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====校验是否设置提现密码====" + e.getMessage());
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====校验是否设置提现密码====" + response);
						BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
						if (bean.isOk()) {
							Intent it = new Intent(mActivity,
									AlreadySetAdvancePwActivity.class);
							startActivity(it);
						} else {
							if("0".equals(bean.getStatus())){
								Intent it = new Intent(mActivity,
										NoSetAdvancePwInputPwActivity.class);
								startActivity(it);
							}else {
								ToastUtils.show(mActivity, bean.getDetail());
							}
						}

					}
				});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity receives closes an open filter popup and clears the reference, so
		// the next pop_wallet call builds a new popup and new listeners.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Builds the filter popup lazily and reuses it until onTouchEvent discards it. On every call
	 * it shows the popup below R.id.view_line.
	 */
	@SuppressLint("InlinedApi")
	private void pop_wallet() {
		isPopBackPhone = false;
		if (mPopupWindow == null) {

			View contentView = LayoutInflater.from(this).inflate(
					R.layout.pop_wallet_type, null);
			mPopupWindow = new PopupWindow(contentView,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with outside-touchable and focusable, so taps
			// outside the popup close it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			// A tap on the popup's own background, outside the three options, only closes it.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
						mPopupWindow.dismiss();
					}
				}
			});
			final TextView txt_type0 = (TextView) contentView.findViewById(R.id.txt_type0);
			final TextView txt_type1 = (TextView) contentView.findViewById(R.id.txt_type1);
			final TextView txt_type2 = (TextView) contentView.findViewById(R.id.txt_type2);
			final View view_line0 = (View) contentView.findViewById(R.id.view_line0);
			final View view_line1 = (View) contentView.findViewById(R.id.view_line1);
			final View view_line2 = (View) contentView.findViewById(R.id.view_line2);
			// Each option sets the filter, reloads from page 1, updates the header label, and
			// highlights its own text and underline in orange while resetting the other two.
			txt_type0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bussinessType = "";
					getData(true,bussinessType);
					txt_type.setText("所有");
					txt_type0.setTextColor(mActivity.getResources().getColor(R.color.orange));
					view_line0.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
					txt_type1.setTextColor(mActivity.getResources().getColor(R.color.black));
					txt_type2.setTextColor(mActivity.getResources().getColor(R.color.black));
					view_line1.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					view_line2.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
					mPopupWindow.dismiss();
				}
			});
			txt_type1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bussinessType = "dealBrokerage";
					getData(true,bussinessType);
					txt_type.setText("成交佣金");
					txt_type0.setTextColor(mActivity.getResources().getColor(R.color.black));
					view_line0.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					txt_type1.setTextColor(mActivity.getResources().getColor(R.color.orange));
					txt_type2.setTextColor(mActivity.getResources().getColor(R.color.black));
					view_line1.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
					view_line2.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
					mPopupWindow.dismiss();
				}
			});
			txt_type2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bussinessType = "brokerageSettled";
					getData(true,bussinessType);
					txt_type.setText("结佣明细");
					txt_type0.setTextColor(mActivity.getResources().getColor(R.color.black));
					view_line0.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					txt_type1.setTextColor(mActivity.getResources().getColor(R.color.black));
					txt_type2.setTextColor(mActivity.getResources().getColor(R.color.orange));
					view_line1.setBackgroundColor(mActivity.getResources().getColor(R.color.color_view_line));
					view_line2.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
					img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
					mPopupWindow.dismiss();
				}
			});
		}
		// The animation and the dismiss listener are applied again on every show. The listener
		// puts the arrow back to the closed icon that onClick switched to the up icon.
		mPopupWindow.setAnimationStyle(R.style.TypeSelAnimationFade);
		mPopupWindow.showAsDropDown(findViewById(R.id.view_line));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.flow));
				mPopupWindow.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_wallet:
			// Shows the up arrow while the popup is open; every dismiss path sets it back to the
			// flow icon.
			img_arrow.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.up));
			pop_wallet();

			break;

		default:
			break;
		}
	}

	// 钱包明细列表
	private void dealList(String bussinessType) {
		// Posts the user key, the filter, a fixed page size of 10 (the same 10 that getData
		// divides by) and the page number.
		OkHttpUtils.post().url(HttpAddress.DEALLIST)
				.addParams("key", data.getKey())
				.addParams("bussinessType", bussinessType)
				.addParams("pageSize", "10")
				.addParams("pageNumber",pageNumber+"").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						LogHandler.i("=====我的钱包明细列表====" + e.getMessage());
						ToastUtils.show(mActivity, "请求失败");
						if(refreshable_view!=null) {
							refreshable_view.onRefreshComplete();
						}
					}

					@Override
					public void onResponse(String response) {
						LogHandler.i("=====我的钱包明细列表====" + response);
						// Refresh completion is signalled before parsing, so the pull-to-refresh
						// spinner stops even when the response is an error or is rejected.
						if(refreshable_view!=null) {
							refreshable_view.onRefreshComplete();
						}
						// CommonUtil.isResStrError decides whether to stop here; when it returns
						// true, nothing else in the handler runs.
						if (CommonUtil.isResStrError(mActivity, response)) {
							return;
						}
						BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
						if (baseBean.isOk()) {
							// The same response is parsed twice: WalletBean reads the top-level
							// cash amount, and WalletDataBean is parsed from the data field for
							// the page contents.
							WalletBean walletBean = CommonUtil.strToBean(response, WalletBean.class);
							WalletDataBean data = CommonUtil.strToBean(baseBean.getData(),WalletDataBean.class);
							// An empty cash amount or "0" is shown as "0.00"; any other value is
							// formatted by FormatmoneyTwo.
							if(TextUtils.isEmpty(walletBean.getCashAmount())||"0".equals(walletBean.getCashAmount())){
								txt_total.setText("0.00");
							}else {
								txt_total.setText(CommonUtil.FormatmoneyTwo(walletBean.getCashAmount()));
							}
							// On page 1 the old rows are dropped, so a refresh or a filter change
							// replaces the list instead of appending to it.
							if(pageNumber==1){
								walletData.clear();
							}
							ArrayList<WalletDataBean.Content> content = data.getContent();
							if (pageNumber == 1) {
								walletData.clear();
							}
							if (content != null) {
								walletData.addAll(content);
							}
						       // When the returned page equals the total page count, for example
						       // page "3" of "3", the endless adapter is told to stop asking for
						       // more; otherwise it keeps loading.
						       if(data.getPageNumber().equals(data.getTotalPage())){
						    	    commonEndlessAdapter.appendDataEnd(false);
							    }else{
							    	commonEndlessAdapter.appendDataEnd(true);
							    }
							// An empty first page also ends paging, overriding what the page
							// comparison above chose.
							if (pageNumber == 1) {
								if (content == null || content.size() == 0) {
									commonEndlessAdapter.appendDataEnd(false);
								}
							}
							// The inner adapter is notified because walletData is the list it
							// reads.
							myWalletAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(mActivity, baseBean.getDetail());
						}

					}
				});
	}

	 class OnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Reads the record through the adapter the ListView actually holds, then passes its
			// record id, business id and record type to the detail screen.
			WalletDataBean.Content item = (WalletDataBean.Content) lViwallet.getAdapter().getItem(position);
			Intent intent=new Intent(mActivity,MyWalletDetailActivity.class);
			intent.putExtra("RecordId", item.getRecordId());
			intent.putExtra("BussinessId", item.getBussinessId());
			intent.putExtra("RecordType", item.getRecordType());
			startActivity(intent);
		}
	}


	/**
	 * Row adapter over the list passed in, which it keeps by reference. A null list becomes an
	 * empty one, and setList replaces the reference, after which walletData is no longer what it
	 * shows.
	 */
	class MyWalletAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<WalletDataBean.Content> mList;
		Context cxt;

		public MyWalletAdapter(Context context, List<WalletDataBean.Content> data) {
			this.cxt = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = data;
			if (data == null) {
				mList = new ArrayList<>();
			}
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

		public void setList(List<WalletDataBean.Content> data) {
			this.mList = data;
		}

		public void addAll(List<WalletDataBean.Content> data) {
			mList.addAll(data);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GetBankViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_my_wallet_child,
						null);
				holder = new GetBankViewHolder();

				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
				holder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);

				convertView.setTag(holder);
			} else {
				holder = (GetBankViewHolder) convertView.getTag();
			}
			WalletDataBean.Content content = (WalletDataBean.Content) getItem(position);
			holder.content = content;
			// The time line is the record's date, then "年", then its time.
			holder.txt_time.setText(holder.content.getDate()+"年"+holder.content.getTime());
			holder.txt_type.setText(holder.content.getType());
			// The first character of the money string is dropped before formatting. Type "成交佣金"
			// gets a "+" prefix and every other type gets "-".
			String money = holder.content.getMoneyString().substring(1);
			if("成交佣金".equals(holder.content.getType())){
				holder.txt_money.setText("+"+ CommonUtil.FormatmoneyTwo(money));
			}else {
				holder.txt_money.setText("-"+ CommonUtil.FormatmoneyTwo(money));
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's three text views and the record last bound to that row, so recycled rows skip
	 * the view lookups.
	 */
	class GetBankViewHolder {
		WalletDataBean.Content content;
		TextView txt_time;
		TextView txt_type;
		TextView txt_money;
	}
}

/*
 * Bank picker: on start it posts the user's key to fetch the list of banks, then shows each bank's
 * icon and name in a ListView through GetBankAdapter. It is started for a result. Tapping a bank
 * returns that bank's id and name, while back or the title-bar arrow return the bank id and name
 * it was started with, so the caller keeps its earlier choice. On every path the name and card
 * number extras it received are passed back unchanged, so the caller can refill its form from the
 * result.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.GetBankListBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 
 * 开户银行
 *
 */
public class OpenAccountBandActivity extends BaseActivity {

	// 标题栏
	private TitleBarView titleBar;
	//listview
	private ListView lVi_open_account_band;
	// 存储用户信息
	private UserData data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_account_band);
		// Loaded before init because getBankList, called from init, reads the key from this field.
		data = UserData.getUserInfo(mActivity);
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		// 设置标题栏
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("开户银行");
		titleBar.setLeftVisibility(View.VISIBLE);
		
		findViewById();
		setListenter();
		getBankList();
	}
	
	/**
	 * 获取控件
	 */
	private void findViewById() {
		lVi_open_account_band = (ListView) findViewById(R.id.lVi_open_account_band);
	}
	/**
	 * 设置监听
	 */
	private void setListenter(){
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result as onBackPressed: the original extras are echoed back, so cancelling
				// leaves the caller's bank choice as it was. Every path here uses result code 0,
				// the value of Activity.RESULT_CANCELED, so only the extras differ between a pick
				// and a cancel.
				Intent intent = new Intent(mActivity, BindingBandCardActivity.class);
				intent.putExtra("bankId", getIntent().getStringExtra("bankId"));
				intent.putExtra("bankName", getIntent().getStringExtra("bankName"));
				intent.putExtra("name", getIntent().getStringExtra("name"));
				intent.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
				setResult(0, intent);
				finish();
			}
		});
		
		lVi_open_account_band.setOnItemClickListener(new OnItemListener());
	}
	
	/* 
	 * 点击返回键返回
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mActivity, BindingBandCardActivity.class);
		intent.putExtra("bankId", getIntent().getStringExtra("bankId"));
		intent.putExtra("bankName", getIntent().getStringExtra("bankName"));
		intent.putExtra("name", getIntent().getStringExtra("name"));
		intent.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
		// 结果须在finish之前设置才会返回
		setResult(0, intent);
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 获取银行列表
	 */
	private void getBankList(){
		OkHttpUtils
		.post()
		.url(HttpAddress.GETBANKLIST)
		.addParams("key", data.getKey())
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====我的银行卡-开户银行列表接口====" + e.getMessage());
				ToastUtils.show(mActivity,"请求失败");

			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====我的银行卡-开户银行列表接口====" + response);
				// Parses the outer envelope first; only on isOk is its data string parsed into
				// GetBankListBean and its content list handed to setAdapter.
				BaseBean bean = JSONObject.parseObject(response,BaseBean.class);
				if (bean.isOk()) {
					GetBankListBean data = JSONObject.parseObject(bean.getData(), GetBankListBean.class);
					ArrayList<GetBankListBean.Content> array = data.getContent();
					setAdapter(array);
				} else {
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
	
	/**
	 * 
	 * 获取银行列表
	 */
	class GetBankAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<GetBankListBean.Content> mList;
		Context cxt;

		/**
		 * A null list is replaced with an empty one, so getCount returns 0 and the ListView shows
		 * no rows.
		 */
		public GetBankAdapter(Context context, List<GetBankListBean.Content> list) {
			cxt = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mList = list;
			if (list == null) {
				mList = new ArrayList<GetBankListBean.Content>();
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

		public void setList(List<GetBankListBean.Content> list) {
			this.mList = list;
		}

		public void addAll(List<GetBankListBean.Content> list) {
			this.mList.addAll(list);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids match rows only while the list stays the
			// same.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GetBankViewHolder holder = null;
			// Rows are recycled. A new row is inflated and its views cached in a GetBankViewHolder
			// tag only when convertView is null; a reused row reads the holder back from its tag
			// and is rebound with this position's icon and name.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_open_account_band, null);
				holder = new GetBankViewHolder();
				holder.img_url = (ImageView) convertView.findViewById(R.id.img_url);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (GetBankViewHolder) convertView.getTag();
			}
			GetBankListBean.Content content = (GetBankListBean.Content) getItem(position);
			holder.content = content;
			ImageloaderUtil.loadImage(cxt,holder.content.getIconUrl(),holder.img_url);
			holder.txt_name.setText(holder.content.getName());
			return convertView;
		}
	}

	/**
	 * 
	 * 获取银行列表View加载
	 */
	class GetBankViewHolder {
		GetBankListBean.Content content;
		ImageView img_url;
		TextView txt_name;
	}
	
	/**
	 * 设置adapter 
	 * @param list
	 */
	private void setAdapter(List<GetBankListBean.Content> list){
		// On the first response the adapter is created and set. A later call reuses it, swaps in
		// the new list and notifies, so the ListView keeps the same adapter.
		ListAdapter listAdapter = lVi_open_account_band.getAdapter();
		 if (listAdapter != null) {  
			 // The cast holds because the only adapter ever set on this ListView is the
			 // GetBankAdapter created in the else branch below.
			 GetBankAdapter getBankAdapter = (GetBankAdapter) listAdapter;  
			 getBankAdapter.setList(list);
			 getBankAdapter.notifyDataSetChanged();   
		    }else{
		    	GetBankAdapter getBankAdapter = new GetBankAdapter(mActivity, list);
		    	lVi_open_account_band.setAdapter(getBankAdapter);
		    }  
	}
	
	/**
	 * 
	 *listview点击事件
	 */
	class OnItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is fetched from the adapter by the tapped position, so it is the bank shown
			// in that row.
			GetBankListBean.Content item = (GetBankListBean.Content) lVi_open_account_band.getAdapter().getItem(position);
			Intent intent = new Intent(mActivity, BindingBandCardActivity.class);
			intent.putExtra("bankId", item.getBankId());
			intent.putExtra("bankName", item.getName());
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
			// Unlike the cancel paths, bankId and bankName here come from the tapped bank, while
			// name and cardNum are still the caller's own values.
			setResult(0, intent);
			finish();
		}
	}
}

/*
 * Lets the user pick a province for card binding and returns the choice to the calling screen with
 * result code 1. onCreate loads the stored user data, then init builds the title bar, finds the
 * list, wires listeners and posts the user's key to the province-list endpoint. A successful reply
 * fills the list through setAdapter; a refused one toasts the server's detail text. Tapping a row
 * returns that province with the bank, name and card number extras; both back paths return only
 * those four extras.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.GetAllProvinceListBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**------------------------
* 选择省(绑定银行卡)
-------------------------**/

public class SelProvinceActivity extends BaseActivity {
	private TitleBarView titleBar;		//标题栏
	private ListView lVi_city;		//ListView

	/**
	 * Stored user info; its key is the only parameter of the province request, so it must be
	 * loaded first.
	 */
	private UserData data;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_province);

		// Must run before init(), which starts the request reading data.getKey().
		data = UserData.getUserInfo(mActivity);

		/**********  UI设置 **********/
		init();		//实例化
	}

	/**
	 * 实例化
	 */
	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("省份列表");
		titleBar.setLeftVisibility(View.VISIBLE);

		findViewById();
		setListenter();

		// Asynchronous; the list remains empty until the reply is handled.
		getAllProvinceList();		//获取省
	}

	private void findViewById() {
		lVi_city = (ListView) findViewById(R.id.lVi_city);		//ListView
	}

	private void setListenter() {
		// Cancelling returns only the bank id, bank name, name and card number from the starting
		// intent; no province or city extras are set on this result.
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mActivity,BindingBandCardActivity.class);		//绑定银行卡
				it.putExtra("bankId", getIntent().getStringExtra("bankId"));
				it.putExtra("bankName", getIntent().getStringExtra("bankName"));
				it.putExtra("name", getIntent().getStringExtra("name"));
				it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
				setResult(1, it);
				finish();
			}
		});
		
		lVi_city.setOnItemClickListener(new OnItemListener());
	}

	/***
	 * 点击返回按键
	 */
	public void onBackPressed() {
		// The result must be set before finishing, so finish() is called here instead of super.onBackPressed()
		Intent it = new Intent(mActivity,BindingBandCardActivity.class);		//绑定银行卡
		it.putExtra("bankId", getIntent().getStringExtra("bankId"));
		it.putExtra("bankName", getIntent().getStringExtra("bankName"));
		it.putExtra("name", getIntent().getStringExtra("name"));
		it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
		setResult(1, it);
		finish();
	}
	
	/**
	 * Builds the result from the tapped row: its id and province name become ProvinceId and
	 * ProvinceName, and the four bank and card extras pass through; no city extras are set here.
	 */
	class OnItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because setAdapter only installs a ProvinceAdapter, whose getItem
			// returns the list entry at that position.
			GetAllProvinceListBean.Data item = (GetAllProvinceListBean.Data) (lVi_city.getAdapter().getItem(position));
			
			Intent it = new Intent(mActivity,BindingBandCardActivity.class);		//绑定银行卡
			it.putExtra("ProvinceId", item.getId());
			it.putExtra("ProvinceName", item.getProvinceName());
			it.putExtra("bankId", getIntent().getStringExtra("bankId"));
			it.putExtra("bankName", getIntent().getStringExtra("bankName"));
			it.putExtra("name", getIntent().getStringExtra("name"));
			it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
			setResult(1, it);
			finish();
		}
	}

	/**
	 * 获取省
	 */
	private void getAllProvinceList() {
		OkHttpUtils.post()
				.url(HttpAddress.GETALLPROVINCELIST)
				.addParams("key", data.getKey())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						LogHandler.i("=====绑定银行卡时获取省的接口====" + response);
						
						// The body is parsed into the response bean; isOk chooses between showing
						// provinces and toasting the server's detail message.
						GetAllProvinceListBean bean = JSONObject.parseObject(response, GetAllProvinceListBean.class);

						if (bean.isOk()) {
							ArrayList<GetAllProvinceListBean.Data> province = bean.getData();
							
							setAdapter(province);
						} else {
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// A failed request is logged and reported with a generic toast; the
						// current list is left untouched.
						LogHandler.i("=====绑定银行卡时获取省的接口====" + e.getMessage());

						ToastUtils.show(mActivity, "请求失败");
					}
				});
	}
	
	/**
	 * Backs the province ListView; a null list at construction is replaced by an empty one so
	 * getCount returns 0.
	 */
	class ProvinceAdapter extends BaseAdapter {  
	    Context cxt;
	      
	    private LayoutInflater mInflater;  
	      
	    private List<GetAllProvinceListBean.Data> mList;  
	      
	    public ProvinceAdapter(Context context,List<GetAllProvinceListBean.Data> list) {  
	        cxt = context;  
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        mList = list;  
	        if (mList == null) {  
	            mList = new ArrayList<GetAllProvinceListBean.Data>();  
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
	    
	    public void clear(){  
	        mList.clear();  
	    }  
	  
	    /**
	     * Replaces the reference without copying; notifyDataSetChanged must follow, as setAdapter
	     * does.
	     */
	    public void setList(List<GetAllProvinceListBean.Data> list){  
	        this.mList = list;
	    }  
	      
	    public void addAll(List<GetAllProvinceListBean.Data> list){  
	        this.mList.addAll(list);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }
	
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        GetBankViewHolder holder;  
	        
	        // Inflation happens only without a recycled view; the tagged holder spares recycled
	        // rows the findViewById lookup.
	        if(convertView == null) {  
	            convertView = mInflater.inflate(R.layout.listview_province, null);  
	            
	            holder = new GetBankViewHolder();  
	            holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);  
	            
	            convertView.setTag(holder);  
	        } else {  
	            holder  = (GetBankViewHolder) convertView.getTag();      
	        }  
	  
	        // Rebinding every time is needed since a recycled row may still show another province.
	        GetAllProvinceListBean.Data data = (GetAllProvinceListBean.Data) getItem(position);  
	        holder.data = data;
	        
	        holder.txt_city.setText(holder.data.getProvinceName());
	        
	        return convertView;  
	    }  
	}  
	  
	class GetBankViewHolder {  
	    TextView txt_city;  
	    GetAllProvinceListBean.Data data;  
	}
	
	/**
	 * 数据初始化
	 */
	private void setAdapter(List<GetAllProvinceListBean.Data> list) {
		// The first reply installs a new adapter; later replies reuse it, swapping its list and
		// notifying the view.
		ListAdapter adapter = lVi_city.getAdapter();

		if (adapter != null) {
			ProvinceAdapter provinceAdapter = (ProvinceAdapter) adapter;
			provinceAdapter.setList(list);
			provinceAdapter.notifyDataSetChanged();
		} else {
			ProvinceAdapter provinceAdapter = new ProvinceAdapter(mActivity, list);
			lVi_city.setAdapter(provinceAdapter);
		}
	}
}

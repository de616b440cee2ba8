/*
 * Lets the user pick a city within a province chosen earlier, and hands the choice back to the
 * calling screen with result code 2. onCreate loads the stored user data, then init builds the
 * title bar, finds the list, wires listeners and posts the province id with the user's key to the
 * city-list endpoint. A successful reply fills the list through setAdapter; a refused one shows
 * the server's detail text as a toast. Tapping a row returns that city plus every other extra the
 * screen was started with, while both back paths return the incoming extras unchanged.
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
import com.belvitra.haowuchinapurchase.bean.response.GetAllCityByProvinceIdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**------------------------
* 选择市(绑定银行卡)
-------------------------**/

public class SelCityActivity extends BaseActivity {
	private TitleBarView titleBar;		//标题栏
	private ListView lVi_city;		//ListView

	/**
	 * Stored user info; its key is sent with the city request, so it has to be loaded before that
	 * request starts.
	 */
	private UserData data;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_city);

		// Must run before init(), because init starts the request that reads data.getKey().
		data = UserData.getUserInfo(mActivity);

		/**********  UI设置 **********/
		init();		//实例化
	}

	/**
	 * 实例化
	 */
	private void init() {
		titleBar = new TitleBarView(mActivity);
		titleBar.setTitle("城市列表");
		titleBar.setLeftVisibility(View.VISIBLE);

		// Views are looked up before listeners are attached, since setListenter registers on
		// lVi_city.
		findViewById();
		setListenter();

		// The province id comes from the starting intent; the request is asynchronous, so the list
		// stays empty until the reply arrives.
		getAllCityByProvinceId(getIntent().getStringExtra("ProvinceId"));		//获取市
	}

	private void findViewById() {
		lVi_city = (ListView) findViewById(R.id.lVi_city);		//ListView
	}

	private void setListenter() {
		// Cancelling copies every incoming extra back as is, including the previous cityId and
		// CityName, so the caller keeps the selection it had before.
		titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mActivity,BindingBandCardActivity.class);		//绑定银行卡
				it.putExtra("cityId", getIntent().getStringExtra("cityId"));
				it.putExtra("CityName", getIntent().getStringExtra("CityName"));
				it.putExtra("ProvinceId", getIntent().getStringExtra("ProvinceId"));
				it.putExtra("ProvinceName", getIntent().getStringExtra("ProvinceName"));
				it.putExtra("bankId", getIntent().getStringExtra("bankId"));
				it.putExtra("bankName", getIntent().getStringExtra("bankName"));
				it.putExtra("name", getIntent().getStringExtra("name"));
				it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
				setResult(2, it);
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
		it.putExtra("cityId", getIntent().getStringExtra("cityId"));
		it.putExtra("CityName", getIntent().getStringExtra("CityName"));
		it.putExtra("ProvinceId", getIntent().getStringExtra("ProvinceId"));
		it.putExtra("ProvinceName", getIntent().getStringExtra("ProvinceName"));
		it.putExtra("bankId", getIntent().getStringExtra("bankId"));
		it.putExtra("bankName", getIntent().getStringExtra("bankName"));
		it.putExtra("name", getIntent().getStringExtra("name"));
		it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
		setResult(2, it);
		finish();
	}
	
	/**
	 * Builds the result from the tapped row: the row's id and city name replace the incoming
	 * cityId and CityName, while province, bank, name and card number pass through from the
	 * starting intent.
	 */
	class OnItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because setAdapter only ever installs a CityAdapter, whose getItem
			// returns the list entry at that position.
			GetAllCityByProvinceIdBean.Data item = (GetAllCityByProvinceIdBean.Data) (lVi_city.getAdapter().getItem(position));
			
			Intent it = new Intent(mActivity,BindingBandCardActivity.class);		//绑定银行卡
			it.putExtra("cityId", item.getId());
			it.putExtra("CityName", item.getCityName());
			it.putExtra("ProvinceId", getIntent().getStringExtra("ProvinceId"));
			it.putExtra("ProvinceName", getIntent().getStringExtra("ProvinceName"));
			it.putExtra("bankId", getIntent().getStringExtra("bankId"));
			it.putExtra("bankName", getIntent().getStringExtra("bankName"));
			it.putExtra("name", getIntent().getStringExtra("name"));
			it.putExtra("cardNum", getIntent().getStringExtra("cardNum"));
			setResult(2, it);
			finish();
		}
	}
	
	/**
	 * 获取市
	 */
	private void getAllCityByProvinceId(String provinceId) {
		OkHttpUtils
				.post()
				.url(HttpAddress.GETALLCITYBYPROVINCEID)
				.addParams("provinceId", provinceId)
				.addParams("key", data.getKey())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response) {
						LogHandler.i("=====绑定银行卡时获取市的接口====" + response);
						
						// The whole body is parsed into the response bean; isOk decides between
						// showing the cities and toasting the server's detail message.
						GetAllCityByProvinceIdBean bean = JSONObject.parseObject(response, GetAllCityByProvinceIdBean.class);

						if (bean.isOk()) {
							ArrayList<GetAllCityByProvinceIdBean.Data> city = bean.getData();
							
							setAdapter(city);
						} else {
							ToastUtils.show(mActivity, bean.getDetail());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						// On a request failure the message is logged and a generic failure toast
						// is shown; any list already on screen is left as it was.
						LogHandler.i("=====绑定银行卡时获取市的接口====" + e.getMessage());

						ToastUtils.show(mActivity, "请求失败");
					}
				});
	}
	
	/**
	 * Backs the city ListView; a null list at construction becomes an empty one, so getCount then
	 * returns 0 instead of failing.
	 */
	class CityAdapter extends BaseAdapter {  
	    Context cxt;
	      
	    private LayoutInflater mInflater;  
	      
	    private List<GetAllCityByProvinceIdBean.Data> mList;  
	      
	    public CityAdapter(Context context,List<GetAllCityByProvinceIdBean.Data> list) {  
	        cxt = context;  
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        mList = list;  
	        if (mList == null) {  
	            mList = new ArrayList<GetAllCityByProvinceIdBean.Data>();  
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
	     * Swaps the reference without copying; the caller must call notifyDataSetChanged
	     * afterwards, as setAdapter does.
	     */
	    public void setList(List<GetAllCityByProvinceIdBean.Data> list){  
	        this.mList = list;
	    }  
	      
	    public void addAll(List<GetAllCityByProvinceIdBean.Data> list){  
	        this.mList.addAll(list);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }
	
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        GetBankViewHolder holder;  
	        
	        // A row is inflated only when the ListView offers no recycled view; the holder stored
	        // in the tag lets recycled rows skip findViewById.
	        if(convertView == null) {  
	            convertView = mInflater.inflate(R.layout.listview_city, null);  
	            
	            holder = new GetBankViewHolder();  
	            holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);  
	            
	            convertView.setTag(holder);  
	        } else {  
	            holder  = (GetBankViewHolder) convertView.getTag();      
	        }  
	  
	        // Text is rebound on every call because a recycled row may still show the city of
	        // another position.
	        GetAllCityByProvinceIdBean.Data data = (GetAllCityByProvinceIdBean.Data) getItem(position);  
	        holder.data = data;
	        
	        holder.txt_city.setText(holder.data.getCityName());
	        
	        return convertView;  
	    }  
	}  
	  
	class GetBankViewHolder {  
	    TextView txt_city;  
	    GetAllCityByProvinceIdBean.Data data;  
	}
	
	/**
	 * 数据初始化
	 */
	private void setAdapter(List<GetAllCityByProvinceIdBean.Data> list) {
		// The first reply creates and installs the adapter; a later reply reuses it by swapping
		// its list and notifying the view.
		ListAdapter adapter = lVi_city.getAdapter();

		if (adapter != null) {
			CityAdapter cityAdapter = (CityAdapter) adapter;
			cityAdapter.setList(list);
			cityAdapter.notifyDataSetChanged();
		} else {
			CityAdapter cityAdapter = new CityAdapter(mActivity, list);
			lVi_city.setAdapter(cityAdapter);
		}
	}
}

/*
 * Shows the details of one wallet record. onCreate builds the title bar, binds seven text views,
 * then posts the record id, record type and business id from the launching intent, with the user's
 * key, to the detail endpoint. The reply fills the text views in the callback. A loading indicator
 * covers the request and is dismissed on both success and failure. A non-OK reply only shows the
 * server's detail message.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.WalletDetailBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 交易详情
 *
 */
public class MyWalletDetailActivity extends BaseActivity {
	private TitleBarView titleBar;
	private TextView txt_type,txt_num,txt_state,txt_name,txt_money,txt_object,txt_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detail);
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        titleBar = new TitleBarView(mActivity);
        titleBar.setTitle("明细详情");
        titleBar.setLeftVisibility(View.VISIBLE);
        
        findViewById();
        setListenter();
        // The "BussinessId" extra is what the server receives as followId. The views must be bound
        // before this call because the callback writes into them.
        dealDetail(getIntent().getStringExtra("RecordId"),getIntent().getStringExtra("RecordType"),getIntent().getStringExtra("BussinessId"));
    }
    /**
     * 获取控件
     */
    private void findViewById(){
    	txt_type = (TextView) findViewById(R.id.txt_type);
    	txt_num = (TextView) findViewById(R.id.txt_num);
    	txt_state = (TextView) findViewById(R.id.txt_state);
    	txt_name = (TextView) findViewById(R.id.txt_name);
    	txt_money = (TextView) findViewById(R.id.txt_money);
    	txt_object = (TextView) findViewById(R.id.txt_object);
    	txt_time = (TextView) findViewById(R.id.txt_time);
    }
    /**
     * 设置监听
     */
    private void setListenter(){
    	titleBar.setLeftOnClickListenter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
	/**
	 * 交易详情
	 * @param recordId
	 * @param recordType
	 * @param followId
	 */
	private void dealDetail(String recordId,String recordType,String followId){
		// Paired with dismissLoading in both callbacks, so the indicator clears whether the
		// request fails or returns.
		showLoading();
		OkHttpUtils
		.post()
		.url(HttpAddress.DEALDETAIL)
		.addParams("recordId", recordId)
		.addParams("recordType", recordType)
		.addParams("followId", followId)
		.addParams("key", UserData.getUserInfo(mActivity).getKey())
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				LogHandler.i("=====我的钱包明细详情====" + e.getMessage());
				ToastUtils.show(mActivity, "请求失败");
				dismissLoading();
			}

			@Override
			public void onResponse(String response) {
				LogHandler.i("=====我的钱包明细详情====" + response);
				dismissLoading();
				// The parse has two steps: the outer envelope carries status and detail, and only
				// when isOk is its data string parsed again into WalletDetailBean.
				BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
				if (bean.isOk()) {
					WalletDetailBean detBean = JSONObject.parseObject(bean.getData(), WalletDetailBean.class);
				txt_type.setText(detBean.getData().getType());
				txt_num.setText(detBean.getData().getId());
				txt_state.setText(detBean.getData().getStatus());
				txt_name.setText(detBean.getFollowProjectName());

				// Drops the first character of the server's money string, and the branch below
				// puts its own sign in front. For example, "-50.00" becomes "50.00" before
				// formatting, then gets "+" or "-" depending on the record type.
				String money = detBean.getData().getMoneyString().substring(1);
				// Only the "成交佣金" type is shown with "+"; every other type, including unknown
				// ones, gets "-".
				if ("成交佣金".equals(detBean.getData().getType())) {
					txt_money.setText("+"+CommonUtil.FormatmoneyTwo(money));
				} else {
					txt_money.setText("-"+CommonUtil.FormatmoneyTwo(money));
				}
				// For "结佣明细" records the card number is appended in parentheses when it is
				// present, so dealopt "A" with cardNo "6222" gives "A(6222)". Other types show
				// dealopt alone.
				if ("结佣明细".equals(detBean.getData().getType())) {
				if (TextUtils.isEmpty(detBean.getData().getCardNo())) {
					txt_object.setText(detBean.getData().getDealopt());
				} else {
					txt_object.setText(detBean.getData().getDealopt()+"(" + detBean.getData().getCardNo()+ ")");
				}
				} else {
					txt_object.setText(detBean.getData().getDealopt());
				}
				txt_time.setText(detBean.getData().getDealtime());
				}else{
					ToastUtils.show(mActivity, bean.getDetail());
				}
			}
		});
	}
}

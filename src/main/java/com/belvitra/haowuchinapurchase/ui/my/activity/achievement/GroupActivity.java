/*
 * Shows the signed-in user's current level and highlights the one of five level labels that
 * matches it. onCreate inflates the layout, then initView binds the back button and the labels and
 * calls getLevel. getLevel reads the stored user's key and requests the level list endpoint
 * asynchronously. Its callback writes the heading and restyles at most one label, or shows the
 * server's detail message when the status is not ok.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GroupActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_group;
	/**
	 * There is one label per level name that the response can carry; each keeps its layout style
	 * until a response marks it.
	 */
	private TextView tv_chu;
	private TextView tv_zhong;
	private TextView tv_gao;
	private TextView tv_jin;
	private TextView tv_zuan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// Binding has to come after setContentView, because findViewById only finds views in the
		// inflated layout.
		initView();
	}

	private void initView() {
		ImageView img_left = (ImageView) findViewById(R.id.img_left);
		img_left.setOnClickListener(this);
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_chu = (TextView) findViewById(R.id.tv_chu);
		tv_zhong = (TextView) findViewById(R.id.tv_zhong);
		tv_gao = (TextView) findViewById(R.id.tv_gao);
		tv_jin = (TextView) findViewById(R.id.tv_jin);
		tv_zuan = (TextView) findViewById(R.id.tv_zuan);
		// The request starts only after every label is bound, so the callback never touches an
		// unassigned field.
		getLevel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_left:
				finish();
				break;
		default:
			break;
	}
	}

	private void getLevel() {
		UserData data = UserData.getUserInfo(this);
		// Both callbacks dismiss the loading indicator, so neither a network failure nor a
		// response leaves it on screen.
		showLoading();
		OkHttpUtils.get().url(HttpAddress.levelList)
				.addParams("key", data.getKey())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissLoading();
					}
					@Override
					public void onResponse(String response) {
						dismissLoading();
						BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
						if (baseBean.isOk()) {
							String level = baseBean.getData();
							// An ok response with empty data leaves the heading and all five
							// labels unchanged.
							if (!TextUtils.isEmpty(baseBean.getData())) {
								tv_group.setText("你目前是"+baseBean.getData());
								// The label is chosen by exact string equality. A level that
								// matches none of the five literals, for example one with a
								// trailing space, updates only the heading and highlights nothing.
								if("初级置业".equals(level)){
									tv_chu.setBackgroundResource(R.drawable.bg_group_orange);
									tv_chu.setTextColor(getResources().getColor(R.color.white));
								}else if("中级置业".equals(level)){
									tv_zhong.setBackgroundResource(R.drawable.bg_group_orange);
									tv_zhong.setTextColor(getResources().getColor(R.color.white));
								}else if("高级置业".equals(level)){
									tv_gao.setBackgroundResource(R.drawable.bg_group_orange);
									tv_gao.setTextColor(getResources().getColor(R.color.white));
								}else if("金牌置业".equals(level)){
									tv_jin.setBackgroundResource(R.drawable.bg_group_orange);
									tv_jin.setTextColor(getResources().getColor(R.color.white));
								}else if("钻石置业".equals(level)){
									tv_zuan.setBackgroundResource(R.drawable.bg_group_orange);
									tv_zuan.setTextColor(getResources().getColor(R.color.white));
								}
							}
						}else{
							ToastUtils.show(GroupActivity.this, baseBean.getDetail());
						}
					}

				});
	}
}

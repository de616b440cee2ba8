/*
 * Binds a list of PurchaseBean to rows of item_purchase. Each row shows the name, the performance
 * amount and the deal count in orange HTML font tags, the wallet status text, and an avatar with a
 * default image. Rows reuse inflated views through a holder kept in the view tag. A static
 * getMoney helper also turns a numeric string into its floored whole-number text.
 */
package com.belvitra.haowuchinapurchase.ui.my.adapter.purchase;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.purchase.PurchaseMode;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的伙伴列表
 */
public class PurchaseAdapter extends BaseAdapter {


	private Context context;
	/**
	 * The constructor keeps the caller's list reference, so changes to that list show once the
	 * adapter is notified.
	 */
	private List<PurchaseMode.PurchaseBean> mAppList;

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class CustomViewHolder {
		public ImageView img_head;
		public TextView tv_name;
		public TextView tv_achievement;
		public TextView tv_deal;
		public TextView tv_thaw;
	}

	public PurchaseAdapter(Context context, ArrayList<PurchaseMode.PurchaseBean> purchaseBeans) {
		this.context = context;
		this.mAppList = purchaseBeans;
	}


	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids change when items move.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder cvh;
		// A new row is inflated and its holder stored in the tag; a recycled row just reads its
		// holder back.
		if (convertView == null) {
			cvh = new CustomViewHolder();
			// With a null parent, the layout_* attributes on the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_purchase, null);
			cvh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			cvh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			cvh.tv_achievement= (TextView) convertView.findViewById(R.id.tv_achievement);
			cvh.tv_deal= (TextView) convertView.findViewById(R.id.tv_deal);
			cvh.tv_thaw= (TextView) convertView.findViewById(R.id.tv_thaw);

			convertView.setTag(cvh);
		} else {
			cvh = (CustomViewHolder) convertView.getTag();
		}

		PurchaseMode.PurchaseBean item = (PurchaseMode.PurchaseBean) getItem(position);
		cvh.tv_name.setText(item.getName());
		String performance=item.getPerformance();
		// Html.fromHtml renders the font tag, so only the amount formatted by CommonUtil.getMoney
		// appears in orange.
		cvh.tv_achievement.setText(Html.fromHtml("业绩:" +"<font color=#ff6600>"+CommonUtil.getMoney(performance)+ "</font>元  "));
		String dealCount=item.getDealCount();
		cvh.tv_deal.setText(Html.fromHtml("成交:" +"<font color=#ff6600>"+dealCount+ "</font>套"));
		cvh.tv_thaw.setText(item.getWalletStatus());
		String pic=item.getPic();
		ImageloaderUtil.normalLoad(context,cvh.img_head,pic,360,R.mipmap.default_head_man);

		return convertView;
	}
	/**
	 * Returns "" for null. Otherwise it parses with BigDecimal and formats with no decimals,
	 * rounding toward negative infinity: "12.9" gives "12" and "-1.5" gives "-2". A non-numeric
	 * string throws from the BigDecimal constructor.
	 */
	public static String getMoney(String strNumValue) {
		String value = "";
		if (strNumValue == null) {
			return value;
		} else {
			BigDecimal b = new BigDecimal(strNumValue);
			DecimalFormat decimalFormat = new DecimalFormat("#");
			//向下取整，去掉小数部分
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
			return decimalFormat.format(b);
		}
	}
	}

/*
 * Adapts a list of clients into rows, each with a status label, the name with a masked phone
 * number, and call and chat buttons. Rows are recycled. The click listeners are rebound on every
 * call, and the status label's style is reset on every call too. The chat button builds a jid from
 * the phone number and the chat host address. It stores the client's name under that jid in shared
 * preferences and opens ActivityChat. Both buttons log an analytics event first.
 */
package com.belvitra.haowuchinapurchase.ui.clients.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvitra.dev.utils.SPUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.ClientsBean;
import com.belvitra.haowuchinapurchase.ui.message.activity.ActivityChat;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UmengBena;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ClientsAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, not copied, so changes made to it show up after
     * the adapter is notified.
     */
    private ArrayList<ClientsBean> clientsBeen;
    private Context mContext;

    public ClientsAdapter(Context context, ArrayList<ClientsBean> clientsBeen){
        this.mContext = context;
        this.clientsBeen = clientsBeen;
    }

    @Override
    public int getCount() {
        return clientsBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return clientsBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a client if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            // Inflated with no parent; a recycled convertView skips this and is re-bound below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_client_list, null);
        }
        TextView txt_status = CommonUtil.get(convertView, R.id.txt_status);
        TextView txt_name = CommonUtil.get(convertView, R.id.txt_name);
        final ClientsBean clientsBean = clientsBeen.get(position);
        String status =  clientsBean.getStatus();
        txt_status.setText(status);
        // An empty phone still leaves the separating space after the name.
        txt_name.setText(clientsBean.getClientName() + " " + getPhone(clientsBean.getClientPhone()));
        // The listeners are reset on each bind, so they capture this position's client, not the
        // one the recycled row last showed.
        CommonUtil.get(convertView, R.id.img_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, UmengBena.haowuzhiyeguwenapp_kehu_kehuliebiaotonghua);
                CommonUtil.getdirectCall(mContext, clientsBean.getClientPhone());
            }
        });
        CommonUtil.get(convertView, R.id.img_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, UmengBena.haowuzhiyeguwenapp_kehu_kehuliebiaoliaotian);
                // With phone 12345678901 the jid is "12345678901@" followed by CHARTIP; the same
                // string keys the saved name.
                String jid = clientsBean.getClientPhone()+"@"+HttpAddress.CHARTIP;
                Uri userNameUri = Uri.parse(jid);
                Intent toChatIntent = new Intent(mContext, ActivityChat.class);
                toChatIntent.setData(userNameUri);
                toChatIntent.putExtra(ActivityChat.INTENT_EXTRA_USERNAME, clientsBean.getClientName());
                SPUtils.putString(mContext, jid, clientsBean.getClientName());
                mContext.startActivity(toChatIntent);
            }
        });
        // These four statuses have their own label style. Any other status gets the layout's red
        // default, so a recycled row does not keep the last client's style.
        if("下定".equals(status)) {
            txt_status.setTextAppearance(mContext, R.style.client_status_style_blue);
            txt_status.setBackgroundResource(R.drawable.client_status_bg_blue);
        }else
        if("到访".equals(status)) {
            txt_status.setTextAppearance(mContext, R.style.client_status_style_gree);
            txt_status.setBackgroundResource(R.drawable.client_status_bg_gree);
        }else
        if("报备".equals(status)) {
            txt_status.setTextAppearance(mContext, R.style.client_status_style_red);
            txt_status.setBackgroundResource(R.drawable.client_status_bg_red);
        }else
        if("成交".equals(status)) {
            txt_status.setTextAppearance(mContext, R.style.client_status_style_yellow);
            txt_status.setBackgroundResource(R.drawable.client_status_bg_yellow);
        }else {
            txt_status.setTextAppearance(mContext, R.style.client_status_style_red);
            txt_status.setBackgroundResource(R.drawable.client_status_bg_red);
        }
        return convertView;
    }

    /**
     * Null or empty gives "". Exactly 11 characters keeps the first 3 and last 4 with "****"
     * between, so 12345678901 becomes 123****8901. Any other length is returned unchanged.
     */
    private String getPhone(String clientPhoen){
        if(TextUtils.isEmpty(clientPhoen)){
            return "";
        }
        String str_phone = "";
        if(clientPhoen.length() == 11){
            str_phone = clientPhoen.substring(0,3) + "****" + clientPhoen.substring(7, clientPhoen.length());
            return str_phone;
        }
        return clientPhoen;
    }
}

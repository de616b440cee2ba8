/*
 * Hosts FragmentAddClient under a header with a text action on the right. Tapping that action
 * posts a "saveClient" EventBroadcast on the default EventBus instead of saving anything here.
 */
package com.belvitra.haowuchinapurchase.ui.clients.activity;

import android.support.v4.app.Fragment;

import com.belvitra.haowuchinapurchase.ui.clients.fragment.FragmentAddClient;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;

import org.greenrobot.eventbus.EventBus;

public class ActivityAddClient extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        super.setTitle("新增客户",
                "保存");
        return FragmentAddClient.getInstance();
    }

    @Override
    public void setRightOnclick() {
        super.setRightOnclick();
        // Any subscriber for EventBroadcast on the default bus receives the "saveClient" tag.
        EventBus.getDefault().post(new EventBroadcast("saveClient"));
    }
}

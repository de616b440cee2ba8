/*
 * Hosts the user detail fragment and keeps a link to the IM service. The service is started in
 * onCreate, bound in onResume and unbound in onPause, and the reference arrives through the
 * ServiceConnection. The exit button logs out of IM and the app, then opens login. After the
 * activity has been recreated from saved state, back and the left button also call AppExit and
 * launch MainActivity in a new task.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.clients.activity.SingleFragmentActivity;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.fragment.UserDetailFragment;

public class ActivityUserDetail extends SingleFragmentActivity {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so callers check it
     * first.
     */
    private IMService mXxService;
    /**
     * Set only in onRestoreInstanceState, which Android calls only when recreating the activity
     * from a saved state.
     */
    private boolean isRestore;

    @Override
    protected Fragment createFragment() {
        setTitle(getString(R.string.str_update_userDetail_title), getString(R.string.str_userdetail_exit));
        return UserDetailFragment.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service as well as binding keeps it alive independently, so the unbind in
        // onPause does not end it.
        startService(new Intent(this, IMService.class));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The title bar is set again after restoration.
        setTitle(getString(R.string.str_update_userDetail_title), getString(R.string.str_userdetail_exit));
        isRestore = true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isRestore) {
            AppManagerUtil.getInstance().AppExit(this);
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void setLeftOnclick() {
        super.setLeftOnclick();
        if (isRestore) {
            AppManagerUtil.getInstance().AppExit(this);
            // Unlike back, the left button adds extra "tag" = 2 to the MainActivity intent.
            startActivity(new Intent(this, MainActivity.class).putExtra("tag",2).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void setRightOnclick() {
        super.setRightOnclick();
        // When the service is not bound, the IM logout is skipped but the app logout still runs.
        if (mXxService != null) {
            mXxService.logout();
            mXxService.stopSelf();
        }
        UserData.logout(this);
        AppManagerUtil.getInstance().finishAllActivity();
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindXMPPService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindXMPPService();
    }

    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // service was not bound
        }
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mXxService = ((IMService.XXBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, IMService.class);
        // The two flags are distinct single bits, so + combines them like |. BIND_AUTO_CREATE
        // creates the service if it is not already running.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }
}

/*
 * Hosts the two main tabs in one container and binds the IM service for the fragments. onCreate
 * picks the starting tab from saved state or the launch intent. initFragments then adds or reuses
 * the fragments by tag and shows that tab, and switchTab later swaps visibility in one
 * transaction. currentTab records the visible tab. setTab keeps it and the label colors in step,
 * and onSaveInstanceState stores it for the next creation.
 */
package com.belvitra.haowuchinapurchase.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.ui.clients.fragment.ClientsFragment;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.FragmentCallBack;
import com.belvitra.haowuchinapurchase.ui.my.fragment.MyFragment;

/**
 * 主界面：两个标签，客户(ClientsFragment)和我的(MyFragment)。Both fragments are added once and
 * then shown or hidden, so each refreshes itself in onHiddenChanged. The intent extra "tag" 2
 * opens the My tab; anything else opens Clients.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, FragmentCallBack {

    /** 客户 */
    private static final int TAB_CLIENTS = 1;
    /** 我的 */
    private static final int TAB_MY = 2;

    /**
     * The tags let initFragments find fragments the manager recreated after a restore, instead of
     * adding second copies.
     */
    private static final String TAG_CLIENTS = "main_clients";
    private static final String TAG_MY = "main_my";
    private static final String STATE_TAB = "main_tab";

    private TextView txt_tab_clients, txt_tab_my;
    private Fragment clientsFragment, myFragment;
    private int currentTab;
    private IMService mIMService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setSwipeBackEnable(false);

        txt_tab_clients = (TextView) findViewById(R.id.main_tab_clients);
        txt_tab_my = (TextView) findViewById(R.id.main_tab_my);
        txt_tab_clients.setOnClickListener(this);
        txt_tab_my.setOnClickListener(this);

        int tab;
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent extra, so after a restore the tab last
            // shown comes back rather than the one the activity was launched with.
            tab = savedInstanceState.getInt(STATE_TAB, TAB_CLIENTS);
        } else {
            tab = getIntent().getIntExtra("tag", TAB_CLIENTS);
        }
        initFragments(tab);
        bindIMService();
    }

    /**
     * Adds the two fragments once (after a restore the manager already holds them) and shows the
     * given tab.
     */
    private void initFragments(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        clientsFragment = fm.findFragmentByTag(TAG_CLIENTS);
        myFragment = fm.findFragmentByTag(TAG_MY);
        // Only missing fragments are added, so a restore that kept one fragment but not the other
        // still ends with exactly one of each.
        if (clientsFragment == null || myFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            if (clientsFragment == null) {
                clientsFragment = new ClientsFragment();
                ft.add(R.id.main_content, clientsFragment, TAG_CLIENTS);
            }
            if (myFragment == null) {
                myFragment = new MyFragment();
                ft.add(R.id.main_content, myFragment, TAG_MY);
            }
            // Hide and show are queued in the same transaction as the adds, so both fragments take
            // the chosen visibility on the same commit.
            hideShow(ft, tab);
            ft.commit();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            hideShow(ft, tab);
            ft.commit();
        }
        setTab(tab);
    }

    /**
     * Any tab value other than TAB_MY shows Clients, e.g. an intent extra of 0 or 3.
     */
    private void hideShow(FragmentTransaction ft, int tab) {
        if (tab == TAB_MY) {
            ft.hide(clientsFragment);
            ft.show(myFragment);
        } else {
            ft.hide(myFragment);
            ft.show(clientsFragment);
        }
    }

    /**
     * Marks the selected tab label.
     */
    private void setTab(int tab) {
        // Normalises the tab the same way hideShow does, so every value stored here is 1 or 2, and
        // an extra of 3 is recorded as TAB_CLIENTS.
        currentTab = tab == TAB_MY ? TAB_MY : TAB_CLIENTS;
        int selected = getResources().getColor(R.color.color_orange);
        int normal = getResources().getColor(R.color.color_normal);
        txt_tab_clients.setTextColor(currentTab == TAB_CLIENTS ? selected : normal);
        txt_tab_my.setTextColor(currentTab == TAB_MY ? selected : normal);
    }

    private void switchTab(int tab) {
        // Skipping the current tab avoids an empty transaction and a needless repaint of the
        // labels.
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideShow(ft, tab);
        ft.commit();
        setTab(tab);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_clients) {
            switchTab(TAB_CLIENTS);
        } else if (id == R.id.main_tab_my) {
            switchTab(TAB_MY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindIMService in onCreate, so the binding lasts as long as this activity.
        unbindIMService();
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder of type IMService.XXBinder is unwrapped; any other binder leaves
            // mIMService null.
            if (service instanceof IMService.XXBinder) {
                mIMService = ((IMService.XXBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, getService returns null until onServiceConnected runs again, so
            // fragments must check the result.
            mIMService = null;
        }
    };

    /**
     * 绑定 IMService，供Fragment通过getService()使用
     */
    private void bindIMService() {
        Intent mServiceIntent = new Intent(this, IMService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback
        // arrives asynchronously, so getService is still null right after onCreate.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解除绑定 IMService
     */
    private void unbindIMService() {
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // service was not bound
        }
    }

    @Override
    public IMService getService() {
        // Null before the connection callback and after a disconnect.
        return mIMService;
    }

    @Override
    public MainActivity getMainActivity() {
        return this;
    }
}

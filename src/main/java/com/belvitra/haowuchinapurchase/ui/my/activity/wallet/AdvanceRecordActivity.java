/*
 * Shows the withdrawal record screen, which has a title bar and a list view taken from the
 * activity's layout.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;

/**
 * 提现记录
 *
 */
public class AdvanceRecordActivity extends BaseActivity {
    private ListView lVi_advance_record;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_record);
        // init runs after setContentView because the findViewById step inside it can only find
        // views in the inflated layout.
        init();
    }

//初始化
    private void init() {
        // The title bar is built on mActivity from BaseActivity. It gets a title, a visible left
        // button and the launcher icon as that button's background.
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("提现记录");
        titleBar.setLeftVisibility(View.VISIBLE);
        titleBar.setLeftBackground(R.mipmap.ic_launcher);
        findViewById();
        setListenter();
    }
//初始化view
    private void findViewById() {
        lVi_advance_record= (ListView) findViewById(R.id.lVi_advance_record);
    }
// 监听
    private void setListenter() {

    }
}

/*
 * Menu shown once a wallet password has been set, with two rows and a title bar whose left button
 * closes the screen. One row starts the change flow at the old-password check, and the other
 * starts the forgot-password flow. Both confirmation screens of those flows open this screen again
 * with a new Intent after finishing their own screens.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;

/**
 * 已经设置过wallet密码
 */
public class AlreadySetAdvancePwActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lineLay_alter_pw;
    private LinearLayout lineLay_forget_pw;
    private TitleBarView titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_set_advance_pw);
        init();
    }
    //初始化控件
    private void init() {
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("钱包密码");
        titleBar.setLeftVisibility(View.VISIBLE);
        findViewById();
        setOnClickListener();
    }
    //View加载
    private void findViewById() {
        lineLay_alter_pw= (LinearLayout) findViewById(R.id.lineLay_alter_pw);
        lineLay_forget_pw = (LinearLayout) findViewById(R.id.lineLay_forget_pw);
    }
    //添加监听
    private void setOnClickListener() {
        // Both rows share this activity as their listener, and onClick tells them apart by view
        // id.
        lineLay_alter_pw.setOnClickListener(this);
        lineLay_forget_pw.setOnClickListener(this);
        titleBar.setLeftOnClickListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Each case starts only the first screen of its flow, and this menu stays in the back
        // stack beneath it. Ids with no case are ignored.
        switch (v.getId()){
            case R.id.lineLay_alter_pw:
            Intent it=new Intent(mActivity,AlreadySetAdvanceInputOldPwActivity.class);//修改钱包密码
            startActivity(it);
            break;
            case R.id.lineLay_forget_pw:
                Intent itt=new Intent(mActivity,AlreadySetAdvanceForgetPwActivity.class);//忘记密码
                startActivity(itt);
            break;
        }
    }
    //系统返回事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

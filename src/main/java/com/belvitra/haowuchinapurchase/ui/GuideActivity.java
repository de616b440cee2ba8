package com.belvitra.haowuchinapurchase.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;

/**
 * 引导页：shown once per version by StartActivity. Its button goes on as the splash would, to the
 * main screen when logged in, else to login.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        setSwipeBackEnable(false);
        findViewById(R.id.guide_btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_btn_start) {
            checkShowMain();
        }
    }

    /**
     * Same routing as StartActivity: a null user counts as logged out, and the guide is finished
     * either way.
     */
    private void checkShowMain() {
        UserData userData = UserData.getUserInfo(this);
        if (userData != null && userData.isLoginFlag()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        AppManagerUtil.getInstance().finishActivity(this);
    }
}

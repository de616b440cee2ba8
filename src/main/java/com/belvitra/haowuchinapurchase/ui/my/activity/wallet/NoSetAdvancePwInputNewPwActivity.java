/*
 * Set-password variant of the new-password page. The constructor fixes its title, hint and confirm
 * page, and onCreate stores the instance in a static field.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.belvitra.haowuchinapurchase.R;

/**
 * 设置钱包密码
 * 输入六位新密码后交给NoSetAdvancePwInputSurePwActivity再次输入确认（extra "password"）
 */
public class NoSetAdvancePwInputNewPwActivity extends NewPwActivity {
    // NoSetAdvancePwInputSurePwActivity成功后关闭本页面
    public static Activity NoSetAdvancePwInputNewPwActivity;

    public NoSetAdvancePwInputNewPwActivity() {
        super("钱包密码", R.string.main_wallet_set_pw, NoSetAdvancePwInputSurePwActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the field holds the newest instance.
        NoSetAdvancePwInputNewPwActivity=this;
    }
}

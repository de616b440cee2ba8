/*
 * Change-password variant of the new-password page. The constructor fixes its title, hint and
 * confirm page, and onCreate stores the instance in a static field.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.belvitra.haowuchinapurchase.R;

/**
 * 修改钱包密码：旧密码验证通过后输入新密码
 * 输入六位新密码后交给AlreadySetAdvanceInputSurePwActivity再次输入确认（extra "password"）
 */
public class AlreadySetAdvanceInputNewPwActivity extends NewPwActivity {
    // AlreadySetAdvanceInputSurePwActivity成功后关闭本页面
    public static Activity AlreadySetAdvanceInputNewPwActivity;

    public AlreadySetAdvanceInputNewPwActivity() {
        super("钱包密码", R.string.main_wallet_new_pw, AlreadySetAdvanceInputSurePwActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the field holds the most recently created instance.
        AlreadySetAdvanceInputNewPwActivity=this;
    }
}

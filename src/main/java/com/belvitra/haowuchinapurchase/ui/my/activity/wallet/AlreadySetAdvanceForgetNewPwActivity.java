/*
 * Forget-password variant of the new-password page. The constructor fixes its title, hint and
 * confirm page, and onCreate stores the instance in a static field that other pages can reach.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.belvitra.haowuchinapurchase.R;

/**
 * 忘记钱包密码：登录密码验证通过后设置新密码
 * 输入六位新密码后交给AlreadySetAdvanceForgetSurePwActivity再次输入确认（extra "password"）
 */
public class AlreadySetAdvanceForgetNewPwActivity extends NewPwActivity {
    // AlreadySetAdvanceForgetSurePwActivity成功后关闭本页面
    public static Activity AlreadySetAdvanceForgetNewPwActivity;

    public AlreadySetAdvanceForgetNewPwActivity() {
        super("忘记钱包密码", R.string.main_wallet_forget_new_pw, AlreadySetAdvanceForgetSurePwActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the field points to the most recently created instance.
        AlreadySetAdvanceForgetNewPwActivity=this;
    }
}

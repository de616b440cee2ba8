package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.widget.PasswordInputView;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;

/**
 * 忘记钱包密码：登录密码验证通过后设置新密码
 * 输入六位新密码后交给AlreadySetAdvanceForgetSurePwActivity再次输入确认（extra "password"）
 */
public class AlreadySetAdvanceForgetNewPwActivity extends BaseActivity {
    // AlreadySetAdvanceForgetSurePwActivity成功后关闭本页面
    public static Activity AlreadySetAdvanceForgetNewPwActivity_2;
    private PasswordInputView password_text;
    private TitleBarView titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_wallet_new_pw);
        AlreadySetAdvanceForgetNewPwActivity_2=this;
        init();
    }
    //初始化
    private void init() {
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("忘记钱包密码");
        titleBar.setLeftVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.main_txt_pw_hint)).setText(R.string.main_wallet_forget_new_pw);
        findViewById();
        setOnClickListener();
    }

    //初始化控件
    private void findViewById() {
        password_text= (PasswordInputView) findViewById(R.id.password_text);
    }
    //添加监听
    private void setOnClickListener() {
        password_text.addTextChangedListener(edt);
        titleBar.setLeftOnClickListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //系统返回事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private TextWatcher edt=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str=password_text.getText().toString();
            if(str.length()==6){
                Intent it=new Intent(mActivity,AlreadySetAdvanceForgetSurePwActivity.class);
                it.putExtra("password",str);
                startActivity(it);
                // 返回本页时重新输入
                password_text.setText("");
            }
        }
    };
}

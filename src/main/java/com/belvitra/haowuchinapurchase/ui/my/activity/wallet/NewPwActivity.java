/*
 * Base for the new wallet password pages. A subclass passes a title, a hint resource and its
 * confirm Activity to the constructor. onCreate sets the layout, the title bar and a text watcher.
 * When the password box holds exactly six characters, the watcher starts the confirm Activity with
 * the entered password and the incoming MyBandCardActivity extra, then clears the box.
 */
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
 * 设置、修改、忘记钱包密码三条流程共用的新密码页面
 * 输入六位新密码后交给各自的确认页面再次输入确认（extra "password"，带着来时的 "MyBandCardActivity"）
 */
public abstract class NewPwActivity extends BaseActivity {
    private final String title;
    private final int hintId;
    private final Class<? extends Activity> sureActivity;
    private PasswordInputView password_text;
    private TitleBarView titleBar;

    /**
     * Subclasses call this from their public no-argument constructor, which Android needs in order
     * to create the Activity.
     */
    protected NewPwActivity(String title, int hintId, Class<? extends Activity> sureActivity) {
        this.title = title;
        this.hintId = hintId;
        this.sureActivity = sureActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_wallet_new_pw);
        init();
    }
    //初始化
    private void init() {
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle(title);
        titleBar.setLeftVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.main_txt_pw_hint)).setText(hintId);
        // Must run before setOnClickListener, which attaches the watcher to password_text.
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
            // Clearing the box below fires this watcher again with length 0, which does nothing,
            // so the confirm page opens once per six-character entry.
            if(str.length()==6){
                Intent it=new Intent(mActivity,sureActivity);
                it.putExtra("password",str);
                // Passes on whatever MyBandCardActivity extra arrived, null included, so the
                // confirm page sees the same origin.
                it.putExtra("MyBandCardActivity",getIntent().getStringExtra("MyBandCardActivity"));
                startActivity(it);
                // 返回本页时重新输入
                password_text.setText("");
            }
        }
    };
}

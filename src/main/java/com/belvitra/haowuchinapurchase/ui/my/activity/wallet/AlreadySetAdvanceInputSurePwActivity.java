/*
 * Confirmation step of changing the wallet password. The re-entered six characters are compared
 * with the "password" extra of the Intent that started this screen. On a match, setWithdrawPasswd
 * posts them with the user key to the same SETWITHDRAWPASSWD address the forgot flow uses. On
 * success it finishes AlreadySetAdvanceInputNewPwActivity and AlreadySetAdvanceInputOldPwActivity
 * through their static handles. It then opens AlreadySetAdvancePwActivity and finishes itself;
 * otherwise a toast shows the mismatch or the server's detail text.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.SetWithdrawPasswdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.PasswordInputView;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 确认修改后的钱包密码
 */
public class AlreadySetAdvanceInputSurePwActivity extends BaseActivity {
    private PasswordInputView password_text;
    private TitleBarView titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_set_advance_input_sure_pw);
        init();
    }
    //初始化
    private void init() {
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("钱包密码");
        titleBar.setLeftVisibility(View.VISIBLE);
        findViewById();
        setOnClickListener();
    }

    //初始化控件
    private void findViewById() {
        password_text= (PasswordInputView) findViewById(R.id.password_text);
    }
    //添加监听
    private void setOnClickListener() {
        // Only the text watcher leads to a request, because the screen has no confirm button.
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
            // Runs only when the length is exactly 6. For example, typing the sixth character of
            // 123456 triggers the comparison, and deleting one character and retyping it triggers
            // it again.
            if(str.length()==6){
                // equals is called on the typed text, so a missing "password" extra is treated as
                // a mismatch and not as an error.
                if(str.equals(getIntent().getStringExtra("password"))){
                    // The posted value is the extra itself, which equals str here, sent as typed
                    // without hashing.
                    setWithdrawPasswd(getIntent().getStringExtra("password"));
                }else
                {
                    ToastUtils.show(mActivity,"密码不一致");
                }
            }
        }
    };
    //修改钱包密码
    private void setWithdrawPasswd(String withdrawPasswd){
        OkHttpUtils
                .post()
                .url(HttpAddress.SETWITHDRAWPASSWD)
                .addParams("withdrawPasswd",withdrawPasswd)//withdrawPasswd（提现密码）
                .addParams("key", UserData.getUserInfo(mActivity).getKey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====修改钱包密码===="+e.getMessage());
                        ToastUtils.show(mActivity, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====修改钱包密码===="+response);
                        SetWithdrawPasswdBean bean= CommonUtil.strToBean(response, SetWithdrawPasswdBean.class);
                        // Both earlier screens are finished only when their static handles are
                        // non-null. Then the wallet password menu is opened and this screen
                        // finishes, leaving none of the change screens in the back stack.
                        if(bean.isOk()==true){
                            ToastUtils.show(mActivity, "成功");
                            //关闭页面
                            if (AlreadySetAdvanceInputNewPwActivity.AlreadySetAdvanceInputNewPwActivity != null) {
                                AlreadySetAdvanceInputNewPwActivity.AlreadySetAdvanceInputNewPwActivity.finish();
                            }
                            if (AlreadySetAdvanceInputOldPwActivity.AlreadySetAdvanceInputOldPwActivity != null) {
                                AlreadySetAdvanceInputOldPwActivity.AlreadySetAdvanceInputOldPwActivity.finish();
                            }
                            Intent it=new Intent(mActivity,AlreadySetAdvancePwActivity.class);
                            startActivity(it);
                            finish();
                        }else
                        {
                            // On a server error the field keeps its text, so editing it back to
                            // six characters resubmits.
                            ToastUtils.show(mActivity, bean.getDetail());
                        }
                    }
                });
    }
}

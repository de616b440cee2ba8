/*
 * First step of changing an existing wallet password. Once six characters are typed,
 * validateWithdrawPasswd posts them with the user key. A successful reply opens
 * AlreadySetAdvanceInputNewPwActivity. A failed reply clears the field and shows ValidatePwDialog,
 * which offers a jump into the forgot-password flow. The instance is put in a static field in
 * onCreate so AlreadySetAdvanceInputSurePwActivity can finish this screen after the new password
 * is saved.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.ValidateWithdrawPasswdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.PasswordInputView;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.belvitra.haowuchinapurchase.widget.adapter.ValidatePwDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 验证旧密码
 */
public class AlreadySetAdvanceInputOldPwActivity extends BaseActivity {
    /**
     * Static handle set in onCreate. AlreadySetAdvanceInputSurePwActivity reads it and finishes
     * this screen when the change succeeds, after checking it for null.
     */
    public static Activity AlreadySetAdvanceInputOldPwActivity;
    private PasswordInputView password_text;
    private TitleBarView titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_set_advance_input_old_pw);
        AlreadySetAdvanceInputOldPwActivity=this;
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
        // Submission is driven only by text changes in the password view, and no button listener
        // is registered.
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
            // Sends as soon as the length is exactly 6. Shorter input waits, so one complete entry
            // triggers one request.
            if(str.length()==6){
                validateWithdrawPasswd(str);
            }
        }
    };
    //验证旧密码
    private void validateWithdrawPasswd(String withdrawPasswd){
        OkHttpUtils
                .post()
                .url(HttpAddress.VALIDATEWITHDRAWPASSWD)
                .addParams("withdrawPasswd",withdrawPasswd)//withdrawPasswd（提现密码）
                .addParams("key", UserData.getUserInfo(mActivity).getKey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====验证旧钱包密码接口===="+e.getMessage());
                        ToastUtils.show(mActivity, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====验证旧钱包密码接口===="+response);
                        ValidateWithdrawPasswdBean bean= CommonUtil.strToBean(response, ValidateWithdrawPasswdBean.class);
                        // Success pushes the new-password step. This screen stays underneath and
                        // is closed later through the static handle.
                        if(bean.isOk()==true){
                            Intent it=new Intent(mActivity,AlreadySetAdvanceInputNewPwActivity.class);
                            startActivity(it);
                        }else
                        {
                            // Clearing the field fires afterTextChanged with an empty string,
                            // which fails the length check, so no request is sent and the user
                            // starts the six characters over.
                            password_text.setText("");
                            dialog(bean.getDetail());
                        }
                    }
                });
    }
    /**
     * 密码错误提示框
     */
    private void dialog(String msg) {
        // Builds the error dialog with a positive button labelled forget password, a negative
        // button labelled cancel, and the server's detail text as its message.
        ValidatePwDialog dialog = new ValidatePwDialog(mActivity);
        dialog.setButtonText("忘记密码","取消",msg);
        // The Dialog is created before the callback is attached. Holding it in the final cDialog
        // lets both callbacks dismiss that same dialog.
        final Dialog cDialog = dialog.create();
        dialog.setOnCDialogCalback(new ValidatePwDialog.OnCDialogCalback() {
            @Override
            public void onOk(ValidatePwDialog dialog) {
                // Opens the first screen of the forgot-password flow over this one and dismisses
                // the dialog. This screen stays in the back stack.
                Intent it=new Intent(mActivity,AlreadySetAdvanceForgetPwActivity.class);
                startActivity(it);
                cDialog.dismiss();
            }

            @Override
            public void onCancel(ValidatePwDialog dialog) {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }
}

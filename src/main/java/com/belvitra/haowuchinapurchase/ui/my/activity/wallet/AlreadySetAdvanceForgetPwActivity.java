/*
 * First step of resetting a forgotten wallet password. The user types the account's login
 * password, and verify rejects an empty field with a toast. validationLoginPwd then posts the MD5
 * hash of that password together with the stored user key. A successful reply opens
 * AlreadySetAdvanceForgetNewPwActivity, and a failed one shows the server's detail text. The live
 * instance is kept in a static field from onCreate to onDestroy, so
 * AlreadySetAdvanceForgetSurePwActivity can finish this screen once the new wallet password is
 * saved.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.ValidationLoginPwdBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 忘记密码第一步
 */
public class AlreadySetAdvanceForgetPwActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static handle to the running instance. AlreadySetAdvanceForgetSurePwActivity calls finish on
     * it after a successful save, and it is null before onCreate and after onDestroy.
     */
    public static Activity AlreadySetAdvanceForgetPwActivity;
    private EditText edt_text;
    private Button btn_ok;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_set_advance_forget_pw);
        AlreadySetAdvanceForgetPwActivity=this;
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points at this instance, so destroying an older copy
        // does not wipe the reference held by a newer one.
        if (AlreadySetAdvanceForgetPwActivity == this) {
            AlreadySetAdvanceForgetPwActivity = null;
        }
    }
    //初始化
    private void init() {
        titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("忘记钱包密码");
        titleBar.setLeftVisibility(View.VISIBLE);
        findViewById();
        setOnClickListener();
    }

    //初始化控件
    private void findViewById() {
        edt_text= (EditText) findViewById(R.id.edt_text);
        btn_ok= (Button) findViewById(R.id.btn_ok);
    }
    //添加监听
    private void setOnClickListener() {
        btn_ok.setOnClickListener(this);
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
    //各控件触发事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                //下一步
                if (verify()){
                    validationLoginPwd(edt_text.getText().toString());
                }
                break;
        }
    }

    //验证正确性
    private boolean verify(){
        boolean ret = false;
        //检查登录密码
        if(TextUtils.isEmpty(edt_text.getText().toString().toLowerCase())){
            ToastUtils.show(mActivity,"请输入登录密码");
        }else{
            ret = true;
        }
        return ret;
    }

    //验证登录密码
    private void validationLoginPwd(String password){
        OkHttpUtils
                .post()
                .url(HttpAddress.VALIDATIONLOGINPWD)
                .addParams("password", Md5Encrypt.MD5(password))
                .addParams("key", UserData.getUserInfo(mActivity).getKey())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====验证登陆密码接口===="+e.getMessage());
                        ToastUtils.show(mActivity, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====验证登陆密码接口===="+response);
                        ValidationLoginPwdBean bean= CommonUtil.strToBean(response, ValidationLoginPwdBean.class);
                        // Success opens the new-password step on top of this screen. This screen
                        // stays in the back stack until the final step finishes it through the
                        // static handle.
                        if(bean.isOk()==true){
                            Intent it=new Intent(mActivity,AlreadySetAdvanceForgetNewPwActivity.class);
                            startActivity(it);
                        }else
                        {
                            ToastUtils.show(mActivity, bean.getDetail());
                        }
                    }
                });
    }
}

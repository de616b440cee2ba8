/*
 * Signs a user in with a phone number and password. The OK button checks both fields, then posts
 * the number and the MD5 of the password. On success it opens MainActivity, saves the user under
 * "userKey", asks the bound IMService to log in and logs the stored data back. It starts and binds
 * IMService in onCreate and unbinds in onDestroy. "Forgot password" passes the typed number on to
 * ForgetPwActivity.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.SPUtils;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.UserBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IConnectionStatusCallback;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 其他方式登录
 */
public class OtherLoginWayActivity extends BaseActivity implements OnClickListener, IConnectionStatusCallback {
    private TitleBarView titleBar;
    private EditText edt_account;
    private EditText edt_pw;
    private Button btn_ok;
    private TextView txt_forget_pw;
    private LinearLayout layout_account, layout_pwd;
    private ImageView img_remove_oldpwd1, img_remove_oldpwd2;
    private IMService mXxService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login_way);
        Intent mServiceIntent = new Intent(this, IMService.class);
        // A started service outlives the unbind in onDestroy; the bind itself finishes
        // asynchronously, so mXxService is null until onServiceConnected runs.
        startService(mServiceIntent);
        bindXMPPService();
        init();
    }

    private void init() {
        titleBar = new TitleBarView(mActivity);
        titleBar.setTitle("其他方式登录");
        titleBar.setLeftVisibility(View.VISIBLE);
        findViewById();
        setOnClickListener();
        // The account field is filled from the "phone" extra both before and after the text
        // listener is attached.
        edt_account.setText(getIntent().getStringExtra("phone"));
        ViewUtil.addlistenerForEditText(edt_account, img_remove_oldpwd1, 20, false);
        ViewUtil.addlistenerForEditText(edt_pw, img_remove_oldpwd2, 20, false);
        edt_account.setText(getIntent().getStringExtra("phone"));
    }

    private void findViewById() {
        img_remove_oldpwd1 = (ImageView) findViewById(R.id.img_remove_oldpwd1);
        img_remove_oldpwd2 = (ImageView) findViewById(R.id.img_remove_oldpwd2);
        layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
        layout_account = (LinearLayout) findViewById(R.id.layout_account);
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_pw = (EditText) findViewById(R.id.edt_pw);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_forget_pw = (TextView) findViewById(R.id.txt_forget_pw);
    }

    private void setOnClickListener() {
        btn_ok.setOnClickListener(this);
        txt_forget_pw.setOnClickListener(this);
        titleBar.setLeftOnClickListenter(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherLoginWayActivity.this.finish();
            }
        });
        edt_account.setOnFocusChangeListener(accountFocusChangeListener);
        edt_pw.setOnFocusChangeListener(pwdFocusChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (verify()) {
                    login();
                }
                break;
            case R.id.txt_forget_pw:
                Intent it = new Intent(mActivity, ForgetPwActivity.class);
                // Hands on the raw typed text, not lowercased or checked, so a partly typed number
                // is passed as is.
                it.putExtra("phone", edt_account.getText().toString());
                startActivity(it);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            dismissLoading();
        }
        unbindXMPPService();
    }

    /**
     * Unlike the SMS-code screen, this request carries no timestamp or digest: only the lowercased
     * phone and a password hash.
     */
    private void login() {
        showLoading();
        OkHttpUtils.post()
                .url(HttpAddress.LOGIN)
                .addParams("phone", edt_account.getText().toString().toLowerCase())
                .addParams("password", Md5Encrypt.MD5(edt_pw.getText().toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====登录====" + e.getMessage());
                        dismissLoading();
                        ToastUtils.show(mActivity, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====登录====" + response);
                        BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
                        // On success the order is: open MainActivity, save the user, start the IM
                        // login, then read the saved data back for logging. This activity is not
                        // finished here, so it stays on the back stack.
                        if (bean.isOk()) {
                            ToastUtils.show(mActivity, "欢迎登录好屋置业顾问");
                            Intent it = new Intent(mActivity, MainActivity.class);
                            startActivity(it);
                            UserBean user = CommonUtil.strToBean(bean.getData(), UserBean.class);
                            LogHandler.i("=====登录====" + JSONObject.toJSONString(user));
                            userdata(user, bean.getKey());
                            // Skipped when the service binding has not completed yet.
                            if (mXxService != null) {
                                mXxService.Login(user.getConsultantUserPhone(), "置业顾问");
                            }
                            // Both reads come from the entry that userdata has just written, so
                            // they echo the key from this response.
                            LogHandler.i("=====登录sp====" + SPUtils.getString(mActivity, "userKey"));
                            UserData data = UserData.getUserInfo(mActivity);
                            LogHandler.i("=====登录key====" + data.getKey());
                            dismissLoading();
                        } else {
                            ToastUtils.show(mActivity, bean.getDetail());
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Builds UserData from the server user with the login flag set and the response key, and
     * overwrites the "userKey" entry with its JSON. This is the same entry MessageCodeActivity
     * writes.
     */
    private void userdata(UserBean user, String key) {
        final UserData data = new UserData();
        data.setConsultantUserCityId(user.getConsultantUserCityId());
        data.setConsultantUserId(user.getConsultantUserId());
        data.setLoginFlag(true);
        data.setConsultantUserSex(user.getConsultantUserSex());
        data.setConsultantUserPic(user.getConsultantUserPic());
        data.setConsultantUserPhone(user.getConsultantUserPhone());
        data.setConsultantUserName(user.getConsultantUserName());
        data.setKey(key);
        SPUtils.putString(mActivity, "userKey", JSONObject.toJSONString(data));

    }

    /**
     * Toasts the first failing check only. The phone rules match MessageCodeActivity: non-empty,
     * exactly eleven characters, and the whole text matching the pattern below. The password only
     * has to be non-empty.
     */
    private boolean verify() {
        boolean ret = false;
        if (TextUtils.isEmpty(edt_account.getText().toString().toLowerCase())) {
            ToastUtils.show(mActivity, "请输入手机号");
        } else if (edt_account.getText().toString().length() != 11) {
            ToastUtils.show(mActivity, "请输入正确的手机号码");
        } else if (!edt_account.getText().toString().matches("1[34578]([0-9]){9}")) {
            ToastUtils.show(mActivity, "您的手机号码有误,请重新输入");
        } else if (TextUtils.isEmpty(edt_pw.getText().toString().toLowerCase())) {
            ToastUtils.show(mActivity, "请输入密码");
        } else {
            ret = true;
        }
        return ret;
    }


    private View.OnFocusChangeListener accountFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Editable etext = edt_account.getText();
                // Moving the cursor to the end of the text on focus puts it after a prefilled
                // number rather than at its start.
                int position = etext.length();
                Selection.setSelection(etext, position);
                layout_account.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
            } else {
                layout_account.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    private View.OnFocusChangeListener pwdFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                layout_pwd.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
            } else {
                layout_pwd.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };


    /**
     * Sets mXxService and registers this activity for status callbacks once bound, and reverses
     * both if the service process goes away.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((IMService.XXBinder) service).getService();
            // 注册回调
            mXxService.registerConnectionStatusCallback(OtherLoginWayActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService.unRegisterConnectionStatusCallback();
            mXxService = null;
        }
    };

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

    }

    /**
     * 解除绑定 IMService
     */
    private void unbindXMPPService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound;
        // catching it lets onDestroy unbind without checking the state.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * 绑定 IMService
     */
    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, IMService.class);
        mServiceIntent.setAction("com.belvitra.haowuchinapurchase.LOGIN");
        // BIND_AUTO_CREATE creates IMService if needed; BIND_DEBUG_UNBIND only adds unbind
        // debugging data.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
                | Context.BIND_DEBUG_UNBIND);
    }
}

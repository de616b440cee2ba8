/*
 * Signs a user in with a phone number and an SMS code. The OK button checks both fields locally,
 * then posts them with a seconds timestamp and an MD5 digest. On success it opens MainActivity,
 * saves the returned user as JSON under "userKey" and asks the bound IMService to log in. onCreate
 * starts and binds IMService, mServiceConnection fills mXxService once the binder arrives, and
 * onDestroy unregisters and unbinds. The "no message" text opens a bottom dialog that can request
 * a new code for the typed number.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.login;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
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
import com.belvitra.haowuchinapurchase.bean.response.MessageCodeBean;
import com.belvitra.haowuchinapurchase.bean.response.UserBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IConnectionStatusCallback;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.belvitra.haowuchinapurchase.widget.CustomBottomDialog;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 验证码登录
 */
public class MessageCodeActivity extends BaseActivity implements OnClickListener, IConnectionStatusCallback {
    private TitleBarView titleBar;
    private EditText edt_account;
    private EditText edt_message_code;
    private Button btn_ok;
    private TextView txt_no_message;
    private LinearLayout layout_account, layout_code;
    private ImageView img_remove_oldpwd;
    /**
     * Stays null until onServiceConnected runs and again after onServiceDisconnected, so every use
     * is null-checked; a response that lands before the binding completes skips the IM login.
     */
    private IMService mXxService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_code);
        // Starting the service as well as binding it keeps it running after this activity unbinds
        // in onDestroy, as Android keeps a started service alive until it is stopped.
        Intent mServiceIntent = new Intent(this, IMService.class);
        startService(mServiceIntent);
        // The bind is asynchronous, so init and the whole UI come up before mXxService is set.
        bindXMPPService();
        init();
    }

    private void init() {
        titleBar = new TitleBarView(mActivity);
        titleBar.setTitle("好屋中国置业顾问");
        titleBar.setLeftVisibility(View.VISIBLE);
        findViewById();
        setOnClickListener();
        ViewUtil.addlistenerForEditText(edt_message_code, img_remove_oldpwd, 20, false);
        // Prefills the number passed by the calling screen; with no "phone" extra the field is
        // left empty.
        edt_account.setText(getIntent().getStringExtra("phone"));
    }

    private void findViewById() {
        img_remove_oldpwd = (ImageView) findViewById(R.id.img_remove_oldpwd);
        layout_code = (LinearLayout) findViewById(R.id.layout_code);
        layout_account = (LinearLayout) findViewById(R.id.layout_account);
        edt_account = (EditText) findViewById(R.id.edt_account);
        edt_message_code = (EditText) findViewById(R.id.edt_message_code);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_no_message = (TextView) findViewById(R.id.txt_no_message);

    }

    private void setOnClickListener() {
        btn_ok.setOnClickListener(this);
        txt_no_message.setOnClickListener(this);
        titleBar.setLeftOnClickListenter(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCodeActivity.this.finish();
            }
        });
        edt_account.setOnFocusChangeListener(accountFocusChangeListener);
        edt_message_code.setOnFocusChangeListener(codeFocusChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (verify()) {
                    register();
                }
                break;
            case R.id.txt_no_message:
                dialogMessageCode();
                break;
        }
    }

    private void register() {
        showLoading();
        // The signed string is built from the same lowercased values that are posted below, so the
        // server can rebuild it, e.g. "phone=" + 11 digits + "&verify=ab12" when the user typed
        // "Ab12".
        String param = "phone=" + edt_account.getText().toString().toLowerCase() + "&verify=" + edt_message_code.getText().toString().toLowerCase();
        // Seconds since the epoch: a clock reading of 12345678 ms gives "12345". This one value
        // feeds both the dateTime field and the digest, so the two always agree.
        String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
        LogHandler.i("=====拼接的加密参数====" + param);
        LogHandler.i("=====获得当前系统时间戳====" + System.currentTimeMillis() / 1000);
        LogHandler.i("=====加密后的参数====" + Md5Encrypt.MD5(param + String.valueOf(System.currentTimeMillis() / 1000)));
        // Posts phone, code, dateTime and digest = MD5(param + dateTime); the loading indicator
        // shown above is dismissed on every path through the two callbacks.
        OkHttpUtils.post()
                .url(HttpAddress.REGISTER)
                .addParams("phone", edt_account.getText().toString().toLowerCase())
                .addParams("verify", edt_message_code.getText().toString().toLowerCase())
                .addParams("dateTime", dateTime)
                .addParams("digest", Md5Encrypt.MD5(param + dateTime))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====注册====" + e.getMessage());
                        ToastUtils.show(mActivity, "请求失败");
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====注册====" + response);
                        // The whole body is parsed into BaseBean; isOk picks the branch, and
                        // getData and getKey carry the user and the key on success.
                        BaseBean bean = CommonUtil.strToBean(response, BaseBean.class);
                        if (bean.isOk()) {
                            ToastUtils.show(mActivity, "欢迎登录好屋置业顾问");
                            Intent it = new Intent(mActivity, MainActivity.class);
                            startActivity(it);
                            // finish only schedules destruction, so the lines below still run
                            // inside this callback and the service binding is still live for the
                            // IM login.
                            finish();
                            UserBean user = CommonUtil.strToBean(bean.getData(), UserBean.class);
                            LogHandler.i("=====注册====" + JSONObject.toJSONString(user));
                            // Saves the user before the IM login, so the stored "userKey" entry
                            // exists however the login call turns out.
                            userdata(user, bean.getKey());
                            if (mXxService != null) {
                                mXxService.Login(user.getConsultantUserPhone(), "置业顾问");
                            }
                            dismissLoading();
                        } else {
                            ToastUtils.show(mActivity, bean.getDetail());
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Copies the displayed fields of the server user into a new UserData, forces the login flag to
     * true, adds the key from the response, and overwrites the "userKey" entry with its JSON.
     * OtherLoginWayActivity writes the same entry the same way.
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


    private void dialogMessageCode() {
        final CustomBottomDialog dialog = new CustomBottomDialog(mActivity);
        dialog.setButtonText("重新发送验证码", "取消");
        // The Dialog is created before the callback is set so both callbacks can dismiss this same
        // instance.
        final Dialog bottomDialog = dialog.create();
        dialog.setOnCDialogCalback(new CustomBottomDialog.OnCDialogCalback() {
            @Override
            public void onOk(CustomBottomDialog dialog) {
                // Resends to whatever is in the account field at that moment; verify is not run
                // here, so an empty or malformed number is still posted.
                messageCode(edt_account.getText().toString().toLowerCase());
                bottomDialog.dismiss();
            }

            @Override
            public void onCancel(CustomBottomDialog dialog) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    /**
     * Requests a new SMS code with type "consultantRegister", signed with the same timestamp and
     * MD5 scheme as register. It shows no loading indicator, and the only feedback is a toast.
     */
    private void messageCode(String phone) {
        String param = "phone=" + phone + "&type=consultantRegister";
        String dateTime = String.valueOf(System.currentTimeMillis() / 1000);
        LogHandler.i("=====拼接的加密参数====" + param);
        LogHandler.i("=====获得当前系统时间戳====" + System.currentTimeMillis() / 1000);
        LogHandler.i("=====加密后的参数====" + Md5Encrypt.MD5(param + String.valueOf(System.currentTimeMillis() / 1000)));
        // On success only a toast appears; the code field is not touched, so the user types the
        // new code by hand.
        OkHttpUtils.post()
                .url(HttpAddress.VERIFY)
                .addParams("phone", phone)
                .addParams("type", "consultantRegister")
                .addParams("dateTime", dateTime)
                .addParams("digest", Md5Encrypt.MD5(param + dateTime))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        LogHandler.i("=====发送验证码====" + e.getMessage());
                        ToastUtils.show(mActivity, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogHandler.i("=====发送验证码====" + response);
                        MessageCodeBean bean = CommonUtil.strToBean(response, MessageCodeBean.class);
                        if (bean.isOk()) {
                            ToastUtils.show(mActivity, "验证码发送成功");

                        } else {
                            ToastUtils.show(mActivity, bean.getDetail());
                        }
                    }
                });
    }

    /**
     * Runs the checks in order and toasts only the first failure, returning true only when all
     * pass. Example: "12345" fails the length check, and "12012345678" passes the length check but
     * fails the pattern.
     */
    private boolean verify() {
        boolean ret = false;
        if (TextUtils.isEmpty(edt_account.getText().toString().toLowerCase())) {
            ToastUtils.show(mActivity, "请输入手机号");
        } else if (edt_account.getText().toString().length() != 11) {
            ToastUtils.show(mActivity, "请输入正确的手机号码");
        } else if (!edt_account.getText().toString().matches("1[34578]([0-9]){9}")) {
            ToastUtils.show(mActivity, "您的手机号码有误,请重新输入");
        } else if (TextUtils.isEmpty(edt_message_code.getText().toString().toLowerCase())) {
            ToastUtils.show(mActivity, "请输入验证码");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Tints the account row while its field has focus and clears the tint when focus leaves;
     * codeFocusChangeListener does the same for the code row.
     */
    private View.OnFocusChangeListener accountFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                layout_account.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
            } else {
                layout_account.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };


    private View.OnFocusChangeListener codeFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                layout_code.setBackgroundColor(mActivity.getResources().getColor(R.color.color_input_content));
            } else {
                layout_code.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            dismissLoading();
        }
        // Unregisters the status callback first so the service holds no reference to this activity
        // once it is gone.
        if (mXxService != null) {
            mXxService.unRegisterConnectionStatusCallback();
        }
        // Safe to reach even if the binding never completed, since unbindXMPPService swallows the
        // exception Android throws for an unknown connection.
        unbindXMPPService();
    }


    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is the local IMService.XXBinder returned by the service
            // in this process.
            mXxService = ((IMService.XXBinder) service).getService();
            // 注册回调
            mXxService.registerConnectionStatusCallback(MessageCodeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The callback is removed before the reference is cleared, since the call needs the
            // service object.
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
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, so
            // catching it lets onDestroy call this whatever state the binding is in.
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
        // BIND_AUTO_CREATE creates the service if needed; BIND_DEBUG_UNBIND only keeps unbind call
        // stacks for debugging and does not change behaviour.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
                | Context.BIND_DEBUG_UNBIND);
    }
}

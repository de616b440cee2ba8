/*
 * Changes the account password. The save button posts an EventBroadcast "updatePwd" that the
 * fragment, registered from onCreate to onDestroy, receives. isPass checks the three fields in a
 * fixed order, toasting and focusing the first one that fails. The old and new passwords are sent
 * through Md5Encrypt.MD5 together with the session key. On success the local login is cleared,
 * every activity is finished, and login opens so the user signs in again.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.core.encrypt.Md5Encrypt;
import com.belvitra.haowuchinapurchase.ui.clients.activity.SingleFragmentActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityUpdatePwd extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setTitle(getString(R.string.str_update_pwd_title), getString(R.string.str_save));
        return FragmentUpdatePwd.newInstance();
    }

    @Override
    public void setRightOnclick() {
        super.setRightOnclick();
        EventBus.getDefault().post(new EventBroadcast("updatePwd"));
    }
    public static class FragmentUpdatePwd extends BaseFragment{

        private EditText et_oldpwd,et_newpwd,et_newpwd_two;
        private ImageView img_remove_oldpwd,img_remove_newpwd,img_remove_newpwd_pwd;
        /**
         * Captured by isPass at each save attempt and read by postUpadtePwd to build the request.
         */
        private String str_oldPwd, str_newPwd,str_newPwdTwo;

        public static FragmentUpdatePwd newInstance() {
            FragmentUpdatePwd fragmentUpdatePwd = new FragmentUpdatePwd();
            return fragmentUpdatePwd;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_update_pwd,container,false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initView(view);
        }

        private void initView(View view) {
            et_oldpwd=(EditText)view.findViewById(R.id.et_oldpwd);
            et_newpwd=(EditText)view.findViewById(R.id.et_newpwd);
            et_newpwd_two=(EditText)view.findViewById(R.id.et_newpwd_two);
            img_remove_oldpwd=(ImageView)view.findViewById(R.id.img_remove_oldpwd);
            img_remove_newpwd=(ImageView)view.findViewById(R.id.img_remove_newpwd);
            img_remove_newpwd_pwd=(ImageView)view.findViewById(R.id.img_remove_newpwd_pwd);

            ViewUtil.addlistenerForEditText(et_oldpwd,img_remove_oldpwd,20,false);
            ViewUtil.addlistenerForEditText(et_newpwd,img_remove_newpwd,20,false);
            ViewUtil.addlistenerForEditText(et_newpwd_two,img_remove_newpwd_pwd,20,false);

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registration lasts from onCreate to onDestroy, so save events outside that window
            // are not received.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onEventMainThread(EventBroadcast eb){
            if(eb.getMsg().equals("updatePwd")){
                if(isPass()){
                    postUpadtePwd();
                }
            }
        }

        private void postUpadtePwd() {
            UserData data= UserData.getUserInfo(getActivity());
            if(data!=null&&data.isLoginFlag()){
                // The new password sent is taken from the confirmation field, which isPass has
                // already required to equal str_newPwd. Both values are hashed before sending.
                OkHttpUtils.post().url(HttpAddress.UPDATEPASSWORD).addParams("key",data.getKey()).addParams("oldPassword", Md5Encrypt.MD5(str_oldPwd)).addParams("newPassword",Md5Encrypt.MD5(str_newPwdTwo)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The screen may have been left before the reply: mActivity stays set.
                        ToastUtils.show(mActivity,mActivity.getString(R.string.str_updeta_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        if(CommonUtil.isResStrError(getActivity(),response)){
                            return;
                        }
                        BaseBean b= CommonUtil.strToBean(response,BaseBean.class);
                        if(b.isOk(getActivity())){
                            ToastUtils.show(mActivity,mActivity.getString(R.string.str_updatepwd_success));
                            // The local login is cleared before the stack is finished and login is
                            // started, so the login screen opens with no stored session.
                            UserData.logout(mActivity);
                            AppManagerUtil.getInstance().finishAllActivity();
                            mActivity.startActivity(new Intent(mActivity,LoginActivity.class));
                        }else{
                            ToastUtils.show(getActivity(),b.getDetail());
                        }
                    }
                });
            }else{
                AppManagerUtil.getInstance().finishAllActivity();
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }

        /**
         * Checks in this order: old empty, new empty, new shorter than 6, new containing a space,
         * confirmation empty, confirmation different. Only the first failure is reported. For
         * example, "12345" fails on length (5 < 6). "pass 123" passes the length check but fails
         * on its space. Only the character U+0020 counts as a space; tabs are not rejected.
         */
        private boolean isPass(){
            str_oldPwd=et_oldpwd.getText().toString();
            str_newPwd=et_newpwd.getText().toString();
            str_newPwdTwo=et_newpwd_two.getText().toString();

            if(TextUtils.isEmpty(str_oldPwd)){
                ToastUtils.show(getActivity(),getString(R.string.str_update_oldpwd_hint));
                // The field is made focusable before requestFocus, which does nothing for a
                // non-focusable view.
                et_oldpwd.setFocusable(true);
                et_oldpwd.requestFocus();
            }else if(TextUtils.isEmpty(str_newPwd)){
                ToastUtils.show(getActivity(),getString(R.string.str_update_pwd_new_pwd_hint));
                et_newpwd.setFocusable(true);
                et_newpwd.requestFocus();
            }else if(str_newPwd.length()<6){
                ToastUtils.show(getActivity(),getString(R.string.update_pwd_error));
                et_newpwd.setFocusable(true);
                et_newpwd.requestFocus();
            }else if(str_newPwd.contains(" ")){
                ToastUtils.show(getActivity(),getString(R.string.updeta_pwd_error_contains));
                et_newpwd.setFocusable(true);
                et_newpwd.requestFocus();
            }else if(TextUtils.isEmpty(str_newPwdTwo)){
                ToastUtils.show(getActivity(),getString(R.string.str_update_newpwd_two_hint));
                et_newpwd_two.setFocusable(true);
                et_newpwd_two.requestFocus();
            }else if(!str_newPwd.equals(str_newPwdTwo)){
                ToastUtils.show(getActivity(),getString(R.string.str_update_newpwd_error));
                et_newpwd_two.setFocusable(true);
                et_newpwd_two.requestFocus();
            }else{
                return true;
            }
            return false;
        }
    }
}

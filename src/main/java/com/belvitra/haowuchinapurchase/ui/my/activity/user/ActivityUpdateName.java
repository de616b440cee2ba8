/*
 * Lets the user edit their display name. The save button in the activity's title bar posts an
 * EventBroadcast "updateName" on the default EventBus. The fragment, registered from onCreate to
 * onDestroy, receives it, validates the text and posts the new name with the session key. On
 * success the stored user info gets the new name, the updated UserInfoBean is posted on the bus
 * for any subscriber, and the screen closes. str_name carries the validated text from isPass into
 * both the request and the success handler.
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
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.clients.activity.SingleFragmentActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.belvitra.haowuchinapurchase.utils.ViewUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ActivityUpdateName extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setTitle(getString(R.string.str_update_name), getString(R.string.str_save));
        return FragmentUpdateName.newInstance();
    }

    @Override
    public void setRightOnclick() {
        super.setRightOnclick();
        // The activity holds no reference to its fragment's fields, so the click reaches the
        // fragment as a bus event.
        EventBus.getDefault().post(new EventBroadcast("updateName"));
    }

    public static class FragmentUpdateName extends BaseFragment {
        private EditText et_name;
        private ImageView img_remove;
        /**
         * Set by isPass on every save attempt, even a failing one. Read when the request is built
         * and again when the reply succeeds.
         */
        private String str_name;

        public static FragmentUpdateName newInstance() {
            FragmentUpdateName fragmentUpdateName = new FragmentUpdateName();
            return fragmentUpdateName;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_update_name, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            et_name = (EditText) view.findViewById(R.id.et_name);
            img_remove = (ImageView) view.findViewById(R.id.img_remove);
            et_name.setText(UserBiz.getUser(getActivity()).getUserName());
            // Places the cursor after the prefilled name.
            et_name.setSelection(et_name.getText().toString().length());

            ViewUtil.addlistenerForEditText(et_name,img_remove,20,false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registration lasts from onCreate to onDestroy. A save event posted outside that
            // window has no subscriber here.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }

        /**
         * With EventBus's default thread mode this runs on the thread that posts the event,
         * whatever the method is named.
         */
        @Subscribe
        public void onEventMainThread(EventBroadcast eb) {
            // The constant-first comparison simply ignores events with a null or different
            // message.
            if ("updateName".equals(eb.getMsg())) {
                if (isPass()) {
                    postUpadteName();
                }
            }
        }

        private void postUpadteName() {
            UserData data= UserData.getUserInfo(getActivity());
            if(data!=null&&data.isLoginFlag()){
                OkHttpUtils.post().url(HttpAddress.UPDATENAME).addParams("key",data.getKey()).addParams("consultantName",str_name).build().execute(new StringCallback() {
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
                            // Reloads the stored user, replaces only the name, and saves it back
                            // before broadcasting the bean. Screens subscribed to UserInfoBean can
                            // then refresh without reloading.
                            UserInfoBean info=UserBiz.getUser(mActivity);
                            info.setUserName(str_name);
                            UserBiz.saveUser(mActivity,info);
                            EventBus.getDefault().post(info);
                            ToastUtils.show(mActivity,mActivity.getString(R.string.str_updeta_success));
                            mActivity.finish();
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
         * Returns false with a toast for an empty name or one containing a character outside the
         * accepted ranges. Otherwise it returns true.
         */
        private boolean isPass() {
            str_name = et_name.getText().toString();
            if (TextUtils.isEmpty(str_name)) {
                ToastUtils.show(getActivity(), getString(R.string.str_update_name_hint));
            } else if(containsEmoji(str_name)){
                ToastUtils.show(getActivity(),getString(R.string.str_update_name_emoji_hint));
            }else {
                return true;
            }
            return false;
        }

        /**
         * Returns true at the first char that isEmojiCharacter rejects, and false only if every
         * char passes. For example, "Anna" is entirely within 0x20–0xD7FF, so the result is false.
         * A character stored as a surrogate pair starts with a char in 0xD800–0xDBFF, which lies
         * outside every range, so the result is true. Control chars below 0x20 other than tab, LF
         * and CR also give true.
         */
        public static boolean containsEmoji(String source) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                    return true;
                }
            }
            return false;
        }

        /**
         * 判断该字符是否为非Emoji的普通字符
         */
        private static boolean isEmojiCharacter(char codePoint) {
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                    (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                    ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                    && (codePoint <= 0x10FFFF));
        }
    }
}

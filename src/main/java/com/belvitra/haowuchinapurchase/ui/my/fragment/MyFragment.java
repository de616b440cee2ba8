/*
 * Shows the signed-in user's profile and opens the wallet, growth, achievement and
 * consultant-management screens. On each resume, the stored UserData login flag decides whether
 * the login button or the profile sections are shown. When logged in, getUserData fetches the
 * profile with the user's key, saves it and binds it through setValue. Un-hiding the fragment
 * triggers the same fetch. While started, the fragment is registered on EventBus, so a posted
 * UserInfoBean is bound too. Any click while logged out opens LoginActivity.
 */
package com.belvitra.haowuchinapurchase.ui.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ImageloaderUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.GroupActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.MyAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.purchase.PurchaseManageActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUserDetail;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyWalletActivity;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root inflated in onCreateView; init looks up every child view in it, so init must run after
     * inflation.
     */
    private View view;
    private TextView txt_right_wdqb;//我的钱包：钱数
    private TextView txt_right_wdcz;//我的成长：距离下个等级
    private TextView txt_right_wdyj;//我的业绩：钱数
    private TextView txt_right_zygl;//置业顾问管理：我的顾问：人数
    private View lly_zygl;
    private TextView txt_name, txt_level, txt_house_address;
    private View rl_userinfo;
    /**
     * Last bound profile, set only by setValue. It stays null until the first successful bind and
     * is what the avatar click passes on.
     */
    private UserInfoBean userInfoBean;
    private Button btn_login;
    private View lly_btm;
    private ImageView img_head;
    private ImageView img_sex;
    private View lly_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        init();
        return view;
    }


    private void init() {
        view.findViewById(R.id.rl_wdqb).setOnClickListener(this);
        view.findViewById(R.id.rl_wdcz).setOnClickListener(this);
        view.findViewById(R.id.rl_wdyj).setOnClickListener(this);
        view.findViewById(R.id.rl_zygl).setOnClickListener(this);
        view.findViewById(R.id.rl_userinfo).setOnClickListener(this);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        lly_btm = view.findViewById(R.id.lly_btm);
        lly_name = view.findViewById(R.id.lly_name);
        img_sex = (ImageView) view.findViewById(R.id.img_sex);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        txt_level = (TextView) view.findViewById(R.id.txt_level);
        txt_house_address = (TextView) view.findViewById(R.id.txt_house_address);
        txt_right_wdqb = (TextView) view.findViewById(R.id.txt_right_wdqb);
        txt_right_wdcz = (TextView) view.findViewById(R.id.txt_right_wdcz);
        txt_right_wdyj = (TextView) view.findViewById(R.id.txt_right_wdyj);
        txt_right_zygl = (TextView) view.findViewById(R.id.txt_right_zygl);
        lly_zygl = view.findViewById(R.id.lly_zygl);
        img_head = (ImageView) view.findViewById(R.id.img_head);
    }

    /**
     * Called from the network callback and from EventBus, possibly after the fragment is detached.
     * It returns early with no activity, because getString and the image loader need one.
     */
    private void setValue(UserInfoBean userInfoBean) {
        if (getActivity() == null || userInfoBean == null)
            return;
        this.userInfoBean = userInfoBean;

        String sex = userInfoBean.getGender();
        // The man avatar is the default. A gender other than "0", "1" or "2" keeps it and leaves
        // img_sex visibility as it was.
        int defaultHead = R.mipmap.default_head_man;
        if ("0".equals(sex)) {
            img_sex.setImageResource(R.mipmap.ic_man);
            img_sex.setVisibility(View.VISIBLE);
            defaultHead = R.mipmap.default_head_man;
        } else if ("1".equals(sex)) {
            img_sex.setImageResource(R.mipmap.ic_woman);
            img_sex.setVisibility(View.VISIBLE);
            defaultHead = R.mipmap.default_head_woman;
        } else if ("2".equals(sex)) {
            img_sex.setVisibility(View.GONE);
            defaultHead = R.mipmap.default_head_hide;
        }
        String headUrl = userInfoBean.getPicUrl();
        ImageloaderUtil.normalLoad(getActivity(), img_head, headUrl, 360, defaultHead);

        txt_name.setText(userInfoBean.getUserName());
        txt_level.setText(userInfoBean.getLevel());
        txt_house_address.setText(userInfoBean.getProjectName());
        // Wallet money is shown with a ￥ prefix after CommonUtil.FormatmoneyTwo formatting.
        txt_right_wdqb.setText("￥" + CommonUtil.FormatmoneyTwo(userInfoBean.getMyMoney()));

        String levelName = userInfoBean.getLevel();
        // A level name containing str_me_level counts as the top level. Any other level gets the
        // hint formatted with the business count and the next level's name, in that order.
        if (levelName.contains(getActivity().getString(R.string.str_me_level))) {
            txt_right_wdcz.setText(R.string.str_me_max_level);
        } else {
            String hint = getString(R.string.str_me_level_hint);
            txt_right_wdcz.setText(String.format(hint, userInfoBean.getBusinessNum(), userInfoBean.getNextLevel()));
        }

        String myAchievement = getString(R.string.str_me_myAchievement);
        txt_right_wdyj.setText(String.format(myAchievement, userInfoBean.getMyAchievement()));

        //判断是否有管理置业顾问的权限
        String isManage = userInfoBean.getIsManage();
        // Only an exact match with str_my_isManage shows the management row. A null or different
        // value hides it.
        if (getString(R.string.str_my_isManage).equals(isManage)) {
            lly_zygl.setVisibility(View.VISIBLE);
        } else {
            lly_zygl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The login flag read here, not the cached profile, decides which sections are visible.
        UserData userData = UserData.getUserInfo(getActivity());
        if (userData != null && userData.isLoginFlag()) {
            btn_login.setVisibility(View.GONE);
            lly_btm.setVisibility(View.VISIBLE);
            lly_name.setVisibility(View.VISIBLE);
            getUserData();
        } else {
            btn_login.setVisibility(View.VISIBLE);
            lly_btm.setVisibility(View.GONE);
            lly_name.setVisibility(View.GONE);
            // No request is started when logged out, so any loading indicator is dismissed here.
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click checks login first, so while logged out each row, and the login button
        // itself, leads to LoginActivity.
        UserData userData = UserData.getUserInfo(getActivity());
        if (userData == null || !userData.isLoginFlag()) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));

        } else {
            int id = v.getId();
            if (id == R.id.rl_wdqb) {//我的钱包
                Intent intent = new Intent(mActivity, MyWalletActivity.class);
                startActivity(intent);

            } else if (id == R.id.rl_wdcz) {//我的成长,组织伙伴
                getActivity().startActivity(new Intent(getActivity(), GroupActivity.class));

            } else if (id == R.id.rl_wdyj) {//我的业绩
                getActivity().startActivity(new Intent(getActivity(), MyAchievementActivity.class));

            } else if (id == R.id.rl_zygl) {//置业顾问管理
                getActivity().startActivity(new Intent(getActivity(), PurchaseManageActivity.class));

            } else if (id == R.id.btn_login) {//登录
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            } else if (id == R.id.rl_userinfo) {//头像
                // The profile screen opens only after a profile has been bound, and receives it as
                // the "userinfoBean" extra.
                if (userInfoBean != null) {
                    getActivity().startActivity(new Intent(getActivity(), ActivityUserDetail.class).putExtra("userinfoBean", userInfoBean));
                }
            }
        }
    }

    private void getUserData() {
        UserData userData = UserData.getUserInfo(getActivity());
        // A missing user and a logged-out user take the same path: all activities are finished and
        // login is opened.
        if (userData == null) {
            AppManagerUtil.getInstance().finishAllActivity();
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        if (!userData.isLoginFlag()) {
            AppManagerUtil.getInstance().finishAllActivity();
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // The stored user key goes in the "key" query parameter.
        String url = HttpAddress.QUERYUSERINFO;
        OkHttpUtils.get().url(url).addParams("key", userData.getKey()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Detached, there is no screen left to tell.
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), getString(R.string.str_public_getDataFail));
                }
            }

            @Override
            public void onResponse(String response) {
                // A response that CommonUtil rejects is dropped before any parsing.
                if (CommonUtil.isResStrError(getActivity(), response))
                    return;
                BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                // Only a response that BaseBean accepts has its data field parsed into a
                // UserInfoBean. Otherwise the server's detail text is shown.
                if (baseBean.isOk(getActivity())) {
                    UserInfoBean userBean = CommonUtil.strToBean(baseBean.data, UserInfoBean.class);
                    // Saving needs a context, so it is skipped when detached; setValue makes the
                    // same check itself.
                    if (getActivity() != null) {
                        UserBiz.saveUser(getActivity(), userBean);
                    }
                    setValue(userBean);
                } else {
                    ToastUtils.show(getActivity(), baseBean.getDetail());
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // show and hide between fragments do not call onResume, so the profile is refreshed here
        // when the fragment becomes visible again, as onResume does only while logged in.
        UserData userData = UserData.getUserInfo(getActivity());
        if (!hidden && userData != null && userData.isLoginFlag()) {
            getUserData();
        }
    }

    /**
     * Registration is paired with unregistering in onStop, so events reach the fragment only while
     * it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering only when registered matches the conditional registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * With greenrobot's default thread mode, the bean is delivered on the thread that posted it,
     * and setValue then binds it like a fetched profile.
     */
    @Subscribe
    public void onEventMainThread(UserInfoBean userInfoBean) {
        setValue(userInfoBean);
    }
}

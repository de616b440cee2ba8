/*
 * Shows one consultant's achievement screen as three swipeable tabs (client list, deal records,
 * commission) and lets the user unbind that consultant. A TabsAdapter ties the TabHost to the
 * ViewPager. Each tab carries an empty placeholder view, the pager hosts the real fragments, and a
 * tab change moves the pager and recolours the tab labels. The unbind button first sends a plain
 * removal request. Only when the server answers with the "canRemove" detail does a confirmation
 * dialog appear, and its left button resends the request with isSure=true. Either successful
 * request raises the application-wide refresh flag for the purchaser list and closes the screen.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.dev.widget.CustomProgressDialog;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.FrozenDialog;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.belvitra.haowuchinapurchase.widget.UnderlinePageIndicator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 个人业绩
 */
public class IndividualAchievementActivity extends BaseActivity implements View.OnClickListener, FrozenDialog.OnCDialogCalback {
    /**
     * Tab tags: onSaveInstanceState stores the current one, and initView restores the tab by it.
     */
    private static final String tabId_1 = "TAB1";
    private static final String tabId_2 = "TAB2";
    private static final String tabId_3 = "TAB3";
    private TabHost mTabHost;
    private TabWidget tabWidget;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private UnderlinePageIndicator mHistoryIndicator;
    private CustomProgressDialog normalProgressDialog;
    /**
     * Logged-in user data, set in initView. Its key is sent with both removal requests, so
     * initView must run before either request.
     */
    private UserData data;
    private View tabview1, tabview2, tabview3;
    /**
     * Read from the launching intent's "consultantId" extra in initView. It is sent with both
     * removal requests and reused by onLeft for the confirmed request.
     */
    private String consultantId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_achievement);

        //标题栏
        TitleBarView titleBar = new TitleBarView(this);
        // The title is this extra followed by the suffix. A missing extra yields the text "null"
        // before the suffix, because Java string concatenation renders null that way.
        String name = getIntent().getStringExtra("consultantName");
        titleBar.setTitle(name + "的业绩");
        titleBar.setLeftVisibility(View.VISIBLE);
        // Clicks on the title bar's left button reach onClick, which finishes the activity on the
        // img_left id.
        titleBar.setLeftOnClickListenter(this);

        initView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the tag rather than an index lets initView find the tab by tag once it has
        // rebuilt the tabs.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    private void initView(Bundle savedInstanceState) {
        data = UserData.getUserInfo(this);
        consultantId = getIntent().getStringExtra("consultantId");
        //标签布局
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = mTabHost.getTabWidget();
        // TabHost needs setup() before any tab is added when it is found by id, and the adapter
        // below adds tabs, so this call must come first.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(0);
        // The adapter constructor registers itself as the TabHost's change listener and as the
        // pager's adapter, so tabs added after this line appear in both.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        //初始化三个标签
        Bundle args1 = new Bundle();// 根据参数0 1 2来判断显示数据的类型
        args1.putInt("type", 0);
        tabview1 = createTabView(getApplicationContext(), "客户列表");
        // Tabs are added in order, so pager positions 0, 1 and 2 match tab indexes 0, 1 and 2.
        // onTabChanged relies on this match.
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabId_1).setIndicator(tabview1), IndiviualClientsFragment.class, args1);

        Bundle args2 = new Bundle();// 根据参数0 1 2来判断显示数据的类型
        args2.putInt("type", 1);
        tabview2 = createTabView(getApplicationContext(), "成交记录");
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabId_2).setIndicator(tabview2), IndividualDealFragment.class, args2);

        Bundle args3 = new Bundle();// 根据参数0 1 2来判断显示数据的类型
        args3.putInt("type", 2);
        tabview3 = createTabView(getApplicationContext(), "TA的佣金");
        mTabsAdapter.addTab(mTabHost.newTabSpec(tabId_3).setIndicator(tabview3), HisCommissionFragment.class, args3);

        mHistoryIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator_history);
        mHistoryIndicator.setViewPager(mViewPager, mTabHost);
        mHistoryIndicator.setFades(false);
        mHistoryIndicator.setSelectedColor(getResources().getColor(R.color.color_orange));
        // Restoring comes after all three tabs exist, because setCurrentTabByTag can only find a
        // tag that has already been added.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // Each click selects its tab by index. setCurrentTab fires onTabChanged, which moves the
        // pager to the same position.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(0);
            }
        });
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(1);
            }
        });
        mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(2);
            }
        });

        Button bt_bind = (Button) findViewById(R.id.bt_bind);
        bt_bind.setOnClickListener(this);
    }

    private View createTabView(Context context, String text) {
        // The inflated view is the tab indicator. onTabChanged later finds its tab_widget_content
        // text to recolour it.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_home_tab_view, null);
        TextView textview = (TextView) view.findViewById(R.id.tab_widget_content);
        textview.setText(text);
        return view;
    }

    /**
     * Walks the support fragment manager's fragments and returns the first non-null, visible one,
     * or null when there is none.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    /**
     * Bridges TabHost and ViewPager. The TabHost only supplies the tab strip, while the pager
     * builds each tab's fragment from the stored class and arguments.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;

        /**
         * Holds the class and argument bundle that getItem uses to build a tab's fragment.
         */
        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                clss = _class;
                args = _args;
            }
        }

        /**
         * Gives each tab a zero-size empty view so the TabHost content area shows nothing; the
         * visible content comes from the pager.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            // TabHost needs content for every tab spec, and the dummy factory supplies it.
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            // Notifying after each add keeps the pager's count in step with mTabs while tabs are
            // still being added.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // Fragment.instantiate creates the class by reflection and attaches the args bundle,
            // so each tab's fragment class needs a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            return fragment;
        }

        @Override
        public void onTabChanged(String tabId) {
            // The tab index doubles as the pager position because tabs and pages were added in the
            // same order.
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            tabWidget = mTabHost.getTabWidget();
            int count = tabWidget.getChildCount();
            // The selected tab's label turns orange and every other label returns to the normal
            // colour.
            for (int i = 0; i < count; i++) {
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tab_widget_content);
                if (position == i) {//当前项目
                    tv.setTextColor(getResources().getColorStateList(R.color.color_orange));
                    Fragment tabFragment = (Fragment) mTabsAdapter.instantiateItem(mViewPager, position);
                    if (tabFragment instanceof IndiviualClientsFragment) {

                    }
                } else {//其他项目
                    tv.setTextColor(getResources().getColorStateList(R.color.color_normal));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // img_left comes from the title bar listener set in onCreate and closes the screen.
        // bt_bind starts the two-step unbind.
        if (v.getId() == R.id.img_left) {
            finish();
        } else if (R.id.bt_bind==v.getId()) {
            unbind(consultantId);
        }
    }

    /**
     * Second step of unbinding, reached only from the dialog's left button. It repeats the removal
     * request with isSure=true.
     */
    private void sureUnbind(String consultantId) {
        showLoading();
        OkHttpUtils
                .get()
                .url(HttpAddress.removeRelation)
                .addParams("key", data.getKey())
                .addParams("consultantId",consultantId)
                .addParams("isSure","true")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        ToastUtils.show(IndividualAchievementActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        // isResStrError receives the activity and returns true for an unusable
                        // response. The method then stops without parsing.
                        if (CommonUtil.isResStrError(IndividualAchievementActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                        if (baseBean.isOk()) {
                            //刷新采购商管理列表
                            BelvitraApplication.isrefreshPurchaseManageList = true;
                            finish();
                        } else {
                            // A refused confirmation shows the server's detail text and keeps the
                            // screen open.
                            ToastUtils.show(IndividualAchievementActivity.this, baseBean.getDetail());
                        }
                    }
                });
    }

    /**
     * First step of unbinding, sent without isSure. The server's reply decides whether the screen
     * closes, asks for confirmation or shows an error.
     */
    private void unbind(String consultantId) {
        showLoading();
        OkHttpUtils
                .get()
                .url(HttpAddress.removeRelation)
                .addParams("key", data.getKey())
                .addParams("consultantId",consultantId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        ToastUtils.show(IndividualAchievementActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        if (CommonUtil.isResStrError(IndividualAchievementActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                        // A plain unbind that the server accepts closes the screen like the
                        // confirmed one.
                        if (baseBean.isOk()) {
                            BelvitraApplication.isrefreshPurchaseManageList = true;
                            finish();
                        } else {
                            // The server marks a removal that needs confirmation with the detail
                            // "canRemove", and only then is the dialog offered. Any other detail
                            // is shown as a toast.
                            if ("canRemove".equals(baseBean.getDetail())) {
                                showSureDialog();
                            } else {
                                ToastUtils.show(IndividualAchievementActivity.this, baseBean.getDetail());
                            }
                        }
                    }
                });
    }

    /**
     * The dialog's callback is this activity, so its left button ("只解绑") calls onLeft and its
     * right button ("取消") calls onRight.
     */
    private void showSureDialog() {
        FrozenDialog frozenDialog = new FrozenDialog(this);
        frozenDialog.setButtonText("只解绑", "取消", "该置业顾问钱包已无余额,请选择已下操作");
        frozenDialog.create();
        frozenDialog.setOnCDialogCalback(IndividualAchievementActivity.this);
        Dialog dialog_frozen = frozenDialog.showDialog();
        dialog_frozen.show();
    }

    /**
     * Shows a message-only dialog and dismisses it about three seconds later through a delayed
     * handler message. The handler checks isShowing so that a dialog already closed is left alone.
     */
    private void showDialog() {
        FrozenDialog frozenDialog = new FrozenDialog(this);
        frozenDialog.setButtonText("", "", "该置业顾问钱包还有余额,请完成体现后再进行解绑");
        frozenDialog.create();
        frozenDialog.setOnCDialogCalback(IndividualAchievementActivity.this);
        final Dialog dialog = frozenDialog.showDialog();
        dialog.show();
        if (dialog.isShowing()) {
            //用handler处理三秒后关闭对话框
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            };
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    public void onLeft(FrozenDialog dialog) {
        // The confirmed request reuses the consultant id read in initView.
        sureUnbind(consultantId);
    }

    /**
     * Cancelling sends no request and leaves the screen as it is.
     */
    @Override
    public void onRight(FrozenDialog dialog) {

    }
}

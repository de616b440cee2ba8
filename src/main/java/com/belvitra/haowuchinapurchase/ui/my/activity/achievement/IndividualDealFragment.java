/*
 * Loads one consultant's deal records page by page and shows them in a pull-to-refresh list
 * grouped under pinned month headers. Loading starts with a request for per-month deal counts,
 * kept in a list that getNumberByMonList exposes; whether that request succeeds or fails, page 1
 * of the deals follows. Each page of up to 10 deals joins a flat list, which initData regroups by
 * month for DealAdapter. CommonDealEndlessAdapter asks for further pages through
 * endlessLoadNextPage. A ViewSwitcher acts as the list's empty view, showing a spinning image
 * while loading and a status text on failure or when there is no data.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewPinned;
import com.handmark.pulltorefresh.library.extras.PinnedSectionListView;
import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.DataFormatUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.achievement.AchievementMode;
import com.belvitra.haowuchinapurchase.bean.response.achievement.AchievementMode.AchievementData;
import com.belvitra.haowuchinapurchase.bean.response.achievement.AchievementMode.AchievementItem;
import com.belvitra.haowuchinapurchase.bean.response.achievement.NumberByMonMode;
import com.belvitra.haowuchinapurchase.bean.response.achievement.NumberByMonMode.NumberByMonBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonDealEndlessAdapter;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.DealAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 成交记录（个人主页）
 */
public class IndividualDealFragment extends BaseFragment implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<PinnedSectionListView>, CommonDealEndlessAdapter.ILoadNextListener {
    private PullToRefreshListViewPinned mPullRefreshListView;
    private PinnedSectionListView listView;
    /**
     * Page of the latest request. getPerformance sets it, and the response callback reads it to
     * choose between replacing and appending.
     */
    private int pageIndex = 1;
    /**
     * All deals loaded so far across pages, in server order. A page-1 response replaces its
     * contents.
     */
    ArrayList<AchievementItem> unBookingClientItemList = new ArrayList<AchievementItem>();
    private DealAdapter adapter;
    /**
     * Month groups rebuilt from unBookingClientItemList by initData. The same list object is
     * cleared and refilled each time, then handed to the adapter.
     */
    private ArrayList<AchievementData> contentDatalist = new ArrayList<AchievementMode.AchievementData>();
    private CommonDealEndlessAdapter commonEndlessAdapter;
    private ViewSwitcher emptyvs;
    private ImageView img;
    private TextView textStatus;
    private UserData data;
    /**
     * Per-month deal counts. They are replaced only by an ok, non-empty count response and
     * otherwise keep their previous contents.
     */
    private ArrayList<NumberByMonMode.NumberByMonBean> numberByMonList = new ArrayList<NumberByMonMode.NumberByMonBean>();
    private String consultantId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View confirmView = inflater.inflate(R.layout.fragment_individual_deal, null);
        initViews(confirmView);
        return confirmView;
    }

    private void initViews(View rootView) {
        data = UserData.getUserInfo(getActivity());
        // The consultant id comes from the hosting activity's intent, so this fragment expects to
        // be hosted with a "consultantId" extra.
        consultantId = getActivity().getIntent().getStringExtra("consultantId");

        mPullRefreshListView = (PullToRefreshListViewPinned) rootView
                .findViewById(R.id.achievement_endlessListview);
        listView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(this);
        /** 展示空数据 */
        emptyvs = (ViewSwitcher) rootView.findViewById(R.id.empty_view);
        textStatus = (TextView) emptyvs.findViewById(R.id.text_status);
        img = (ImageView) emptyvs.findViewById(R.id.img_loading);
        // The list shows the ViewSwitcher while its adapter is empty or unset. The adapter is
        // attached only after the first non-empty page 1.
        listView.setEmptyView(emptyvs);

        adapter = new DealAdapter(this);
        commonEndlessAdapter = new CommonDealEndlessAdapter(getActivity(), adapter, this);
        // Counts are fetched first; deal loading starts from that request's callbacks.
        getNumberByMon();
    }

    private void getPerformance(int pageNo) {
        // Stored before the request so the callback can tell whether this was page 1.
        pageIndex = pageNo;

        //开始动画
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
        img.setAnimation(rotateAnimation);
        // Child 0 of the switcher holds the loading image. Child 1 holds the status text shown on
        // failure or when there are no results.
        emptyvs.setDisplayedChild(0);

        OkHttpUtils
                .get()
                .url(HttpAddress.dealRecordList)
                .addParams("key", data.getKey())
                .addParams("pageNumber", pageNo + "")
                .addParams("pageSize", "10")
                .addParams("consultantId", consultantId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Stops the pull-to-refresh indicator before any other handling.
                        if (mPullRefreshListView != null)
                            mPullRefreshListView.onRefreshComplete();

                        img.clearAnimation();
                        emptyvs.setDisplayedChild(1);
                        textStatus.setText("加载失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mPullRefreshListView != null)
                            mPullRefreshListView.onRefreshComplete();

                        AchievementMode achievementMode = CommonUtil.strToBean(response, AchievementMode.class);
                        if (achievementMode.isOk()) {
                            if (!TextUtils.isEmpty(achievementMode.data)) {
                                ArrayList<AchievementItem> unBookingClientItems = achievementMode.getLists();
                                if (unBookingClientItems != null && unBookingClientItems.size() > 0) {
                                    // Page 1 replaces the loaded deals, so a pull-to-refresh
                                    // starts over, while later pages append. The full list is
                                    // regrouped either way, because a new page may continue the
                                    // last month group.
                                    if (pageIndex == 1) {
                                        unBookingClientItemList.clear();
                                        unBookingClientItemList.addAll(unBookingClientItems);
                                        initData(unBookingClientItemList);
                                        // The endless adapter is attached lazily on the first
                                        // non-empty page 1. Later page-1 results only notify
                                        // DealAdapter.
                                        if (listView.getAdapter() == null) {
                                            listView.setAdapter(commonEndlessAdapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        unBookingClientItemList.addAll(unBookingClientItems);
                                        initData(unBookingClientItemList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // A page with fewer than 10 deals is taken as the last one,
                                    // and appendDataEnd(false) tells the endless adapter to stop
                                    // loading. A page of 7 deals ends paging; a page of exactly 10
                                    // keeps it on.
                                    if (unBookingClientItems.size() < 10) {
                                        commonEndlessAdapter.appendDataEnd(false);
                                    } else {
                                        commonEndlessAdapter.appendDataEnd(true);
                                    }
                                    adapter.initDatalist(contentDatalist);
                                } else {
                                    // An empty page ends paging. Only on page 1 does it also show
                                    // "暂无数据" in the empty view.
                                    commonEndlessAdapter.appendDataEnd(false);
                                    if (pageIndex == 1 && emptyvs != null) {
                                        img.clearAnimation();
                                        emptyvs.setDisplayedChild(1);
                                        textStatus.setText("暂无数据");
                                    }
                                }
                            } else {//返回空数据
                                // An ok reply whose data field is empty is handled as a failure
                                // and shows the server's detail.
                                img.clearAnimation();
                                emptyvs.setDisplayedChild(1);
                                ToastUtils.show(getActivity(), achievementMode.getDetail());
                                textStatus.setText("加载失败");
                            }
                        } else {//未返回成功
                            img.clearAnimation();
                            emptyvs.setDisplayedChild(1);
                            ToastUtils.show(getActivity(), achievementMode.getDetail());
                            textStatus.setText("加载失败");
                        }
                    }
                });

    }


    public ArrayList<NumberByMonMode.NumberByMonBean> getNumberByMonList() {
        return numberByMonList;
    }

    /**
     * Groups deals into month sections by comparing each deal's "yyyy年MM月" label with the previous
     * one, so only consecutive deals of the same month merge. Deals dated March, March, February
     * give a March group of 2 then a February group of 1. March, February, March would give three
     * groups.
     */
    private void initData(ArrayList<AchievementItem> unBookingClientItems) {
        if (contentDatalist != null && contentDatalist.size() > 0) {
            contentDatalist.clear();
        }
        AchievementData contentData = null;
        String temp = "";
        for (AchievementItem unBookingClientItem : unBookingClientItems) {
            String time = DataFormatUtil.dataFormat("yyyy年MM月", unBookingClientItem.getTime());
            // temp holds the label of the open group and is unset before the first deal. The first
            // deal therefore always opens a group, so contentData is set before any later deal is
            // appended to it.
            if (!"".equals(temp)) {//后几个
                if (time.equals(temp)) {//同一月份，追加到当前分组
                    contentData.getClients().add(unBookingClientItem);

                } else {
                    contentData = new AchievementData();
                    contentData.setTime(time);
                    contentData.setClients(new ArrayList<AchievementMode.AchievementItem>());
                    contentData.getClients().add(unBookingClientItem);
                    contentDatalist.add(contentData);
                    temp = time;
                }
            } else {//第一个
                contentData = new AchievementData();
                contentData.setTime(time);
                contentData.setClients(new ArrayList<AchievementMode.AchievementItem>());
                contentData.getClients().add(unBookingClientItem);
                contentDatalist.add(contentData);
                temp = time;
            }
        }

    }

    /**
     * Both callbacks end with getPerformance(1), so a failed or refused count request still loads
     * the deal list.
     */
    private void getNumberByMon() {
        OkHttpUtils
                .get()
                .url(HttpAddress.dealRecordCountList)
                .addParams("key", data.getKey())
                .addParams("consultantId", consultantId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        getPerformance(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        NumberByMonMode baseBean = CommonUtil.strToBean(response, NumberByMonMode.class);
                        // A null bean or a non-ok reply shows "服务器错误" and leaves the previous
                        // counts unchanged.
                        if (baseBean != null) {
                            if (baseBean.isOk()) {
                                if (!TextUtils.isEmpty(baseBean.data)) {
                                    numberByMonList.clear();
                                    ArrayList<NumberByMonBean> tempNumberByMonList = baseBean.getLists();
                                    if (tempNumberByMonList != null && tempNumberByMonList.size() > 0) {
                                        numberByMonList.addAll(tempNumberByMonList);
                                    }
                                }
                            } else {
                                ToastUtils.show(getActivity(), "服务器错误");
                            }
                        } else {
                            ToastUtils.show(getActivity(), "服务器错误");
                        }
                        getPerformance(1);
                    }
                });
    }


    @Override
    public void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
        // Do work to refresh the list here.
        String label = DateUtils.formatDateTime(
                BelvitraApplication.getInstance(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A refresh always reloads from page 1, replacing the loaded deals.
        getPerformance(1);
    }

    @Override
    public void endlessLoadNextPage() {
        // The next page follows the deals loaded so far; the month header rows are not counted.
        pageIndex = (int) Math.ceil(unBookingClientItemList.size() / 10 * 1.0) + 1;
        getPerformance(pageIndex);
    }
}

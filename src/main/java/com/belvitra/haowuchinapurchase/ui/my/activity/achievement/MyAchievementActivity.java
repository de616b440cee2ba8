/*
 * Shows the logged-in user's performance records as a pinned-section list grouped by month, with
 * pull-to-refresh and endless paging of ten records per page. Start-up first fetches per-month
 * totals into numberByMonList and only after that reply, or its failure, requests page 1 of the
 * performance list. Each page reply is added to unBookingClientItemList, which initData regroups
 * in full into contentDatalist, the month sections handed to AchievementAdapter. Later pages are
 * requested through endlessLoadNextPage, pulls restart from page 1, and a ViewSwitcher set as the
 * list's empty view shows a spinner or a status text.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewPinned;
import com.handmark.pulltorefresh.library.extras.PinnedSectionListView;
import com.belvitra.dev.ui.BaseActivity;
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
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.AchievementAdapter;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonAchievementEndlessAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Listens for its own pulls, for the endless adapter's next-page requests and for the title bar's
 * back click.
 */
public class MyAchievementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<PinnedSectionListView>,CommonAchievementEndlessAdapter.ILoadNextListener,View.OnClickListener{
    private AchievementAdapter adapter;
    private CommonAchievementEndlessAdapter commonEndlessAdapter;
    private PullToRefreshListViewPinned mPullRefreshListView;
    //    分页
    private int pageIndex=1;
    /**
     * All performance records loaded so far across pages, flat and in reply order; initData
     * rebuilds the month groups from this list.
     */
    ArrayList<AchievementMode.AchievementItem> unBookingClientItemList=new ArrayList<>();
    //    按月列表
    private ArrayList<AchievementData>  contentDatalist=new ArrayList<>();
    /**
     * Read once in initViews and used for the key parameter of both requests.
     */
    private UserData data;
    //    按月按客户成交数
    private ArrayList<NumberByMonBean> numberByMonList=new ArrayList<>();
    private ViewSwitcher emptyvs;
    private ImageView img;
    private TextView textStatus;
    private PinnedSectionListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myachievement);
        initViews();
    }

    private void initViews() {
        data= UserData.getUserInfo(this);
        TitleBarView titleBar= new TitleBarView(mActivity);
        titleBar.setTitle("我的业绩");
        titleBar.setLeftVisibility(View.VISIBLE);
        titleBar.setLeftOnClickListenter(this);

        mPullRefreshListView = (PullToRefreshListViewPinned) findViewById(R.id.achievement_endlessListview);
        listView=mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(this);
        emptyvs= (ViewSwitcher) findViewById(R.id.empty_view);
        img= (ImageView) emptyvs.findViewById(R.id.img_loading);
        textStatus= (TextView) emptyvs.findViewById(R.id.text_status);
        img= (ImageView) emptyvs.findViewById(R.id.img_loading);
        // The list view shows this switcher while it has no adapter or an empty one.
        listView.setEmptyView(emptyvs);
        adapter = new AchievementAdapter(this);
        // Attached to the list only when the first non-empty page arrives.
        commonEndlessAdapter = new CommonAchievementEndlessAdapter(this, adapter, this);
        // The counts are loaded first; that request's callbacks then start the first performance
        // page.
        getNumberByMon();

    }

    /**
     * Returns the field itself, so a caller sees the counts filled in later by getNumberByMon.
     */
    public ArrayList<NumberByMonBean> getNumberByMonList() {
        return numberByMonList;
    }



    private void getPerformance(final int pageNo) {
        // The callbacks branch on pageNo, not on this field, so a reply that arrives after a newer
        // request is still handled as the page it answers.
        pageIndex=pageNo;
        // Child 0 shows the spinning image and child 1 the status text.
        emptyvs.setDisplayedChild(0);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        img.setAnimation(rotateAnimation);
        rotateAnimation.start();
        // The worker thread only posts back to the UI thread, so the request is built and started
        // on the UI thread.
        new Thread( new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpUtils
                                .get()
                                .url(HttpAddress.performanceList)
                                .addParams("key", data.getKey())
                                .addParams("pageNumber", ""+pageNo)
                                .addParams("pageSize","10")
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        if (mPullRefreshListView!=null){
                                            mPullRefreshListView.onRefreshComplete();
                                        }
                                        img.clearAnimation();
                                        emptyvs.setDisplayedChild(1);
                                        textStatus.setText("加载失败");
                                    }
                                    @Override
                                    public void onResponse(String res) {
                                        if (mPullRefreshListView!=null){
                                            mPullRefreshListView.onRefreshComplete();
                                        }
                                        // The parsed result is checked for null before isOk, and
                                        // the else branch below handles both a null result and a
                                        // reply that is not ok.
                                        AchievementMode achievementMode = CommonUtil.strToBean(res, AchievementMode.class);
                                        if (achievementMode != null && achievementMode.isOk()){
                                            // An ok reply with an empty data string is shown as a
                                            // load failure rather than as no data.
                                            if (!TextUtils.isEmpty(achievementMode.data)){
                                                ArrayList<AchievementItem> unBookingClientItems =achievementMode.getLists();
                                                // 刷新列表
                                                if (unBookingClientItems != null && unBookingClientItems.size()>0) {
                                                    // Page 1 replaces all records and later pages
                                                    // append; in both cases the month groups are rebuilt
                                                    // from the whole list.
                                                    if(pageNo==1){
                                                        unBookingClientItemList.clear();
                                                        unBookingClientItemList.addAll(unBookingClientItems);
                                                        initData(unBookingClientItemList);
                                                        if (listView.getAdapter()==null){
                                                            listView.setAdapter(commonEndlessAdapter);
                                                        }else{
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }else{
                                                        unBookingClientItemList.addAll(unBookingClientItems);
                                                        initData(unBookingClientItemList);
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    // A short page ends paging, while a full page of
                                                    // exactly 10 keeps it open, so one more request is
                                                    // made; if that returns no records, the branch below
                                                    // closes paging.
                                                    if(unBookingClientItems.size()<10){
                                                        commonEndlessAdapter.appendDataEnd(false);
                                                    }else{
                                                        commonEndlessAdapter.appendDataEnd(true);
                                                    }

                                                    // 将最终整理好的集合放入adapter
                                                    adapter.initDatalist(contentDatalist);
                                                }else {
                                                    // An empty page of any number stops further
                                                    // next-page requests; only an empty first page also
                                                    // shows the no-data status.
                                                    commonEndlessAdapter.appendDataEnd(false);
                                                    if (pageNo==1&&emptyvs!=null){
                                                        img.clearAnimation();
                                                        emptyvs.setDisplayedChild(1);
                                                        textStatus.setText("暂无数据");
                                                    }
                                                }

                                            }else{
                                                img.clearAnimation();
                                                emptyvs.setDisplayedChild(1);
                                                textStatus.setText("加载失败");

                                            }

                                        }else{
                                            // A reply that cannot be parsed is reported as a server error.
                                            ToastUtils.show(MyAchievementActivity.this,achievementMode == null ? "服务器错误" : achievementMode.getDetail());
                                            img.clearAnimation();
                                            emptyvs.setDisplayedChild(1);
                                            textStatus.setText("加载失败");
                                        }
                                    }
                                });
                    }
                });
            }
        }).start();

    }

    /**
     * 对UnBookingClientItem集合数据进行整理
     *
     * @param unBookingClientItems
     */
    private void initData(ArrayList<AchievementItem> unBookingClientItems) {
        // contentDatalist is the list later passed to the adapter, so it is cleared in place
        // rather than replaced.
        if (contentDatalist!=null&&contentDatalist.size()>0){
          contentDatalist.clear();
        }
        AchievementData contentData = null;
        // temp holds the month label of the current group; while it is empty, the first record
        // opens a new group.
        String temp="";
        for (AchievementItem unBookingClientItem : unBookingClientItems) {
            // Records are grouped by this year-and-month label.
            String time = DataFormatUtil.dataFormat("yyyy年MM月", unBookingClientItem.getTime());
            if(!"".equals(temp)){
                // Only consecutive records merge: months March, March, February, March yield three
                // groups of 2, 1 and 1, so one group per month needs the records ordered by time.
                if(time.equals(temp)){
                    contentData.getClients().add(unBookingClientItem);
                }else{
                    contentData = new AchievementData();
                    contentData.setTime(time);
                    contentData.setClients(new ArrayList<AchievementItem>());
                    contentData.getClients().add(unBookingClientItem);
                    contentDatalist.add(contentData);
                    temp=time;
                }
            }else{
                contentData = new AchievementData();
                contentData.setTime(time);
                contentData.setClients(new ArrayList<AchievementItem>());
                contentData.getClients().add(unBookingClientItem);
                 contentDatalist.add(contentData);
                temp=time;
            }
        }
    }


    /**
     * Fetches the per-month counts, then starts the first performance page whether the counts
     * arrived, could not be parsed, or the request failed.
     */
    private void getNumberByMon(){
         new Thread( new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpUtils
                                .get()
                                .url(HttpAddress.performanceCountList)
                                .addParams("key", data.getKey())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // The counts are optional, so a failed request still loads
                                        // the list.
                                        getPerformance(1);
                                    }
                                    @Override
                                    public void onResponse(String result) {
                                        NumberByMonMode baseBean = CommonUtil.strToBean(result, NumberByMonMode.class);
                                        if (baseBean!=null){
                                            if (baseBean.isOk()){
                                                // The old counts are cleared only when the reply
                                                // carries data; an ok reply with empty data keeps
                                                // the previous list.
                                                if (!TextUtils.isEmpty(baseBean.data)){
                                                    numberByMonList.clear();
                                                    ArrayList<NumberByMonBean> tempNumberByMonList = baseBean.getLists();
                                                    if (tempNumberByMonList!=null&&tempNumberByMonList.size()>0){
                                                        numberByMonList.addAll(tempNumberByMonList);
                                                    }
                                                }
                                            }else{
                                                ToastUtils.show(MyAchievementActivity.this,baseBean.getDetail());
                                            }
                                        }else{
                                            ToastUtils.show(MyAchievementActivity.this,"服务器错误");
                                        }
                                        // Runs after numberByMonList is filled, so the counts are
                                        // in place before the first page request is made.
                                        getPerformance(1);
                                    }
                                });
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
            String label = DateUtils.formatDateTime(BelvitraApplication.getInstance(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy()
                    .setLastUpdatedLabel(label);
            // A pull reloads page 1 only; the monthly counts are not requested again.
            getPerformance(1);
    }

    /**
     * 滑动加载下一页接口
     */
    @Override
    public void endlessLoadNextPage() {
        // The next page follows the deals loaded so far; the month header rows are not counted.
        pageIndex=(int) Math.ceil((unBookingClientItemList.size()/10*1.0))+1;
        // Worked example: 23 records give 23/10 = 2 in integer division, ceil keeps 2.0, so page 3
        // is requested; 20 records also give page 3.
        Log.i("AchievementPaging","当前个数"+unBookingClientItemList.size()+"当前页数"+pageIndex);
        getPerformance(pageIndex);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left image id is handled, and it closes the screen; any other id is
        // ignored.
        switch (v.getId()){
            case R.id.img_left:
                finish();
                break;
        }
    }

}

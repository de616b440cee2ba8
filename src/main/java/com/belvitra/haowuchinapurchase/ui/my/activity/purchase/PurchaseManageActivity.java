/*
 * Shows the user's consultants as a paged list that can be pulled to refresh, loaded further at
 * its end, reordered by drag and unbound from a swipe menu. getPerformance fetches pages of ten
 * with the key from UserData and fills mAppList, which PurchaseAdapter shows through the
 * CommonEndlessAdapter wrapped around it. Page 1 replaces the rows and later pages are appended.
 * tempList mirrors mAppList and keeps the order from before a drag, so onDragViewDown can hand out
 * sortIds and sort() can send them. An unbind that the server answers with "canRemove" opens a
 * dialog that leads to sureUnbind, and a successful change, a return from the add screen or the
 * application's refresh flag each reload page 1.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.purchase.PurchaseMode;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.IndividualAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonEndlessAdapter;
import com.belvitra.haowuchinapurchase.ui.my.adapter.purchase.PurchaseAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.FrozenDialog;
import com.belvitra.haowuchinapurchase.widget.PullToRefreshSideAndDragListView;
import com.yydcdut.sdlv.DragListView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * des:ca管理置业顾问
 */

public class PurchaseManageActivity extends BaseActivity implements SlideAndDragListView.OnListItemLongClickListener, DragListView.OnDragListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener, View.OnClickListener, FrozenDialog.OnCDialogCalback,CommonEndlessAdapter.ILoadNextListener {

    private static final String TAG = PurchaseManageActivity.class.getSimpleName();
    private PullToRefreshSideAndDragListView<PurchaseMode.PurchaseBean> mListView;
    /**
     * The rows on screen. The same instance is given to PurchaseAdapter and to the drag listener,
     * so it is cleared and refilled in place and never replaced.
     */
    private ArrayList<PurchaseMode.PurchaseBean> mAppList;
    private Menu mMenu;
    private ImageView img;
    private TextView textStatus;
    private ViewSwitcher emptyView;
    private SlideAndDragListView slideAndDragListView;
    private PurchaseAdapter adapter;
    private CommonEndlessAdapter commonEndlessAdapter;

    /**
     * Holds the same bean objects as mAppList, in the order they had after the last load or drag.
     * It is the "before" order that onDragViewDown compares against.
     */
    private ArrayList<PurchaseMode.PurchaseBean> tempList = new ArrayList<>();
    /**
     * Last page number requested. getPerformance overwrites it on every call.
     */
    private int pageIndex = 1;//当前页坐标
    private UserData data;
    /**
     * Position of the row last slid open, as the list reports it. The code subtracts one from it
     * to get the index in mAppList. The unbind button and the confirmation dialog both read it.
     */
    private int position;

    @Override
    public void endlessLoadNextPage() {
        // The division is integer division before the multiply, so the result is whole rows per
        // ten. For example, a count of 20 gives 20 / 10 = 2, and 2 + 1 asks for page 3.
        pageIndex = (int) Math.ceil(adapter.getCount() / 10 * 1.0) + 1;
        getPerformance(pageIndex);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. data must be loaded and mAppList created before initUiAndListener
        // issues the first request, and mMenu must exist before it is set on the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        data = UserData.getUserInfo(PurchaseManageActivity.this);
        initView();
        initMenu();
        initUiAndListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否刷新
        if (BelvitraApplication.isrefreshPurchaseManageList) {
            // The flag is a static set outside this class. Clearing it after the reload stops
            // later resumes from reloading again. On first start it can add a second page-1
            // request to the one made during onCreate.
            getPerformance(1);
            BelvitraApplication.isrefreshPurchaseManageList = false;
            Log.i("liyong", "刷新list");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right://排序
                // Turns on dragging, whose drop reaches onDragViewDown. Nothing in this class
                // turns it back off.
                slideAndDragListView.setCan(true);
                break;
            case R.id.img_right_second://添加置业顾问
                Intent intent = new Intent();
                intent.setClass(PurchaseManageActivity.this, AddPurchaseActivity.class);
                // Request code 100 is the one onActivityResult matches to reload the list.
                startActivityForResult(intent, 100);
                break;
            case R.id.img_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 100 reloads page 1. Cancelled or other results leave
        // the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    //刷新列表
                    getPerformance(1);
                    break;
            }
        }

    }

    public void initView() {
        // Created here because initUiAndListener hands this instance to the adapter and to the
        // drag listener.
        mAppList = new ArrayList<>();
        TextView txt_title = (TextView) findViewById(R.id.txt_title);

        LinearLayout lineLay_right = (LinearLayout) findViewById(R.id.lineLay_right);
        lineLay_right.setVisibility(View.VISIBLE);
        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setOnClickListener(PurchaseManageActivity.this);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.mipmap.img_sort);
        ImageView img_right_second = (ImageView) findViewById(R.id.img_right_second);
        img_right_second.setOnClickListener(PurchaseManageActivity.this);
        img_right_second.setVisibility(View.VISIBLE);
        img_right_second.setImageResource(R.mipmap.img_add);
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setVisibility(View.VISIBLE);
        img_left.setOnClickListener(PurchaseManageActivity.this);
        txt_title.setText("置业管理");
    }

    public void initMenu() {
        // The menu has a single item on the right side, the unbind button. A right swipe therefore
        // shows it at buttonPosition 0, which onMenuItemClick handles. Its width is the dimension
        // plus 30 pixels.
        mMenu = new Menu(new ColorDrawable(Color.LTGRAY), true);
        mMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30).setBackground(new ColorDrawable(getResources().getColor(R.color.green_normal))).setText("解绑").setDirection(MenuItem.DIRECTION_RIGHT).setTextColor(Color.WHITE).setTextSize((int) getResources().getDimension(R.dimen.normal_size)).build());
    }

    public void initUiAndListener() {
        mListView = (PullToRefreshSideAndDragListView<PurchaseMode.PurchaseBean>) findViewById(R.id.lv_edit);

        slideAndDragListView = mListView.getRefreshableView();
        slideAndDragListView.setMenu(mMenu);
        // The adapter is built now but not attached to the list. getPerformance sets
        // commonEndlessAdapter on the first non-empty first page.
        adapter = new PurchaseAdapter(this, mAppList);
        slideAndDragListView.setOnListItemLongClickListener(this);
        // The drag listener receives mAppList itself, so a drag reorders that list before
        // onDragViewDown runs.
        slideAndDragListView.setOnDragListener(this, mAppList);
        slideAndDragListView.setOnListItemClickListener(this);
        slideAndDragListView.setOnSlideListener(this);
        slideAndDragListView.setOnMenuItemClickListener(this);
        slideAndDragListView.setOnItemDeleteListener(this);
        // Wraps adapter and calls endlessLoadNextPage on this activity when more rows are wanted.
        // appendDataEnd tells it whether to keep asking.
        commonEndlessAdapter = new CommonEndlessAdapter(this, adapter, this);
        emptyView = (ViewSwitcher) findViewById(R.id.empty_view);
        img = (ImageView) emptyView.findViewById(R.id.img_loading);
        textStatus = (TextView) emptyView.findViewById(R.id.text_status);
        // The ViewSwitcher shows child 0, a spinning image, while loading, and child 1, a status
        // text, after an error or an empty first page.
        mListView.setEmptyView(emptyView);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SlideAndDragListView<PurchaseMode.PurchaseBean>>() {
            @Override
            public void onRefresh(PullToRefreshBase<SlideAndDragListView<PurchaseMode.PurchaseBean>> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getPerformance(1);
            }
        });
        // The first load of page 1. mListView, img and emptyView are all set by now, which the
        // callbacks depend on.
        getPerformance(1);
    }

    /**
     * Asks the server to remove the relation to one consultant without confirmation. The reply
     * decides between reloading, confirming through the dialog, or showing the server's detail.
     */
    private void unbind(String consultantId) {
        showLoading();
        OkHttpUtils
                .get()
                .url(HttpAddress.removeRelation)
                .addParams("key", data.getKey())
                .addParams("consultantId", consultantId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        ToastUtils.show(PurchaseManageActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        // When CommonUtil.isResStrError reports the reply as an error, it is
                        // dropped here without being parsed.
                        if (CommonUtil.isResStrError(PurchaseManageActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                        // A plain unbind that succeeds reloads the list. A detail of "canRemove" asks
                        // for confirmation, and the confirmed call reloads the list.
                        if (baseBean.isOk()) {
                            getPerformance(1);
                        } else if ("canRemove".equals(baseBean.getDetail())) {
                            showSureDialog();
                        } else {
                            ToastUtils.show(PurchaseManageActivity.this, baseBean.getDetail());
                        }
                    }
                });
    }

    /**
     * The same request as unbind with isSure=true added. It is sent only from the dialog's left
     * button after the server answered "canRemove". Success reloads page 1; any other reply shows
     * its detail.
     */
    private void sureUnbind(String consultantId) {
        showLoading();
        OkHttpUtils
                .get()
                .url(HttpAddress.removeRelation)
                .addParams("key", data.getKey())
                .addParams("consultantId", consultantId)
                .addParams("isSure", "true")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissLoading();
                        ToastUtils.show(PurchaseManageActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissLoading();
                        if (CommonUtil.isResStrError(PurchaseManageActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                        if (baseBean.isOk()) {
                            getPerformance(1);
                        } else {
                            ToastUtils.show(PurchaseManageActivity.this, baseBean.getDetail());
                        }
                    }
                });
    }

    /**
     * Saves the order shown: every loaded consultant is sent with the sortId it holds since the
     * drag. The list on screen stays as it is; a failure is only reported.
     */
    private void sort() {
        // The key goes in first, followed by one entry per loaded row in list order. A repeated
        // consultant id would overwrite its earlier entry.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("key", data.getKey());
        for (PurchaseMode.PurchaseBean bean : mAppList) {
            // Only rows loaded so far are sent. Rows on pages not yet fetched keep the sortIds the
            // server already has.
            params.put("consultantSortMap[" + bean.getId() + "]", "" + bean.getSortId());
        }
        OkHttpUtils
                .get()
                .url(HttpAddress.personnelListSort)
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(PurchaseManageActivity.this, "请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        if (CommonUtil.isResStrError(PurchaseManageActivity.this, response)) {
                            return;
                        }
                        BaseBean baseBean = CommonUtil.strToBean(response, BaseBean.class);
                        if (!baseBean.isOk()) {
                            ToastUtils.show(PurchaseManageActivity.this, baseBean.getDetail());
                        }
                    }
                });
    }
    private void getPerformance(final int pageNo) {
        // The page number is stored before the request starts, and onResponse reads pageNo to
        // choose between clearing and appending, so a reply that arrives after a newer request is
        // still handled as the page it answers.
        pageIndex = pageNo;
        // Each call restarts the loading spinner in the empty view. It is visible only while the
        // list has no rows.
        emptyView.setDisplayedChild(0);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        img.setAnimation(rotateAnimation);
        rotateAnimation.start();
        OkHttpUtils
                .get()
                .url(HttpAddress.personnelList)
                .addParams("key", data.getKey())
                .addParams("pageNumber", "" + pageNo)
                .addParams("pageSize", "" + 10)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure ends the pull-to-refresh indicator and switches the
                        // empty view to the reload prompt. Rows already shown stay.
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                        if (emptyView != null) {
                            img.clearAnimation();
                            emptyView.setDisplayedChild(1);
                            textStatus.setText("点击屏幕 重新加载");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mListView != null) {
                            mListView.onRefreshComplete();
                        }
                        // A reply that cannot be turned into a PurchaseMode lands in the final
                        // else and shows "加载失败". A reply whose isOk is false also shows the
                        // server's detail as a long toast.
                        PurchaseMode purchaseMode = CommonUtil.strToBean(response, PurchaseMode.class);
                        if (purchaseMode != null) {
                            if (purchaseMode.isOk()) {
                                List<PurchaseMode.PurchaseBean> dataList = purchaseMode.getLists();
                                if (dataList != null && dataList.size() > 0) {
                                    if (pageNo == 1) {
                                        //清除后添加
                                        mAppList.clear();
                                        mAppList.addAll(dataList);
                                        tempList.clear();
                                        tempList.addAll(dataList);
                                        //防止初始化发生刷新
                                        if (slideAndDragListView.getAdapter() == null) {
                                            slideAndDragListView.setAdapter(commonEndlessAdapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        //直接添加
                                        mAppList.addAll(dataList);
                                        tempList.addAll(dataList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // With a page size of 10, a full page keeps endless loading on
                                    // and a shorter one stops it. For example, 10 rows lead to
                                    // another request for more, while 7 rows end paging.
                                    if (dataList.size() < 10) {
                                        commonEndlessAdapter.appendDataEnd(false);
                                    } else {
                                        commonEndlessAdapter.appendDataEnd(true);
                                    }
                                } else {
                                    // An empty reply ends paging. An empty first page clears the
                                    // rows shown before and shows the "暂无数据" placeholder; an
                                    // empty later page leaves the loaded rows in place.
                                    commonEndlessAdapter.appendDataEnd(false);
                                    if (pageNo == 1) {
                                        mAppList.clear();
                                        tempList.clear();
                                        adapter.notifyDataSetChanged();
                                        if (emptyView != null) {
                                            img.clearAnimation();
                                            emptyView.setDisplayedChild(1);
                                            textStatus.setText("暂无数据");
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.show(PurchaseManageActivity.this, purchaseMode.getDetail(), Toast.LENGTH_LONG);
                                img.clearAnimation();
                                emptyView.setDisplayedChild(1);
                                textStatus.setText("加载失败");

                            }
                        } else {
                            img.clearAnimation();
                            emptyView.setDisplayedChild(1);
                            textStatus.setText("加载失败");
                        }

                    }
                });

    }

    @Override
    public void onListItemLongClick(View view, int position) {
    }

    @Override
    public void onDragViewStart(int position) {
        Log.i(TAG, "onDragViewStart   " + position);
    }

    @Override
    public void onDragViewMoving(int position) {
        Log.i("yuyidong", "onDragViewMoving   " + position);
    }

    @Override
    public void onDragViewDown(int position) {
        Log.i(TAG, "onDragViewDown   " + position);
        // tempList still holds the order from before the drag. Each row now takes the sortId of
        // the row that sat at its place then, so the rows the dragged one passed over keep their
        // shifted places too. tempList is then refreshed from mAppList so the next drag starts
        // from the new order.
        String[] sortIds = new String[tempList.size()];
        // The sortIds are copied into an array first because tempList and mAppList hold the same
        // bean objects. Setting them in one pass would overwrite values not yet read. For example,
        // with A,B,C holding 1,2,3 and C dragged to the top, mAppList is C,A,B and gets C=1, A=2,
        // B=3.
        for (int i = 0; i < sortIds.length; i++) {
            sortIds[i] = tempList.get(i).getSortId();
        }
        for (int i = 0; i < sortIds.length; i++) {
            mAppList.get(i).setSortId(sortIds[i]);
        }
        tempList.clear();
        tempList.addAll(mAppList);
        sort();
    }

    @Override
    public void onListItemClick(View v, int position) {
        Intent intent = new Intent();
        // The click position is one more than the row's index in mAppList, so one is subtracted to
        // reach the bean whose id and name go to the achievement screen.
        intent.putExtra("consultantId", mAppList.get(position - 1).getId());
        intent.putExtra("consultantName",mAppList.get(position-1).getName());
        intent.setClass(PurchaseManageActivity.this, IndividualAchievementActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {
        // Remembered for the unbind button and the dialog's left button, which both read this
        // field rather than a position of their own.
        this.position = position;
        Log.i("liyong", "滑开的position=" + (position - 1));
    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {
        Log.i("liyong", "滑开的position关闭=" + (position - 1));
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // ITEM_NOTHING is returned when no case matches. The value returned tells the list what to
        // do with the open row afterwards.
        int toReturn = Menu.ITEM_NOTHING;
        switch (direction) {
            case MenuItem.DIRECTION_LEFT:
                switch (buttonPosition) {
                    case 1:
                        toReturn = Menu.ITEM_SCROLL_BACK;
                        break;
                }
                break;
            case MenuItem.DIRECTION_RIGHT:
                switch (buttonPosition) {
                    case 0:
                        Log.i("liyong", "解绑position=" + (position - 1));
                        // The row comes from the position saved in onSlideOpen, not from
                        // itemPosition. The unbind is sent, and the menu is closed with
                        // ITEM_SCROLL_BACK.
                        PurchaseMode.PurchaseBean tempBean = mAppList.get(position - 1);
                        unbind(tempBean.getId());
                        toReturn = Menu.ITEM_SCROLL_BACK;
                        break;
                    case 1:
                        toReturn = Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP;
                        break;
                }
                break;
        }
        return toReturn;
    }

    /**
     * 确认解绑弹框
     */
    private void showSureDialog() {
        // Opened when unbind is answered with "canRemove". The left button, "只解绑", calls onLeft,
        // and the right button, "取消", calls onRight. Both go through this activity as the dialog
        // callback.
        FrozenDialog frozenDialog = new FrozenDialog(PurchaseManageActivity.this);
        frozenDialog.setButtonText("只解绑","取消","该置业顾问钱包已无余额,请选择已下操作");
        frozenDialog.create();
        frozenDialog.setOnCDialogCalback(this);
        Dialog dialog_frozen = frozenDialog.showDialog();
        dialog_frozen.show();
    }

    @Override
    public void onLeft(FrozenDialog dialog) {
        Log.i("liyong", "确定解绑position=" + (position - 1));
        // Uses the same saved position as the first unbind, so the confirmation targets that row
        // as long as no other row was slid open meanwhile.
        PurchaseMode.PurchaseBean tempBean = mAppList.get(position - 1);
        sureUnbind(tempBean.getId());
    }

    /**
     * Cancelling sends nothing, and the consultant stays bound.
     */
    @Override
    public void onRight(FrozenDialog dialog) {

    }


    @Override
    public void onItemDelete(View view, int position) {

    }
}

/*
 * Shows one consultant's clients as a pull-to-refresh list that loads ten rows per page from the
 * personal-clients endpoint. The consultant id comes from the hosting activity's intent. The first
 * page is requested once the activity is created and again on each pull. Later pages are requested
 * when the wrapping CommonEndlessAdapter calls endlessLoadNextPage. Every reply is merged into
 * clientBases, the list shared with ClientsAdapter, while a ViewSwitcher set as the list's empty
 * view shows either a spinning image or a status text, and a user who is not logged in is sent to
 * the login screen instead.
 */
package com.belvitra.haowuchinapurchase.ui.my.activity.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvitra.dev.ui.BaseFragment;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.BelvitraApplication;
import com.belvitra.haowuchinapurchase.R;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;
import com.belvitra.haowuchinapurchase.bean.response.ClientsBean;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.clients.adapter.ClientsAdapter;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonEndlessAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Acts as the endless adapter's listener, so reaching the end of the list comes back here as a
 * request for the next page.
 */
public class IndiviualClientsFragment extends BaseFragment implements CommonEndlessAdapter.ILoadNextListener{
    private View mContent;
    private ViewSwitcher emptyvs;
    private ImageView img;
    private TextView textStatus;
    private ClientsAdapter adapter;
    /**
     * Backing rows for ClientsAdapter; the same instance is handed to the adapter, so it is only
     * cleared and appended, never replaced, and the adapter is notified after each change.
     */
    private ArrayList<ClientsBean> clientBases=new ArrayList<>();
    /**
     * Page last requested; 1 means a fresh load, and the reply handler reads it to choose between
     * replacing and appending rows.
     */
    private int pageNumber=1;
    private ListView clientCefreshableView;
    private CommonEndlessAdapter commonEndlessAdapter;
    private PullToRefreshListView pull_list;
    private String consultantId="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent=inflater.inflate(R.layout.fragment_indiviual_clients,container,false);
        // init must run here, before onActivityCreated triggers the first load, because getData
        // uses the switcher, image and adapters it sets up.
        init();
        return mContent;
    }

    private void init() {
        // Read from the hosting activity's intent, so the fragment expects an activity started
        // with this extra; the value is sent as-is with every page request.
        consultantId=getActivity().getIntent().getStringExtra("consultantId");
        pull_list= (PullToRefreshListView) mContent.findViewById(R.id.pull_list);
        pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(BelvitraApplication.getInstance(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // A pull always restarts from page 1.
                getData(true);
            }
        });
        clientCefreshableView=pull_list.getRefreshableView();

        emptyvs= (ViewSwitcher) mContent.findViewById(R.id.empty_view);
        img= (ImageView) emptyvs.findViewById(R.id.img_loading);
        textStatus= (TextView) emptyvs.findViewById(R.id.text_status);
        img= (ImageView) emptyvs.findViewById(R.id.img_loading);
        // While the list has no adapter, or an empty one, the list view shows this switcher in its
        // place.
        clientCefreshableView.setEmptyView(emptyvs);
        adapter=new ClientsAdapter(getActivity(),clientBases);
        // Only built here; it is attached to the list on the first non-empty reply, so until then
        // the empty view stays visible.
        commonEndlessAdapter=new CommonEndlessAdapter(getActivity(),adapter,this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData(true);
    }

    private void getData(boolean isre) {
        // Child 0 holds the spinning image and child 1 the status text; each request starts by
        // showing the spinner.
        emptyvs.setDisplayedChild(0);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
        img.setAnimation(rotateAnimation);
        rotateAnimation.start();
        UserData data= UserData.getUserInfo(getActivity());
        // Login state is checked on every request, including page loads triggered by scrolling.
        if (data!=null&&data.isLoginFlag()){
            if (isre){
                pageNumber=1;
            }else{
                // Next page from the rows already shown: the division is integer, so 25 rows give
                // 25/10 = 2, ceil leaves 2.0, and page 3 is requested; 20 rows also give page 3.
                pageNumber=(int)(Math.ceil(adapter.getCount()/10*1.0)+1);

            }
            OkHttpUtils.get().url(HttpAddress.personalclients)
                    .addParams("key",data.getKey())
                    .addParams("pageNumber",""+pageNumber)
                    .addParams("pageSize","10")
                    .addParams("consultantId",consultantId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // The refresh indicator is completed on every outcome so the pull
                            // header does not stay open.
                            if (pull_list!=null){
                                pull_list.onRefreshComplete();
                            }
                            img.clearAnimation();
                            emptyvs.setDisplayedChild(1);
                            textStatus.setText("网络不给力");
                            ToastUtils.show(getActivity(),"网络不给力");
                        }

                        @Override
                        public void onResponse(String res) {
                            if (pull_list!=null){
                                pull_list.onRefreshComplete();
                            }
                            // The request is abandoned here, after the indicator has already been
                            // stopped and the failure status shown.
                            if (CommonUtil.isResStrError(getActivity(),res)){
                                img.clearAnimation();
                                emptyvs.setDisplayedChild(1);
                                textStatus.setText("加载失败");
                                return;
                            }

                            BaseBean baseBean= CommonUtil.strToBean(res, BaseBean.class);
                            if (baseBean.isOk(getActivity())){
                                ArrayList<ClientsBean> clientsBeen= CommonUtil.strToList(baseBean.data, ClientsBean.class);
                                if (clientsBeen!=null&&clientsBeen.size()>0){
                                    // Page 1 replaces the rows; later pages append to them.
                                    if (pageNumber==1){
                                        clientBases.clear();
                                        clientBases.addAll(clientsBeen);
                                        // The endless wrapper is attached on the first non-empty
                                        // page only; after that the inner adapter is notified
                                        // instead.
                                        if (clientCefreshableView.getAdapter()==null){
                                            clientCefreshableView.setAdapter(commonEndlessAdapter);
                                        }else{
                                            adapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        clientBases.addAll(clientsBeen);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The endless adapter is told whether more pages remain: false
                                    // when the reply's page number equals its total page count,
                                    // true otherwise.
                                    if (baseBean.getPageNumber().equals(baseBean.getTotalPage())){
                                        commonEndlessAdapter.appendDataEnd(false);
                                    }else{
                                        commonEndlessAdapter.appendDataEnd(true);
                                    }

                                }else{
                                    // An empty later page leaves the rows already shown untouched;
                                    // only an empty first page shows the no-data status.
                                    if (pageNumber==1&&emptyvs!=null){
                                        img.clearAnimation();
                                        emptyvs.setDisplayedChild(1);
                                        textStatus.setText("暂无数据");
                                    }
                                }
                            }else{
                                // A reply that is not ok switches to the status child, keeps
                                // whatever status text was set before, and toasts the server's
                                // detail message.
                                img.clearAnimation();
                                emptyvs.setDisplayedChild(1);
                                ToastUtils.show(getActivity(),baseBean.getDetail());
                            }
                        }
                    });
        }else{
            // Closes the activities tracked by AppManagerUtil and then opens the login screen from
            // this fragment's activity.
            AppManagerUtil.getInstance().finishAllActivity();
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void endlessLoadNextPage() {
        // Called by the endless adapter; false makes getData compute the next page from the rows
        // already loaded.
        getData(false);
    }
}

/*
 * Shows the logged-in user's clients as a list fetched ten per page from the server.
 * Pull-to-refresh reloads page one, and the endless adapter asks for the next page when the end of
 * the list is reached. Both paths go through getData, which sets pageNumber and sends the request.
 * On success it replaces the shared clientBases list for page one or appends to it for later
 * pages, then notifies the adapter. A separate request on each resume or unhide decides whether
 * the title bar's add-client icon is shown. The fragment is registered with EventBus from onCreate
 * to onDestroy so that a "refreshClient" message reloads the list, and any check that finds no
 * logged-in user closes every activity and opens the login screen.
 */
package com.belvitra.haowuchinapurchase.ui.clients.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.belvitra.haowuchinapurchase.ui.clients.activity.ActivityAddClient;
import com.belvitra.haowuchinapurchase.ui.clients.adapter.ClientsAdapter;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.CommonDealEndlessAdapter;
import com.belvitra.haowuchinapurchase.utils.CommonUtil;
import com.belvitra.haowuchinapurchase.utils.EventBroadcast;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.belvitra.haowuchinapurchase.widget.TitleBarView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the load-next listener of its own endless adapter, so reaching the end of the list calls
 * back into endlessLoadNextPage.
 */
public class ClientsFragment extends BaseFragment implements
		CommonDealEndlessAdapter.ILoadNextListener{
	private View mContent;
	private PullToRefreshListView pull_list;
	private ListView clientCefreshableView;
	private ClientsAdapter adapter;
	private CommonDealEndlessAdapter commonEndlessAdapter;
	private TitleBarView titleBar;

	/**
	 * Handed to ClientsAdapter when the adapter is built, so getData changes this list in place
	 * and then notifies the adapter instead of building a new one.
	 */
	private ArrayList<ClientsBean> clientBases = new ArrayList<ClientsBean>();

	/**
	 * Page last requested, starting at 1; getData resets it on refresh and derives it from the
	 * adapter's count otherwise.
	 */
	int    pageNumber = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.fragment_clients, container, false);
		init();
		return mContent;
	}

	private void init() {
		titleBar = new TitleBarView(mContent);
		titleBar.setTitle(mActivity.getString(R.string.str_client_title));
		titleBar.setRightBackground(R.mipmap.add_client);
		// The add icon starts hidden and is shown only after getAddStatus gets a successful
		// answer.
		titleBar.setRightVisibilityPicture(View.GONE);
		titleBar.setRightOnClickListenter(new View.OnClickListener() {




			@Override
			public void onClick(View v) {
				getActivity().startActivity(
						new Intent(getActivity(), ActivityAddClient.class));
			}
		});

		pull_list = (PullToRefreshListView) mContent
				.findViewById(R.id.pull_list);
		pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新进行的操作
				String label = DateUtils.formatDateTime(
						BelvitraApplication.getInstance(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新的上次更新的时间文本
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-to-refresh always reloads from page one.
				getData(true);
			}
		});

		clientCefreshableView = pull_list.getRefreshableView();
		// 设置空视图
		clientCefreshableView.setEmptyView(mContent
				.findViewById(android.R.id.empty));
		adapter = new ClientsAdapter(getActivity(), clientBases);
		// The endless adapter wraps ClientsAdapter and is the one set on the list; this fragment
		// is passed as its listener, so further pages are asked for through endlessLoadNextPage.
		commonEndlessAdapter = new CommonDealEndlessAdapter(getActivity(),
				adapter, this);
		clientCefreshableView.setAdapter(commonEndlessAdapter);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here, once the host activity exists, because getData reads the user
		// data through getActivity().
		getData(true);
	}

	/**
	 * Loads one page of clients: isre true starts over at page one, false asks for the page after
	 * those already shown.
	 */
	private void getData(final boolean isre) {
		UserData data = UserData.getUserInfo(getActivity());

		if (data != null && data.isLoginFlag()) {
			if (isre) {
				pageNumber = 1;
			}else {
			        // Integer division happens before the multiply, so with 20 items counted by
			        // the adapter this gives 20/10 = 2, then page 3.
			        pageNumber = (int) (Math.ceil(adapter.getCount()/10*1.0)+1);
			}
			// The answer is matched to the page it asked for, not to a later reset of pageNumber.
			final int requestPage = pageNumber;
			OkHttpUtils.get().url(HttpAddress.CLIENTLIST)
					.addParams("key", data.getKey())
					.addParams("pageNumber", "" + pageNumber)
					.addParams("pageSize", "10")
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							// Stops the refresh spinner on failure too, otherwise the pull
							// indicator would stay visible.
							if (pull_list != null)
								pull_list.onRefreshComplete();
							ToastUtils.show(getActivity(), mActivity.getString(R.string.str_net_hints));
						}

						@Override
						public void onResponse(String response) {
							if (pull_list != null)
								pull_list.onRefreshComplete();
							// Returns early when CommonUtil judges the raw response an error,
							// before any parsing.
							if (CommonUtil.isResStrError(getActivity(),
									response))
								return;
							BaseBean baseBean = CommonUtil.strToBean(response,
									BaseBean.class);
							if (baseBean.isOk(getActivity())) {
								ArrayList<ClientsBean> clientsBeen = CommonUtil
										.strToList(baseBean.data,
												ClientsBean.class);
								// A first-page answer replaces the list; later pages are appended
								// after the clients already held.
								if (requestPage == 1) {
									clientBases.clear();
								}
								clientBases.addAll(clientsBeen);
								// When the server's page number equals its total page count the
								// endless adapter is told false, otherwise true; the two values
								// are compared with equals.
								if (baseBean.getPageNumber().equals(
										baseBean.getTotalPage()))
									commonEndlessAdapter.appendDataEnd(false);
								else
									commonEndlessAdapter.appendDataEnd(true);
								// An empty first page also passes false, overriding the call just
								// above.
								if(requestPage == 1 && (clientsBeen == null || clientsBeen.size()==0)) {
									commonEndlessAdapter.appendDataEnd(false);
								}
								adapter.notifyDataSetChanged();
							}else {
								ToastUtils.show(getActivity(), baseBean.getDetail());
							}
						}
					});
		} else {
			// No logged-in user: every activity is closed and the login screen opened instead of
			// sending a request.
			AppManagerUtil.getInstance().finishAllActivity();
			getActivity().startActivity(
					new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Rechecks the add icon each time the fragment becomes visible again, alongside the check
		// in onResume.
		if (!hidden) {
			getAddStatus();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getAddStatus();
	}

	private void getAddStatus() {
		UserData data = UserData.getUserInfo(getActivity());

		if (data != null && data.isLoginFlag()) {
			OkHttpUtils.get().url(HttpAddress.ISSHOWICON)
					.addParams("key", data.getKey()).build()
					.execute(new StringCallback() {

						// A failed request leaves the icon as it was.
						@Override
						public void onError(Call call, Exception e) {

						}

						@Override
						public void onResponse(String response) {
							if (CommonUtil.isResStrError(getActivity(),
									response))
								return;
							BaseBean baseBean = CommonUtil.strToBean(response,
									BaseBean.class);
							// A successful answer shows the add icon and any other answer hides
							// it.
							if (baseBean.isOk(getActivity())) {
								titleBar.setRightVisibilityPicture(View.VISIBLE);
							} else {
								titleBar.setRightVisibilityPicture(View.GONE);
							}
						}
					});
		} else {
			AppManagerUtil.getInstance().finishAllActivity();
			getActivity().startActivity(
					new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Subscribe
	public void onEventMainThread(EventBroadcast event) {
		// FragmentAddClient posts this message after a client is saved, so the list reloads from
		// page one.
		if ("refreshClient".equals(event.getMsg())) {
			getData(true);
		}
	}

	/**
	 * Registering here and unregistering in onDestroy ties event delivery to the fragment's whole
	 * life, not just to its view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册event事件
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消注册
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by CommonDealEndlessAdapter when more rows are wanted; asks for the page after those
	 * already loaded.
	 */
	@Override
	public void endlessLoadNextPage() {
		getData(false);
	}

}

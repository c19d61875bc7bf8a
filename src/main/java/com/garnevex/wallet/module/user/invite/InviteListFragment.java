/*
 * Shows the paged list of the user's apprentices, with pull-to-refresh and load-more at the end.
 * initViews wires the adapter and the empty view, loads a cached list for the current token and
 * then starts a refresh with the spinner showing. onRefresh and canLoadMore pass the requests on
 * to InvitePresenter. Every reply lands in handleMessage, which sets the list's paging state,
 * clears the adapter on a "refresh" reply and appends the page's users. An error reply resets the
 * footer to idle and shows a network error toast.
 */
package com.garnevex.wallet.module.user.invite;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.fragment.ViewFragment;
import com.garnevex.wallet.model.ItemPage;
import com.garnevex.wallet.model.UserInfo;
import com.garnevex.wallet.presenter.InvitePresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.util.List;

import org.common.os.handler.HandlerCallback;

/**
 * 徒弟列表Fragment
 */
public class InviteListFragment extends ViewFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        EndlessListView.OnLoadMoreListener, HandlerCallback {
    private EndlessListView listView;
    private InviteAdapter adapter;
    private View emptyView;
    private TextView emptyDescText;
    private SwipeRefreshLayout swipeRefresh;

    private UserUtils userSession;
    private InvitePresenter presenter;

    public InviteListFragment() {
        // Created before any views exist. handleMessage touches listView and adapter, so requests
        // are made only from initViews onward.
        presenter = new InvitePresenter(this);
        userSession = UserUtils.getInstance();
    }

    @Override
    protected void initViews(View rootView) {
        listView = (EndlessListView) rootView.findViewById(android.R.id.list);
        emptyView = rootView.findViewById(R.id.empty_invite_list);
        emptyDescText = (TextView) emptyView.findViewById(R.id.invite_empty_desc);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.invite_list_swipelayout);

        // The spinner scales in and travels from -30 to 128 pixels.
        swipeRefresh.setProgressViewOffset(true, -30, 128);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new InviteAdapter(getLayoutInflater(null));
        listView.setOnLoadMoreListener(this);
        // Shown whenever the adapter has no rows. Its text is set just below.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        emptyDescText.setText("您还没有收徒弟哦");

        // 缓存读取徒弟列表
        presenter.loadListFromCache(userSession.getToken());

        // 重新读取列表信息
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.invite_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean canLoadMore() {
        boolean canLoadMore;
        // Returns false while a request is in flight, so no second page load starts. Otherwise the
        // load starts here as a side effect and true is returned.
        if (presenter.isLoading()) {
            canLoadMore = false;
        } else {
            presenter.loadMore(null);
            canLoadMore = true;
        }
        return canLoadMore;
    }

    @Override
    public void onRefresh() {
        presenter.refresh(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // An arg1 of 1 leaves the spinner as it is. Any other value stops it.
        if (msg.arg1 != 1) {
            swipeRefresh.setRefreshing(false);
        }

        switch (msg.what) {
            case InvitePresenter.TYPE_LIST:

                ItemPage page = (ItemPage) msg.obj;
                int currentPage = page.getCurrentPage();
                int total = page.getPages();
                // A TYPE_LIST reply must carry a data bundle with an "action" string, since both
                // are used without null checks.
                String action = msg.peekData().getString("action");
                // 已到最后一页
                if (currentPage == total) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }
                // Only "refresh" replies replace the rows. Any other action appends the page to
                // the existing rows.
                if (action.equals("refresh")) {
                    adapter.clear();
                }
                List<UserInfo> users = page.getItems();
                adapter.addUsers(users);
                adapter.notifyDataSetChanged();

                break;

            // Any other message type counts as an error.
            default:
                listView.setState(EndlessListView.STATE_IDLE);
                // 错误
                ToastUtils.showShortResId(R.string.network_error);
                break;
        }
    }

}

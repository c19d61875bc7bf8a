/*
 * Shows the signed-in customer's notifications from NotificationDao, with swipe-to-refresh.
 * initViews wires the list, the empty view and the refresh listener, and turns off endless
 * loading. It then calls reloadList, which creates the adapter once, replaces its contents, and
 * stops the refresh spinner. While unread notifications remain, reloadList also sets up a
 * title-bar menu that marks all of them read. Tapping a row dims it, marks it read in the DAO, and
 * routes its link when one is set.
 */
package com.garnevex.wallet.module.user.list;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.dao.NotificationDao;
import com.garnevex.wallet.fragment.ViewFragment;
import com.garnevex.wallet.model.db.NotificationItemModel;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.util.List;

/**
 * 通知列表
 *
 */
public class NotificationFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener  {

    private EndlessListView listView;
    private NotificationAdapter adapter;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    private TitleBarActivity toolbar;

    private UserUtils session = UserUtils.getInstance();

    @Override
    protected void initViews(View root) {
        listView = (EndlessListView) root.findViewById(android.R.id.list);
        emptyView = root.findViewById(R.id.empty_notification_list);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.notification_list_swipelayout);
        // With scaling enabled, the refresh spinner starts at -30 and settles at 128 pixels from
        // the top.
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // The whole list loads at once, so the endless list is held in its no-more state.
        listView.setState(EndlessListView.STATE_NO_MORE);

        // Must run after listView and refreshLayout are assigned, because reloadList uses both.
        reloadList();
    }

    private void setupToolbar() {
        FragmentActivity activity = getActivity();
        // The menu is set up only when the host is a TitleBarActivity; otherwise toolbar stays
        // null.
        if (activity instanceof TitleBarActivity) {
            toolbar = (TitleBarActivity) activity;

            toolbar.setMenuTitle("");
            toolbar.setRightMenuColor(getResources().getColor(R.color.yellow_1));
            // This fragment's onClick handles the menu tap.
            toolbar.setAbMenuOnClickListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notification_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the model from the row's keyed tag, which NotificationAdapter.bindView set, rather
        // than looking it up by position.
        NotificationItemModel item = (NotificationItemModel) view.getTag(R.id.releated_item);
        adapter.markAsRead(view);

        // Once the last unread item is marked read, the menu title is reset.
        NotificationDao.markRead(item.getId());
        if (NotificationDao.countUnread() == 0) {
            if (toolbar != null) {
                toolbar.setMenuTitle("");
            }
        }

        String link = item.getUrl();
        item.getType();
        if (!link.equals("")) {
            // 路由 跳到不同的界面, 比如 H5
            Router.open(link, getActivity());
        }
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    private void reloadList() {
        if (adapter == null) {
            // The adapter is created on the first load only; later reloads reuse it.
            adapter = new NotificationAdapter(getLayoutInflater(null));
            listView.setAdapter(adapter);
        }

        // Notifications are fetched for the customer id held by the UserUtils session.
        List<NotificationItemModel> modelList = NotificationDao.getByMessageId(session.getCustomerId());
        adapter.clear();
        adapter.addItems(modelList);
        adapter.notifyDataSetChanged();

        // Stops the spinner after both a pull-to-refresh and the first load.
        refreshLayout.setRefreshing(false);
        // The mark-all menu is installed only while the DAO reports unread items.
        if (NotificationDao.countUnread() > 0) {
            setupToolbar();
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only in setupToolbar, right after toolbar is assigned, so
        // toolbar is set whenever this runs.
        if (v == toolbar.abMenuView) {
            NotificationDao.markAllRead();
            if (toolbar != null) {
                toolbar.setMenuTitle("");
            }
            // Reloads the list like reloadList, but leaves the refresh layout and the menu setup
            // untouched.
            List<NotificationItemModel> modelList = NotificationDao.getByMessageId(session.getCustomerId());
            adapter.clear();
            adapter.addItems(modelList);
            adapter.notifyDataSetChanged();
        }
    }
}

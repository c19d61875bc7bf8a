/*
 * Shows one paged history list, either coin entries or orders, chosen by the type passed in its
 * arguments. The presenter loads the data and posts the results back through handleMessage. That
 * handler clears the adapter on a refresh, appends the new page, and marks the endless list as
 * finished when the current page equals the page count. Pull-to-refresh and scrolling to the end
 * both call back into the presenter. Tapping a row opens the URL of the record stored in the row's
 * tag.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.JournalRecord;
import com.garnevex.wallet.model.OrderRecord;
import com.garnevex.wallet.model.response.ListPage;
import com.garnevex.wallet.model.response.RecordPage;
import com.garnevex.wallet.module.user.list.HistoryAdapter;
import com.garnevex.wallet.presenter.HistoryPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import org.common.os.handler.HandlerCallback;

/**
 * 货币历史记录或订单历史记录列表
 *
 */
public class HistoryListFragment extends ViewFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        EndlessListView.OnLoadMoreListener, HandlerCallback {

    private SwipeRefreshLayout refreshLayout;
    private EndlessListView listView;
    private HistoryAdapter adapter;
    /**
     * Stays 1000 when no "type" argument arrives; 1000 and 2000 select the coin and order
     * empty-state texts.
     */
    private Integer type = 1000;
    /**
     * Built at construction with the default type and rebuilt in setArguments, so the last type
     * set wins.
     */
    private HistoryPresenter dataLoader = new HistoryPresenter(type, this);
    private Activity activity;
    private View emptyView;
    private StatisticsPresenter presenter = new StatisticsPresenter();
    private TextView emptyDesc;
    private ImageView emptyImage;

    public HistoryListFragment() {
        pageName = "订单历史";
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so initViews can build the adapter with this activity.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void setArguments(Bundle bundle) {
        // A null bundle, or one without a "type" key, keeps the current type; the loader is
        // rebuilt either way so that it matches the final type.
        if (null != bundle) {
            type = bundle.getInt("type", type);
        }
        dataLoader = new HistoryPresenter(type, this);
        super.setArguments(bundle);
    }

    @Override
    protected void initViews(View v) {
        adapter = new HistoryAdapter(activity);
        listView = (EndlessListView) v.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        // Starts the spinner 30 pixels above the top and lets it travel down to 128 pixels.
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);
        emptyView = v.findViewById(R.id.empty_earn_flow);
        emptyDesc = (TextView) v.findViewById(R.id.tv_empty_desc);
        emptyImage = (ImageView) v.findViewById(R.id.img_empty);

        if(type == 1000) {
            emptyDesc.setText("您还没有星币出入账记录");
            emptyImage.setImageResource(R.drawable.no_more_coin);
        } else if(type == 2000) {
            emptyDesc.setText("您还没有相关订单");
            emptyImage.setImageResource(R.drawable.no_more_order);
        }

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        // Any type other than 1000 or 2000 gets a generic empty message, and the image keeps its
        // layout default.
        if (type != 1000 && type != 2000) {
            emptyDesc.setText("当前没有任何历史记录");
        }
        // The spinner stays on until a message arrives whose arg1 is not 1.
        refreshLayout.setRefreshing(true);
        //只有第一次加载才需要加载缓存数据，以后加载直接去服务获取新数据
        dataLoader.loadCache();
        dataLoader.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public boolean canLoadMore() {
        if (dataLoader.isLoading()) {
            return false;
        }
        dataLoader.loadMore();
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        // Both list cases read "action" from this bundle, so the presenter must attach data to
        // list messages.
        Bundle data = msg.peekData();
        if (msg.arg1 != 1) {
            //arg1 为 1 时保持刷新圈
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case HistoryPresenter.WHAT_OTHER_LIST:
                // Copied into a new ArrayList of BaseModel to give the records the element type
                // the adapter takes.
                RecordPage recordPage = (RecordPage) msg.obj;
                // Only a "refresh" action clears the existing rows; any other action appends to
                // them, as a load-more does.
                if (data.getString("action").equals("refresh")) {
                    adapter.clear();
                }

                //已到最后一页时不再加载更多
                if(recordPage.getCurrentPage().intValue() == recordPage.getPages().intValue()) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                }else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }
                adapter.addItems(new ArrayList<BaseModel>(recordPage.getItems()));
                adapter.notifyDataSetChanged();
                break;
            case HistoryPresenter.WHAT_ORDER_LIST:
                ListPage listPage = (ListPage) msg.obj;
                if (data.getString("action").equals("refresh")) {
                    adapter.clear();
                }

                // For example, page 3 of 3 sets STATE_NO_MORE, while page 2 of 3 sets the list
                // idle so that reaching the end loads again.
                if(listPage.getCurrentPage().intValue() == listPage.getPages().intValue()) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                }else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }

                adapter.addItems(listPage.getItems());
                adapter.notifyDataSetChanged();
                break;
            // 9999 marks a network failure; the list returns to idle so a later scroll can try
            // again.
            case 9999:
                listView.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.network_error);
                break;
            // Any other code also returns the list to idle and shows a generic error toast.
            default:
                listView.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.toast_unknown_error);
        }
    }

    @Override
    public void onRefresh() {
        dataLoader.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row view carries its record under R.id.releated_item; taps on rows without a record,
        // or with another record type, open nothing.
        Object obj = view.getTag(R.id.releated_item);
        String url = "";
        int orderType = 0;
        if (obj != null) {
            if (obj instanceof OrderRecord) {
                url = ((OrderRecord) obj).getUrl();
                Log.i("TTT", url);
                orderType = ((OrderRecord) obj).getOrderType();
            } else if (obj instanceof JournalRecord) {
                url = ((JournalRecord) obj).getUrl();
                orderType = ((JournalRecord) obj).getOrderType();
            }
            if (!PhoneUtils.isBlank(url)) {
                // For example, a url ending in "?id=7" with orderType 2 opens
                // "...?id=7&orderType=2".
                Router.open(url + "&orderType=" + orderType, getActivity());
            }
        }
    }
}

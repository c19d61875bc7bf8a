/*
 * Lists the user's flow exchange orders in pages. A refresh (pull-down, or the first load in
 * initViews) and a load-more both go through FlowBookListPresenter, whose replies arrive in
 * handleMessage. A 1000 message carries a TypedOrderPage that either replaces or extends the
 * adapter's rows and sets the list's end-of-data state. Tapping a row with a non-empty subtitle
 * opens the detail screen through Router, passing that subtitle as the order number.
 */
package com.garnevex.wallet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.TypedOrderPage;
import com.garnevex.wallet.model.order.OrderRecord;
import com.garnevex.wallet.presenter.FlowBookListPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class FlowBookListFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, EndlessListView.OnLoadMoreListener,
        HandlerCallback {

    /**
     * Holds the rows on screen; in this class they are changed only in handleMessage.
     */
    private FlowBookAdapter adapter;

    private EndlessListView listView;

    private View emptyView;

    private ImageView emptyImage;

    private TextView emptyDescText;

    private SwipeRefreshLayout refreshLayout;//下拉

    private FlowBookListPresenter presenter;

    /**
     * The last page received; its page counters decide whether more can be loaded.
     */
    private TypedOrderPage pageModel;

    private List<OrderRecord> items;

    public FlowBookListFragment() {
        super();
        this.pageName = "流量账本界面";
        presenter = new FlowBookListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        adapter = new FlowBookAdapter(getActivity());
        listView = (EndlessListView) view.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Places the pull-down spinner between offsets -30 and 128 px and scales it as it appears.
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);

        emptyView = view.findViewById(R.id.empty_earn_flow);//列表为空时的视图
        emptyDescText = (TextView) view.findViewById(R.id.tv_empty_desc);
        emptyImage = (ImageView) view.findViewById(R.id.img_empty);
        emptyDescText.setText("您还没有流量兑换记录");
        emptyImage.setImageResource(R.drawable.no_more_coin);

        // The empty view replaces the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        // Shows the spinner and requests the first page right away, since no swipe triggered this
        // load.
        refreshLayout.setRefreshing(true);

        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onRefresh() {
//刷新
        presenter.refresh();
    }

    @Override
    public void handleMessage(Message msg) {
        // The data bundle holds the action that produced the reply; for code 1000 it must be
        // present.
        Bundle extras = msg.peekData();
        // Stops the spinner on every reply, including errors.
        refreshLayout.setRefreshing(false);
        switch (msg.what) {
            case 1000:
                pageModel = (TypedOrderPage) msg.obj;
                // 'refresh' replaces the existing rows; any other action appends the page after
                // them.
                if (extras.getString("action").equals("refresh")) {
                    adapter.clear();
                }
                // Compared by intValue so that the numbers, not the boxed objects, are matched.
                // For example, page 3 of 3 marks the end, while page 2 of 3 leaves loading open.
                if (pageModel.getCurrentPage().intValue() == pageModel.getPages().intValue()) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }
                items = pageModel.getItems();
                adapter.addAll(items);
                // Needed because the adapter's clear and addAll do not notify the list themselves.
                adapter.notifyDataSetChanged();

                break;
            case 9999:
                // Returns the list to idle so the user can trigger the same load again.
                listView.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.network_error);
                break;
            default:
                listView.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }

    @Override
    public boolean canLoadMore() {
        // Starts a load only when none is running and reports whether it did, so a scroll during a
        // pending load starts no second request.
        boolean ret = false;
        if (!presenter.isLoading()) {
            presenter.loadMore();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the record that getView tagged onto the row, not the click position.
        OrderRecord item = (OrderRecord) view.getTag(R.id.releated_item);
        // Rows without a subtitle have no detail screen and ignore clicks, which matches the arrow
        // hidden in getView.
        if (item.getSubtitle() != null && !item.getSubtitle().equals("")) {
            String actionUrl = "com.garnevex.wallet://sec/flowBookDetail?orderNo=" + item.getSubtitle();
            Router.open(actionUrl, getActivity());
        }
    }

    /**
     * Adapter over its own list of OrderRecord; clear and addAll only edit that list and leave
     * notifying the list to the caller.
     */
    class FlowBookAdapter extends BaseAdapter {

        private final static String DATE_FORMAT = "MM月dd日";
        private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        private Context context;
        private List<OrderRecord> items;
        private LayoutInflater inflater = null;

        public FlowBookAdapter(Context context) {
            this.context = context;
            items = new ArrayList<OrderRecord>();
            inflater = LayoutInflater.from(context);
        }

        public void clear() {
            items.clear();
        }

        public void addAll(List<OrderRecord> itemList) {
            items.addAll(itemList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled rows through the ViewHolder stored as the view's tag, so subviews
            // are looked up only once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coinpay_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.xingbizhifu_item_image);
                holder.contentText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_content);
                holder.dateText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_data);
                holder.coinText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_coin);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.xingbizhifu_item_xiangq);
                holder.coinIcon = (ImageView) convertView.findViewById(R.id.imagecoin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getQuantity selects the title prefix: 0 for coin exchange, 4 for flow card and 6 for
            // RMB recharge; other values show the bare title.
            int orderType = items.get(position).getQuantity();
            String title = items.get(position).getTitle();

            switch (orderType) {
                case 0:
                    // 星币兑换
                    holder.contentText.setText("星币兑换" + title);
                    break;
                case 4:
                    // 流量卡兑换
                    holder.contentText.setText("流量卡兑换" + title);
                    break;
                    case 6:
                        // 人民币充值
                        holder.contentText.setText("人民币充值" + title);
                        break;
                default:
                    holder.contentText.setText(title);
                    break;
            }

            // 流量卡图标
            holder.icon.setImageResource(R.drawable.icon_databooks);
            // 生成交易日期
            Long time = items.get(position).getTimestamp();
            // The timestamp is in seconds, so it is scaled to milliseconds and then shown as month
            // and day only.
            holder.dateText.setText(dateFormat.format(time * AppConfig.MILLIS_PER_SECOND));
            // getRecordType supplies the amount shown; for example, 100 becomes '100M'. The coin
            // icon is hidden on every row of this list.
            String coin = "" + items.get(position).getRecordType();
            // 显示内容
            holder.coinText.setText(coin+"M");
            holder.coinIcon.setVisibility(View.GONE);

            // 箭头
            if (!items.get(position).getSubtitle().equals("")) {
                // The arrow is shown only for rows with a non-empty subtitle, the same rows
                // onItemClick opens; INVISIBLE keeps the arrow's space in the layout.
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }

            // Re-tagged on every bind so that a recycled row points at the record it now shows,
            // which is what onItemClick reads.
            convertView.setTag(R.id.releated_item, items.get(position));

            return convertView;
        }

        class ViewHolder {

            private ImageView icon;
            private ImageView arrowIcon;
            private ImageView coinIcon;
            private TextView contentText;
            private TextView dateText;
            private TextView coinText;

        }
    }

}

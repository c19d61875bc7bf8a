/*
 * Shows a paged ledger of flow-card records for one record type, 1 to 4, with pull-to-refresh,
 * endless scrolling and a detail link per row. The fragment asks its FlowCardPresenter for pages
 * with refresh or loadMore. Results come back through handleMessage, which either replaces or
 * extends the adapter's list and sets the list to its no-more or idle state. The adapter draws
 * each row according to the same flowType and stores the row's OrderRecord as a view tag, which
 * onItemClick reads to open the matching detail route. The type must be known before onCreateView,
 * either from the one-argument constructor or from the "type" argument.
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
import com.garnevex.wallet.model.order.OrderRecord;
import com.garnevex.wallet.model.response.TradeRecordPage;
import com.garnevex.wallet.presenter.FlowCardPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;
import org.common.os.handler.HandlerCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Ledger list for one flow-card type, fixed in the constructor and kept in the arguments. Every row,
 * message case and click is handled with that same type.
 */
public class FlowHistoryFragment extends ViewFragment 
implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, EndlessListView.OnLoadMoreListener,HandlerCallback {

    /**
     * Calls canLoadMore on this fragment when the user scrolls near the end; its state, idle or
     * no-more, is set from each page result.
     */
    private EndlessListView listView;// 分页查询
    private FlowHistoryAdapter adapter;//适配器
    private View emptyView;//没有数据
    private TextView emptyText;//文本提示
    private ImageView emptyImage;//图片提示

    private SwipeRefreshLayout swipeRefresh;// 下拉刷新控件

    /**
     * Last page received; only its paging numbers and items are read, and it is replaced on every
     * page message.
     */
    private TradeRecordPage pageResult;//获取Result
    /**
     * Items of the last page only; the adapter keeps its own growing list of all rows shown.
     */
    private List<OrderRecord> items;//订单交易记录(每一页)
    /**
     * Record type 1 to 4; it picks both the row layout in the adapter and the detail route in
     * onItemClick, so the two must agree.
     */
    private int flowType;

    /**
     * Created with this fragment as its callback, so its replies reach handleMessage.
     */
    private FlowCardPresenter presenter;

    /**
     * Used when the system recreates the fragment; type and presenter are then restored in
     * onCreateView from the arguments.
     */
    public FlowHistoryFragment() {
        pageName = "流量卡账本界面";
    }

    public FlowHistoryFragment(int type) {//我的流量卡 - 类型(1:购入/2:出售/3:兑换/4:赠与)
        pageName = "流量卡账本界面";
        flowType = type;
        presenter = new FlowCardPresenter(type,this);
        // The type is also stored in the arguments, because a recreated instance gets only these
        // and not the constructor value.
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page the system rebuilt after a rotation has only its arguments: it takes its type back
        // from them.
        if (presenter == null) {
            flowType = getArguments().getInt("type");
            presenter = new FlowCardPresenter(flowType, this);
        }
        // initViews runs only after flowType and presenter are set above, since it starts a
        // refresh through the presenter.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
    		adapter = new FlowHistoryAdapter(getActivity());
        listView = (EndlessListView) rootView.findViewById(android.R.id.list);
        // 下拉刷新
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Lets the refresh spinner scale, starting at -30 and ending at 128 pixels from the top.
        swipeRefresh.setProgressViewOffset(true, -30, 128);
        swipeRefresh.setOnRefreshListener(this);
        // 空View
        emptyView = rootView.findViewById(R.id.empty_earn_flow);
        emptyText = (TextView)rootView.findViewById(R.id.tv_empty_desc);
        emptyImage =(ImageView) rootView.findViewById(R.id.img_empty);
        
        emptyText.setText("您还没有流量卡出入账记录");
        emptyImage.setImageResource(R.drawable.no_more_coin);
        // 内置View
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        // Shows the spinner before the first request; handleMessage turns it off whatever the
        // reply is.
        swipeRefresh.setRefreshing(true);
        presenter.refresh();//刷新

        // 单击查看详情
        listView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    /**
     * Receives every presenter reply. Codes 1 to 4 carry a page, 9999 a timeout, and any other
     * code is treated as an unknown error.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle extraData = msg.peekData();//bundle
        swipeRefresh.setRefreshing(false);

        switch (msg.what) {
            case 1:
            case 2:
            case 3:
            case 4:
                pageResult = (TradeRecordPage) msg.obj;
                // The "action" in the message data tells a refresh from a load-more: refresh
                // replaces the list, any other action appends to it.
                String action = extraData.getString("action");
                // 刷新列表 
                if (action.equals("refresh")) {
                    adapter.clearItems();//清除所有数据
                }
                // 根据有没有更多页，设置ListView的状态
                if (pageResult.getCurrentPage() == pageResult.getPages()) {//加载最后一页
                    listView.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }
                items = pageResult.getItems();
                adapter.addItems(items);
                adapter.notifyDataSetChanged();//刷新
                break;
            case 9999:// 超时
                // Back to idle so the user can retry load-more by scrolling; the rows already
                // shown are kept.
                listView.setState(EndlessListView.STATE_IDLE);// 设置加载状态
                ToastUtils.showShortResId(R.string.network_error);// 错误提示
                break;
            default:
                listView.setState(EndlessListView.STATE_IDLE);
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }

    /**
     * Pull-to-refresh asks for the first page again; the reply clears the adapter before adding
     * rows.
     */
    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The record comes from the view tag set in getView, not from the position, so it matches
        // what the row showed.
        OrderRecord detail = (OrderRecord)view.getTag(R.id.releated_item);
        String orderNo;
        // Route prefix; each case appends its detail name directly after it, as the example under
        // case 3 shows.
        String url = "com.garnevex.wallet://sec/flowcard";
        switch (flowType) {
            case 1:// 购入
            		// The subtitle is used as the order number; rows with a null or empty subtitle
            		// open nothing.
            		orderNo = detail.getSubtitle();
                if (orderNo != null && !orderNo.equals("")) {
                    Router.open(url + "buyDetail?orderNo=" + orderNo, getActivity());
                }
                break;
            case 2:// 售出
            		orderNo = detail.getSubtitle();
                if (orderNo != null && !orderNo.equals("")) {
                    Router.open(url + "sellDetail?orderNo=" + orderNo, getActivity());
                }
                break;
            case 3:// 兑换
                orderNo = detail.getSubtitle();
                if (orderNo != null && !orderNo.equals("")) {
                    url += "exchangeDetail?orderNo=" + orderNo;// com.garnevex.wallet://sec/flowcardexchangeDetail?orderNo=
                    Router.open(url, getActivity());
                }
                break;
            case 4:// 赠与
            			// Give records open with the whole record passed along, instead of an
            			// order number in the query.
            			url += "giveDetail";// com.garnevex.wallet://sec/flowcardgiveDetail
            			Router.open(url, true, detail);
                break;
        }
    }

    /**
     * Returns false while a request is running, so one scroll can't start two page loads;
     * otherwise it starts the next page and returns true.
     */
    @Override
    public boolean canLoadMore() {
        if (presenter.isLoading()) {
            return false;
        } else {//下一页
            presenter.loadMore();
            return true;
        }
    }

    /**
     * Reloads from the first page every time the fragment resumes, including the first time, when
     * initViews has already asked for a refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.refresh();
    }

    /**
     * Holds every row loaded so far, across refreshes and load-mores, and draws rows according to
     * the fragment's flowType.
     */
    class FlowHistoryAdapter extends BaseAdapter {
        /**
         * Prints the month and day only, each followed by 月 or 日; the year is not shown.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        private Context context;
        private List<OrderRecord> items;
        private LayoutInflater inflater;

        public FlowHistoryAdapter(final Context context) {
            this.context = context;
            items = new ArrayList<OrderRecord>();
            inflater = LayoutInflater.from(context);
        }

        // 清除所有条目
        public void clearItems() {
            items.clear();
        }

        // 添加多个条目
        public void addItems(List<OrderRecord> items) {
            // Appends in order with no duplicate check, so the list shows exactly what the pages
            // returned.
            this.items.addAll(items);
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and has its views looked up; a recycled row reuses the
            // holder saved in its plain tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coinpay_list_item, null);
                holder = new ViewHolder();

                holder.status = (TextView) convertView.findViewById(R.id.flow_card_status);

                holder.image = (ImageView)convertView.findViewById(R.id.xingbizhifu_item_image);
                holder.content = (TextView)convertView.findViewById(R.id.xingbizhifu_item_content);
                holder.date = (TextView)convertView.findViewById(R.id.xingbizhifu_item_data);
                holder.coin = (TextView)convertView.findViewById(R.id.xingbizhifu_item_coin);
                holder.arrow =(ImageView)convertView.findViewById(R.id.xingbizhifu_item_xiangq);
                holder.coinIcon = (ImageView)convertView.findViewById(R.id.imagecoin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each branch fills only the views it uses; the other views keep what the layout or a
            // recycled row set.
            switch (flowType) {
                case 1:// 购入
                    holder.image.setImageResource(R.drawable.icon_cardbooks_buy);

                    String title = items.get(position).getTitle();
                    // Titles over 12 characters keep the first 11 and get "...": a 15-character
                    // title shows as 14 characters, while a 12-character one is shown whole.
                    if (title.length() > 12) {
                        title = title.substring(0, 11) + "...";
                    }
                    // The remark is put in front of the title with no separator.
                    holder.content.setText(items.get(position).getRemark() + title);
                    holder.date.setText(dateFormat.format(items.get(position).getRecordDate()));

                    // Purchases show a minus sign and sales a plus sign in front of the value from
                    // getRecordType.
                    holder.coin.setText("-" + items.get(position).getRecordType());//金额:类型
                    holder.arrow.setVisibility(View.GONE);
                    break;
                case 2:// 售出
                    holder.image.setImageResource(R.drawable.coinsond);

                    title = items.get(position).getTitle();
                    if (title.length() > 12) {
                        title = title.substring(0, 11) + "...";
                    }
                    holder.content.setText(items.get(position).getRemark() + title);
                    holder.date.setText(dateFormat.format(items.get(position).getRecordDate()));

                    holder.coin.setText("+" + items.get(position).getRecordType());//金额: 类型
                    holder.arrow.setVisibility(View.GONE);

                    holder.status.setVisibility(View.VISIBLE);
                    // Only states 1 to 3 set a label. Any other state clears the label a recycled
                    // row showed.
                    switch (items.get(position).getState()) {
                        case 1://交易关闭
                            holder.status.setText("交易关闭");
                            convertView.setTag(R.id.releated_item, items.get(position));//设置model数据
                            break;
                        case 2://待支付
                            holder.status.setText("待支付");
                            convertView.setTag(R.id.releated_item, items.get(position));//设置model数据
                            break;
                        case 3://已支付
                            holder.status.setText("已支付");
                            convertView.setTag(R.id.releated_item, items.get(position));//设置model数据
                            break;
                        default:
                            holder.status.setText("");
                            break;
                    }
                    break;
                case 3:// 兑换
                    holder.image.setImageResource(R.drawable.icon_cardbooks_exchange);
                    holder.coin.setText(items.get(position).getRecordType() + "M");
                    // Exchange records carry a timestamp in seconds; multiplying by
                    // AppConfig.MILLIS_PER_SECOND gives the milliseconds the date format expects.
                    Long seconds = items.get(position).getTimestamp();
                    holder.date.setText(""+dateFormat.format(Long.valueOf(seconds.longValue() * AppConfig.MILLIS_PER_SECOND)));//时间

                    String content = items.get(position).getTitle();//内容
                    if (content.length() > 12) {
                        content = content.substring(0, 11) + "...";
                    }
                    holder.content.setText(content);
                    holder.coinIcon.setVisibility(View.GONE);
                    break;
                case 4:// 赠与
                    holder.image.setImageResource(R.drawable.icon_cardbooks_give);
                    // Give rows show no amount; INVISIBLE keeps the space these views take, so the
                    // row layout doesn't shift.
                    holder.coin.setVisibility(View.INVISIBLE);
                    holder.coinIcon.setVisibility(View.INVISIBLE);

                    holder.date.setText(dateFormat.format(items.get(position).getRecordDate()));

                    title = items.get(position).getTitle();
                    if (title.length() > 12) {
                        title=title.substring(0, 11)+"...";
                    }
                    holder.content.setText(title);
                    break;
            }

            // Every row gets its record as this tag, whatever the type; onItemClick reads it back
            // from the clicked view.
            convertView.setTag(R.id.releated_item, items.get(position));//设置model数据

            return convertView;
        }

        /**
         * Caches the looked-up views of one row.
         */
        class ViewHolder {
            private ImageView image;
            private TextView content;
            private TextView date;
            private TextView coin;
            private ImageView coinIcon;
            private ImageView arrow;
            private TextView status;
        }
    }
}

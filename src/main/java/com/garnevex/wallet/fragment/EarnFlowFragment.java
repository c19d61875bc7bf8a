/*
 * Shows a pull-to-refresh list of quiz offers that pages in more items as you scroll, and opens an
 * offer's link on tap. Each row shows a banner, a title, a participant count and a coin reward. It
 * loads the same way as the app list. A presenter, built with this fragment as its callback, gets
 * cached, refresh and load-more requests with type 4. handleMessage turns its results into adapter
 * rows, the list's paging state and error toasts. Tapping any row opens its URL, with no install
 * or completion check.
 */
package com.garnevex.wallet.fragment;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.model.response.EarnFlowPage;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class EarnFlowFragment extends ViewFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        EndlessListView.OnLoadMoreListener, HandlerCallback {

    // 控件
    private EndlessListView listView;
    private View emptyView;
    private TextView emptyDesc;
    private SwipeRefreshLayout refreshLayout;
    private EarnFlowAdapter adapter;

    private EarnFlowPresenter loader;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private StatisticsPresenter tracker;

    public EarnFlowFragment() {
        this.pageName = "答题赚流量";
        this.loader = new EarnFlowPresenter(this);
        this.imageLoader = ImageLoader.getInstance();
        // Banners are cached in memory and on disk; no placeholder image is set, unlike the app
        // list.
        this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .build();

        this.tracker = new StatisticsPresenter();
    }

    @Override
    protected void initViews(View contentView) {
        listView = (EndlessListView) contentView.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_refresh);
        emptyView = contentView
                .findViewById(R.id.empty_earn_flow);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        adapter = new EarnFlowAdapter(getLayoutInflater(null));

        // 设置控件属性
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);

        listView.setOnItemClickListener(this);
        emptyDesc.setText("当前没有可参与的答题");
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);
        emptyView = contentView.findViewById(R.id.empty_earn_flow);
        // Cached data for type 4 is requested first; then the spinner is shown and a network
        // refresh starts, and handleMessage stops the spinner.
        loader.loadCache(4);
        refreshLayout.setRefreshing(true);
        onRefresh();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_earn_flow_list;
    }

    @Override
    public void onRefresh() {
        loader.refresh(4, null);

    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 equal to 1 keeps the spinner running; any other value, errors included, stops it.
        if (msg.arg1 != 1) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                EarnFlowPage page = (EarnFlowPage) msg.obj;
                int current = page.getCurrentPage();
                int pages = page.getPages();
                String action = msg.peekData().getString("action");

                // 已到最后一页时不再加载更多
                if (current == pages) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }

                // A refresh replaces the rows; a load-more result is appended after those already
                // shown.
                if (action.equals("refresh")) {
                    adapter.clear();
                }
                List<EarnFlowItemModel> items = page.getItems();
                adapter.addItems(items);

                adapter.notifyDataSetChanged();
                break;
            case 404:
                ToastUtils.showShortResId(R.string.toast_activity_not_found);
                break;
            case 410:
                ToastUtils.showShortResId(R.string.toast_activity_is_end);
                break;
            case 413:
                ToastUtils.showShortResId(R.string.toast_lack_flow);
                break;
            // Code 9999 and unknown codes reset the list to idle so load-more can be retried, and
            // show a network or generic error toast.
            case 9999:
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
        // Returns false without starting anything while a load is running; otherwise asks for the
        // next type-4 page and returns true.
        if (loader.isLoading()) {
            return false;
        } else {
            loader.loadMore(4, null);
            return true;
        }
    }

    /**
     * Holds quiz rows in load order; clear and addItems do not redraw, so handleMessage calls
     * notifyDataSetChanged after them.
     */
    class EarnFlowAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<EarnFlowItemModel> items;

        public EarnFlowAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            items = new ArrayList<EarnFlowItemModel>();
        }

        public void clear() {
            items.clear();
        }

        public void addItems(List<EarnFlowItemModel> currentItems) {
            items.addAll(currentItems);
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
            // A row's id is its offer's activity id.
            return items.get(position).getActivityId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Children are looked up once per new row view and kept in a holder in the plain tag,
            // which bindView reads back.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_answer_list, null);
                EarnViewHolder holder = new EarnViewHolder();
                holder.banner = (ImageView) convertView
                        .findViewById(R.id.banner);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.participate = (TextView) convertView
                        .findViewById(R.id.tv_participate);
                holder.flow = (TextView) convertView.findViewById(R.id.tv_flow);
                convertView.setTag(holder);
            }
            bindView(convertView, items.get(position));
            return convertView;
        }

        private void bindView(View convertView, EarnFlowItemModel vo) {
            EarnViewHolder holder = (EarnViewHolder) convertView.getTag();
            String name = vo.getName();
            String participate = "已有" + vo.getParticipateCount() + "人参与";
            String img = vo.getImg();
            String minCoin = vo.getMinCoin().toString();
            SpannableString span = new SpannableString(minCoin + "星币");
            // Example: minCoin 30 gives "30星币"; the span covers indexes 0 to 2, end exclusive, so
            // "30" is drawn 1.5 times as large and the unit stays normal size.
            span.setSpan(new RelativeSizeSpan(1.5f), 0, minCoin.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.flow.setText(span);
            holder.title.setText(name);
            holder.participate.setText(participate);

            imageLoader.displayImage(img, holder.banner, displayOptions);

            // A keyed tag, apart from the holder, lets onItemClick get the model from the clicked
            // row view.
            convertView.setTag(R.id.releated_item, vo);
        }

        class EarnViewHolder {
            public ImageView banner;
            public TextView title;
            public TextView participate;
            public TextView flow;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The model comes from the row's keyed tag, which bindView set.
        EarnFlowItemModel item = (EarnFlowItemModel) view
                .getTag(R.id.releated_item);
        Router.open(item.getUrl(), getActivity());
    }
}

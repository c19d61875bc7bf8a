/*
 * Shows a pull-to-refresh list of app offers that pages in more items as you scroll, and opens an
 * offer's link when it is tapped. Each row shows an icon, a title, an install count and a coin
 * reward. A presenter, built with this fragment as its callback, is asked for cached, refreshed
 * and next-page data with type 1. Its results come back through handleMessage, which fills the
 * adapter. The adapter keeps the installed package names and re-reads them on each
 * notifyDataSetChanged; these decide each row's button image, and item clicks apply the same rule.
 * A receiver registered from attach to detach starts a refresh when the app-installed action
 * arrives.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.garnevex.wallet.util.FileUtils;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SystemUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class AppListFragment extends ViewFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        EndlessListView.OnLoadMoreListener, HandlerCallback {

    // 控件
    private EndlessListView listView;
    private View emptyView;
    private TextView emptyDesc;
    private SwipeRefreshLayout refreshLayout;
    private AppAdapter adapter;
    /**
     * Installed package names, read by both bindView and onItemClick; the adapter fills this when
     * it is built and replaces it on each notifyDataSetChanged.
     */
    private List<String> installedPackages;

    private Activity activity;
    private EarnFlowPresenter loader;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private InstallReceiver receiver;
    private StatisticsPresenter tracker;

    /**
     * The presenter, receiver and image options are created before attach, so onAttach and
     * initViews can use them; the placeholder image is the launcher icon.
     */
    public AppListFragment() {
        this.pageName = "安装应用";
        this.loader = new EarnFlowPresenter(this);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = com.garnevex.wallet.util.image.ImageLoader
                .createOptions(R.drawable.ic_launcher);
        this.receiver = new InstallReceiver();
        this.tracker = new StatisticsPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before initViews runs, because the adapter's constructor reads installed packages
        // through this activity.
        this.activity = activity;
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnevex.wallet.ACTION_APP_INSTALLED");
        // Paired with unregisterReceiver in onDetach; the filter matches only the app-installed
        // action.
        this.activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.unregisterReceiver(receiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_earn_flow_list;
    }

    @Override
    protected void initViews(View contentView) {
        listView = (EndlessListView) contentView.findViewById(android.R.id.list);
        refreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_refresh);
        emptyView = contentView
                .findViewById(R.id.empty_earn_flow);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        // Must come after onAttach, since the constructor queries installed packages with the
        // stored activity.
        adapter = new AppAdapter(getLayoutInflater(null));

        // 设置控件属性
        listView.setDivider(getResources().getDrawable(R.color.default_divider));
        listView.setDividerHeight(1);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        emptyDesc.setText("当前没有可下载的应用");
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);
        // Cached data for type 1 is requested first; then the spinner is shown and a network
        // refresh starts, and handleMessage stops the spinner.
        loader.loadCache(1);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loader.refresh(1, null);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message whose arg1 is 1 leaves the spinner running; any other arg1, errors included,
        // stops it.
        if (msg.arg1 != 1) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case 1:
                EarnFlowPage page = (EarnFlowPage) msg.obj;
                // Example: current 3 of pages 3 sets STATE_NO_MORE, so scrolling asks for no more
                // pages; current 2 of 3 sets STATE_IDLE, so the next page can load.
                int current = page.getCurrentPage();
                int pages = page.getPages();
                String action = msg.peekData().getString("action");

                // 已到最后一页时不再加载更多
                if (current == pages) {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                } else {
                    listView.setState(EndlessListView.STATE_IDLE);
                }

                // A refresh result replaces the rows; any other action appends, so loaded pages
                // pile up in the order they arrive.
                if (action.equals("refresh")) {
                    adapter.clear();
                }
                List<EarnFlowItemModel> items = page.getItems();
                adapter.addItems(items);

                // The adapter's override re-reads installed packages before redrawing, so button
                // states follow apps installed since the last update.
                adapter.notifyDataSetChanged();
                break;
            // Status codes 404, 410 and 413 each show their own toast.
            case 404:
                ToastUtils.showShortResId(R.string.toast_activity_not_found);
                break;
            case 410:
                ToastUtils.showShortResId(R.string.toast_activity_is_end);
                break;
            case 413:
                ToastUtils.showShortResId(R.string.toast_lack_flow);
                break;
            // For code 9999 and for unknown codes, the list goes back to idle so load-more can be
            // tried again, with a network or generic error toast.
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
        // While a load is running, this returns false and starts nothing; otherwise it asks for
        // the next type-1 page and returns true.
        if (loader.isLoading()) {
            return false;
        } else {
            loader.loadMore(1, null);
        }
        return true;
    }

    /**
     * Each app-installed broadcast shows the spinner and reloads, so the rows and button states
     * update.
     */
    class InstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.garnevex.wallet.ACTION_APP_INSTALLED")) {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }

    }

    /**
     * Holds the offer rows in load order; clear and addItems change only the list, so callers must
     * call notifyDataSetChanged afterwards, as handleMessage does.
     */
    class AppAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<EarnFlowItemModel> items;

        public AppAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            items = new ArrayList<EarnFlowItemModel>();
            installedPackages = SystemUtils.getInstalledPackageNames(activity);
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-reading before the super call lets rows bound during this redraw see newly
            // installed packages.
            installedPackages = SystemUtils.getInstalledPackageNames(activity);
            super.notifyDataSetChanged();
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
            return getItemAt(position);
        }

        public EarnFlowItemModel getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its offer's activity id, not its position.
            return items.get(position).getActivityId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each new row view is inflated and its children looked up once; the holder goes in
            // the plain tag, where bindView reads it back.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_app_list, null);
                AppViewHolder holder = new AppViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.app_item_icon);
                holder.button = (ImageView) convertView
                        .findViewById(R.id.app_item_btn);
                holder.title = (TextView) convertView
                        .findViewById(R.id.app_item_title);
                holder.info = (TextView) convertView
                        .findViewById(R.id.app_item_info);
                holder.desc = (TextView) convertView
                        .findViewById(R.id.app_item_desc);
                convertView.setTag(holder);
            }
            bindView(convertView, items.get(position));
            return convertView;
        }

        private void bindView(View convertView, EarnFlowItemModel vo) {
            AppViewHolder holder = (AppViewHolder) convertView.getTag();
            String img = vo.getImg();
            String name = vo.getName();
            Integer rate = vo.getCompleteRate();
            String pkg = vo.getAppPackage();
            Integer minCoin = vo.getMinCoin();
            Integer maxCoin = vo.getMaxCoin();
            String flow;
            // Example: min 5 and max 20 give "最高20星币"; min and max both 10 give "10星币".
            if (maxCoin > minCoin) {
                flow = "最高" + maxCoin + "星币";
            } else {
                flow = maxCoin + "星币";
            }
            String desc = vo.getDesc();
            // Grey text with the install count, then the reward in pink inside grey brackets;
            // Html.fromHtml below turns the font tags into styling.
            String info = "<font color='#969696'>已有" + vo.getParticipateCount()
                    + "人安装  【</font><font color='#FA6B7C'>" + flow
                    + "</font><font color='#969696'>】</font>";
            imageLoader.displayImage(img,
                    holder.icon, displayOptions);
            // Example: rate 60 with the package not installed shows the install button; rate 100,
            // or an installed package, shows the installed button.
            boolean canInstall = rate < 100
                    && !installedPackages.contains(pkg);
            holder.button
                    .setImageResource(canInstall ? R.drawable.install_btn
                            : R.drawable.installed_btn);
            holder.title.setText(name);
            holder.info.setText(Html.fromHtml(info));
            // An empty description hides the view; the else branch sets it visible again, because
            // a recycled row may have been hidden before.
            if (PhoneUtils.isBlank(desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(desc);
            }

            // The model is kept under a keyed tag, apart from the holder tag, so onItemClick can
            // get it back from the clicked row view.
            convertView.setTag(R.id.releated_item, vo);
        }

        class AppViewHolder {
            ImageView icon;
            ImageView button;
            TextView title;
            TextView info;
            TextView desc;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item is read from the tag that bindView set on the row, not looked up by position.
        EarnFlowItemModel item = (EarnFlowItemModel) view
                .getTag(R.id.releated_item);
        Integer rate = item.getCompleteRate();
        String pkgName = item.getAppPackage();
        // Clicks on completed or already installed apps do nothing. The model is saved only after
        // its link has been opened; an app marked for download then downloads its APK.
        if (rate < 100 && !installedPackages.contains(pkgName)) {
            Router.open(item.getUrl(), getActivity());
            item.save();
            if (EarnFlowItemModel.EXTRA_TYPE.DOWNLOAD.equals(item.getExtraDesc())) {
                FileUtils.startDownload(activity, item, null);
            }
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of activities from EarnFlowPresenter and opens the tapped
 * one through Router. initViews wires up the list, empty view and refresh layout, asks for cached
 * items, and then starts a refresh. The presenter's answers come back through handleMessage. For a
 * page, it sets the list's load-more state, clears old rows on a "refresh" action, drops items
 * whose URLs match AppConfig.INTERCEPT_HANDLERS in restricted mode, and appends the rest to
 * EarnFlowAdapter. Reaching the end of the list calls canLoadMore, which asks for the next page
 * unless a request is still running.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.model.response.EarnFlowPage;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.common.os.handler.HandlerCallback;

/**
 * The value 3 goes to loadCache, refresh and loadMore alike, so all three read the same list.
 */
public class EarnFlowActivityListFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener,
    AdapterView.OnItemClickListener, EndlessListView.OnLoadMoreListener, HandlerCallback
{

    /**
     * handleMessage sets this to STATE_NO_MORE after the last page and to STATE_IDLE otherwise.
     */
    private EndlessListView listView;

    /**
     * Holds every row shown. Each page is appended to it, and it is emptied only when a page
     * arrives with the "refresh" action.
     */
    private EarnFlowAdapter adapter;

    /**
     * The list shows this while the adapter has no rows, so a refresh whose items were all
     * filtered out ends here.
     */
    private View emptyView;

    private TextView emptyDescText;

    /**
     * Its spinner is started in initViews and stopped by handleMessage for any message whose arg1
     * is not 1.
     */
    private SwipeRefreshLayout refreshLayout;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built with this fragment, which as a HandlerCallback receives the pages and result codes in
     * handleMessage.
     */
    private EarnFlowPresenter presenter = new EarnFlowPresenter(this);

    private StatisticsPresenter statistics = new StatisticsPresenter();

    private UserUtils userHelper = UserUtils.getInstance();

    private DisplayImageOptions displayOptions;

    {
        // pageName is set in an instance initializer because the class has no constructor.
        pageName = "赚流量-活动";
        // Every banner is cached in memory and on disk, and shows default_banner while loading, on
        // failure and for an empty URL.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_banner).showImageOnFail(R.drawable.default_banner)
            .showImageOnLoading(R.drawable.default_banner).build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void initViews(View view)
    {
        // The layout must give the endless list the id android.R.id.list.
        listView = (EndlessListView) view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_earn_flow);
        emptyDescText = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // The first parameter of setProgressViewOffset is whether to scale the
        // progress bar.
        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);

        adapter = new EarnFlowAdapter(this.getLayoutInflater(null));

        // The listeners, empty view and adapter are all set before loadCache runs, so the first
        // result lands in a fully wired list.
        listView.setOnLoadMoreListener(this);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        emptyDescText.setText("当前没有可参与的活动");
        emptyView = view.findViewById(R.id.empty_earn_flow);
        // Cached items are requested first, then the spinner is shown and a network refresh
        // starts.
        presenter.loadCache(3);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_earn_flow_list;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages whose arg1 is 1 leave the spinner running; all others stop it.
        if (msg.arg1 != 1)
        {
            refreshLayout.setRefreshing(false);
        }
        // A what of 1 carries an EarnFlowPage in obj and an "action" string in the data Bundle.
        // The other values are result codes that carry no page.
        switch (msg.what)
        {
            case 1:
                EarnFlowPage response = (EarnFlowPage) msg.obj;
                // For example, currentPage 3 with pages 3 sets STATE_NO_MORE, while currentPage 2
                // with pages 3 sets STATE_IDLE so more can be loaded.
                int currentPage = response.getCurrentPage();
                int pages = response.getPages();
                String action = msg.peekData().getString("action");
                // The page count is taken before filtering, so a page trimmed to zero rows still
                // moves the list state on.
                if (currentPage == pages)
                {
                    listView.setState(EndlessListView.STATE_NO_MORE);
                }
                else
                {
                    listView.setState(EndlessListView.STATE_IDLE);
                }
                // The "action" extra is required here; "refresh" drops old rows before the new
                // page is added.
                if (action.equals("refresh"))
                {
                    adapter.clear();
                }

                List<EarnFlowItemModel> models = response.getItems();

                // Outside restricted mode no item is filtered.
                if (UpdateManager.isRestrictedModel())
                {
                    // Each key is a regex that must match the whole URL. Matching items are
                    // removed in place through the iterator, which avoids
                    // ConcurrentModificationException.
                    for (Map.Entry<String, String> handler : AppConfig.INTERCEPT_HANDLERS.entrySet())
                    {
                        Iterator<EarnFlowItemModel> iterator = models.iterator();
                        while (iterator.hasNext())
                        {
                            EarnFlowItemModel model = iterator.next();
                            // Each handler key makes its own pass over what earlier keys left.
                            // With the key ".*foo.*", any URL containing foo is dropped; with the
                            // key "foo", only the exact URL "foo" is dropped.
                            if (model.getUrl().matches(handler.getKey()))
                            {
                                iterator.remove();
                            }
                        }
                    }
                }

                // Rows are appended after filtering, so a refresh page made up only of matched
                // items leaves the list empty.
                adapter.addItems(models);
                adapter.notifyDataSetChanged();
                break;
            case 410:
                // These codes show a toast without resetting the list state.
                ToastUtils.showShortResId(R.string.toast_activity_is_end);
                break;
            case 413:
                ToastUtils.showShortResId(R.string.toast_lack_flow);
                break;
            case 404:
                ToastUtils.showShortResId(R.string.toast_activity_not_found);
                break;
            // 9999 gets the network error toast and any unlisted code gets the unknown error
            // toast. Both put the list back to STATE_IDLE.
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

    /**
     * The return value reports whether a load was started: true only when this call itself asked
     * the presenter for the next page.
     */
    @Override
    public boolean canLoadMore()
    {
        // Returns false while a request is in flight; otherwise this call starts loading the next
        // page.
        if (presenter.isLoading())
        {
            return false;
        }
        else
        {
            presenter.loadMore(3, null);

            return true;
        }
    }

    /**
     * Backs the list with an ArrayList that changes only through clear and addItems, both called
     * from handleMessage. Each row keeps an EarnFlowViewHolder in its default tag and its model
     * under R.id.releated_item. Its onLoadingComplete sizes a view to the loaded bitmap's aspect.
     */
    class EarnFlowAdapter extends BaseAdapter implements ImageLoadingListener
    {
        private List<EarnFlowItemModel> items;

        private LayoutInflater inflater;

        public EarnFlowAdapter(LayoutInflater inflater)
        {
            this.inflater = inflater;
            items = new ArrayList<EarnFlowItemModel>();
        }

        public void clear()
        {
            items.clear();
        }

        /**
         * Items are appended in arrival order with no duplicate check, so a page delivered twice
         * shows twice.
         */
        public void addItems(List<EarnFlowItemModel> items)
        {
            this.items.addAll(items);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Ids come from the activity id, not the position.
            return items.get(i).getActivityId().intValue();
        }

        /**
         * Caches a row's child views so that findViewById runs once per inflated row rather than
         * on every bind.
         */
        class EarnFlowViewHolder
        {
            public AspectRoundedImageView banner;

            public TextView title;

            public TextView participate;

            public ImageButton button;

            public ImageView cornerImage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated only when there is no recycled one; a recycled row already
            // carries its holder in the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_earn_flow_activity_list, null);
                EarnFlowViewHolder viewHolder = new EarnFlowViewHolder();
                viewHolder.banner = (AspectRoundedImageView) convertView.findViewById(R.id.banner);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.participate = (TextView) convertView.findViewById(R.id.tv_participate);
                viewHolder.cornerImage = (ImageView) convertView.findViewById(R.id.activity_complete_corner);
                convertView.setTag(viewHolder);
            }

            // New and recycled rows both go through bindView, so bindView must set every field
            // that differs between items.
            bindView(convertView, items.get(position));
            return convertView;
        }

        private void bindView(View view, EarnFlowItemModel item)
        {

            // The holder sits in the default tag and the item in a keyed tag, so setting one never
            // overwrites the other.
            EarnFlowViewHolder viewHolder = (EarnFlowViewHolder) view.getTag();

            String title = item.getName();
            String remain = "还剩" + item.getRemain();
            String participate = "已有" + item.getParticipateCount() + "人参与";
            String url = item.getImg();
            Integer imgWidth = item.getImgW();
            Integer imgHeight = item.getImgH();
            int completeRate = item.getCompleteRate();

            viewHolder.title.setText(title);
            viewHolder.participate.setText(participate);

            // Read back by onItemClick to find the item's URL.
            view.setTag(R.id.releated_item, item);

            // The banner size is set only when both sizes are non-zero; otherwise a recycled row
            // keeps its last size.
            if (imgWidth != 0 && imgHeight != 0)
            {
                viewHolder.banner.setImageWidth(imgWidth);
                viewHolder.banner.setImageHeight(imgHeight);
            }

            // Both branches are needed because rows are recycled.
            if (completeRate == 0)
            {
                // A completeRate of exactly 0 shows the corner image; any other value hides it.
                viewHolder.cornerImage.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.cornerImage.setVisibility(View.GONE);
            }

            // Uses the shared options, so a missing banner URL shows default_banner.
            imageLoader.displayImage(url, viewHolder.banner, displayOptions);
        }

        /**
         * The start, failure and cancel callbacks do nothing; only completion changes the view.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
        {
            // Keeps the bitmap's aspect at the view's current width. A 600x300 bitmap in a 1080 px
            // view gets height 540; integer division truncates, and a zero-width bitmap would
            // divide by zero.
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int viewWidth = view.getWidth();

            int dynamicHeight = bitmapHeight * viewWidth / bitmapWidth;

            // The params are changed in place and set again, so that the view is laid out with the
            // new height.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = viewWidth;
            params.height = dynamicHeight;
            view.setLayoutParams(params);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
        }

    }

    /**
     * SwipeRefreshLayout calls this on a pull, and initViews calls it directly for the first load.
     */
    @Override
    public void onRefresh()
    {
        // Same 3 as loadCache and loadMore.
        presenter.refresh(3, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The model comes from the tag that bindView set on this row view, not from a lookup by
        // position.
        EarnFlowItemModel item = (EarnFlowItemModel) view.getTag(R.id.releated_item);

        Router.open(item.getUrl(), getActivity());
    }
}

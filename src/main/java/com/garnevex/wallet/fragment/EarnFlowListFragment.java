/*
 * Lists earn tasks in a pull-to-refresh list that loads more entries as the user scrolls to the
 * end. Every load goes through EarnFlowPresenter, which reports back through handleMessage. That
 * method either replaces the adapter's items on a refresh or appends them on a load-more, and sets
 * the list's end state from the page numbers. Each row stores its task model under a view tag so
 * onItemClick can open the task's link through Router.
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
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.model.response.EarnFlowPage;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class EarnFlowListFragment extends ViewFragment 
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		EndlessListView.OnLoadMoreListener, HandlerCallback {
	private EndlessListView listView;
	private View emptyView;
	private TextView emptyDescView;
	private SwipeRefreshLayout swipeRefresh;
	private EarnFlowAdapter adapter;
	private EarnFlowPresenter flowPresenter = new EarnFlowPresenter(this);
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private StatisticsPresenter tracker;
	
	public EarnFlowListFragment() {
		pageName = "做任务赚流量";
	    imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)  
        .cacheOnDisk(true).
        build();
		tracker = new StatisticsPresenter();
	}
	
	@Override
	protected void initViews(View contentView) {
		swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
		listView = (EndlessListView)  contentView.findViewById(android.R.id.list);
		emptyView = contentView.findViewById(R.id.empty_earn_flow);
		emptyDescView = (TextView) contentView.findViewById(R.id.tv_empty_desc);
		
		swipeRefresh.setProgressViewOffset(true, -30, 128);
		swipeRefresh.setOnRefreshListener(this);
		adapter = new EarnFlowAdapter(getLayoutInflater(null));
		
		listView.setOnLoadMoreListener(this);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		emptyDescView.setText("当前没有可参与的任务");
		
		emptyView = contentView.findViewById(R.id.empty_earn_flow);
		
		// The cached page is requested first and a network refresh is started right after. A
		// cached result leaves the spinner running, so it keeps spinning until the network answer
		// arrives. The argument 2 is the same one passed to refresh and loadMore.
		flowPresenter.loadCache(Integer.valueOf(2));
		swipeRefresh.setRefreshing(true);
		onRefresh();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_earn_flow_list;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// arg1 == 1 marks a result served from the cache
		if (msg.arg1 != 1) {
			swipeRefresh.setRefreshing(false);
		}
		switch (msg.what)
		{
			case 1:
				EarnFlowPage page = (EarnFlowPage) msg.obj;
				int currentPage = page.getCurrentPage();
				int pages = page.getPages();
				String action = msg.peekData().getString("action");
				// When the current page equals the page count, for example page 3 of 3, the list
				// stops asking for more. Otherwise it goes back to idle, so scrolling to the end
				// can load the next page.
				if (currentPage == pages) listView.setState(EndlessListView.STATE_NO_MORE);
				else listView.setState(EndlessListView.STATE_IDLE);
				// A refresh empties the adapter so the new first page replaces the list; any other
				// action appends to what is already shown.
				if (action.equals("refresh")) adapter.clearItems();
				List<EarnFlowItemModel> activities = page.getItems();
				adapter.addItems(activities);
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
				
			// A network failure, like any unlisted code, sets the list back to idle so a later
			// scroll can retry, and shows a toast.
			case 9999:
				listView.setState(EndlessListView.STATE_IDLE);
				ToastUtils.showShortResId(R.string.network_error);
				break;
			default:
				listView.setState(EndlessListView.STATE_IDLE);
				ToastUtils.showShortResId(R.string.toast_unknown_error);
		}
	}
	
	@Override
	public void onRefresh() {
		flowPresenter.refresh(Integer.valueOf(2), null);
	}
	
	@Override
	public boolean canLoadMore() {
		// Returns false while a request is still running, so repeated scroll callbacks don't start
		// overlapping loads; otherwise it starts the next page and reports true.
		if (flowPresenter.isLoading()) return false;
		flowPresenter.loadMore(Integer.valueOf(2), null);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// The item is read from the row's tag rather than from the position, and a row without
		// that tag is ignored.
		EarnFlowItemModel item = (EarnFlowItemModel) itemView.getTag(R.id.releated_item);
		if (item != null) {
			Router.open(item.getUrl(), getActivity());
		}
	}
	
	/**
	 * Holds the items in an ArrayList that handleMessage changes through clearItems and addItems;
	 * the caller must call notifyDataSetChanged afterwards.
	 */
	class EarnFlowAdapter extends BaseAdapter implements ImageLoadingListener {
		private LayoutInflater inflater;
		private List<EarnFlowItemModel> items;
		
		public EarnFlowAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			this.items = new ArrayList<EarnFlowItemModel>();
		}
		
		public void clearItems() {
			this.items.clear();
		}
		
		public void addItems(List<EarnFlowItemModel> items) {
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
			// Row ids are the task's activity id, not its position.
			return items.get(position).getActivityId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; its child views are
			// looked up once and kept in a ViewHolder under the plain tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_earn_flow_activity_list, null);
				ViewHolder holder = new ViewHolder();
				holder.bannerView = (AspectRoundedImageView) convertView.findViewById(R.id.banner);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.participateView = (TextView) convertView.findViewById(R.id.tv_participate);
				convertView.setTag(holder);
			}
			bindView(convertView, items.get(position));
			return convertView;
		}
		
		class ViewHolder {
			public AspectRoundedImageView bannerView;
			public TextView participateView;
			public ImageButton actionButton;
			public TextView titleView;
		}
		
		private void bindView(View parent, EarnFlowItemModel item) {
			ViewHolder holder = (ViewHolder) parent.getTag();
			
			String title = item.getName();
			Integer imgWidth = item.getImgW();
			Integer imgHeight = item.getImgH();
			String remain = "还剩" + item.getRemain();
			String participate = "已有" + item.getParticipateCount() + "人参与";
			String banner = item.getImg();
			
			holder.titleView.setText(title);
			holder.participateView.setText(participate);
			
			// Rows are recycled, so the model tag is rewritten on every bind to keep clicks
			// pointing at the item now shown.
			parent.setTag(R.id.releated_item, item);
			// The banner's size is set only when both dimensions are nonzero; otherwise the view's
			// existing size settings are left as they are.
			if (imgWidth != 0 && imgHeight != 0) {
				holder.bannerView.setImageWidth(imgWidth);
				holder.bannerView.setImageHeight(imgHeight);
			}
			imageLoader.displayImage(banner, holder.bannerView, displayOptions);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// scale the view's height to keep the image's aspect ratio
			int realWidth = loadedImage.getWidth();
            int realHeight = loadedImage.getHeight();
            int displayWidth = view.getWidth();
            int displayHeight = realHeight * displayWidth / realWidth;
            ViewGroup.LayoutParams params = view.getLayoutParams();  
            params.width = displayWidth;
            params.height = displayHeight;
            view.setLayoutParams(params);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	}
}

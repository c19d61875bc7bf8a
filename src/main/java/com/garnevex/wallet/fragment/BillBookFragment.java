/*
 * Loads bill exchange orders page by page through BillBookPresenter and shows them in an
 * EndlessListView. initViews wires the list, swipe-refresh and empty view, then starts a refresh
 * at once. Every presenter result arrives in handleMessage. On success it clears the adapter only
 * for a refresh, appends the page's items and sets the list footer state from the page numbers.
 * Reaching the list end calls canLoadMore, which asks the presenter for the next page only when no
 * request is pending. Tapping a row opens the detail route, using the record the adapter stored on
 * the row view.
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
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.model.OrderPage;
import com.garnevex.wallet.model.order.OrderRecord;
import com.garnevex.wallet.presenter.BillBookPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

/**
 * Paged list of the user's bill exchange records with pull-to-refresh and load-more.
 * BillBookPresenter does the requests, and every result comes back through handleMessage.
 */
public class BillBookFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, EndlessListView.OnLoadMoreListener, HandlerCallback {

	private BillBookAdapter adapter;
	private EndlessListView listView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Replaced by each page's items as it arrives; the rows on screen live in the adapter's own
	 * list, which accumulates across load-more pages.
	 */
	private List<OrderRecord> records = new ArrayList<OrderRecord>();
	/**
	 * Most recent page received; handleMessage reads its current page and page count to decide
	 * whether more pages exist.
	 */
	private OrderPage response;
	private View emptyView;
	private TextView emptyDescText;
	private ImageView emptyImage;
	private BillBookPresenter presenter;
	
	public BillBookFragment() {
		super();
		this.pageName = "话费账本界面";
		// The presenter gets this fragment so that its results come back through handleMessage.
		this.presenter = new BillBookPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(getLayoutId(), container, false);
		
		initViews(view);
		
		return view;
	}

	@Override
	protected void initViews(View view) {
		adapter = new BillBookAdapter(getActivity());
		listView = (EndlessListView) view.findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);
		
		emptyView = view.findViewById(R.id.empty_earn_flow);
		emptyDescText = (TextView) view.findViewById(R.id.tv_empty_desc);
		emptyImage = (ImageView) view.findViewById(R.id.img_empty);
		
		emptyDescText.setText("您还没有话费兑换记录");
		emptyImage.setImageResource(R.drawable.no_more_coin);
		listView.setEmptyView(emptyView);
		
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);

		// The spinner is shown before the first request, and handleMessage turns it off whatever
		// the result code is.
		refreshLayout.setRefreshing(true);
		onRefresh();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history;
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		presenter.refresh();
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The success branch reads the "action" key from this bundle, so code-1000 messages must
		// carry data with that key; without it the string lookup is null and equals throws.
		Bundle bundle = msg.peekData();
		refreshLayout.setRefreshing(false);
		switch (msg.what) {
		case 1000:
			response = (OrderPage) msg.obj;
			records = response.getItems();

			// Only "refresh" clears the rows; any other action appends. For example, a refresh of
			// page 1 shows its items, and a later load-more of page 2 adds its items below them.
			if (bundle.getString("action").equals("refresh")) {
				adapter.clear();
			}

			// Compares the int values rather than the Integer objects, so equal page numbers
			// always match. With page 3 of 3 the footer goes to STATE_NO_MORE; with page 2 of 3 it
			// goes back to STATE_IDLE so the next scroll can trigger a load.
			if (response.getCurrentPage()
					.intValue() == response.getPages()
					.intValue()) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}

			adapter.addRecords(response.getItems());
			adapter.notifyDataSetChanged();
			break;
		case 9999:
			// Returning the footer to idle after a failure lets the next scroll to the end try
			// again.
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
	 * 加载更多
	 */
	@Override
	public boolean canLoadMore() {
		// Returns false while a request is in flight, so repeated end-of-list callbacks do not
		// queue duplicate page requests; returns true only after a load has been started.
		if (presenter.isLoading()) {
			return false;
		} else {
			presenter.loadMore();
			return true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the record that getView attached under releated_item, not the item at the clicked
		// position.
		OrderRecord item = (OrderRecord) view.getTag(R.id.releated_item);
		// Rows whose subtitle is null or empty do nothing; otherwise the subtitle is passed as the
		// orderNo of the detail route.
		if (item.getSubtitle() != null && !item.getSubtitle().equals(""))
		{
			Router.open("com.garnevex.wallet://sec/billBookDetail?orderNo="
					+ item.getSubtitle(),
					getActivity());
		}
		
	}

	class BillBookAdapter extends BaseAdapter {
		/**
		 * Shows month and day only; record timestamps are in seconds and are scaled to
		 * milliseconds in getView.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		private List<OrderRecord> items;
		private LayoutInflater inflater = null;
		Context context;

		public BillBookAdapter(Context context) {
			super();
			this.context = context;
			items = new ArrayList<OrderRecord>();
			inflater = LayoutInflater.from(context);
		}

		public void clear() {
			items.clear();
		}

		public void addRecords(List<OrderRecord> records) {
			items.addAll(records);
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
			ViewHolder holder;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// ViewHolder stored as their default tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.coinpay_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.xingbizhifu_item_image);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_content);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_data);
				holder.coinText = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_coin);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.xingbizhifu_item_xiangq);
				holder.coinIcon = (ImageView) convertView.findViewById(R.id.imagecoin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(R.drawable.icon_bill_book);
			String title = items.get(position).getTitle();
			// Titles longer than 12 characters are cut to their first 11 plus "...". For example,
			// a 15-character title shows 11 characters and then the ellipsis, while a 12-character
			// title is shown in full.
			if (title.length()>12)
			{
				title = title.substring(0,11)+"...";
				
			}
			holder.contentText.setText(title);
			Long date = items.get(position).getTimestamp();
			// Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000. The Long is unboxed
			// here, so a null timestamp throws.
			holder.dateText.setText(dateFormat.format(date*1000));
			// The record type value is divided by 100 and shown with the yuan suffix.
			holder.coinText.setText(items.get(position).getRecordType()/100
					+ "元");
			holder.coinIcon.setVisibility(View.GONE);
			// Stored under a separate key so that it does not overwrite the ViewHolder tag;
			// onItemClick reads it back from this key.
			convertView.setTag(R.id.releated_item, items.get(position));
			return convertView;
		}

		class ViewHolder {
			private ImageView icon;
			private TextView contentText;
			private TextView dateText;
			private TextView coinText;
			private ImageView arrowView;
			private ImageView coinIcon;
		}
	}
}

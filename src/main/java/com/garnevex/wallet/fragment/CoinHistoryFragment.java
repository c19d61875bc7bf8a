/*
 * Shows a paged list of coin records in an EndlessListView under a SwipeRefreshLayout, loading
 * through FragmentBookPresenter and receiving results in handleMessage. initViews starts the first
 * refresh with the spinner already on. Pull-to-refresh calls presenter.refresh, and reaching the
 * end of the list calls canLoadMore, which asks for the next page unless a load is already
 * running. handleMessage clears the adapter on a refresh result, appends the page's items, and
 * marks the list as having no more pages once the current page equals the page count.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.ProdOrderPage;
import com.garnevex.wallet.model.order.OrderRecord;
import com.garnevex.wallet.presenter.FragmentBookPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class CoinHistoryFragment extends ViewFragment
implements SwipeRefreshLayout.OnRefreshListener, EndlessListView.OnLoadMoreListener, HandlerCallback{
	
	private Activity activity;
	private EndlessListView listView;
	private SwipeRefreshLayout refreshLayout;
	private CoinHistoryAdapter adapter;
	
	private View emptyView;
	private TextView emptyText;
	private ImageView emptyImage;
	
	private FragmentBookPresenter presenter;
	private int type;
	private List<OrderRecord> records;
	
	/**
	 * For the system, which recreates the fragment this way; the type is read nowhere, so none is
	 * kept.
	 */
	public CoinHistoryFragment(){
		this(0);
	}
	
	public CoinHistoryFragment(int type){
		super();
		pageName = "碎片账本界面";
		this.type = type;
		// The presenter receives this fragment, a HandlerCallback, as the receiver of its results.
		this.presenter = new FragmentBookPresenter(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Kept because initViews builds the adapter from it; onAttach runs before onCreateView, so
		// it is set by then.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		initViews(v);
		return v;
	}
	
	@Override
	protected void initViews(View v) {
		adapter = new CoinHistoryAdapter(activity);
		listView = (EndlessListView) v.findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		// Offsets the spinner with scaling on, starting at -30 px and ending at 128 px, so it
		// slides down from above the top edge.
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);
		emptyView = v.findViewById(R.id.empty_earn_flow);
		emptyText = (TextView) v.findViewById(R.id.tv_empty_desc);
		emptyImage = (ImageView) v.findViewById(R.id.img_empty);
		emptyText.setText("您还没有星币出入账记录");
		emptyImage.setImageResource(R.drawable.no_more_coin);
		// Once the empty view is set, the list shows it whenever the adapter has no records,
		// including before the first page arrives.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		// setRefreshing does not fire onRefresh, so the spinner is turned on by hand and
		// presenter.refresh is then called directly.
		refreshLayout.setRefreshing(true);
		presenter.refresh();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history;
	}
	
	@Override
	public boolean canLoadMore() {
		// While the presenter reports a load in progress, no request is made and false is
		// returned, which keeps repeated end-of-list callbacks from issuing overlapping page
		// requests.
		if(presenter.isLoading()){
			return false;
		}else{
			presenter.loadMore();
			return true;
		}
	}
	
	class CoinHistoryAdapter extends BaseAdapter{
		
		private Context context;
		private List<OrderRecord> records;
		/**
		 * Two-digit month and day separated by the literal 月 and 日 markers, in the default locale.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日"); 
		private LayoutInflater inflater;
		
		CoinHistoryAdapter(Activity context){
			this.context = context;
			this.records = new ArrayList<OrderRecord>();
			inflater = LayoutInflater.from(context);
		}
		
		public void clearRecords(){
			records.clear();
		}
		
		public void addRecords(List<OrderRecord> records){
			// Appends and never replaces; handleMessage clears the list first when the result is a
			// refresh.
			this.records.addAll(records);
		}

		@Override
		public int getCount() {						
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across a refresh that changes
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoinHistoryViewHolder viewHolder;
			// A new row is inflated and its child views are cached in a holder tag only when no
			// recycled view is given; a recycled row reuses its holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coinpay_list_item, null);
				viewHolder = new CoinHistoryViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.xingbizhifu_item_image);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_content);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_data);
				viewHolder.coinText = (TextView) convertView.findViewById(R.id.xingbizhifu_item_coin);
				viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.xingbizhifu_item_xiangq);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (CoinHistoryViewHolder) convertView.getTag();
			}
			// The record is stored under a separate key so that it does not overwrite the holder
			// kept as the plain tag.
			convertView.setTag(R.id.releated_item, records.get(position));
			return convertView;
		}
		
		class CoinHistoryViewHolder {
			private ImageView icon;
			private TextView contentText;
			private TextView dateText;
			private TextView coinText;
			private ImageView arrowIcon;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.peekData();
		// The spinner stops for every outcome, success or error, before the message code is
		// examined.
		refreshLayout.setRefreshing(false);
		switch (msg.what) {		
		case 1000:
			ProdOrderPage page = (ProdOrderPage) msg.obj;
			// An "action" of "refresh" replaces the list; any other action appends the page, as
			// load-more does.
			if(bundle.getString("action").equals("refresh")){
				adapter.clearRecords();
			}
			// Compared by int value: for example, page 3 of 3 sets no-more, while page 2 of 3
			// leaves the list idle for another load.
			if(page.getCurrentPage().intValue() == page.getPages().intValue()){
				listView.setState(EndlessListView.STATE_NO_MORE);
			}else{
				listView.setState(EndlessListView.STATE_IDLE);
			}
			records = page.getItems();
			adapter.addRecords(records);
			adapter.notifyDataSetChanged();
			break;
		case 9999:
			// Errors return the list to idle so loading can be triggered again; records already
			// shown stay in place.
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
	public void onRefresh() {
		// Pull-to-refresh shows its own spinner, so only the request is needed here.
		presenter.refresh();
	}
}

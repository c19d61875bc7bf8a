/*
 * Lists the coin journal of one record type as a paged list with pull-to-refresh and load-more.
 * CoinBookPresenter fetches the pages. initViews starts the first refresh, onRefresh repeats it on
 * a pull, and canLoadMore asks for the next page when EndlessListView reaches the end. Every reply
 * lands in handleMessage, which stops the spinner, clears the adapter on a refresh, appends the
 * page's records and sets the list state from the page counters. Tapping a row of type 1 or 2 that
 * carries an order number opens its detail page through Router.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.JournalRecord;
import com.garnevex.wallet.model.response.RecordPage;
import com.garnevex.wallet.presenter.CoinBookPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

/**
 * @Description：星币账本界面
 */

public class CoinBookListFragment extends ViewFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        EndlessListView.OnLoadMoreListener, HandlerCallback {

	/**
	 * The record type is fixed at construction (kept in the arguments) and passed to the
	 * presenter, so one instance shows a single journal type for its whole life.
	 */
	private CoinBookPresenter presenter;
	private Activity activity;
	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	private EndlessListView listView;
	private TextView emptyDescText;
	private HistoryAdapter adapter;
	/**
	 * Holds only the latest page's items; the adapter keeps the full list.
	 */
	private List<JournalRecord> records;
	private ImageView emptyImage;
	/**
	 * Kept both as a field and in the arguments, so a recreated fragment can rebuild the same
	 * presenter.
	 */
	private int type;

	/**
	 * For the system, which recreates the fragment this way and restores its arguments; onAttach
	 * then builds the presenter from the type kept there.
	 */
	public CoinBookListFragment() {
		pageName = "星币账本界面";
	}

	/**
	 * Builds the presenter right away and saves type in the arguments for the system to restore.
	 */
	public CoinBookListFragment(int type) {
		pageName = "星币账本界面";
		this.type = type;
		presenter = new CoinBookPresenter(type, this);
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super.onAttach because initViews builds the adapter from this activity,
		// and onCreateView runs only after attach.
		this.activity = activity;
		if (presenter == null) {
			// Reached after a system recreation. The arguments must then hold "type", so an
			// instance made with the no-arg constructor and no arguments cannot attach.
			type = getArguments().getInt("type");
			presenter = new CoinBookPresenter(type, this);
		}
		super.onAttach(activity);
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

		// Uses the activity saved in onAttach, which has already run by this point.
		adapter = new HistoryAdapter(activity);
		listView = (EndlessListView) view.findViewById(android.R.id.list);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		// Scaling is on; the spinner travels from 30 px above the top down to 128 px.
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);

		emptyView = view.findViewById(R.id.empty_earn_flow);
		emptyDescText =(TextView)view.findViewById(R.id.tv_empty_desc);
		emptyImage = (ImageView) view.findViewById(R.id.img_empty);
		emptyDescText.setText("您还没有星币出入账记录");
		emptyImage.setImageResource(R.drawable.no_more_coin);

		// The list shows emptyView by itself while the adapter count is 0.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);

		// The spinner is switched on by hand for the first load; every handleMessage call turns it
		// off, on success or error.
		refreshLayout.setRefreshing(true);
		// Started only after the list is wired up, so the reply always finds the adapter and list
		// in place.
		presenter.refresh();

		listView.setOnItemClickListener(this);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The record is the one bindView attached to this row. Any exception here is caught
			// and only printed, including a row with no record attached.
			JournalRecord record = (JournalRecord) view.getTag(R.id.releated_item);

			int journalType = record.getJournalType();
			Log.v("qiqiu", ""+journalType);
			String orderNo = record.getOrderNo();
			Log.v("qiqi", orderNo+"");
			// Only types 1 and 2 with a non-empty order number open a detail page. These are the
			// same types that show the arrow in bindView; other types do nothing.
			if(record.getOrderNo()!=null && !record.getOrderNo().equals(""))
			{
				switch (journalType) {
				case 1:
					// The order number is appended to the query as it is, without URL encoding.
					Router.open("com.garnevex.wallet://sec/coinrechangeDetail?orderNo="+orderNo, getActivity());
					break;

				case 2:
					Router.open("com.garnevex.wallet://sec/coinexchangeDetail?orderNo="+orderNo, getActivity());
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps its own list of rows: addItems appends to it and clear empties it, so pages accumulate
	 * until a refresh clears them.
	 */
	class HistoryAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<JournalRecord> items;
		/**
		 * One formatter per adapter, used only from getView on the UI thread.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM月dd日");

		HistoryAdapter(Activity activity) {
			context = activity;
			items = new ArrayList<JournalRecord>();
			inflater = LayoutInflater.from(activity);
		}

		public void clear() {
			items.clear();
		}

		/**
		 * Appends to the current rows; clearing on refresh is left to the caller.
		 */
		public void addItems(List<JournalRecord> items) {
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
			// Row ids are positions, so they change when rows are cleared and reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HistoryViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coinpay_list_item, null);
				viewHolder = new HistoryViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.xingbizhifu_item_image);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_content);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_data);
				viewHolder.coin = (TextView) convertView
						.findViewById(R.id.xingbizhifu_item_coin);
				viewHolder.arrow = (ImageView) convertView
						.findViewById(R.id.xingbizhifu_item_xiangq);

				// The holder uses the plain tag, and the record uses the R.id.releated_item key,
				// so the two never overwrite each other.
				convertView.setTag(viewHolder);
			} else {
				// A recycled row already carries its holder in the plain tag set when it was
				// inflated.
				viewHolder = (HistoryViewHolder) convertView.getTag();
			}

			bindView(convertView, position, viewHolder);

			return convertView;
		}

		class HistoryViewHolder {

			private ImageView icon;
			private TextView content; // 内容
			private TextView date; // 日期
			private TextView coin; // 星币
			private ImageView arrow;

		}

		public void bindView(View view, int position, HistoryViewHolder viewHolder) {
			// createTime is in seconds and must be non-null, because it is unboxed when multiplied
			// below.
			Long ts = items.get(position).getCreateTime();
			items.get(position).getUrl();

			int icon;
			
			// Unknown types fall back to the same icon as type 4.
			switch (items.get(position).getJournalType()) {
			case 1:
				icon = R.drawable.coinrechange;
				break;
			case 2:
				icon = R.drawable.history_coin_icon_exchang;
				break;
			case 3:
				icon = R.drawable.xizaiapp;
				break;
			case 4:
				icon = R.drawable.item_iocn_activity;
				break;
			case 5:
				icon = R.drawable.history_coin_icon_return;
				break;
			case 6:
				icon = R.drawable.coinsond;
				break;
			case 7:
				icon = R.drawable.icon_cardbooks_buy;
				break;

			default:
				icon = R.drawable.item_iocn_activity;
				break;
			}

			viewHolder.icon.setImageResource(icon);

			// Seconds become milliseconds for the formatter, so 1700000000 becomes 1700000000000
			// before "MM月dd日" formatting.
			String date = dateFormat.format(ts * AppConfig.MILLIS_PER_SECOND);

			viewHolder.date.setText(date);

			// Descriptions longer than 12 characters keep the first 11 plus "...". A 13-character
			// text therefore shows 11 characters, and a 12-character one stays whole.
			String content = items.get(position).getJournalDesc();
			/*
			 * 判断字体长度，修改相应的内容;
			 */
			if (content.length() > 12) {
				content = content.substring(0, 11) + "...";
			}
			viewHolder.content.setText(content);

			// Only positive amounts get a sign added: 50 shows "+50", -20 shows "-20", 0 shows
			// "0".
			viewHolder.coin.setText((items.get(position).getCoin()>0?"+":"")
					+ items.get(position).getCoin());

			/*
			 * 根据记录类型控制箭头显示，箭头显示则item可点击
			 */

			if (items.get(position).getJournalType() == 1 ||items.get(position).getJournalType() == 2)
				viewHolder.arrow.setVisibility(View.VISIBLE);
			else
				viewHolder.arrow.setVisibility(View.INVISIBLE);

			// Set on every bind so a recycled row always carries its current record for
			// onItemClick.
			view.setTag(R.id.releated_item, items.get(position));
		}

	}

	@Override
	public boolean canLoadMore() {
		// Returns false while a request is in flight, so a scroll cannot start a second page
		// request. Otherwise this call starts the next page itself.
		if (presenter.isLoading()) {
			return false;
		} else {
			presenter.loadMore();
			return true;
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// peekData returns null when the message has no data bundle, so only the success path
		// relies on it.
		Bundle bundle = msg.peekData();
		refreshLayout.setRefreshing(false);
		switch (msg.what) {
		// Codes 0 and 1 are both treated as a loaded page, with the RecordPage in obj.
		case 1:
		case 0:
			RecordPage response = (RecordPage) msg.obj;
			// A refresh clears the old rows so the first page replaces them rather than adding to
			// them. Success messages must carry an "action" extra.
			if (bundle.getString("action").equals("refresh")) {
				adapter.clear();
			}
			// intValue() compares values; == on two Integer objects would compare references. On
			// the last page the state is 2, and everything else goes back to 0.
			if (response.getCurrentPage().intValue() == response.getPages().intValue()) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}
			records = response.getItems();
			adapter.addItems(records);
			// Needed because neither clear nor addItems tells the list that its data changed.
			adapter.notifyDataSetChanged();
			break;
		case 9999:
			// Errors reset the state to 0 so loading more can be tried again.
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
		// Pull-to-refresh; the layout has already shown its spinner.
		presenter.refresh();
		
	}
	
	

}

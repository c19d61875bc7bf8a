/*
 * Shows the cards the user has bought as a pull-to-refresh list that fetches further pages when
 * scrolled to the end. initViews wires the views, turns the spinner on and calls onRefresh.
 * onRefresh and canLoadMore ask the PocketPresenter, which holds this fragment as its callback,
 * for the first or next page. handleMessage reads each reply by its what code: a page reply clears
 * the adapter when its action is refresh, appends the rows and sets the list's no-more or idle
 * state, while other codes show a toast. bindView stores each row's CardProduct in the view tag so
 * onItemClick can open its detail route.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.model.CardProductPage;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class BoughtFlowCardFragment extends ViewFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		EndlessListView.OnLoadMoreListener, HandlerCallback {
	private EndlessListView listView;
	private BoughtCardAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor. Rows show the card_logo_empty drawable while an image loads,
	 * when the URI is empty and when loading fails, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions displayOptions;
	private View emptyView;
	/**
	 * Created with this fragment as its callback during construction, so it exists before
	 * initViews sends the first request.
	 */
	private PocketPresenter presenter = new PocketPresenter(this);

	public BoughtFlowCardFragment() {
		pageName = "我的买入";
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.card_logo_empty)
				.showImageOnFail(R.drawable.card_logo_empty)
				.showImageOnLoading(R.drawable.card_logo_empty).build();
	}

	@Override
	protected void initViews(View rootView) {
		listView = (EndlessListView) rootView.findViewById(android.R.id.list);
		emptyView = rootView.findViewById(R.id.empty_view);
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh);
		// With scaling on, the pull spinner grows as it travels from offset -30 to 128 pixels.
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);

		adapter = new BoughtCardAdapter(getLayoutInflater(null));
		listView.setOnLoadMoreListener(this);
		// The list shows emptyView whenever the adapter reports zero rows, including before the
		// first reply arrives.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		emptyView = rootView.findViewById(R.id.empty_view);
		// Set by hand because calling onRefresh directly does not start the layout's spinner;
		// handleMessage clears it on every reply.
		refreshLayout.setRefreshing(true);
		onRefresh();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_my_buied;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// bindView stores the row's product under the releated_item key, so the clicked item is
		// read from the view rather than looked up by position.
		CardProduct card = (CardProduct) view.getTag(R.id.releated_item);
		Router.open("com.garnevex.wallet://sec/flowcardBuiedDetail", true, card);
	}

	@Override
	public void handleMessage(Message msg) {
		// Here the spinner is cleared for every reply, whatever arg1 holds.
		refreshLayout.setRefreshing(false);
		switch (msg.what) {
		case 9999:
			// Returns the list to idle so it may ask for a page again after a network failure.
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.network_error);
			break;

		case 3:
			CardProductPage page = (CardProductPage) msg.obj;
			int currentPage = page.getCurrentPage();
			int pages = page.getPages();

			// The action string in the data bundle tells a refresh reply apart from a load-more
			// reply.
			Bundle bundle = msg.peekData();
			String action = bundle.getString("action");
			// Once the last page arrives the list stops asking for more. For example, currentPage
			// 3 of pages 3 gives STATE_NO_MORE, while 2 of 3 stays idle.
			if (currentPage == pages) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}

			// A refresh reply replaces the rows; any other action appends them, so page 2 follows
			// page 1.
			if (action.equals("refresh")) {
				adapter.clear();
			}

			List<CardProduct> cards = page.getCards();
			adapter.appendCards(cards);
			// Needed after clear and appendCards, which change the backing list without telling
			// the list view.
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
		default:
			// Any code not listed above resets the list to idle and shows a generic error.
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}

	}

	@Override
	public boolean canLoadMore() {
		// While a request is in flight, no second one is started and false is returned.
		if (presenter.isLoading()) {
			return false;
		}
		// Starts the next-page request; handleMessage appends its rows.
		presenter.loadMoreBuiedList(null);
		return true;
	}

	@Override
	public void onRefresh() {
		// Requests the first page again. Both the pull gesture and initViews land here.
		presenter.refreshBuiedList(null);
	}

	/**
	 * Keeps rows in an in-memory list that only clear and appendCards change; callers must notify
	 * the list view afterwards, as handleMessage does.
	 */
	class BoughtCardAdapter extends BaseAdapter implements
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		private java.util.List<CardProduct> cards;
		private LayoutInflater inflater;

		public BoughtCardAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			cards = new ArrayList<CardProduct>();
		}

		public void clear() {
			cards.clear();
		}

		public void appendCards(List<CardProduct> newCards) {
			cards.addAll(newCards);
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int pos) {
			return cards.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return cards.get(pos).getCardId();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A row view is inflated and its children looked up only once. The holder rides in the
			// view's plain tag, so recycled views skip findViewById.
			if (view == null) {
				view = inflater.inflate(R.layout.item_my_card_buied, null);
				BoughtCardHolder holder = new BoughtCardHolder();
				holder.logoView = (AspectRoundedImageView) view.findViewById(R.id.store_logo);
				holder.fromView = (TextView) view.findViewById(R.id.tv_from);
				holder.closeTimeView = (TextView) view
						.findViewById(R.id.tv_close_time);
				holder.hintView = (TextView) view.findViewById(R.id.tv_hint);
				holder.prodTitleView = (TextView) view
						.findViewById(R.id.tv_prod_title);
				holder.storeNameView = (TextView) view
						.findViewById(R.id.tv_store_name);
				holder.cardCountView = (TextView) view
						.findViewById(R.id.tv_card_count);
				holder.coinView = (TextView) view.findViewById(R.id.tv_coin);
				holder.payButton = (TextView) view.findViewById(R.id.btn_pay);
				holder.layoutView = view.findViewById(R.id.item_layout);
				view.setTag(holder);
			}

			// Binding runs on every call, since a recycled view still shows the previous row's
			// content.
			bindView(view, cards.get(pos));
			return view;
		}

		private void bindView(View view, CardProduct prod) {
			BoughtCardHolder holder = (BoughtCardHolder) view.getTag();
			String from = "";
			String phone = prod.getFromCustomerMobile();
			// 手机号中间四位打码
			if (phone.length() >= 7) {
				// For example, 12345678901 becomes 来自123****8901: the first three characters are
				// kept, then the mask, then everything from index 7 on.
				from = "来自"+phone.substring(0, 3) + "****" + phone.substring(7);
			} else {
				// Numbers shorter than seven characters are not masked; the customer id is shown
				// instead.
				from = "来自"+prod.getFromCustomerId();
			}
			holder.fromView.setText(from);
			holder.prodTitleView.setText(prod.getProdName());
			holder.storeNameView.setText(prod.getMainName());// 商铺名称
			holder.cardCountView.setText(prod.getRemain() + "张");
			// Total coins are remain times launchPrice; for example, 4 cards at 25 each show 100
			// before the suffix.
			holder.coinView.setText(prod.getRemain() * prod.getLaunchPrice()
					+ "星币");

			// Carrier ids 1, 2 and 3 each pick their own background drawable; any other id sets
			// none.
			if (prod.getCarrierId() == 1) {
				holder.layoutView.setBackgroundResource(R.drawable.my_card_cmcc);
			} else if (prod.getCarrierId() == 2) {				
				holder.layoutView.setBackgroundResource(R.drawable.my_card_ctcc);
			}else if (prod.getCarrierId() == 3) {				
				holder.layoutView.setBackgroundResource(R.drawable.my_card_cucc);
			}
			
			imageLoader.displayImage(prod.getImageUrl(),
					holder.logoView, displayOptions);

			// Made visible up front because the last branch hides it, and this view may be
			// recycled for a row with another status.
			holder.hintView.setVisibility(View.VISIBLE);
			if(prod.getStatus()==3){
														//成功
				holder.payButton.setText("查看详情");
				// Status 3 gets a black outline detail button and no close time.
				holder.payButton.setTextColor(Color.parseColor("#000000"));
				holder.payButton.setBackgroundResource(R.drawable.selector_btn_nofill_black);
				holder.closeTimeView.setVisibility(View.GONE);				
				holder.hintView.setText("订单完成");
				holder.hintView.setTextColor(Color.parseColor("#000000"));
			}else if(prod.getStatus()==2){	
				// Formats in the device's default time zone.
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
				// The close time is tradeTime plus sortIndex seconds, shown as HH:mm. For example,
				// a trade at 10:00 with sortIndex 1800 shows 10:30.
				holder.closeTimeView.setText("将于"+fmt.format(new Date(
						prod.getTradeTime().getTime() + prod.getSortIndex() * 1000)));
				holder.closeTimeView.setVisibility(View.VISIBLE);

				holder.hintView.setText("订单关闭");
				// Status 2 shows the hint in red and turns the button into a filled pay button.
				holder.hintView.setTextColor(getResources().getColor(R.color.default_red_active));
				holder.payButton.setTextColor(Color.parseColor("#ffffff"));
				holder.payButton.setText("立即支付");
				holder.payButton.setBackgroundResource(R.drawable.selector_btn_common);
			}else if(prod.getStatus()==1){	
														//未完成，被关闭
				holder.closeTimeView.setVisibility(View.GONE);
				// Status 1 hides the close time and sets only the hint text.
				holder.hintView.setText("订单关闭");
			}else{
				// Any other status hides both the close time and the hint.
				holder.closeTimeView.setVisibility(View.GONE);				
				holder.hintView.setVisibility(View.GONE);
			}			
			// Stored under its own key so it does not replace the holder kept in the plain tag.
			view.setTag(R.id.releated_item, prod);			
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// Sizes the view to the bitmap's aspect ratio at the view's current width. For
			// example, a 200×100 bitmap in a 300-wide view gets height 300 × 100 / 200 = 150;
			// integer division rounds down.
			int originWidth = bitmap.getWidth();
			int originHeight = bitmap.getHeight();
			int actualWidth = view.getWidth();
			int targetHeight = actualWidth * originHeight / originWidth;

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = actualWidth;
			params.height = targetHeight;
			view.setLayoutParams(params);

		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}

		@Override
		public void onLoadingStarted(String s, View view) {

		}

		@Override
		public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

		}

		class BoughtCardHolder {
			public AspectRoundedImageView logoView;
			public TextView fromView;
			public TextView prodTitleView;
			public TextView storeNameView;
			public TextView cardCountView;
			public TextView coinView;
			public TextView payButton;
			public View layoutView;
			public TextView closeTimeView;
			public TextView hintView;
		}

	}

}

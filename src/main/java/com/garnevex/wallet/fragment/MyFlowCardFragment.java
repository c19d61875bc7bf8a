/*
 * Lists the user's own flow cards with pull-to-refresh and paging at the end of the list, plus a
 * button that opens a launch URL. initViews wires the views and issues the first refresh.
 * onRefresh and canLoadMore ask the PocketPresenter, built with this fragment as its callback, for
 * the first or next page. handleMessage applies a page reply by clearing the rows on a refresh
 * action and appending them otherwise. Rows are built with a view holder, and bindView stores each
 * row's CardProduct in the row's tag so onItemClick can open the detail route.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Bitmap;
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
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.model.CardProductPage;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class MyFlowCardFragment extends ViewFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, EndlessListView.OnLoadMoreListener,
		HandlerCallback {
	private EndlessListView listView;
	private MyCardAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row: placeholder drawable while loading, for an empty URI and on failure,
	 * with memory and disk caching.
	 */
	private DisplayImageOptions displayOptions;
	private View emptyView;
	private View launchButton; // 立刻发布
	/**
	 * Created with this fragment as its callback before any view exists.
	 */
	private PocketPresenter presenter = new PocketPresenter(this);

	public MyFlowCardFragment() {
		pageName = "我的流量卡";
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
		// The layout must contain btn_2_launch, since the result is used without a null check.
		launchButton = rootView.findViewById(R.id.btn_2_launch);
		launchButton.setOnClickListener(this);// 立刻发布
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);

		adapter = new MyCardAdapter(getLayoutInflater(null));
		listView.setOnLoadMoreListener(this);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		emptyView = rootView.findViewById(R.id.empty_view);
		// The spinner is set by hand because the direct onRefresh call below does not start it.
		refreshLayout.setRefreshing(true);
		onRefresh();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_list;
	}

	@Override
	public void onClick(View v) {
		// Only the launch button is handled; any other view passed here does nothing.
		if (v == launchButton) {
			// The target URL is read from UserUtils at click time, not stored in this fragment.
			Router.open(UserUtils.getInstance().getUrlLaunch(), true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// A reply whose arg1 is 1 leaves the spinner running; every other reply stops it.
		if (msg.arg1 != 1) {
			refreshLayout.setRefreshing(false);
		}

		switch (msg.what) {
		case 9999:
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.network_error);
			break;

		// Page replies for this list use code 2; any other unlisted code falls to the default
		// error branch.
		case 2:
			CardProductPage page = (CardProductPage) msg.obj;
			int currentPage = page.getCurrentPage();
			int pages = page.getPages();

			Bundle bundle = msg.peekData();
			String action = bundle.getString("action");
			// For example, page 5 of 5 sets STATE_NO_MORE so scrolling stops asking, while page 4
			// of 5 goes back to idle.
			if (currentPage == pages) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}

			// A refresh reply replaces the rows; a load-more reply adds to the end.
			if (action.equals("refresh")) {
				adapter.clear();
			}

			List<CardProduct> cards = page.getCards();
			adapter.appendCards(cards);
			// Must follow the list changes so the list view re-reads getCount and getView.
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
			// Unlisted codes reset the list to idle so a later scroll can retry.
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}

	@Override
	public boolean canLoadMore() {
		// Returns false without a new request while one is still running.
		if (presenter.isLoading()) {
			return false;
		}
		presenter.loadMoreList(null);
		return true;
	}

	@Override
	public void onRefresh() {
		// Asks for the first page; its reply clears the adapter in handleMessage.
		presenter.refreshList(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// Reads the product bindView attached to the row view, not the adapter position.
		CardProduct card = (CardProduct) view.getTag(R.id.releated_item);
		Router.open("com.garnevex.wallet://sec/flowcardDetail", true, card);
	}

	/**
	 * Backs the list with an in-memory list changed only through clear and appendCards, which do
	 * not notify the list view themselves.
	 */
	class MyCardAdapter extends BaseAdapter implements
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		private java.util.List<CardProduct> cards;
		private LayoutInflater inflater;

		public MyCardAdapter(LayoutInflater inflater) {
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
			// Row ids are the card ids rather than positions.
			return cards.get(pos).getCardId();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Inflation and child lookups run only for a new row view; the holder is kept in the
			// plain tag for reuse.
			if (view == null) {
				view = inflater.inflate(R.layout.item_my_card, null);
				MyCardHolder holder = new MyCardHolder();
				holder.logoView = (AspectRoundedImageView) view
						.findViewById(R.id.store_logo);
				holder.titleView = (TextView) view.findViewById(R.id.item_title);
				holder.validDateView = (TextView) view
						.findViewById(R.id.item_valid_date);
				holder.scopeView = (TextView) view
						.findViewById(R.id.tv_prod_scope);
				holder.cardCountView = (TextView) view
						.findViewById(R.id.tv_card_count);
				holder.flowView = (TextView) view.findViewById(R.id.item_flow);
				holder.layoutView = view.findViewById(R.id.item_layout);
				view.setTag(holder);
			}

			bindView(view, pos);
			return view;
		}

		/**
		 * Binds by position, reading cards.get(pos) again for each field.
		 */
		private void bindView(View view, int pos) {
			MyCardHolder holder = (MyCardHolder) view.getTag();

			// Turns the card's scope code into display text through AppConfig.USAGE_SCOPE_LABELS.
			String scope = AppConfig.USAGE_SCOPE_LABELS.get(cards.get(pos).getScope());
			String validDate = cards.get(pos).getValidDate();
			String imageUrl = cards.get(pos).getImageUrl();
			// Values of 1000 and up are divided by 1000 and marked G; smaller ones are marked M.
			// So 1000 takes the G branch and 999 the M branch.
			if (cards.get(pos).getParValue() >= 1000) {
				holder.flowView.setText((cards.get(pos).getParValue() / 1000)
						+ "G");
			} else {
				holder.flowView.setText(cards.get(pos).getParValue() + "M");
			}
			holder.titleView.setText(cards.get(pos).getProdName());
			// Prefixing an empty string hands setText text, because TextView.setText(int) would
			// read a bare int as a string resource id.
			holder.cardCountView.setText(""+cards.get(pos).getRemain());			
			holder.scopeView.setText(scope);
			holder.validDateView.setText(validDate);
			// Carrier ids 1, 2 and 3 map to their own card background; other ids set none.
			if (cards.get(pos).getCarrierId() == 1) {
				holder.layoutView.setBackgroundResource(R.drawable.card_bg_cmcc);
			} else if (cards.get(pos).getCarrierId() == 2) {
				holder.layoutView.setBackgroundResource(R.drawable.card_bg_ctcc);
			} else if (cards.get(pos).getCarrierId() == 3) {
				holder.layoutView.setBackgroundResource(R.drawable.card_bg_cucc);
			} 
			imageLoader.displayImage(imageUrl, holder.logoView,
					displayOptions);
			// Kept under a separate key from the holder so onItemClick can fetch the product.
			view.setTag(R.id.releated_item, cards.get(pos));			
		}

		// 获取图片后，动态计算图片尺寸，并resize
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// For example, a 120×60 bitmap in a 240-wide view gets height 240 × 60 / 120 = 120,
			// using integer division.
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

		/**
		 * Caches one row's child views so binding needs no lookups.
		 */
		class MyCardHolder {
			public AspectRoundedImageView logoView;
			public TextView cardCountView;
			public TextView flowView;
			public TextView titleView;
			public TextView scopeView;
			public TextView validDateView;
			public View layoutView;
		}

	}

}

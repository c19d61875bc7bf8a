/*
 * Lists the flow cards the user has put up for transfer, filtered by a listType given at
 * construction, with pull-to-refresh and paging at the end of the list. initViews wires the views
 * and starts the first refresh. onRefresh and canLoadMore pass listType to the PocketPresenter,
 * which holds this fragment as its callback. handleMessage applies page replies and answers the
 * put-off and update results by refreshing. For listType 0, each row also shows a put-off button,
 * and an update button that is enabled only when the card's refresh time is more than a day old.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.model.CardProductPage;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.view.EndlessListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class MyListedFlowCardFragment extends ViewFragment implements
		SwipeRefreshLayout.OnRefreshListener, EndlessListView.OnLoadMoreListener,
		HandlerCallback {
	private EndlessListView listView;
	private ListedCardAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private View emptyView;
	/**
	 * Chosen at construction. It selects which list the presenter fetches, and a value of 0 makes
	 * each row show its action buttons.
	 */
	private int listType = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	/**
	 * Created with this fragment as its callback; every request made here carries listType.
	 */
	PocketPresenter presenter = new PocketPresenter(this);

	/**
	 * For the system, which rebuilds the page after a rotation; the screen then puts a new page in its
	 * place.
	 */
	public MyListedFlowCardFragment() {
		// Defaults to type 0, the list whose rows show action buttons.
		this(0);
	}

	public MyListedFlowCardFragment(int listType) {
		super();
		pageName = "我的转让";
		this.listType = listType;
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
		refreshLayout.setProgressViewOffset(true, -30, 128);
		refreshLayout.setOnRefreshListener(this);

		adapter = new ListedCardAdapter(getLayoutInflater(null));
		listView.setOnLoadMoreListener(this);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);

		emptyView = rootView.findViewById(R.id.empty_view);
		// The spinner is set by hand because the direct onRefresh call below does not start it.
		refreshLayout.setRefreshing(true);
		onRefresh();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_my_saled;
	}

	@Override
	public void handleMessage(Message msg) {
		// A reply whose arg1 is 1 keeps the spinner turning; any other reply stops it.
		if (msg.arg1 != 1) {
			refreshLayout.setRefreshing(false);
		}

		switch (msg.what) {
		case 9999:
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.network_error);
			break;

		// Page replies for this list use code 4.
		case 4:
			CardProductPage page = (CardProductPage) msg.obj;
			int currentPage = page.getCurrentPage();
			int pages = page.getPages();

			Bundle bundle = msg.peekData();
			String action = bundle.getString("action");
			// For example, page 2 of 2 sets STATE_NO_MORE, while page 1 of 2 leaves the list idle
			// and able to load more.
			if (currentPage == pages) {
				listView.setState(EndlessListView.STATE_NO_MORE);
			} else {
				listView.setState(EndlessListView.STATE_IDLE);
			}

			// A refresh reply replaces the rows; any other action appends them.
			if (action.equals("refresh")) {
				adapter.clear();
			}

			List<CardProduct> cards = page.getCards();
			adapter.appendCards(cards);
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
		// Codes 7 and 8 both show a toast and then reload page one, so the rows reflect the
		// change.
		case 7:
			ToastUtils.showShort("下架成功");
			onRefresh();
			break;
		case 8:
			ToastUtils.showShort("更新成功");
			onRefresh();
			break;
		default:
			listView.setState(EndlessListView.STATE_IDLE);
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}

	@Override
	public boolean canLoadMore() {
		// Refuses with false while the presenter is still loading, so pages are not requested
		// twice.
		if (presenter.isLoading()) {
			return false;
		}
		// listType is passed again so further pages come from the same list.
		presenter.loadMoreListByType(listType, null);
		return true;
	}

	@Override
	public void onRefresh() {
		// The reply with action refresh clears the rows before the new ones are appended.
		presenter.refreshListByType(listType, null);
	}

	/**
	 * Rows live in an in-memory list that handleMessage changes through clear and appendCards
	 * before calling notifyDataSetChanged.
	 */
	class ListedCardAdapter extends BaseAdapter implements
			com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
		private java.util.List<CardProduct> cards;
		private LayoutInflater inflater;
		final MyListedFlowCardFragment fragment = MyListedFlowCardFragment.this;

		public ListedCardAdapter(LayoutInflater inflater) {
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
			// A new row view is inflated and its children found only once; the holder is kept in
			// the plain tag for reuse.
			if (view == null) {
				view = inflater.inflate(R.layout.item_my_card_sale, null);
				ListedCardHolder holder = new ListedCardHolder();
				holder.logoView = (AspectRoundedImageView) view.findViewById(R.id.store_logo);
				holder.prodTitleView = (TextView) view
						.findViewById(R.id.tv_prod_title);
				holder.storeNameView = (TextView) view
						.findViewById(R.id.tv_store_name);
				holder.cardCountView = (TextView) view
						.findViewById(R.id.tv_card_count);
				holder.coinView = (TextView) view.findViewById(R.id.tv_coin);
				// 按钮
				holder.buttonLayout = view.findViewById(R.id.btn_layout);
				holder.putOffButton = view.findViewById(R.id.btn_putoff);// 下架
				holder.refreshButton = (TextView) view
						.findViewById(R.id.btn_refresh);// 更新
				holder.layoutView = view.findViewById(R.id.item_layout);
				view.setTag(holder);
			}

			bindView(view, cards.get(pos));
			return view;
		}

		private void bindView(View view, CardProduct prod) {
			ListedCardHolder holder = (ListedCardHolder) view.getTag();

			holder.prodTitleView.setText(prod.getProdName());
			holder.storeNameView.setText(prod.getMainName());// 商铺名称
			holder.cardCountView.setText(prod.getRemain() + "张");
			// Coins are remain times launchPrice; for example, 3 cards at 40 each give 120.
			holder.coinView.setText(prod.getRemain() * prod.getLaunchPrice()
					+ "星币");
			// Carrier ids 1, 2 and 3 each set their own background; other ids set none.
			if (prod.getCarrierId() == 1) {
				holder.layoutView.setBackgroundResource(R.drawable.my_card_cmcc);
			} else if (prod.getCarrierId() == 2) {				
				holder.layoutView.setBackgroundResource(R.drawable.my_card_ctcc);
			}else if (prod.getCarrierId() == 3) {				
				holder.layoutView.setBackgroundResource(R.drawable.my_card_cucc);
			}
			imageLoader.displayImage(prod.getImageUrl(),
					holder.logoView, displayOptions);
			// Kept under its own key so the holder in the plain tag stays intact.
			view.setTag(R.id.releated_item, prod);
			
			// Only listType 0 makes the button row visible and wires its listeners.
			if (listType == 0) {
				holder.buttonLayout.setVisibility(View.VISIBLE);
				// A new listener holding this adapter and the row's product is attached on each
				// bind, replacing the one from the view's previous row.
				holder.putOffButton
						.setOnClickListener(new FirstOptionClickListener(this,
								prod));
				// 更新：距上次更新超过一天才可再次更新
				if (new Date().getTime() - prod.getRefreshTime().getTime() > 24 * 3600 * 1000) {
					// The window is 24 × 3600 × 1000 = 86,400,000 ms. A card refreshed 25 hours
					// ago gets an active button; one refreshed 23 hours ago gets the refreshed
					// style.
					holder.refreshButton.setText("更新");
					holder.refreshButton.setBackgroundResource(R.drawable.selector_btn_common);
					holder.refreshButton
							.setOnClickListener(new SecondOptionClickListener(
									this, prod));
				} else {
					// The listener is cleared so a recycled row cannot fire an update for a card
					// still inside the one-day window.
					holder.refreshButton.setOnClickListener(null);
					holder.refreshButton.setText("已更新");
					holder.refreshButton
							.setBackgroundResource(R.drawable.card_btn_refreshed);
				}
			}
		}

		// 获取图片后，动态计算图片尺寸，并resize
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// For example, a 300×150 bitmap in a 600-wide view gets height 600 × 150 / 300 = 300;
			// integer division drops any remainder.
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
		 * Caches one row's child views, including the two action buttons, so binding needs no
		 * lookups.
		 */
		class ListedCardHolder {
			public AspectRoundedImageView logoView;
			public TextView prodTitleView;
			public TextView storeNameView;
			public TextView cardCountView;
			public TextView coinView;
			public View layoutView;
			public View buttonLayout;// 按钮布局
			public View putOffButton;// 下架按钮
			public TextView refreshButton;// 更新按钮
		}

	}

}

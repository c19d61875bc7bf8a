/*
 * bindCardInfo reads a CardProduct from the arguments, fills the header from it, and builds the
 * exchange, price and gift tabs, giving each one this fragment and the same cardInfo. The tabs
 * call back into hideHeader, showHeader and updateRemain. These need initViews to have run, and
 * updateRemain also needs cardInfo, which is set only when arguments exist. onPageSelected records
 * one tracker event per tab type, and bindCardInfo records the first tab's event itself.
 */
package com.garnevex.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabLineIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one card: a header with the card's fields above a three-tab pager. Each tab
 * receives this fragment so it can hide or show the header and update the remaining count.
 */
public class MyFlowCardDetailFragment extends ViewFragment implements
		ViewPager.OnPageChangeListener {

	private TabLineIndicator tabIndicator;
	private FragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Null until bindCardInfo runs with arguments. Both the adapter and onPageSelected read it.
	 */
	private List<Fragment> fragments;
	private View headerLayout;
	private String cardCode;
	/**
	 * The same object is handed to all three tabs, and updateRemain changes its remain in place.
	 */
	private CardProduct cardInfo;

	private AspectRoundedImageView storeLogo;
	private TextView productTitle;
	private TextView flowText;
	private TextView validDateText;
	private TextView scopeText;
	private TextView countText;
	private View itemLayout;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * card_logo_empty is shown while a logo loads, when loading fails, and for an empty URL.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.card_logo_empty)
			.showImageForEmptyUri(R.drawable.card_logo_empty).showImageOnFail(R.drawable.card_logo_empty).build();

	public MyFlowCardDetailFragment() {
		pageName = "流量卡明细";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_detail;
	}

	@Override
	protected void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.details);
		tabIndicator = (TabLineIndicator) view.findViewById(R.id.titles);

		headerLayout = view.findViewById(R.id.header_layout);

		storeLogo = (AspectRoundedImageView) view.findViewById(R.id.store_logo);
		productTitle = (TextView) view.findViewById(R.id.tv_prod_title);
		flowText = (TextView) view.findViewById(R.id.tv_flow);
		validDateText = (TextView) view.findViewById(R.id.tv_prod_valid_date);
		scopeText = (TextView) view.findViewById(R.id.tv_prod_scope);
		countText = (TextView) view.findViewById(R.id.tv_card_count);
		itemLayout = view.findViewById(R.id.item_layout);

		// Without arguments nothing is bound and the pager gets no adapter.
		bindCardInfo();

	}

	public void bindCardInfo() {
		Bundle params = getArguments();
		if (params != null) {
			// The arguments must carry a CardProduct under "_data". Every field below is read from
			// it with no null check.
			cardInfo = (CardProduct) params.getSerializable("_data");
			cardCode = cardInfo.getCardId().toString();
			String remain = cardInfo.getRemain().toString();
			String scopeLabel = AppConfig.USAGE_SCOPE_LABELS.get(cardInfo
					.getScope());
			String validDate = cardInfo.getValidDate();
			String logoUrl = cardInfo.getImageUrl();

			productTitle.setText(cardInfo.getProdName());
			// The par value gets an "M" suffix, so 500 is shown as "500M".
			flowText.setText(cardInfo.getParValue() + "M");
			countText.setText(remain);
			scopeText.setText(scopeLabel);
			validDateText.setText(validDate);

			// The logo loads asynchronously; the header text is already set while it loads.
			imageLoader.displayImage(logoUrl, storeLogo, displayOptions);

			// Operators 1, 2 and 3 each pick a background. Any other value keeps the layout's own
			// background.
			if (cardInfo.getCarrierId().intValue() == 1) {
				itemLayout.setBackgroundResource(R.drawable.card_detail_bg_cmcc);
			} else if (cardInfo.getCarrierId().intValue() == 2) {
				itemLayout.setBackgroundResource(R.drawable.card_detail_bg_ctcc);
			} else if (cardInfo.getCarrierId().intValue() == 3) {
				itemLayout.setBackgroundResource(R.drawable.card_detail_bg_cucc);
			}
			// The list order is the tab order. Titles and selection events are matched by type,
			// not by index, so reordering only moves the tabs.
			fragments = new ArrayList<Fragment>(3);

			// 加入兑换视图
			lifecycleTracker.recordEvent(getActivity(), 14, "");
			// The event sent just above is the one onPageSelected sends for this tab. ViewPager
			// does not report the first page as selected.
			FlowCardExchangeFragment exchangeFragment = new FlowCardExchangeFragment(
					this, cardInfo);

			fragments.add(exchangeFragment);
			// 加入流量转让视图
			FlowCardPriceFragment priceFragment = new FlowCardPriceFragment(
					this, cardInfo);
			fragments.add(priceFragment);

			// 加入流量转赠视图
			FlowCardGiftFragment giftFragment = new FlowCardGiftFragment(this,
					cardInfo);
			fragments.add(giftFragment);

			// The child manager is used because the pages live inside this fragment.
			pagerAdapter = new DetailPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);

			tabIndicator.setColor("#fdc607");
			tabIndicator.setDefaultTextColor("#ffffff");
			// The line width is given in dp and converted to pixels by ViewUtils for this
			// activity's screen.
			tabIndicator.setLineWidth(ViewUtils
					.dpToPx(getActivity(), 6.0F));
			// The adapter must already be set here, because the indicator reads page count and
			// titles from it.
			tabIndicator.setViewPager(viewPager);
			// Page changes are listened for through the indicator, which holds the pager's
			// listener.
			tabIndicator.setOnPageChangeListener(this);
		}
	}

	/**
	 * Both header methods need initViews to have run, since headerLayout is found there.
	 */
	public void hideHeader() {
		headerLayout.setVisibility(View.GONE);
	}

	public void showHeader() {
		headerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The count is added to the stored remaining value: a remain of 3 with -1 shows "2".
	 */
	public void updateRemain(int count) {
		// The stored remain changes as well, so a later call builds on the new count: 3 with -1
		// and then -1 again shows "1".
		cardInfo.setRemain(cardInfo.getRemain() + count);
		countText.setText("" + cardInfo.getRemain());
	}

	/**
	 * Serves the fragments list built in bindCardInfo. Count and items are read from it each time.
	 */
	class DetailPagerAdapter extends FragmentPagerAdapter {
		DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Fragment frg = fragments.get(position);
			// Titles are chosen by page type. Any other type falls back to the base adapter's
			// title.
			if (frg instanceof FlowCardExchangeFragment)
				return "兑换";
			else if (frg instanceof FlowCardPriceFragment)
				return "转让";
			else if (frg instanceof FlowCardGiftFragment)
				return "转赠";
			return super.getPageTitle(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Event 14 goes with the exchange tab, 15 with the price tab and 16 with the gift tab. A
		// page of any other type records nothing.
		Fragment frg = fragments.get(pos);
		if (frg instanceof FlowCardExchangeFragment) {
			lifecycleTracker.recordEvent(getActivity(), 14, "");
		} else if (frg instanceof FlowCardPriceFragment) {
			lifecycleTracker.recordEvent(getActivity(), 15, "");
		} else if (frg instanceof FlowCardGiftFragment) {
			lifecycleTracker.recordEvent(getActivity(), 16, "");
		}
	}
}

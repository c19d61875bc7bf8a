/*
 * Shows the products that can be exchanged for the signed-in phone number as a two-column grid,
 * plus a share button that offers a coupon. loadPhoneNumber formats the number and calls
 * onRefresh, whose presenter reply arrives in handleMessage. On a product list reply,
 * handleMessage stores it in exchangeData, takes out the promo product, then runs renderProducts
 * and updateShareButton, which both read exchangeData. Item taps set selectedView through
 * ExchangeItemClickListener, and the exchange button sends the selected product to onDialogResult,
 * which opens the purchase dialog. A share with result 0 is reported to the share presenter; its
 * reply (code 6) marks the coupon claimed and lowers prices.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.bind.dialog.ExchangeCoinDialog;
import com.garnevex.wallet.model.Article;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.ProductBinding;
import com.garnevex.wallet.model.response.ShareResponse;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.ExchangePresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.common.os.handler.HandlerCallback;

public class ExchangeListFragment extends ViewFragment implements OnRefreshListener,
		TextWatcher, OnClickListener, DialogResultCallback, ShareHelper.OnShareListener, HandlerCallback {

	/**
	 * Always prints two decimals, so 1234 cents divided by 100 shows as "12.34".
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

	private Context context;

	private TextView phoneAreaView;
	private TextView phoneRegionView;
	private LinearLayout productList;
	private TextView shareButton;
	private View exchangeButton;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeRefresh;
	private View emptyView;
	/**
	 * Null until the first product list reply; every method that reads the reply dereferences it.
	 */
	private ShareResponse exchangeData;
	/**
	 * The product with prodType 3, removed from the displayed list; its id is later written into
	 * the selected product's description before the purchase dialog opens.
	 */
	private Product promoProduct;
	private FragmentActivity hostActivity;
	/**
	 * 当前选中的列表项
	 */
	View selectedView = null;
	/**
	 * 记录分享的优惠券
	 */
	private Article selectedCoupon = null;
	/**
	 * One listener shared by all item views; it reads and writes selectedView on this fragment.
	 */
	private OnClickListener itemClickListener = new ExchangeItemClickListener(this);

	private UserUtils accountManager = UserUtils.getInstance();

	private EarnFlowPresenter shareController = new EarnFlowPresenter(this);
	private ExchangePresenter refreshPresenter = new ExchangePresenter(this);

	public ExchangeListFragment() {
		pageName = "兑换列表";
	}

	@Override
	public void onAttach(Activity activity) {
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// renderProducts builds its row layouts with this context.
		context = getActivity();
		return view;
	}

	@Override
	protected void initViews(View rootView) {
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		emptyView = rootView.findViewById(R.id.prodcut_empty_view);
		productList = (LinearLayout) rootView.findViewById(R.id.layout_product_list);
		exchangeButton = rootView.findViewById(R.id.btn_exchange);
		shareButton = (TextView) rootView.findViewById(R.id.btn_share);
		phoneAreaView = (TextView) rootView.findViewById(R.id.phone_area);
		phoneRegionView = (TextView) rootView.findViewById(R.id.phone_guishu);

		shareButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		shareButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);

		// Used by renderProducts to inflate each item layout.
		inflater = getLayoutInflater(null);

		// Spinner travels from -30 to 128 pixels as the user pulls.
		swipeRefresh.setProgressViewOffset(true, -30, 128);
		swipeRefresh.setOnRefreshListener(this);

		// Runs last because it writes phoneAreaView and starts the swipeRefresh spinner, which
		// must already be looked up.
		loadPhoneNumber();
	}

	/**
	 * 获取符合分享条件的优惠券
	 */
	private void updateShareButton() {
		// Either early return leaves the share button's visibility as it was.
		Map<Integer, Article> coupons = exchangeData.getShareDonateProd();
		if (coupons == null) {
			return;
		}
		Map<String, List<ProductBinding>> bindings = exchangeData.getCustomerShareChannel();
		if (bindings == null) {
			return;
		}

		int donateFlow = 0;
		Collection<Article> shareCoupons = coupons.values();
		Collection<List<ProductBinding>> shareBindings = bindings.values();
		// Picks the first unclaimed coupon (customer id 0) that any product binding donates to,
		// using the largest donate among its bindings; for example, bindings of 50 and 100 give
		// 100.
		for (Article coupon : shareCoupons) {
			if (coupon.getCustomerId() != 0) {
				continue;
			}
			for (List<ProductBinding> binds : shareBindings) {
				for (ProductBinding bind : binds) {
					if (bind.getScId().equals(coupon.getScId())) {
						if (bind.getDonate() > donateFlow) {
							donateFlow = bind.getDonate();
						}
					}
				}
			}
			// donateFlow only becomes nonzero just before this break, so each coupon that reaches
			// the end of the loop starts from 0.
			if (donateFlow != 0) {
				selectedCoupon = coupon;
				break;
			}
		}
		// If donateFlow is 0, the short-circuit skips selectedCoupon, which may not have been set.
		if (donateFlow == 0 || PhoneUtils.isBlank(selectedCoupon.getChannelTitle())) {
			shareButton.setVisibility(View.GONE);
			return;
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}

		String promotion = selectedCoupon.getChannelTitle();
		// A title containing %d gets the donate amount, so "share for %dM" with 100 becomes "share
		// for 100M".
		if (promotion.contains("%d")) {
			shareButton.setText(String.format(promotion, donateFlow));
		} else {
			shareButton.setText(promotion);
		}
	}

	/**
	 * 读取手机号码
	 */
	private void loadPhoneNumber() {
		String phone = accountManager.getCellphone();
		if (!PhoneUtils.isPhoneNumber(phone)) {
			return;
		}
		// Splits the number 3-4-4, so "12345678901" shows as "123 4567 8901".
		String area = phone.substring(0, 3);
		String region = phone.substring(3, 7);
		String regionCode = phone.substring(7, 11);
		phoneAreaView.setText(area + " " + region + " " + regionCode);

		// The list is only loaded when the stored number passes the check above.
		swipeRefresh.setRefreshing(true);
		onRefresh();
	}

	private void renderProducts() {
		List<Product> products = exchangeData.getProducts();
		int size = products.size();
		if (size == 0) {
			String emptyText = exchangeData.getMsg();
			// A blank server message falls back to the built-in "no products yet" text.
			if (PhoneUtils.isBlank(emptyText)) {
				emptyText = "暂无可兑换产品，敬请期待";
			}
			productList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			((TextView) emptyView.findViewById(R.id.tv_empty_desc)).setText(emptyText);
			return;
		}
		emptyView.setVisibility(View.GONE);
		productList.setVisibility(View.VISIBLE);
		// Clears earlier rows so a refresh rebuilds the grid from scratch.
		productList.removeAllViews();
		View itemView = null;
		LinearLayout parentView = new LinearLayout(context);
		for (int index = 0; index < size; ++index) {
			Product product = products.get(index);

			// Even indexes start a new horizontal row and odd ones first add a 1-pixel grey
			// separator, so 5 products give rows [0, 1], [2, 3], [4].
			if (index % 2 == 0) { // 0， 2， 4
				parentView = new LinearLayout(context);
				parentView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				parentView.setWeightSum(1);
				parentView.setOrientation(LinearLayout.HORIZONTAL);
				productList.addView(parentView);
			} else {
				View separator = new View(context);
				separator.setLayoutParams(new ViewGroup.LayoutParams(1,
						ViewGroup.LayoutParams.MATCH_PARENT));
				separator.setBackgroundColor(Color.parseColor("#d8d8d8"));
				parentView.addView(separator);
			}

			// Recommend 0 uses the red layout with its title hidden, 1 the red layout with its
			// title shown, and 2 the grey layout, which the click listener ignores.
			switch (product.getRecommend()) {
				case 0:
					itemView = inflater.inflate(R.layout.item_exchange_list_red, null);
					itemView.findViewById(R.id.tv_title).setVisibility(View.GONE);
					break;
				case 1:
					itemView = inflater.inflate(R.layout.item_exchange_list_red, null);
					break;
				case 2:
					itemView = inflater.inflate(R.layout.item_exchange_list_grey, null);
					break;
				default:
					break;
			}
			// Each item takes half of the row's weight sum, so a lone last item keeps its width.
			itemView.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));

			int flow = product.getProdParValue();

			String flowNum;
			// Values of 1000 or more show in G by integer division, so 1500 gives "1G" while 500
			// gives "500M".
			if (flow >= 1000) {
				flow = flow / 1000;
				flowNum = flow + "G";
			} else {
				flowNum = flow + "M";
			}

			SpannableString flowText = new SpannableString(flowNum);
			// The span covers only the digits, measured from flow after the division; a relative
			// size of 1f keeps the normal size.
			flowText.setSpan(new RelativeSizeSpan(1f), 0, (flow + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String coinPrice = product.getAppPrice() + "星币";

			// The official price is in cents, so 1000 becomes 10.00 yuan.
			String originFlowPrice = "官方价" + PRICE_FORMAT.format(product.getProdOfficialPrice() * 1.0 / 100) + "元";
			SpannableString strikePrice = new SpannableString(originFlowPrice);
			strikePrice.setSpan(new StrikethroughSpan(), 0, originFlowPrice.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			((TextView) itemView.findViewById(R.id.tv_flow)).setText(flowText);

			TextView originPrice = ((TextView) itemView.findViewById(R.id.tv_origin_price));
			originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			originPrice.setText(strikePrice);
			((TextView) itemView.findViewById(R.id.tv_price)).setText(coinPrice);
			((TextView) itemView.findViewById(R.id.tv_prod_scope)).setText(AppConfig.USAGE_SCOPE_LABELS
					.get(product.getProdScope()));
			((TextView) itemView.findViewById(R.id.tv_prod_valid_date)).setText(product
					.getProdValidDate() + "有效");
			TextView discountTxt = (TextView) itemView.findViewById(R.id.tv_discount);
			// Integer percentage of the official price: 850 of 1000 gives 85, shown as "85折"; the
			// label is hidden at 99 and above.
			int discount = product.getAppPrice() * 100 / product.getProdOfficialPrice();
			if (discount < 99) {
				discountTxt.setVisibility(View.VISIBLE);
				discountTxt.setText(discount + "折");
			} else {
				discountTxt.setVisibility(View.GONE);
			}
			// The variable is reused here for the already-claimed coupon deduction. It is applied
			// after the price text and the discount label are set, so only the stored Product
			// price is lowered, and that price later goes to the purchase dialog.
			discount = calculateUsedFlow(product.getProdId());
			if (discount > 0) {
				product.setAppPrice(product.getAppPrice() - discount);
			}
			View exchangeListItem = itemView.findViewById(R.id.exchange_item);
			// The tag is read back by the item click listener, the exchange button and
			// applyCouponUsage.
			exchangeListItem.setTag(product);
			exchangeListItem.setOnClickListener(itemClickListener);
			parentView.addView(itemView);
		}
		productList.setVisibility(View.VISIBLE);
	}

	/**
	 * Sums donate values of this product's bindings whose coupon is claimed (customer id above 0)
	 * and has no order number yet; returns 0 when the product has no bindings or the reply no
	 * coupons.
	 */
	private int calculateUsedFlow(String prodId) {
		int discount = 0;

		Map<String, List<ProductBinding>> bindings = exchangeData.getCustomerShareChannel();
		Map<Integer, Article> coupons = exchangeData.getShareDonateProd();
		if (bindings == null || coupons == null || !bindings.containsKey(prodId)) {
			return discount;
		}
		List<ProductBinding> prodBindings = bindings.get(prodId);
		for (ProductBinding binding : prodBindings) {
			if (!coupons.containsKey(binding.getScId())) {
				continue;
			}
			Article coupon = coupons.get(binding.getScId());
			// A binding counts only if its coupon is claimed and has no order yet; for example,
			// two such bindings donating 50 and 30 give 80.
			if (coupon.getCustomerId() > 0 && PhoneUtils.isBlank(coupon.getOrderNo())) {
				discount += binding.getDonate();
			}
		}

		return discount;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply stops the pull-to-refresh spinner, whatever its code.
		swipeRefresh.setRefreshing(false);
		switch (msg.what) {
			case ExchangePresenter.RESULT_PRODUCT_LIST:
				exchangeData = (ShareResponse) msg.obj;
				Iterator<Product> iterator = exchangeData.getProducts().iterator();
				while (iterator.hasNext()) {
					Product product = iterator.next();
					// Removal goes through the iterator, so the list can change during the loop;
					// if several products have type 3, the last one stays in promoProduct.
					if (product.getProdType().intValue() == 3) {
						promoProduct = product;
						iterator.remove();
					}
				}
				renderProducts();
				updateShareButton();
				break;
			case 404:
				ToastUtils.showShortResId(R.string.toast_activity_not_found);
				break;
			case 410:
				ToastUtils.showShortResId(R.string.toast_activity_is_end);
				break;
			// Shows the empty view with a pull-to-retry message, so the user has a way to reload.
			case 9999:
				emptyView.setVisibility(View.VISIBLE);
				productList.setVisibility(View.GONE);
				((TextView) emptyView.findViewById(R.id.tv_empty_desc)).setText("网络连接不好，请下拉刷新重试");
				ToastUtils.showShortResId(R.string.network_error);
				break;
			case 6:
				// An arg1 above 0 marks the shared coupon claimed. Running updateShareButton again
				// then skips that coupon and picks the next one or hides the button.
				if (msg.arg1 > 0) {
					applyCouponUsage(selectedCoupon.getScId());
					updateShareButton();
				}
				break;
			case 413:
				ToastUtils.showShortResId(R.string.toast_lack_flow);
				break;
			default:
				ToastUtils.showShortResId(R.string.toast_unknown_error);
		}
	}

	/**
	 * Lowers prices only for products bound to the coupon just shared, without re-rendering the
	 * grid.
	 */
	private void applyCouponUsage(int scId) {
		Map<Integer, Article> coupons = exchangeData.getShareDonateProd();
		if (coupons == null || !coupons.containsKey(scId)) {
			return;
		}
		Article shareCoupon = coupons.get(scId);
		// Giving the coupon the current customer id marks it claimed, so updateShareButton skips
		// it.
		shareCoupon.setCustomerId(accountManager.getCustomerId());
		// A coupon already spent on an order takes nothing off.
		if (!PhoneUtils.isBlank(shareCoupon.getOrderNo())) {
			return;
		}

		Map<String, List<ProductBinding>> bindings = exchangeData.getCustomerShareChannel();
		View itemView;
		// Each child of productList is a row built by renderProducts.
		for (int index = 0; index < productList.getChildCount(); index++) {
			LinearLayout parentView = (LinearLayout) productList.getChildAt(index);
			for (int elemIndex = 0; elemIndex < parentView.getChildCount(); elemIndex++) {
				itemView = parentView.getChildAt(elemIndex).findViewById(R.id.exchange_item);
				// Separator views have no exchange_item, so findViewById returns null for them.
				if (itemView == null) {
					continue;
				}
				Product product = (Product) itemView.getTag();
				// Only this coupon's donate comes off; the coupons claimed before it came off in
				// renderProducts.
				List<ProductBinding> prodBindings = bindings == null ? null : bindings.get(product.getProdId());
				int discount = 0;
				for (int i = 0; prodBindings != null && i < prodBindings.size(); i++) {
					// For example, a binding to this coupon that donates 50 lowers a price of 300
					// to 250. Only the stored price changes; the tv_price text stays as rendered.
					if (prodBindings.get(i).getScId() == scId) {
						discount += prodBindings.get(i).getDonate();
					}
				}
				if (discount > 0) {
					product.setAppPrice(product.getAppPrice() - discount);
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_exchange_list;
	}

	@Override
	public void onRefresh() {
		refreshPresenter.loadProductList(accountManager.getCellphone(), false, null);
	}

	@Override
	public void onClick(View view) {
		if (view == exchangeButton) {
			if (selectedView == null) {
				ToastUtils.showShort("请选择兑换产品");
			} else {
				lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_BUY, "");
				// Goes through the same path as a dialog result, with request code 10, no source
				// dialog and the selected product as data.
				onDialogResult(null, 10, selectedView.getTag());
			}
		} else if (view == shareButton) {
			lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_SHARE, "");
			showShareUI();
		}
	}

	private void showShareUI() {
		UMSocialService controller = UMServiceFactory
				.getUMSocialService("com.umeng.share");

		//WeiXin Settings
		com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(getActivity(),
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.setToCircle(true);
		wxHandler.addToSocialSDK();

		// Only reachable when the share button is visible, which requires updateShareButton to
		// have set selectedCoupon.
		ShareHelper.shareToPlatform(controller, getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,
				selectedCoupon.toShareContent(), this);
	}

	@Override
	public void onShared(int shareResult, SHARE_MEDIA platform) {
		// Result 0 counts as a completed share; the coupon's scId is then sent to join the share
		// channel, and the reply is handled as code 6.
		if (shareResult == 0 && selectedCoupon != null) {
			StatisticsPresenter statisticsPresenter = new StatisticsPresenter();
			statisticsPresenter.recordEvent(getActivity(), StatisticsPresenter.EVENT_EXCHANGE_SHARE_CIRCLE, "");
			shareController.joinShareChannel(selectedCoupon.getScId().toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onDialogResult(Fragment sourceDialog, int requestCode, Object data) {
		DialogFragment dialog = null;
		switch (requestCode) {
			case 4:
				// Code 4 with data 2 reloads the list; any other data pops the whole back stack.
				if (data != null && ((Integer) data) == 2) {
					onRefresh();
				} else {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						FragmentManager fragmentManager = activity.getSupportFragmentManager();
						fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
				return;
			case 10:
				Product prod = (Product) data;
				// The event records the description before it is overwritten with the promo
				// product's id for the dialog, when the list had a promo product.
				lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_BILL, prod.getProdDesc());
				// The bill event above recorded the product's own description before it is
				// replaced here.
				if (promoProduct != null) {
					prod.setProdDesc(promoProduct.getProdId());
				}
				dialog = new ExchangeCoinDialog(this, prod);
				break;
		}
		// Removing the source dialog and showing the new one happen in the same transaction, and
		// its back stack entry is named after the request code.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		if (sourceDialog != null)
			ft.remove(sourceDialog);
		ft.addToBackStack("" + requestCode);
		if (dialog != null)
			dialog.show(ft, "");
	}
}

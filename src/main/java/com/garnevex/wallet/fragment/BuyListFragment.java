/*
 * Lets the user enter a phone number and browse the data products offered for it, laid out two to
 * a row. When the phone field reaches 11 characters, ExchangePresenter.loadProductList runs and a
 * progress dialog is shown. The presenter's reply reaches handleMessage, which dismisses the
 * dialog and passes the product list to renderProducts. onRefresh reloads using the stored
 * cellphone rather than the typed text. Every product tile carries its Product as a tag and shares
 * one ProductClickListener, which reads the typed number back from phoneInput.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.response.ShareResponse;
import com.garnevex.wallet.presenter.ExchangePresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.EditTextClearHelper;

import java.text.DecimalFormat;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class BuyListFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener,
		EditTextClearHelper.OnInputChangedListener, HandlerCallback {

	public BuyListFragment() {
		super();
		this.pageName = "购买列表";
		productPresenter = new ExchangePresenter(this);
		statisticsPresenter = new StatisticsPresenter();
		userInfo = UserUtils.getInstance();
	}

	/**
	 * Always two decimals with at least one integer digit: 1999 cents becomes 19.99 and 5 cents
	 * becomes 0.05.
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

	private UserUtils userInfo;
	private View emptyView;
	private LinearLayout productContainer;
	private Context context;
	private LayoutInflater inflater;

	private ProgressDialog progressDialog;
	private ExchangePresenter productPresenter;
	private StatisticsPresenter statisticsPresenter;
	/**
	 * One listener instance serves every product tile; it tells tiles apart by the Product each
	 * view carries as its tag.
	 */
	private View.OnClickListener itemClickListener = new ProductClickListener(BuyListFragment.this);
	/**
	 * Package-private so that ProductClickListener can read the typed number from it.
	 */
	EditTextClearHelper phoneInput;

	@Override
	protected void initViews(View view) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("正在加载中");
		inflater = this.getLayoutInflater(null);
		emptyView = view.findViewById(R.id.prodcut_empty_view);
		productContainer = (LinearLayout) view
				.findViewById(R.id.layout_product_list);

		phoneInput = new EditTextClearHelper(this,
				(EditText) view.findViewById(R.id.prodcut_form_phone),
				(ImageView) view.findViewById(R.id.prodcut_form_phone_clear));
		phoneInput.getEditText().requestFocus();
		// The field is prefilled only when a non-blank cellphone is stored for the user.
		String cellPhone = userInfo.getCellphone();
		if (!PhoneUtils.isBlank(cellPhone)) {
			phoneInput.setText(cellPhone);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_buy_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Kept for building the row and divider views in renderProducts; it is assigned only after
		// super.onCreateView returns.
		context = getActivity();
		return view;
	}

	@Override
	public void onRefresh() {
		// Uses the stored cellphone, not whatever is currently typed in phoneInput.
		productPresenter.loadProductList(userInfo.getCellphone(), true, null);
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed for every result code, including errors.
		progressDialog.dismiss();
		switch (msg.what) {
		// Only the product-list result is rendered; any other code shows the generic error toast.
		case ExchangePresenter.RESULT_PRODUCT_LIST:
			renderProducts(((ShareResponse) msg.obj).getProducts());
			break;
		default:
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}

	private void renderProducts(List<Product> products) {
		int count = products.size();
		// With no products, the container is hidden and the placeholder shows its own text.
		if (count == 0) {
			emptyView.setVisibility(View.VISIBLE);
			productContainer.setVisibility(View.GONE);
			TextView emptyText = (TextView) emptyView
					.findViewById(R.id.tv_empty_desc);
			emptyText.setText("暂无可兑换产品，敬请期待");
		} else {
			emptyView.setVisibility(View.GONE);
			productContainer.setVisibility(View.VISIBLE);
			// Clears the rows from earlier loads so that each response replaces, rather than
			// appends to, the grid.
			productContainer.removeAllViews();

			View view = null;
			Product data;
			LinearLayout rowContainer = null;
			for (int i = 0; i < count; i++) {
				data = products.get(i);
				// Even indices start a new horizontal row with weightSum 2, and odd indices add a
				// 1-pixel grey divider before the second tile. For example, 5 products give rows
				// [0|1], [2|3] and [4], and the last tile takes half the width.
				if (i % 2 == 0) {
					rowContainer = new LinearLayout(context);
					rowContainer.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					rowContainer.setWeightSum(2);
					rowContainer.setOrientation(LinearLayout.HORIZONTAL);
					productContainer.addView(rowContainer);
				} else {
					View divider = new View(context);
					divider.setLayoutParams(new ViewGroup.LayoutParams(1,
							ViewGroup.LayoutParams.MATCH_PARENT));
					divider.setBackgroundColor(Color.parseColor("#d8d8d8"));
					rowContainer.addView(divider);
				}

				// Recommend values 0 and 1 use the red layout, with 0 hiding its title view; the
				// value 2 uses the grey layout.
				switch (data.getRecommend()) {
				case 0:
					view = inflater.inflate(R.layout.item_exchange_list_red,
							null);
					view.findViewById(R.id.tv_title).setVisibility(View.GONE);
					break;
				case 1:
					view = inflater.inflate(R.layout.item_exchange_list_red,
							null);
					break;
				case 2:
					view = inflater.inflate(R.layout.item_exchange_list_grey,
							null);
					break;
				default:
					break;
				}
				// Zero width with weight 1 gives each tile half of the row's weightSum of 2.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				view.setLayoutParams(params);

				// handle view
				Integer flowValue = data.getProdParValue();
				String flowLabel = null;
				// Par values of 1000 or more are shown in G after integer division, so 2048
				// becomes "2G" and 500 stays "500M".
				if (flowValue >= 1000) {
					flowValue = flowValue / 1000;
					flowLabel = flowValue + "G";
				} else {
					flowLabel = flowValue + "M";
				}

				// 商品名称变大
				String numberLabel = flowValue.toString();
				SpannableString flow = new SpannableString(flowLabel);
				flow.setSpan(new RelativeSizeSpan(1.5F), 0,
						numberLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// 商品标价
				double priceNumber = data.getProdOfficialPrice() * 1.0 / 100;
				String originPrice = "￥" + PRICE_FORMAT.format(priceNumber);
				// 商品售价
				String salePrice = "￥"
						+ PRICE_FORMAT.format(data.getAppPrice() * 1.0 / 100);
				// 销量
				String salesLabel = "已售" + data.getSales();
				// 中划线
				SpannableString strike = new SpannableString(originPrice);
				strike.setSpan(new StrikethroughSpan(), 0, originPrice.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				((TextView) view.findViewById(R.id.tv_flow)).setText(flow);
				((TextView) view.findViewById(R.id.tv_origin_price))
						.setText(strike);
				((TextView) view.findViewById(R.id.tv_price)).setText(salePrice);
				((TextView) view.findViewById(R.id.tv_sales))
						.setText(salesLabel);

				// ProductClickListener reads this Product back from the view when the tile is
				// clicked.
				view.setTag(data);
				view.setOnClickListener(itemClickListener);
				rowContainer.addView(view);
			}
			productContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onInputChanged(View input, String text) {
		// Only a text of exactly 11 characters starts a load; any other length does nothing. Each
		// time the text returns to 11 characters, a new request and dialog follow.
		if (text.length() == 11) {
			productPresenter.loadProductList(text, true, null);
			progressDialog.show();
		}
	}
}

/*
 * Shows the RMB-priced products that can be exchanged for a phone number, and opens the exchange
 * dialog for the chosen one. The number comes from the login account, from typing (regrouped 3-4-4
 * by onTextChanged) or from a picked contact. Once the number is valid, refreshList asks
 * ExchangePresenter for the list. The reply reaches handleMessage, which labels the number's area
 * and carrier and rebuilds the rows in showProducts. The chosen row lives in selectedItem, shared
 * with ItemSelectionListener, and the exchange button hands its Product tag to onDialogResult with
 * code 11.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.bind.dialog.ExchangeRmbDialog;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.response.ShareResponse;
import com.garnevex.wallet.presenter.ExchangePresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ContactUtils;
import com.garnevex.wallet.util.SystemUtils;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import org.common.os.handler.HandlerCallback;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 兑换列表
 */
public class ExchangeRmbListFragment extends ViewFragment
		implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
		View.OnClickListener, DialogResultCallback, HandlerCallback {

	/**
	 * Request code that lets onActivityResult recognise the reply of the contact picker started in
	 * getPhoneContacts.
	 */
	private static final int REQUEST_PICK_CONTACT = 1;
	/**
	 * Formats prices, converted from fen to yuan, with exactly two decimals: 1990 becomes 19.90.
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");
	private SwipeRefreshLayout swipeRefreshLayout; // 刷新
	private View emptyView;
	private View exchangeButton; // 兑换按钮
	private EditText phoneEdit;
	private TextView phoneAreaView;
	private View contactButton;
	private View phoneHintLayout; // 兑换手机号码提示
	private LinearLayout productListLayout; // 商品列表
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Current number as digits only, without grouping spaces. It starts empty, so the first
	 * non-empty input counts as a change in onTextChanged. It is what gets queried, labelled and
	 * handed to the dialog.
	 */
	private String phone = "";
	/**
	 * One listener instance serves every product row and writes selectedItem back on this
	 * fragment.
	 */
	private View.OnClickListener itemClickListener = new ItemSelectionListener(this);
	private UserUtils userManager = UserUtils.getInstance();
	/**
	 * The list reply comes back as ExchangePresenter.RESULT_RMB_PRODUCT_LIST in handleMessage.
	 */
	private ExchangePresenter productRequest = new ExchangePresenter(this);
	private FragmentActivity hostActivity;

	public ExchangeRmbListFragment() {
		pageName = "RMB兑换列表";
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a FragmentActivity.
		hostActivity = (FragmentActivity) activity;
		super.onAttach(activity);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);
		context = getActivity();

		return rootView;
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 */
	@Override
	protected void initViews(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		emptyView = view.findViewById(R.id.prodcut_empty_view);
		// 商品列表
		productListLayout = (LinearLayout) view
				.findViewById(R.id.layout_product_list);
		exchangeButton = view.findViewById(
				R.id.btn_exchange);
		phoneEdit = (EditText) view.findViewById(R.id.tv_phone);
		phoneAreaView = (TextView) view
				.findViewById(R.id.phone_area);
		contactButton = view.findViewById(R.id.btn_contact);
		phoneHintLayout = view
				.findViewById(R.id.exchange_phone_hint_layout);

		// Both buttons and the phone field report to this fragment, which dispatches them in
		// onClick and onTextChanged.
		exchangeButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);

		inflater = getLayoutInflater(null);
		// While refreshing, the spinner scales in and moves from -30 to 128 px.
		swipeRefreshLayout.setProgressViewOffset(
				true, -30, 128);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Prefills the login number. phone is set before setText, so the onTextChanged this causes
		// sees no change in the digits, and refreshList then queries once.
		phone = UserUtils.getInstance().getCellphone();

		if (PhoneUtils.isPhoneNumber(phone)) {
			phoneEdit.setText(phone);
			refreshList();
		}
	}

	// 手机号有效时刷新商品列表
	private void refreshList() {
		if (PhoneUtils.isPhoneNumber(phone)) {
			// The spinner is switched on by hand because calling onRefresh directly does not show
			// it. handleMessage switches it off on every reply.
			swipeRefreshLayout.setRefreshing(true);
			onRefresh();
		}
	}

	/**
	 * 刷新商品列表
	 */
	@Override
	public void onRefresh() {
		// Asynchronous: the list or an error code arrives later in handleMessage.
		productRequest.loadRmbProductList(phone);
	}

	/**
	 * 显示可兑换的商品列表
	 * 
	 * @param response
	 */
	private void showProducts(ShareResponse response) {
		List<Product> products = response.getProducts();
		// Cleared so that a selection from the previous list never survives. It is set again below
		// only for a matching default product.
		selectedItem = null;
		int size = products.size();
		if (size == 0) {
			String errMsg = response.getMsg();
			// Falls back to the fixed text when the server message is empty.
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = "暂无可兑换产品，敬请期待";
			}
			productListLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			((TextView) emptyView
					.findViewById(R.id.tv_empty_desc))
					.setText(errMsg);
		} else {

			emptyView.setVisibility(View.GONE);
			productListLayout.setVisibility(View.VISIBLE);

			// Drops the previous rows, so a refresh replaces the list instead of appending to it.
			productListLayout.removeAllViews();
			for (int i = 0; i < size; i++) {
				// 产品列表
				final Product product = products.get(i);
				View productView = inflater
						.inflate(
								R.layout.item_exchange_rmb,
								null);
				productView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// 流量（M/G）
				int valueMB = product
						.getProdParValue();
				String flowValue;
				// Values of 1000 and above are shown in G using integer division: 2000 gives 2G,
				// and 1500 gives 1G. valueMB keeps the reduced number, which the default-selection
				// check below also uses.
				if (valueMB >= 1000) {
					// 1G=1000M
					valueMB = valueMB / 1000;
					flowValue = valueMB + "G";
				} else {
					flowValue = valueMB + "M";
				}

				// The number part alone, so the span covers "2" in "2G" and not the unit.
				String flowString = Integer
						.toString(valueMB);
				SpannableString spannableString = new SpannableString(
						flowValue);
				spannableString.setSpan(new RelativeSizeSpan(1f), 0,
						flowString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// 原价
				int originPrice = product
						.getProdOfficialPrice();

				// 实际售价（分）
				int price = product
						.getAppPrice();

				DecimalFormat df = PRICE_FORMAT;
				// Prices are in fen: 1990 becomes "￥19.90".
				String originString = "￥"
						+ df.format(originPrice * 1.00 / 100);
				String priceString = "￥"
						+ df.format(price * 1.00 / 100);

				SpannableString originNumberString = new SpannableString(
						originString);
				originNumberString.setSpan(
						new StrikethroughSpan(), 0,
						originString.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				((TextView) productView
						.findViewById(R.id.tv_flow))
						.setText(spannableString);
				// The gift label is filled and shown only when there is a donation. Otherwise it
				// keeps the layout's own visibility.
				if (product
						.getDonate() > 0) {
					((TextView) productView
							.findViewById(R.id.tv_flow_gift))
							.setText("送"
									+ product
											.getDonate()
									+ "MB");
					((TextView) productView
							.findViewById(R.id.tv_flow_gift))
							.setVisibility(View.VISIBLE);
				}

				TextView originPriceTV = (TextView) productView
						.findViewById(R.id.tv_origin_price);
				// Strikes through the original price with the paint flag, in addition to the span
				// on the text.
				originPriceTV.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				originPriceTV
						.setText(originNumberString);

				((TextView) productView.findViewById(R.id.tv_price))
						.setText(priceString);

				// 产品使用范围
				((TextView) productView
						.findViewById(R.id.tv_prod_scope))
						.setText(AppConfig.USAGE_SCOPE_LABELS.get(product.getProdScope()));

				// 产品有效期
				((TextView) productView
						.findViewById(R.id.tv_prod_valid_date))
						.setText(product
								.getProdValidDate() + "有效");

				// This clickable item carries the Product as its tag, which the exchange button
				// later hands to the dialog.
				View productItem = productView
						.findViewById(R.id.exchange_item);
				// Preselects the first product whose shown number is 100 and whose scope is 0 or
				// 1. The selectedItem == null test stops later matches, so at most one row is
				// highlighted. A value of 100000 MB, shown as 100G, matches as well.
				if (valueMB == 100 && product.getProdScope() == 0 && selectedItem == null) {
					selectedItem = productItem;
					productItem.setBackgroundResource(R.drawable.corners_bg_white_selected);
				} else if (valueMB == 100 && product.getProdScope() == 1 && selectedItem == null) {
					selectedItem = productItem;
					productItem.setBackgroundResource(R.drawable.corners_bg_white_selected);
				}

				productItem.setTag(product);
				productItem.setOnClickListener(itemClickListener);

				productListLayout.addView(productView);
			}

			// 清单列表
			productListLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Row currently chosen, or null when none is chosen. showProducts and ItemSelectionListener
	 * read and write it.
	 */
	View selectedItem = null;

	@Override
	public void handleMessage(Message msg) {
		// Every reply, success or error, ends the refresh spinner.
		swipeRefreshLayout.setRefreshing(false);
		switch (msg.what) {
			case 404:
				ToastUtils
						.showShortResId(R.string.toast_activity_not_found);
				break;
			case 410:
				// 活动结束
				ToastUtils
						.showShortResId(R.string.toast_activity_is_end);
				break;
			case 413:
				// 流量不足
				ToastUtils.showShortResId(
						R.string.toast_lack_flow);
				break;
			case ExchangePresenter.RESULT_RMB_PRODUCT_LIST:
				ShareResponse response = (ShareResponse) msg.obj;
				// arg1 and arg2 carry the area and carrier indexes. A value of -1 leaves the area
				// label untouched.
				int area = msg.arg1;
				int carrier = msg.arg2;

				showPhoneArea(area, carrier);
				showProducts(response);

				break;
			case 9999: {
				// 网络错误
				emptyView.setVisibility(View.VISIBLE);
				productListLayout.setVisibility(View.GONE);
				((TextView) emptyView
						.findViewById(R.id.tv_empty_desc))
						.setText("网络连接不好，请下拉刷新重试");
				ToastUtils
						.showShortResId(R.string.network_error);
			}
				break;
			// Any other what value falls to the generic error toast.
			default:
				ToastUtils.showShortResId(
						R.string.toast_unknown_error);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_exchange_rmb_list;
	}

	@Override
	public void onClick(View v) {
		if (v == exchangeButton) {// 点击了兑换按钮
			// A hidden list (number being typed, invalid, or a network error) offers no product.
			if (selectedItem == null || productListLayout.getVisibility() != View.VISIBLE) {
				ToastUtils.showShort("请选择兑换产品");
				return;
			}

			// 显示所选产品的兑换对话框
			lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_BUY, "");

			onDialogResult(null, 11,
					selectedItem.getTag());
		}else if (v == contactButton) {
			// 从通讯录选择联系人
			getPhoneContacts();
		}
	}

	/**
	 * 打开通讯录选择联系人
	 */
	private void getPhoneContacts() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// The picked contact comes back through onActivityResult with REQUEST_PICK_CONTACT.
		startActivityForResult(intent, REQUEST_PICK_CONTACT);
	}

	// 从通讯录中取出所选联系人的电话号码填入输入框
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
			// The result is a contact URI. Its row gives the id used to look up the phone rows.
			Uri contactData = data.getData();
			Cursor cursor = getActivity().getContentResolver()
					.query(contactData, null, null,
							null, null);
			if (cursor.moveToFirst()) {
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				int hasPhoneNumber = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String id = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
				if (hasPhoneNumber > 0) {// 有电话
					// Selects the phone rows belonging to this contact id.
					Cursor phonesCursor = getActivity()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									"contact_id = ?", new String[] { id }, null);
					if (phonesCursor.moveToFirst()) {
						do {
							// data1 is the number column of a phone row. Each number is written to
							// the field in turn, so the last one stays. Each setText runs
							// onTextChanged, which formats the number and queries when it is
							// valid.
							String number = phonesCursor
									.getString(phonesCursor
											.getColumnIndex("data1"));
							String type = phonesCursor
									.getString(phonesCursor
											.getColumnIndex("data2"));
							phoneEdit.setText(number);
						} while (phonesCursor.moveToNext());
					}
					phonesCursor.close();
				}
			}
			cursor.close();
		}
	}

	public void showPhoneArea(int area, int carrier) {
		String description = "";
		// The login number gets its own label. Other numbers use the contact name, or the
		// not-in-contacts text when no name is found.
		if (phone.equals(UserUtils.getInstance().getCellphone())) {
			description = "登录号码";
		} else {
			description = ContactUtils.getContactName(getActivity()
					.getApplicationContext(), phone);
			if (TextUtils.isEmpty(description)) {
				description = "不在通讯录";
			}
		}

		// An index of -1, or one past the name tables below, leaves the label unchanged.
		if (area == -1 || carrier == -1) {
			return;
		}

		if (area >= Product.PROVINCE_NAMES.length || carrier >= Product.CARRIER_NAMES.length) {
			// 防止数组越界
			return;
		}

		String operatorString = Product.PROVINCE_NAMES[area] + Product.CARRIER_NAMES[carrier];

		phoneAreaView.setVisibility(View.VISIBLE);
		// Area 0 always shows the unknown-number text, whatever the carrier index.
		if (area == 0) {
			phoneAreaView.setText("未知号码");
		} else {
			phoneAreaView.setText(operatorString + "(" + description + ")");
		}
	}

	/**
	 * 将输入的手机号格式化为 3-4-4 分组
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

		// Empty text returns early, leaving phone and the views as they were.
		if ((s == null) || (s.length() == 0)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// Rebuilds the text from non-space characters plus whatever stands at index 3 and 8,
			// the two separator slots. A space is inserted when the builder reaches 4 or 9
			// characters. Typing 13812345678 gives 138 1234 5678.
			if ((i == 3) || (i == 8) || (s.charAt(i) != ' ')) {
				sb.append(s.charAt(i));
				if (((sb.length() == 4) || (sb.length() == 9))
						&& (sb.charAt(sb.length() - 1) != ' ')) {
					sb.insert(sb.length() - 1, ' ');
				}
			}
		}

		// Trims surrounding whitespace: typing "138 " keeps the space at index 3, and the trim
		// gives "138".
		String finalStr = sb.toString().replaceAll("^\\s+", "")
				.replaceAll("\\s+$", "");
		// Rewrites the field only when formatting changed the text. setText re-enters this method
		// with the formatted text, which then equals s and ends the loop. The cursor is moved to
		// the end.
		if (!finalStr.equals(s.toString())) {
			phoneEdit.setText(finalStr);
			phoneEdit.setSelection(finalStr.length());
		}

		String phoneNumber = finalStr.toString().replaceAll(" ",
				"");
		// Only a change in the digits counts. Re-entry from the reformatting above, or from
		// the setText in initViews, does not query again.
		if (!phone.equals(phoneNumber)) {
			phone = phoneNumber;
			// An empty number, or one starting with 1 and shorter than 11 digits, counts as still
			// being typed. The hint shows and the list hides, with no toast.
			if ((phone.length() == 0)
					|| ((phone.matches("1\\d*")) && (phone.length() < 11))) {
				phoneAreaView.setVisibility(View.GONE);
				phoneHintLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.GONE);
			} else if (!PhoneUtils.isPhoneNumber(phone)) {
				phoneAreaView.setVisibility(View.GONE);
				phoneHintLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				productListLayout.setVisibility(View.GONE);
				ToastUtils
						.showShort("手机号码格式有误");
			} else {
				phoneHintLayout.setVisibility(View.GONE);

				// A valid number closes the keyboard and loads its products.
				SystemUtils.hideSoftInput(phoneEdit);
				refreshList();
			}
		}
	}

	@Override
	public void beforeTextChanged(
			CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 处理对话框回调
	@Override
	public void onDialogResult(Fragment fragment, int requestCode, Object data) {
		DialogFragment dialog = null;
		switch (requestCode) {
			// Code 4 pops the host activity's whole back stack, including the first entry.
			case 4:
					FragmentActivity activity = getActivity();
					if (activity != null) {
						activity.getSupportFragmentManager().popBackStackImmediate(
								null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}

				break;
			case 11:
					// data is the Product from the row tag. Its description field is overwritten
					// with the current digits, which is how the dialog receives the target number.
					Product product = (Product) data;
					lifecycleTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_RECHARGE_BILL, product
							.getProdName());
					product.setProdDesc(phone);
					dialog = new ExchangeRmbDialog(this, product);
					// 继续执行 default，显示对话框
			default:

				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				if (fragment != null) {
					transaction.remove(fragment);
				}
				// The back-stack entry is named after the request code.
				transaction.addToBackStack("" + requestCode);

				if (dialog != null) {
					// show adds the dialog to this transaction and commits it.
					dialog.show(transaction, "");
				}
				break;
		}
	}

}

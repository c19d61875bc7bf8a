/*
 * Shows the user's pocket summary (card counts, shake flow amount, coins) and routes taps to
 * related pages. PocketPresenter is created in the constructor with this fragment as its
 * HandlerCallback. It is asked to load through onRefresh and answers through handleMessage, which
 * stops the refresh spinner and then either fills the counters or shows an error toast. A load is
 * requested when the views are first set up, on each pull-to-refresh and on every onResume. The
 * add-card entry starts the QR scanner for a result, which is handled in onActivityResult.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.model.CardStats;
import com.garnevex.wallet.module.main.ScanQrcodeActivity;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;

import org.common.os.handler.HandlerCallback;

/**
 * 我的口袋
 * 
 * 
 */
public class MyPocketFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HandlerCallback {

	/**
	 * Request code matched in onActivityResult to recognise the scanner's reply.
	 */
	private static final int REQUEST_SCAN_QRCODE = 1;

	private TextView flowCardCountText;
	private TextView saleCountText;
	private TextView buiedCountText;
	private TextView flowFragmentCountText;
	private TextView coinText;
	private View myFlowCardView;
	private View rechargeButton;
	private View exchangeButton;
	private View saleView;
	private View buiedView;
	private View addFlowCardView;
	private View helpView;
	private View flowFragmentView;
	private View feedbackView;

	private SwipeRefreshLayout refreshLayout;
	private TitleBarActivity titleBar;

	private PocketPresenter presenter;

	public MyPocketFragment() {
		pageName = "我的口袋";
		presenter = new PocketPresenter(this);
	}

	@Override
	protected void initViews(View view) {
		// The layout's root view must be a SwipeRefreshLayout, since it is cast directly.
		refreshLayout = (SwipeRefreshLayout) view;

		refreshLayout.setOnRefreshListener(this);

		myFlowCardView = view.findViewById(R.id.pocket_my_flow_card);
		saleView = view.findViewById(R.id.pocket_my_card_sale);
		buiedView = view.findViewById(R.id.pocket_my_card_buied);
		rechargeButton = view.findViewById(R.id.btn_recharge);
		exchangeButton = view.findViewById(R.id.btn_exchange);
		addFlowCardView = view.findViewById(R.id.add_flow_card);
		helpView = view.findViewById(R.id.pocket_btn_help);
		feedbackView = view.findViewById(R.id.pocket_btn_feedback);
		flowFragmentView = view.findViewById(R.id.pocket_my_flow_fragment);
		flowCardCountText = (TextView) view.findViewById(R.id.flow_card_count);
		saleCountText = (TextView) view.findViewById(R.id.sale_card_count);
		buiedCountText = (TextView) view.findViewById(R.id.buied_card_count);
		flowFragmentCountText = (TextView) view.findViewById(R.id.flow_fragment_count);
		coinText = (TextView) view.findViewById(R.id.user_coin);

		myFlowCardView.setOnClickListener(this);
		saleView.setOnClickListener(this);
		buiedView.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		addFlowCardView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		flowFragmentView.setOnClickListener(this);

		// The shake flow entry opens the user's shake URL on click, so it is hidden when that URL
		// is blank.
		if (PhoneUtils.isBlank(UserUtils.getInstance().getUrlShake()))
			flowFragmentView.setVisibility(View.GONE);

		initTitleBar();
		// Sets the spinner's end offset to 24dp, converted to pixels for the current screen
		// density.
		refreshLayout.setProgressViewOffset(false, 0, ViewUtils.dpToPx(getActivity(), 24.0F));
		// The spinner is turned on before the first load, so it stays visible until handleMessage
		// turns it off.
		refreshLayout.setRefreshing(true);
		onRefresh();
	}

	private void initTitleBar() {
		FragmentActivity activity = getActivity();
		// titleBar is assigned only for a TitleBarActivity host. This is why onClick checks it for
		// null before comparing against its menu view.
		if (activity instanceof TitleBarActivity) {
			titleBar = (TitleBarActivity) activity;
			titleBar.setMenuTitle("账单记录");
			titleBar.setRightMenuColor("#fdc607");
			titleBar.setAbMenuOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_pocket;
	}

	@Override
	public void onClick(View view) {
		if (view == myFlowCardView) {
			Router.open("com.garnevex.wallet://sec/myFlowcard", getActivity());
		} else if (view == rechargeButton) {
			Router.open("com.garnevex.wallet://detail/recharge", true);
		} else if (view == exchangeButton) {
			Router.open("com.garnevex.wallet://detail/exchangeList", true);
		} else if (view == saleView) {
			Router.open("com.garnevex.wallet://sec/myFlowcardSale", getActivity());
		} else if (view == addFlowCardView) {
			startActivityForResult(new Intent(getActivity(), ScanQrcodeActivity.class), REQUEST_SCAN_QRCODE);
		} else if (titleBar != null && view == titleBar.abMenuView) {
			Router.open("com.garnevex.wallet://detail/historyList", true);
		} else if (view == buiedView) {
			Router.open("com.garnevex.wallet://sec/myFlowcardBuied", getActivity());
		} else if (view == feedbackView) {
			Router.open(AppConfig.HELP_PAGE_URL, getActivity());
		} else if (view == helpView) {
			Router.open(AppConfig.HELP_DEEP_LINK, getActivity());
		} else if (view == flowFragmentView) {
			Router.open(UserUtils.getInstance().getUrlShake(), getActivity());
		}
	}

	@Override
	public void onRefresh() {
		presenter.loadPocket();
	}

	/**
	 * The numbers are turned into text by string concatenation, with units added for two of them.
	 * For example, a shake flow count of 30 shows as "30M", and a coin value of 120 shows as 120
	 * followed by the coin unit text.
	 */
	private void showCardStats(CardStats cardStats) {
		flowCardCountText.setText("" + cardStats.getFlowCardCount());
		saleCountText.setText("" + cardStats.getLaunchCardCount());
		buiedCountText.setText("" + cardStats.getTradeCardCount());
		flowFragmentCountText.setText(cardStats.getShakeFlowCount() + "M");
		coinText.setText(cardStats.getCoin() + "星币");
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply, success or error, ends the refresh indicator first.
		refreshLayout.setRefreshing(false);
		switch (msg.what) {
		// what 1 carries a CardStats in obj. The codes 9999, 413, 404 and 410 each show their own
		// string resource, and any other code shows the unknown-error toast.
		case 1:
			showCardStats((CardStats) msg.obj);
			break;
		case 9999:
			ToastUtils.showShortResId(R.string.network_error);
			break;
		case 413:
			ToastUtils.showShortResId(R.string.toast_lack_flow);
			break;
		case 404:
			ToastUtils.showShortResId(R.string.toast_activity_not_found);
			break;
		case 410:
			ToastUtils.showShortResId(R.string.toast_activity_is_end);
			break;
		default:
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the counts after the user returns from any page
		// opened from here.
		onRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SCAN_QRCODE:
			// Only a RESULT_OK reply shows the fixed toast, and any other result shows nothing. In
			// every case the call still passes on to super afterwards.
			if (resultCode == Activity.RESULT_OK) {
				ToastUtils.showShort("未被识别的二维码！");
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

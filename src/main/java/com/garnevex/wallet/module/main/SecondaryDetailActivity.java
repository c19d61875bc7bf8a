/*
 * Detail screen host that chooses one fragment by the "_path" string in the intent extras, sets
 * the title bar text to match, hands the whole extras Bundle to that fragment as its arguments and
 * swaps it into R.id.content. The same dispatch runs on creation and again on onNewIntent, so an
 * instance that is reused replaces its current fragment instead of stacking a new screen. Order
 * detail is the one path that also reads a second extra, "orderType", to choose between two
 * fragments.
 */
package com.garnevex.wallet.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.fragment.BoughtFlowCardFragment;
import com.garnevex.wallet.fragment.CoinExpenseDetailFragment;
import com.garnevex.wallet.fragment.CoinIncomeDetailFragment;
import com.garnevex.wallet.fragment.CoinPayDetailFragment;
import com.garnevex.wallet.fragment.CoinRechargeDetailFragment;
import com.garnevex.wallet.fragment.ExchangeDetailFragment;
import com.garnevex.wallet.fragment.ExchangeOrderDetailFragment;
import com.garnevex.wallet.fragment.FlowBookDetailFragment;
import com.garnevex.wallet.fragment.BillBookDetailFragment;
import com.garnevex.wallet.fragment.FlowCardDetailFragment;
import com.garnevex.wallet.fragment.BoughtFlowCardDetailFragment;
import com.garnevex.wallet.fragment.MyFlowCardDetailFragment;
import com.garnevex.wallet.fragment.FlowCardSaleFragment;
import com.garnevex.wallet.fragment.GiftCardDetailFragment;
import com.garnevex.wallet.fragment.LaunchResultFragment;
import com.garnevex.wallet.fragment.MyFlowCardFragment;
import com.garnevex.wallet.fragment.OrderDetailFragment;
import com.garnevex.wallet.fragment.ExchangeResultFragment;
import com.garnevex.wallet.fragment.RechargeDetailFragment;
import com.garnevex.wallet.fragment.RechargeOrderFragment;
import com.garnevex.wallet.fragment.SellCardDetailFragment;
import com.garnevex.wallet.fragment.TicketResultFragment;
import com.garnevex.wallet.util.Logger;

public class SecondaryDetailActivity extends TitleBarActivity {
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		handleIntent(getIntent());
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setContentView in onCreate triggers onContentChanged, so this field is set before
		// onCreate calls handleIntent; running handleIntent before setContentView would find it
		// still null.
		fragmentManager = getSupportFragmentManager();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// With no extras nothing happens: the title stays and no transaction is made, so the
		// current content remains.
		if (extras != null) {
			Fragment fragment = null;
			String path = extras.getString("_path");
			// A switch on a String throws NullPointerException when "_path" is missing from the
			// extras, so every caller must supply it.
			switch (path) {
			case "/exchangeDetail":
				setAbTitle(getString(R.string.title_exchange_detail));
				fragment = new ExchangeDetailFragment();
				// The entire extras Bundle, "_path" included, becomes the fragment's arguments;
				// each case below follows the same pattern.
				fragment.setArguments(extras);
				break;
			case "/ticketResult":
				setAbTitle(getString(R.string.title_flow_ticket));
				fragment = new TicketResultFragment();
				fragment.setArguments(extras);
				break;
			case "/coinrechangeDetail":
				setAbTitle(getString(R.string.title_coin_rechange_detail));
				fragment = new CoinRechargeDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/coinselaDetail":
				setAbTitle(getString(R.string.title_coin_sela_detail));
				fragment = new CoinPayDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/coinexchangeDetail":
				setAbTitle(getString(R.string.title_coin_exchange_detail));
				fragment = new CoinExpenseDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/coinpachangeDetail":
				setAbTitle(getString(R.string.title_coin_pachange_detail));
				fragment = new CoinIncomeDetailFragment();
				fragment.setArguments(extras);
				break;
				
			case "/billBookDetail":
				setAbTitle(getString(R.string.title_bill_book_detail));
				fragment = new BillBookDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/flowBookDetail":
				setAbTitle(getString(R.string.title_flow_book_detail));
				fragment = new FlowBookDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/orderDetail":
				// orderType arrives as a String; if it is missing or not numeric, parseInt throws
				// NumberFormatException.
				int orderType = Integer.parseInt(extras.getString("orderType"));
				// Types 0, 4 and 6 share the exchange-order screen and 3 uses the recharge-order
				// screen; any other value, for example 5, leaves fragment null and the title
				// unchanged.
				switch (orderType) {
				case 0:
				case 4:
				case 6:
					setAbTitle(getString(R.string.title_exchange_order_detail));
					fragment = new OrderDetailFragment();
					break;
				case 3:
					setAbTitle(getString(R.string.title_recharge_order_detail));
					fragment = new RechargeOrderFragment();
					break;
				default:
					//do nothing
				}
				// Only the order path can reach this point with a null fragment, hence the check
				// before setting its arguments.
				if (fragment != null) {
					fragment.setArguments(extras);
				}
				break;
			case "/rechargeDetail":
				setAbTitle(getString(R.string.title_recharge_detail));
				fragment = new RechargeDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/orderResult":
				setAbTitle(getString(R.string.title_order_result));
				fragment = new ExchangeResultFragment();
				fragment.setArguments(extras);
				break;
			case "/launchResult":
				setAbTitle("转让结果");
				fragment = new LaunchResultFragment();
				fragment.setArguments(extras);
				break;
			case "/myFlowcard"://我的流量卡页面
				setAbTitle(getString(R.string.title_flow_card));
				fragment = new MyFlowCardFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardDetail"://流量卡详情
				setAbTitle(getString(R.string.title_flow_card));
				fragment = new MyFlowCardDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/myFlowcardSale"://我出售的流量卡详情
				setAbTitle(getString(R.string.title_my_flowcard_sale));
				fragment = new FlowCardSaleFragment();
				fragment.setArguments(extras);
				break;
			case "/myFlowcardBuied"://我购买的流量卡详情
				setAbTitle(getString(R.string.title_my_flowcard_buied));
				fragment = new BoughtFlowCardFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardBuiedDetail"://我购买的流量卡详情
				setAbTitle("订单明细");
				fragment = new BoughtFlowCardDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardbuyDetail"://我购买的流量卡详情
				setAbTitle("流量卡详情");
				fragment = new FlowCardDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardsellDetail"://我出售的流量卡详情
				setAbTitle("流量卡详情");
				fragment = new SellCardDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardexchangeDetail"://流量卡兑详情
				setAbTitle("流量卡详情");
				fragment = new ExchangeOrderDetailFragment();
				fragment.setArguments(extras);
				break;
			case "/flowcardgiveDetail"://流量卡赠详情
				setAbTitle("流量卡详情");
				fragment = new GiftCardDetailFragment();
				fragment.setArguments(extras);
				break;
			// Unknown paths are only logged; fragment stays null and the title is left as it was.
			default:
				Logger.debug("LOG", "DetailActivity -- invalid path: " + path);
			}
			
			// Now replace parent's content with target fragment
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// With no fragment the transaction is still committed but empty, so an unknown "_path"
			// or an unhandled orderType leaves whatever was shown before.
			if (fragment != null) {
				ft.replace(R.id.content, fragment);
			}
			ft.commit();
		}
	}
}

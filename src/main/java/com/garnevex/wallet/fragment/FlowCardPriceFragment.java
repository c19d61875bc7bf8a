/*
 * Keeps the quantity between 1 and the product's remaining count, keeps the typed price text, and
 * recomputes the total as price times quantity whenever either changes. Focus on the price box
 * hides the host detail page's header, and losing focus restores it. KeyboardLayoutListener clears
 * that focus once the soft keyboard goes away, so the header comes back. On launch, the price is
 * checked against the product's minimum before saleFlowcard is called; the success code lowers the
 * host's remaining count by the listed quantity and opens the order-result page.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Paint;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.SystemUtils;
import com.garnevex.wallet.util.ToastUtils;
import org.common.os.handler.HandlerCallback;

/**
 * Sets a unit price and quantity for listing a flow card and submits them through
 * PocketPresenter. Results come back in handleMessage.
 */
public class FlowCardPriceFragment extends ViewFragment
implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, HandlerCallback{

	/**
	 * Host detail page: the focus handler and the keyboard listener call its header methods, and a
	 * successful sale adjusts its remaining count.
	 */
	MyFlowCardDetailFragment callback = null;
	CardProduct product;
	/**
	 * Package-visible so KeyboardLayoutListener can clear its focus.
	 */
	EditText priceInput;
	
	private View increaseButton;
	private View decreaseButton;
	private TextView saleNumText;
	private View launchButton;
	private TextView totalPriceText;
	private TextView  minPriceText;
	private View minPriceLayout;
	private TextView whatsSaleButton;
	
	
	private PocketPresenter presenter;
	private int quantity = 1;
	/**
	 * Last price text seen by afterTextChanged; launch validation reads this value, not the
	 * EditText.
	 */
	private String priceText = "";
	
	/**
	 * Set by KeyboardLayoutListener; it is true while the visible window is more than 100 px
	 * shorter than the root view.
	 */
	Boolean keyboardVisible = false;
	
	/**
	 * For the system, which rebuilds the page after a rotation; the screen then puts a new page in its
	 * place.
	 */
	public FlowCardPriceFragment() {
	}

	public FlowCardPriceFragment(MyFlowCardDetailFragment callback, CardProduct product) {
		super();
		this.callback = callback;
		this.product = product;
		
		this.presenter = new PocketPresenter(this);
	}

	@Override
	protected void initViews(View v) {
		priceInput = (EditText)v.findViewById(R.id.tv_price);
		increaseButton = v.findViewById(R.id.increase_no);
		decreaseButton = v.findViewById(R.id.decrease_no);
		saleNumText = (TextView)v.findViewById(R.id.sale_no);
		launchButton = v.findViewById(R.id.btn_launch);
		totalPriceText = (TextView)v.findViewById(R.id.tv_total_price);
		minPriceText = (TextView)v.findViewById(R.id.tv_min_price);
		minPriceLayout = v.findViewById(R.id.min_price_layout);
		whatsSaleButton = (TextView)v.findViewById(R.id.btn_whats_sale);
		whatsSaleButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		whatsSaleButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		launchButton.setOnClickListener(this);
		priceInput.setOnFocusChangeListener(this);
		priceInput.addTextChangedListener(this);
		// Keyboard show and hide are detected from layout passes on the root view.
		setupKeyboardListener(v);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_sale;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus hides the header; losing it hides the keyboard first and then brings the
		// header back.
		if(hasFocus){
			callback.hideHeader();
		}else{
			SystemUtils.hideSoftInput(priceInput);
			callback.showHeader();
		}
	}

	private void setupKeyboardListener(View contentView){
		ViewTreeObserver observer = contentView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new KeyboardLayoutListener(this, contentView));
	}
	
	/**
	 * Reads the EditText directly: for example, a price of 50 with quantity 3 shows 150. A blank
	 * price leaves the previous total untouched.
	 */
	private void updateTotal(int quantity){
		saleNumText.setText(quantity+"");
		String sPrice = priceInput.getText().toString();
		if(!PhoneUtils.isBlank(sPrice)) 
			totalPriceText.setText("" + Integer.parseInt(sPrice)*quantity);
	}
	
	@Override
	public void onClick(View v) {
		if(v==increaseButton){
			// Capped at the product's remaining count; for example, with 4 remaining the count
			// stops at 4.
			if(quantity<product.getRemain().intValue()){
				quantity++;
				updateTotal(quantity);
			}
		}else if(v==decreaseButton){
			// The quantity never goes below 1.
			if(quantity>1){
				quantity--;
				updateTotal(quantity);
			}
		}else if(v==launchButton){
			// Checks run in order: blank, below minimum, then submit. For example, with a minimum
			// of 10 and a price of 8, the minimum-price toast is shown and nothing is sent.
			if(PhoneUtils.isBlank(priceText)){
				ToastUtils.showShort("请输入转让单价！");
			}else if(Integer.parseInt(priceText)<product.getMinPrice().intValue()){
				ToastUtils.showShort("转让单价不能小于"+product.getMinPrice()+"星币");
			}else{
				lifecycleTracker.recordEvent(getActivity(), 18, "");
				// Sends the card id as text, along with the parsed unit price and the current
				// quantity.
				presenter.saleFlowcard(product.getCardId().toString(), Integer.parseInt(priceText),quantity);
			}	
		}else if(v==whatsSaleButton){
			Router.open(AppConfig.TRANSFER_INTRO_URL, getActivity());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Does nothing when the text matches the stored value.
		if(!priceText.equals(s.toString())){
			priceText = s.toString();
			if (PhoneUtils.isBlank(priceText)) {
				// A blank price shows a total of 0 and leaves the minimum-price hint as it was.
				totalPriceText.setText("0");
			} else {
				int price = Integer.parseInt(priceText);
				// Below the minimum, the hint shows the minimum in coins; it is hidden again once
				// the price reaches it. The total is shown either way, for example 5 × 2 gives 10.
				if (price < product.getMinPrice()) {
					minPriceText.setText(product.getMinPrice()+ "星币");
					minPriceLayout.setVisibility(View.VISIBLE);
				} else minPriceLayout.setVisibility(View.GONE);
				totalPriceText.setText(""+price*quantity);
			}
		}
	}

	/**
	 * Builds the query for the order-result route: result 0 uses the success hint and any other
	 * value uses the busy-system hint. Both carry the same two button texts and targets.
	 */
	private void showOrderResult(int result){
		String downText = "查看流量卡详情";
		String upText = "继续发布";
		String downUrl = "com.garnevex.wallet://detail/flowcardbook";
		String upUrl = "com.garnevex.wallet://detail/myflow_card";
		
		String hint = result==0?"流量卡交易无需保证金。"
				+ "为保障您的财产安全，请在示例商城平台内完成交易，切勿私下进行。"
				+ "若因用户个人原因造成的相关损失，示例商城概不负责哦！"
				+ "\n您可以在『流量卡账本』中查看流量卡状态":
			"非常抱歉，前方道路堵塞，系统正在疏通中……" +"\n"
					+ "请稍等片刻";
		String query = "result="+ result 
				+"&hint="+ hint
				+"&downText="+ downText
				+"&upText="+ upText
				+"&downUrl="+ downUrl 
				+"&upUrl="+ upUrl;
		Router.open("com.garnevex.wallet://sec/orderResult?"+query,true);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 9999:
			ToastUtils.showShortResId(R.string.network_error);
			break;
		case 6:
			// Code 6 is the success path: the host's remaining count drops by the quantity just
			// listed, for example by 3 for three cards, before the result page opens.
			callback.updateRemain(-quantity);
			showOrderResult(0);
			break;
		// Codes 2001 to 2005 each show their own message; 404 and 410 use string resources.
		case 2001:
			ToastUtils.showShort("没有找到销售产品信息");
			break;
		case 2002:
			ToastUtils.showShort("产品数量不够");
			break;
		case 2003:
			ToastUtils.showShort("没有这个交易信息");
			break;
		case 2004:
			ToastUtils.showShort("没有这个交易商品");
			break;
		case 2005:
			ToastUtils.showShort("产品已售完");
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
}

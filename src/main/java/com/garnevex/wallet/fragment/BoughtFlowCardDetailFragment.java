/*
 * Shows the purchase record of one flow card and lets the user pay for it while the order is still
 * pending. The CardProduct comes in through the fragment arguments under "_data". initViews looks
 * up every view and then calls bindData, which fills the views, works out the close time and
 * decides whether the pay button is shown. A tap on that button sends the trade id to
 * PocketPresenter, whose result comes back through handleMessage. Success opens the card detail
 * page with the same product and closes this screen; a failed payment or too few coins opens the
 * order result page through jumpToResult.
 */
package com.garnevex.wallet.fragment;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.common.os.handler.HandlerCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的流量卡 - 买入明细
 *
 */
public class BoughtFlowCardDetailFragment extends ViewFragment implements View.OnClickListener,HandlerCallback {
    /**
     * Trade id as text, set in bindData and sent by onClick, so a payment can only start after
     * bindData has run.
     */
    private String orderId;// 订单id
    private TextView title;
    private TextView cardCount;
    private TextView flow;
    private TextView validDate;
    private TextView scope;
    private TextView closeTime;
    private TextView hint;
    private TextView orderNo;

    private TextView createTime;
    private TextView price;
    private TextView tipText;
    private TextView from;

    private View cardBackground;
    private View divider1;
    private View divider2;

    private AspectRoundedImageView logo;
    private View buyButton;

    /**
     * Used once per bind for the logo; images are cached in memory and on disk, as set up in the
     * constructor.
     */
    private ImageLoader imageLoader;//图片加载
    private DisplayImageOptions displayOptions;//显示效果

    /**
     * Built with this fragment as its handler, so pay results arrive in handleMessage.
     */
    private PocketPresenter presenter; // 流量卡Presenter

    /**
     * Stays null until bindData reads it from the arguments.
     */
    CardProduct detail;//流量卡详情对象(product对象)

    /**
     * The loader, the empty-logo image options and the presenter are set up here, before any view
     * exists.
     */
    public BoughtFlowCardDetailFragment() {
        pageName = "我的买入明细";

        imageLoader = ImageLoader.getInstance();
        displayOptions =  new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.card_logo_empty)
            .showImageForEmptyUri(R.drawable.card_logo_empty)
            .showImageOnFail(R.drawable.card_logo_empty).build();

        presenter = new PocketPresenter(this);
    }

    @Override
	protected void initViews(View rootView) {
        logo = (AspectRoundedImageView) rootView.findViewById(R.id.store_logo);

        title = (TextView) rootView.findViewById(R.id.tv_prod_title);
        validDate = (TextView) rootView.findViewById(R.id.tv_prod_valid_date);
        scope = (TextView) rootView.findViewById(R.id.tv_prod_scope);
        cardCount = (TextView) rootView.findViewById(R.id.tv_card_count);
        flow = (TextView) rootView.findViewById(R.id.tv_flow);

        from = (TextView) rootView.findViewById(R.id.tv_from);
        closeTime = (TextView) rootView.findViewById(R.id.tv_close_time);

        hint = (TextView) rootView.findViewById(R.id.tv_hint);
        orderNo = (TextView) rootView.findViewById(R.id.flow_card_detail_orderno);
        createTime = (TextView) rootView.findViewById(R.id.flow_card_detail_time);
        price = (TextView) rootView.findViewById(R.id.flow_card_detail_getmoney);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip);
        cardBackground = rootView.findViewById(R.id.item_layout);
        divider1 = rootView.findViewById(R.id.divider1);
        divider2 = rootView.findViewById(R.id.divider2);
        buyButton = rootView.findViewById(R.id.btn_buy);
        // 绑定数据
        bindData();
    }

    // 绑定页面数据
	public void bindData() {
    		// The fragment must be given arguments. A Bundle without "_data" shows an error and
    		// closes the activity before any field is bound.
    		detail = (CardProduct)getArguments().getSerializable("_data");//获取Bundle中传递的详情对象:by key
        if(detail == null){
            ToastUtils.showShort("数据错误！");
            getActivity().finish();
            return;
        }
        // 订单id
        orderId = detail.getTradeId().toString();
        // 其余数据
        String cardCount = detail.getRemain().toString();
        // getTradeId and getRemain above must be non-null for toString. A scope code other than 0
        // or 1 has no label, so scope is then null.
        String scope = AppConfig.USAGE_SCOPE_LABELS.get(detail.getScope());
        String validDate = detail.getValidDate();
        String image = detail.getImageUrl();

        String mobile = detail.getFromCustomerMobile();
        String fromWho = "";
        // Numbers of seven or more characters keep the first three and everything from index 7,
        // with four stars between. An 11-digit number shows 3 digits, "****" and the last 4.
        // Shorter numbers fall back to the customer ID. The mobile must not be null.
        if(mobile.length() >= 7){
            // Index 7 onward keeps everything after the hidden part, so a 12-character number
            // shows five trailing characters.
            fromWho = "来自" + mobile.substring(0, 3)
                + "****" + mobile.substring(7);
        }else{
            fromWho = "来自" + detail.getFromCustomerId();
        }

        from.setText(fromWho);
        // 设置数据
        title.setText(detail.getProdName());
        this.cardCount.setText(cardCount);
        this.scope.setText(scope);
        this.validDate.setText(validDate);

        // Values of 1000 or more are divided by 1000 and shown with "G". Smaller values are shown
        // as they are with "M".
        if(detail.getParValue()>=1000){
            flow.setText(detail.getParValue()/1000+"G");
        }else{
            flow.setText(detail.getParValue()+"M");
        }
        orderNo.setText(""+detail.getTradeId());

        // Formats in the device's default time zone; the same formatter is reused below with a
        // shorter pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTime.setText(""+sdf.format(detail.getTradeTime().getTime()));
        // The total is the remaining count times the launch price, so 3 cards at 20 show "60星币".
        price.setText(detail.getRemain()*detail.getLaunchPrice() + "星币");
        // sortIndex is used as a number of seconds: 1800 shows as 30 minutes.
        tipText.setText("您的订单还未支付，请尽快完成操作。系统将在订单创建"
            + detail.getSortIndex()/60 + "分钟后自动关闭订单。");

        // 根据carrier设置背景
        if(detail.getCarrierId()== 1){
            // Carrier 1 gets this background and carriers 2 and 3 get their own below; any other
            // id keeps the layout's background.
            cardBackground.setBackgroundResource(R.drawable.card_bg_cmcc);
        }else if(detail.getCarrierId()== 2){
            cardBackground.setBackgroundResource(R.drawable.card_bg_ctcc);
        }else if(detail.getCarrierId()== 3){
            cardBackground.setBackgroundResource(R.drawable.card_bg_cucc);
        }

        // 显示logo
        imageLoader.displayImage(image, logo, displayOptions);

        // 如果是待支付，就多一行
        if(detail.getStatus()==2){// 待支付
            // createTime has already been formatted, so switching the pattern now affects only the
            // close time, which then shows for example "14:30".
            sdf.applyPattern("HH:mm");
            // The same seconds are scaled to milliseconds and added to the trade time. With 1800
            // the close time is 30 minutes after the trade.
            closeTime.setText("将于" + sdf.format(new Date(detail.getTradeTime().getTime() + detail.getSortIndex()*1000)));
            hint.setText("订单关闭");
            // The pay listener is attached only for pending orders, so onClick can start a payment
            // only for status 2.
            buyButton.setOnClickListener(this);// 设置付款监听
            buyButton.setVisibility(View.VISIBLE);
        }else{
            hint.setText("订单完成");
            // Finished orders hide the close-time row and both dividers, and the button never gets
            // the pay listener.
            closeTime.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    @Override
	protected int getLayoutId() {
        return R.layout.flow_card_detail;
    }

    // 跳转到订单结果页面
    private void jumpToResult(int result){
        // result, hint, upText and upUrl are appended as plain query text, without URL encoding.
        String resultUrl = "com.garnevex.wallet://sec/orderResult?result=" + result;
        // Result 0 gets the success hint. Every other value gets the congestion hint.
        String resultHint = (result == 0) ? "您可以在『我的流量卡』中查看买到的流量卡"
            : "非常抱歉，前方道路堵塞，系统正在疏通中……\n请稍等片刻";
        resultUrl += "&hint=" + resultHint;

        resultUrl += "&upText=查看我的流量卡&upUrl=com.garnevex.wallet://detail/myflow_card";
        Router.open(resultUrl,true);
    }

    //消息
    @Override
	public void handleMessage(Message msg) {
        switch(msg.what){
            case 9:// 购买成功
                ToastUtils.showShort("购买成功");
                // The product is handed to the detail page, then this screen closes so going back
                // skips the finished order.
                Router.open("com.garnevex.wallet://sec/flowcardDetail", true, detail);//流量卡详情
                // finish closes the hosting activity, not just this fragment.
                getActivity().finish();
                break;
            case PocketPresenter.RESULT_CARD_EMPTY:// 支付失败
                ToastUtils.showShort("支付失败");
                // A failed payment and a short coin balance both go to the failure result page.
                jumpToResult(1);
                break;
            case 3002:// 没有足够的星币
                ToastUtils.showShort("没有足够的星币");
                jumpToResult(1);// 错误界面
                break;
            // A timeout only shows the toast; the screen stays open and the pay button keeps its
            // listener, so the user can tap it again.
            case 9999:// 超时
                ToastUtils.showShortResId(R.string.network_error);
                break;
            default:// 未知错误
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }

    // 点击事件
	@Override
	public void onClick(View v) {
		if (v == buyButton) {// 付款
			presenter.payFlowcard(orderId);
		}
	}

}

/*
 * Shows the details of one flow-card exchange order. onCreateView sets up the global image loader,
 * asks the presenter for the order named by the "orderNo" argument behind a progress dialog, and
 * then binds the views. handleMessage takes the reply and fills in the order fields, the status
 * banner, the validity scope, the carrier card background and the store logo. initViews hides the
 * payment-method and purchase-amount rows and relabels the account row. The contact button opens
 * the dialer.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;

import org.common.os.handler.HandlerCallback;

import java.text.SimpleDateFormat;

public class ExchangeOrderDetailFragment extends ViewFragment implements View.OnClickListener, HandlerCallback {
    private ProgressDialog progressDialog;
    private TextView orderNo, tradeType, payWay, getMoney, cardNum, time;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration loaderConfig;
    private AspectRoundedImageView storeLogo;
    private View itemLayout;
    private TextView itemTitle;
    private TextView itemFlow;
    private TextView itemValidDate;
    private TextView prodScope;
    private TextView cardCount;
    private View exchangeFailDesc;
    private TextView contactButton;

    private TextView statusText;
    private ImageView statusIcon;
    private View statusLayout, detailLine;

    private BookDetailPresenter presenter;
    /**
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used from several
     * threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView exchangeAccount;
    private View fangshiLayout, amountLayout;

    public ExchangeOrderDetailFragment() {
        super();
        // The presenter is given this fragment, which implements HandlerCallback; handleMessage
        // reads its WHAT_DETAIL replies as an OrderDetail in msg.obj.
        presenter = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(this.getLayoutId(), container, false);

        // The loader must be initialised before handleMessage calls displayImage; any exception is
        // printed and swallowed so the view is still returned.
        try {
            imageLoader = ImageLoader.getInstance();
            loaderConfig = ImageLoaderConfiguration.createDefault(getActivity());
            ImageLoader.getInstance().init(loaderConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle arguments = this.getArguments();
        // Without arguments no detail is requested, and the fields keep the content the layout
        // gives them.
        if (arguments != null) {
            loadDetail(arguments.getString("orderNo"));
        }
        // Views are bound only after the request has started, so the reply that handleMessage
        // writes into them has to arrive after onCreateView returns.
        this.initViews(v);
        return v;
    }

    @Override
    protected void initViews(View v) {
        storeLogo = (AspectRoundedImageView) v.findViewById(R.id.store_logo);
        itemTitle = (TextView) v.findViewById(R.id.item_title);
        itemFlow = (TextView) v.findViewById(R.id.item_flow);
        itemValidDate = (TextView) v.findViewById(R.id.item_valid_date);
        prodScope = (TextView) v.findViewById(R.id.tv_prod_scope);
        cardCount = (TextView) v.findViewById(R.id.tv_card_count);
        itemLayout = v.findViewById(R.id.item_layout);
        orderNo = (TextView) v.findViewById(R.id.flow_card_detail_orderno);
        tradeType = (TextView) v.findViewById(R.id.flow_card_detail_tradtype);
        payWay = (TextView) v.findViewById(R.id.flow_card_detail_payway);
        getMoney = (TextView) v.findViewById(R.id.flow_card_detail_getmoney);
        cardNum = (TextView) v.findViewById(R.id.flow_card_detail_num);
        time = (TextView) v.findViewById(R.id.flow_card_detail_time);
        contactButton = (TextView) v.findViewById(R.id.btn_contact);
        statusText = (TextView) v.findViewById(R.id.order_result_status_text);
        statusIcon = (ImageView) v.findViewById(R.id.order_result_status_icon);
        statusLayout = v.findViewById(R.id.order_result_status);
        detailLine = v.findViewById(R.id.order_detail_line);
        exchangeFailDesc = v.findViewById(R.id.order_exchange_fail_desc);
        exchangeAccount = (TextView) v.findViewById(R.id.flow_card_detail_zhangh);
        fangshiLayout = v.findViewById(R.id.flow_card_detail_fangshi);
        amountLayout = v.findViewById(R.id.flow_card_detail_jineL);
        //隐藏支付方式与购买金额
        fangshiLayout.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        // The trade type is preset so the page reads as an exchange before the reply arrives;
        // handleMessage sets the same text again.
        exchangeAccount.setText("兑换账号：");
        tradeType.setText("兑换流量");
        contactButton.setOnClickListener(this);
    }

    private void loadDetail(String order) {
        // For an empty order number no request is made, so the dialog is dismissed at once.
        this.progressDialog = ViewUtils.showProgressDialog(getActivity(), null, "正在获取页面信息");
        if (!order.equals(""))
            this.presenter.loadFlowCardExchangeDetail(order);
        else
            ViewUtils.dismissDialog(progressDialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_card_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed before msg.what is checked, so every reply, success or error,
        // ends the loading state.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
        case BookDetailPresenter.WHAT_DETAIL:
            OrderDetail orderDetail = (OrderDetail) msg.obj;
            orderNo.setText(orderDetail.getOrderNo());
            tradeType.setText("兑换流量");
            cardNum.setText(orderDetail.getCustomer());
            // createTime is in seconds, and multiplying by 1000L gives milliseconds, so 90 becomes
            // 90000; the L suffix makes the product a long even if createTime is an int.
            time.setText(dateFormat.format(orderDetail.getCreateTime() * 1000L));

            itemTitle.setText(orderDetail.getCardName());
            // The par value gets an M suffix, so 500 is shown as "500M".
            itemFlow.setText(orderDetail.getProdParValue() + "M");
            itemValidDate.setText(orderDetail.getValidDate());

            // Codes 0 to 3 share the processing state and 5 is failure, and both show the divider
            // and the failure description. Code 4 (success) sets only the status row and leaves
            // those two views as the layout has them. Any other code leaves all status views
            // untouched.
            switch (orderDetail.getStatus()) {
            case 0:
            case 1:
            case 2:
            case 3:
                statusLayout.setVisibility(View.VISIBLE);
                detailLine.setVisibility(View.VISIBLE);
                exchangeFailDesc.setVisibility(View.VISIBLE);
                statusText.setText("处理中");
                statusIcon.setImageResource(R.drawable.order_detail_process);
                break;
            case 5:
                statusLayout.setVisibility(View.VISIBLE);
                detailLine.setVisibility(View.VISIBLE);
                exchangeFailDesc.setVisibility(View.VISIBLE);
                statusText.setText("兑换失败");
                statusIcon.setImageResource(R.drawable.order_detail_fail);
                break;
            case 4:
                statusLayout.setVisibility(View.VISIBLE);
                statusText.setText("兑换成功");
                statusIcon.setImageResource(R.drawable.order_detail_success);
                break;
            }
            // Scope 0 is shown as locally valid and 1 as nationally valid; any other value leaves
            // the label unchanged.
            switch (orderDetail.getScope()) {
            case 0:
                prodScope.setText("本地有效");
                break;
            case 1:
                prodScope.setText("全国有效");
                break;
            }

            // Area ids 1, 2 and 3 select the three carrier card backgrounds; other ids keep the
            // layout background.
            Integer area = orderDetail.getAreaId();
            if (area == 1) {
                itemLayout.setBackgroundResource(R.drawable.card_bg_cmcc);
            } else if (area == 2) {
                itemLayout.setBackgroundResource(R.drawable.card_bg_ctcc);
            } else if (area == 3) {
                itemLayout.setBackgroundResource(R.drawable.card_bg_cucc);
            }
            {
                // Logos are cached in memory and on disk and decoded as RGB_565, which uses two
                // bytes per pixel and drops alpha.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // mainLogo is appended to WEB_BASE_URL as it is, so it has to be a path relative
                // to that base.
                String url = AppConfig.WEB_BASE_URL + orderDetail.getMainLogo();
                ImageLoader.getInstance().displayImage(url, storeLogo, options);
            }
            break;
        // A what value of 9999 shows the network-error toast; any other unmatched value shows the
        // generic error toast.
        case 9999:
            ToastUtils.showShortResId(R.string.network_error);
            break;
        default:
            ToastUtils.showShortResId(R.string.toast_unknown_error);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_contact:
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:400-000-0000"));
            startActivity(intent);
            break;
        }
    }
}

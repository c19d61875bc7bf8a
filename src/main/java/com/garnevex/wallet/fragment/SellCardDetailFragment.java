/*
 * Requests the sold-card order before the views are bound, relabels the amount and account rows
 * for a sale, and waits for the presenter's reply in handleMessage. That method dismisses the
 * loading dialog on every message and fills in only the order number from a WHAT_DETAIL
 * OrderDetail. A what of 9999, and any other code, raises a toast instead.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;

import org.common.os.handler.HandlerCallback;

/**
 * Detail page for a sold flow card order, fetched through loadFlowCardSellDetail with the "orderNo"
 * argument on the shared flow_card_detail layout.
 */
public class SellCardDetailFragment extends ViewFragment implements HandlerCallback {
    private ProgressDialog progressDialog;
    private TextView orderNo, tradeType, payWay, getMoney, cardNum, time, account, amount;
    private AspectRoundedImageView storeLogo;
    private TextView itemTitle;
    private TextView itemFlow;
    private TextView validDate;
    private TextView prodScope;
    private TextView cardCount;
    private Button button;
    private BookDetailPresenter presenter;

    public SellCardDetailFragment() {
        super();
        // The presenter is given this fragment, whose handleMessage reads its replies.
        presenter = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(this.getLayoutId(), container, false);
        Bundle arguments = this.getArguments();
        // Without arguments nothing is requested. With them, the request starts before initViews
        // binds orderNo, so the reply must come after onCreateView returns.
        if (arguments != null) {
            loadDetail(arguments.getString("orderNo"));
        }
        this.initViews(v);
        return v;
    }

    @Override
    protected void initViews(View v) {
        storeLogo = (AspectRoundedImageView) v.findViewById(R.id.store_logo);
        itemTitle = (TextView) v.findViewById(R.id.item_title);
        itemFlow = (TextView) v.findViewById(R.id.item_flow);
        validDate = (TextView) v.findViewById(R.id.item_valid_date);
        prodScope = (TextView) v.findViewById(R.id.tv_prod_scope);
        cardCount = (TextView) v.findViewById(R.id.tv_card_count);
        orderNo = (TextView) v.findViewById(R.id.flow_card_detail_orderno);
        tradeType = (TextView) v.findViewById(R.id.flow_card_detail_tradtype);
        payWay = (TextView) v.findViewById(R.id.flow_card_detail_payway);
        getMoney = (TextView) v.findViewById(R.id.flow_card_detail_getmoney);
        cardNum = (TextView) v.findViewById(R.id.flow_card_detail_num);
        time = (TextView) v.findViewById(R.id.flow_card_detail_time);
        amount = (TextView) v.findViewById(R.id.flow_card_detail_jine);
        account = (TextView) v.findViewById(R.id.flow_card_detail_zhangh);
        //进行设置信息
        amount.setText("获得金额：");
        account.setText("出售账号：");
        // button is never bound to a view
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    private void loadDetail(String order) {
        // With an empty order number no request is sent, so no progress dialog is shown either.
        if (!order.equals("")) {
            this.progressDialog = ViewUtils.showProgressDialog(getActivity(), null, "正在获取页面信息");
            // This is the sell-side counterpart of loadFlowCardBuyDetail on the same presenter
            // type.
            this.presenter.loadFlowCardSellDetail(order);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_card_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissing before the switch means error replies also end the loading state.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
        case BookDetailPresenter.WHAT_DETAIL:
            OrderDetail orderDetail = (OrderDetail) msg.obj;
            orderNo.setText(orderDetail.getOrderNo());
            break;
        // 9999 shows the network-error toast, and any other unmatched code shows the generic one.
        case 9999:
            ToastUtils.showShortResId(R.string.network_error);
            break;
        default:
            ToastUtils.showShortResId(R.string.toast_unknown_error);
            break;
        }
    }
}

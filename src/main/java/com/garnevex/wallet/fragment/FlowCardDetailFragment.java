/*
 * Shows a purchased flow-card order on the shared flow_card_detail layout. onCreateView asks the
 * presenter for the buy detail of the "orderNo" argument behind a progress dialog, then binds the
 * views. handleMessage dismisses the dialog and fills in only the order number from the reply; the
 * other bound fields keep their layout content.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;

import org.common.os.handler.HandlerCallback;

import java.text.SimpleDateFormat;

public class FlowCardDetailFragment extends ViewFragment implements HandlerCallback {
    private ProgressDialog progressDialog;
    private TextView orderNo, tradeType, payWay, getMoney, cardNum, time, account, amount;
    private AspectRoundedImageView storeLogo;
    private TextView itemTitle;
    private TextView itemFlow;
    private TextView itemValidDate;
    private TextView prodScope;
    private TextView cardCount;

    private BookDetailPresenter presenter;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FlowCardDetailFragment() {
        super();
        // The presenter is given this fragment as its HandlerCallback; WHAT_DETAIL replies carry
        // an OrderDetail in msg.obj.
        presenter = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(this.getLayoutId(), container, false);
        Bundle arguments = this.getArguments();
        // Without arguments no request is made and the page keeps its layout content.
        if (arguments != null) {
            loadDetail(arguments.getString("orderNo"));
        }
        // initViews runs after the request has started, so the reply that handleMessage writes
        // into orderNo has to arrive after onCreateView returns.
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
        orderNo = (TextView) v.findViewById(R.id.flow_card_detail_orderno);
        tradeType = (TextView) v.findViewById(R.id.flow_card_detail_tradtype);
        payWay = (TextView) v.findViewById(R.id.flow_card_detail_payway);
        getMoney = (TextView) v.findViewById(R.id.flow_card_detail_getmoney);
        cardNum = (TextView) v.findViewById(R.id.flow_card_detail_num);
        time = (TextView) v.findViewById(R.id.flow_card_detail_time);
        amount = (TextView) v.findViewById(R.id.flow_card_detail_jine);
        account = (TextView) v.findViewById(R.id.flow_card_detail_zhangh);
    }

    /**
     * With an empty order number no request is sent, so no progress dialog is shown either.
     */
    private void loadDetail(String order) {
        if (!order.equals("")) {
            this.progressDialog = ViewUtils.showProgressDialog(getActivity(), null, "正在获取页面信息");
            // This is the buy-side request; the sell and exchange pages call their own variants on
            // the same presenter type.
            this.presenter.loadFlowCardBuyDetail(order);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_card_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissing first means every reply, including errors, clears the loading dialog.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
        case BookDetailPresenter.WHAT_DETAIL:
            OrderDetail orderDetail = (OrderDetail) msg.obj;
            orderNo.setText(orderDetail.getOrderNo());
            break;
        // A what value of 9999 selects the network-error toast; any other unmatched value gets the
        // generic error toast.
        case 9999:
            ToastUtils.showShortResId(R.string.network_error);
            break;
        default:
            ToastUtils.showShortResId(R.string.toast_unknown_error);
            break;
        }
    }
}

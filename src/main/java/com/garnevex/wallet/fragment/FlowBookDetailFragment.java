/*
 * Shows the details of one order. onCreateView reads the orderNo argument and asks
 * BookDetailPresenter to load it while a progress dialog runs. The presenter's reply comes back
 * through handleMessage, which closes the dialog and fills the TextViews found by initViews. A
 * WHAT_DETAIL message maps the order type, pay type and status codes to labels; 9999 and any other
 * code show a toast instead.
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
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.common.os.handler.HandlerCallback;

public class FlowBookDetailFragment extends ViewFragment implements HandlerCallback {
    /**
     * Full date-and-time pattern used for the order's creation time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private BookDetailPresenter presenter;
    private OrderDetail flowBookModel;
    private ProgressDialog progressDialog;
    private TextView titleText;
    private TextView stateText;
    private TextView typeText;
    private TextView mobileText;
    private TextView orderNoText;
    private TextView customerText;
    private TextView extraText;
    private TextView paymentText;
    private TextView amountText;
    private TextView numText;
    private TextView priceText;
    private TextView timeText;

    /**
     * The presenter gets this fragment as its HandlerCallback, so its replies land in
     * handleMessage.
     */
    public FlowBookDetailFragment() {
        super();
        this.pageName = "流量账本详细界面";
        presenter = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        Bundle extras = getArguments();
        if (extras != null) {
            // Starts the request before initViews runs; handleMessage relies on the views having
            // been found by the time a WHAT_DETAIL reply is handled.
            loadDetail(extras.getString("orderNo"));
        }

        initViews(rootView);
        return rootView;
    }

    @Override
    protected void initViews(View view) {
        numText = (TextView) view.findViewById(R.id.coin_exchange_detail_num);
        stateText = (TextView) view.findViewById(R.id.coin_exchange_detail_state);
        paymentText = (TextView) view.findViewById(R.id.flow_book_detaile_payment);
        priceText = (TextView) view.findViewById(R.id.flow_book_detaile_price);
        amountText = (TextView) view.findViewById(R.id.flow_book_detaile_jine);
        orderNoText = (TextView) view.findViewById(R.id.flow_book_detaile_orderNo);
        typeText = (TextView) view.findViewById(R.id.flow_book_detaile_tradtype);
        mobileText = (TextView) view.findViewById(R.id.flow_book_detaile_mobile);
        customerText = (TextView) view.findViewById(R.id.flow_book_detaile_customer);
        timeText = (TextView) view.findViewById(R.id.flow_book_detaile_time);
    }

    /**
     * 获取信息
     * @param orderNo
     */
    private void loadDetail(String orderNo) {
        // An empty order number sends no request and opens no dialog.
        if (!orderNo.equals("")) {
            progressDialog = ViewUtils.showProgressDialog(getActivity(), null, "正在获取页面信息");
            presenter.loadFlowBookDetail(orderNo);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_book_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        // Closes the dialog on every outcome, success or error.
        ViewUtils.dismissDialog(progressDialog);

        switch (msg.what) {
            case BookDetailPresenter.WHAT_DETAIL:
                flowBookModel = (OrderDetail) msg.obj;
                // The order type chooses the labels: 0 is coin exchange, 4 flow card, 6 RMB
                // recharge and 8 flow fragments. Any other type leaves the type, payment and
                // amount texts untouched.
                int orderType = flowBookModel.getOrderType();
                switch (orderType) {
                    case 0:
                        typeText.setText("星币兑换");
                        paymentText.setText("星币");
                        // Coin orders show the coin count followed by the coin unit; for example,
                        // 200 gives '200星币'.
                        amountText.setText(flowBookModel.getCoin()+"星币");
                        break;
                    case 4:
                        typeText.setText("流量卡兑换");
                        paymentText.setText("流量卡");
                        amountText.setText("0.00元");
                        break;
                        case 6:
                            typeText.setText("人民币充值");
                            // Pay type 1 is labelled Alipay and 2 WeChat Pay; any other value is
                            // shown as a gift.
                            if(flowBookModel.getPayType()==1){
                            paymentText.setText("支付宝");
                          }else if(flowBookModel.getPayType()==2){
                            paymentText.setText("微信支付");}
                            else {
                            paymentText.setText("赠送");     
                          }
                        DecimalFormat df = new DecimalFormat("0.00");
                        Double price = flowBookModel.getPrice();
                        // The price is held in cents: 1250 becomes 12.5 and is formatted as
                        // '12.50元'. A price of 0 is labelled as a gift instead.
                        if(price==0){
                            amountText.setText("赠送");     
                        }else{
                        amountText.setText(df.format(price/100)+"元");
                    }
                        break;
                    case 8:
                        typeText.setText("流量碎片兑换");
                        paymentText.setText("流量碎片");
                        amountText.setText("0.00元");
                        break;
                }
            // 支付情况
            switch (flowBookModel.getStatus()) {
                // Status 0 reads 'awaiting payment' only for RMB recharge (type 6) and
                // 'processing' for other types. Statuses 1 and 3 both show 'recharging', 2 shows
                // cancelled, 4 succeeded and 5 failed; other values leave the state text as it is.
                case 0:
                        // 待支付
                       if(orderType==6){
                            stateText.setText("待支付");
                           }
                           else {stateText.setText("处理中");}
                       break;
                   case 1:
                       stateText.setText("充值中");
                       break;
                   case 2:
                       stateText.setText("已取消");
                       break;
                   case 3:
                       stateText.setText("充值中");
                       break;
                   case 4:
                       stateText.setText("充值成功");
                       break;
                   case 5:
                       stateText.setText("充值失败");
                       break;
                }

                // The par value is shown in megabytes; for example, 500 becomes '500M'.
                priceText.setText(flowBookModel.getProdParValue()+"M");
                orderNoText.setText(flowBookModel.getOrderNo());
                // createTime is in seconds; multiplying by 1000 gives the milliseconds that
                // SimpleDateFormat expects.
                timeText.setText(dateFormat.format(flowBookModel.getCreateTime() * 1000));
                customerText.setText(flowBookModel.getCustomer());
                mobileText.setText(flowBookModel.getMobile());
                break;
            // 9999 is the network-failure code; every other unmatched code falls through to the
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

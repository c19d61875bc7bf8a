/*
 * Shows the detail of one recharge order. onCreateView reads the order number from the fragment
 * arguments, opens a progress dialog and asks BookDetailPresenter to load the order. The
 * constructor builds that presenter with this fragment as its HandlerCallback, and it reports back
 * through handleMessage. handleMessage always dismisses the dialog. On success it writes status,
 * price, order number, mobile, time and payment type into the TextViews that initViews looked up.
 * Those views are assigned in the same onCreateView call right after the request starts, so a
 * reply must not arrive before initViews has run.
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

/**
 * Order detail screen. onCreateView is overridden, so unlike other ViewFragments the view is
 * inflated and bound anew each time.
 */
public class BillBookDetailFragment extends ViewFragment
        implements HandlerCallback {


    private TextView statusText;
    private TextView numberText;
    private TextView amountText;
    private TextView priceText;
    private TextView orderNoText;
    private TextView paymentText;
    private TextView typeText;
    private TextView mobileText;
    private TextView timeText;
    private View userNumView;

    private ProgressDialog progressDialog;////显示请求等待界面

    /**
     * Holds the latest detail from the presenter; only handleMessage sets it.
     */
    private OrderDetail order;
    /**
     * Formats in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // 业务控制层
    private BookDetailPresenter loader;


    public BillBookDetailFragment() {
        this.pageName = "话费账本详细界面";
        // The presenter is tied to this fragment for its whole life, so all of its replies come to
        // handleMessage.
        loader = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container,
                false);

        // Without arguments no request is sent and no progress dialog is shown.
        Bundle bundle = getArguments();////获取启动界面自带的参数（订单号）
        if (bundle != null) {
            // The key must be present: a null orderNo reaches id.equals in loadOrder and throws.
            String orderNo = bundle.getString("orderNo");
            loadOrder(orderNo);
        }
        initViews(contentView);
        return contentView;
    }
    @Override
    protected void initViews(View contentView){
        userNumView = contentView.findViewById(R.id.flow_book_detail_zfusernum);
        numberText = (TextView) contentView.findViewById(R.id.coin_exchange_detail_num);
        statusText = (TextView) contentView.findViewById(R.id.coin_exchange_detail_state);
        paymentText = (TextView) contentView.findViewById(R.id.flow_book_detaile_payment);
        priceText = (TextView) contentView.findViewById(R.id.flow_book_detaile_price);
        amountText = (TextView) contentView.findViewById(R.id.flow_book_detaile_jine);
        orderNoText = (TextView) contentView.findViewById(R.id.flow_book_detaile_orderNo);
        typeText = (TextView) contentView.findViewById(R.id.flow_book_detaile_tradtype);
        mobileText = (TextView) contentView.findViewById(R.id.flow_book_detaile_mobile);
        timeText = (TextView) contentView.findViewById(R.id.flow_book_detaile_time);

        // The user-number row is always hidden on this screen.
        userNumView.setVisibility(View.GONE);
    }
    /**
     * Shows the dialog for any id, but only a non-empty id is passed on to the presenter.
     */
    private void loadOrder(String id) {
        progressDialog = ViewUtils.showProgressDialog(getActivity(),
                null, "正在获取页面信息");
        if(!id.equals(""))
            loader.loadBillBookDetail(id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_book_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed first, for every result, including errors.
        ViewUtils.dismissDialog(progressDialog);
        // WHAT_DETAIL carries the OrderDetail in obj and 9999 is a network error; any other code
        // shows the generic error toast.
        switch (msg.what) {
            case BookDetailPresenter.WHAT_DETAIL:
                // msg.obj must be an OrderDetail here, or the cast throws ClassCastException.
                order = (OrderDetail) msg.obj;
                // Statuses 0 to 5 map to labels. Any other value leaves the previous text
                // unchanged.
                switch (order.getStatus()) {////支付状态
                    case 0:
                        statusText.setText("处理中");
                        break;
                    case 1:
                        statusText.setText("开始充值");
                        break;
                    case 2:
                        statusText.setText("已取消");
                        break;
                    case 3:
                        statusText.setText("充值中");
                        break;
                    case 4:
                        statusText.setText("充值成功");
                        break;
                    case 5:
                        statusText.setText("充值失败");
                        break;
                }
                // The price is in hundredths of a yuan, so 1234 shows as "12.34元". Price and
                // amount always show the same value.
                Double price = order.getPrice()/100.0;
                // "0.00" always gives two decimals and no grouping, so 5 shows "0.05" and 123456
                // shows "1234.56".
                DecimalFormat df = new DecimalFormat("0.00");
                priceText.setText(df.format(price)+"元");
                amountText.setText(df.format(price)+"元");
                orderNoText.setText(order.getOrderNo());
                mobileText.setText(order.getMobile());
                // createTime is in seconds. The long multiplication gives milliseconds without int
                // overflow, so 1700000000 becomes 1700000000000.
                timeText.setText(dateFormat.format(order.getCreateTime().longValue() * 1000L));
                // The type label is fixed and does not depend on the order.
                typeText.setText("人民币充值");
                // Pay type 1 or 2 sets the label. Other values leave the payment text unchanged.
                switch (order.getPayType()) {///支付类型
                    case 1:
                        paymentText.setText("支付宝");
                        break;
                    case 2:
                        paymentText.setText("微信支付");
                        break;
                }
                break;
            // Only the toast is shown; the views keep whatever text they held before.
            case 9999:
                ToastUtils.showShortResId(R.string.network_error);
                break;
            default:
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }
}

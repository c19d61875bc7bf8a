/*
 * Shows one sent or received flow-card gift record taken from the fragment arguments rather than
 * from a presenter reply. onCreateView sets up the global image loader and reads an OrderRecord
 * from "_data". initViews hides the order-number and payment rows, relabels the account rows, and
 * writes the record's fields into the shared flow_card_detail layout, with the logo loaded through
 * loadLogo. handleMessage only dismisses the dialog and shows error toasts.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.order.OrderRecord;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.AspectRoundedImageView;

import org.common.os.handler.HandlerCallback;

public class GiftCardDetailFragment extends ViewFragment implements HandlerCallback {
    private ProgressDialog progressDialog;
    private TextView getMoney, tradeType, payWay, cardNum, time, account, amount, cardType;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration loaderConfig;
    private AspectRoundedImageView storeLogo;
    private View itemLayout;
    private TextView itemTitle;
    private TextView itemFlow;
    private TextView validDate;
    private TextView prodScope;
    private TextView cardCount;


    private Button button;
    /**
     * Set once from the "_data" argument and read by initViews and loadLogo, both of which need it
     * to be non-null.
     */
    private OrderRecord cardData;

    private BookDetailPresenter presenter;
    private View orderLayout;
    private View fangshiLayout;

    public GiftCardDetailFragment() {
        super();
        presenter = new BookDetailPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(this.getLayoutId(), container, false);

        try {
            imageLoader = ImageLoader.getInstance();
            loaderConfig = ImageLoaderConfiguration.createDefault(getActivity());
            ImageLoader.getInstance().init(loaderConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing "_data" entry yields null and takes the branch below.
        cardData = (OrderRecord) getArguments().getSerializable("_data");
        if (cardData == null) {
            ToastUtils.showShort("数据错误！");
            // Finishing the host activity closes the page. The view is returned unbound because
            // initViews and loadLogo would dereference the null record.
            getActivity().finish();
            return v;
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
        itemLayout = v.findViewById(R.id.item_layout);
        orderLayout = v.findViewById(R.id.layout_orderNo);
        tradeType = (TextView) v.findViewById(R.id.flow_card_detail_tradtype);
        payWay = (TextView) v.findViewById(R.id.flow_card_detail_payway);
        getMoney = (TextView) v.findViewById(R.id.flow_card_detail_getmoney);
        cardNum = (TextView) v.findViewById(R.id.flow_card_detail_num);
        time = (TextView) v.findViewById(R.id.flow_card_detail_time);
        cardType = (TextView) v.findViewById(R.id.flow_card_detail_leixing);
        account = (TextView) v.findViewById(R.id.flow_card_detail_zhangh);
        fangshiLayout = v.findViewById(R.id.flow_card_detail_fangshi);
        amount = (TextView) v.findViewById(R.id.flow_card_detail_jine);

        fangshiLayout.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        //进行设置信息
        amount.setText("赠送账号：");
        account.setText("获赠账号：");

        // Record fields land in rows whose ids differ from their names: token is the card title,
        // name the time, address the amount row, phone the card number, and cardNo the validity
        // date.
        itemTitle.setText(this.cardData.getToken());

        // loadLogo needs storeLogo, bound above, and cardData, which onCreateView has already
        // checked.
        loadLogo();
        time.setText(this.cardData.getName());
        getMoney.setText(cardData.getAddress());
        cardNum.setText(this.cardData.getPhone());
        Log.v("type_", "" + cardData.getAmount());

        // amount selects the trade type, with 1 for a card given and 2 for a card received; other
        // values leave the label unchanged.
        switch (cardData.getAmount()) {
        case 1:
            tradeType.setText("赠送流量卡");
            break;
        case 2:
            tradeType.setText("接收流量卡");
            break;
        }

        validDate.setText(this.cardData.getCardNo());

        // balance selects the scope label: 0 is locally valid and 1 nationally valid.
        switch (cardData.getBalance()) {
        case 0:
            prodScope.setText("本地有效");
            break;
        case 1:
            prodScope.setText("全国有效");
            break;
        }

        // fee picks one of the three carrier backgrounds for 1, 2 or 3; other values keep the
        // layout background.
        switch (cardData.getFee()) {
        case 1:
            itemLayout.setBackgroundResource(R.drawable.card_bg_cmcc);
            break;
        case 2:
            itemLayout.setBackgroundResource(R.drawable.card_bg_ctcc);
            break;
        case 3:
            itemLayout.setBackgroundResource(R.drawable.card_bg_cucc);
            break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flow_card_detail;
    }

    @Override
    public void handleMessage(Message msg) {
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
        case BookDetailPresenter.WHAT_DETAIL:
            // Nothing to do here, because every shown field comes from the argument record.
            break;
        case 9999:
            ToastUtils.showShortResId(R.string.network_error);
            break;
        default:
            ToastUtils.showShortResId(R.string.toast_unknown_error);
            break;
        }
    }

    public void loadLogo() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // accountNo is appended to WEB_BASE_URL as a relative logo path; the image is cached in
        // memory and on disk and decoded as RGB_565.
        String url = AppConfig.WEB_BASE_URL + this.cardData.getAccountNo();
        ImageLoader.getInstance().displayImage(url, storeLogo, options);
    }
}

/*
 * Screen for buying coins, either as fixed packages in a selectable grid or as a typed custom
 * amount. ExchangePresenter delivers the product list to handleMessage, which takes the prodType 3
 * entry as the custom-amount product and drops products with prodStatus 0. Grid taps and typing
 * both write selectedAmount, while customAmount is only computed from typed text. The recharge
 * button passes the chosen product and both amounts to RechargeDialog through onDialogResult. An
 * offline user is sent to login with a return URI, and the activity is finished.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.bind.dialog.RechargeDialog;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.response.ShareResponse;
import com.garnevex.wallet.presenter.ExchangePresenter;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.view.GridViewForScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.common.os.handler.HandlerCallback;

public class RechargeFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, DialogResultCallback, HandlerCallback {
    private RechargeAdapter adapter;
    /**
     * Amount of the current choice: the tapped grid item's par value or the typed number,
     * whichever was set last.
     */
    private int selectedAmount;
    /**
     * Coins for a typed amount (amount × customProduct's app price); only afterTextChanged changes
     * it, so picking a grid item leaves it as it was.
     */
    private int customAmount;
    /**
     * The prodType 3 product from the last loaded list; it stays null until a list containing one
     * arrives, and the button does nothing while it is null.
     */
    private Product customProduct;
    private StatisticsPresenter tracker;
    private OrderPresenter rechargeLoader;
    private UserUtils userSession;
    private ExchangePresenter productLoader;
    private SwipeRefreshLayout refreshLayout;
    private EditText amountInput;
    private TextView priceText;
    private GridViewForScrollView productGrid;
    private TextView phoneText;
    private TextView coinText;
    private View contentView2;
    private LinearLayout productListLayout;
    private TextView unusedText;
    private Context context;
    private View rechargeButton;
    private LayoutInflater inflater;

    public RechargeFragment() {
        pageName = "充值星币";

        this.tracker = new StatisticsPresenter();
        this.rechargeLoader = new OrderPresenter(this);
        this.userSession = UserUtils.getInstance();
        this.productLoader = new ExchangePresenter(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
    }

    private Activity activity;

    @Override
    protected void initViews(View view) {
        // When offline, this opens login with a return URI and finishes the activity. initViews
        // still binds the views, but shows no phone.
        if (!userSession.isOnline()) {
            userSession.requireLoginRedirect(getActivity(), "com.garnevex.wallet://detail/recharge");
            getActivity().finish();
        }
        // The layout's root view is itself the SwipeRefreshLayout.
        refreshLayout = (SwipeRefreshLayout) view;
        phoneText = (TextView) view.findViewById(R.id.recharge_user_phone);
        productListLayout = (LinearLayout) view.findViewById(R.id.layout_recharge_product_list);
        productGrid = (GridViewForScrollView) view.findViewById(R.id.recharge_product_list);
        priceText = (TextView) view.findViewById(R.id.recharge_price);
        amountInput = (EditText) view.findViewById(R.id.recharge_amount);
        coinText = (TextView) view.findViewById(R.id.recharge_coin);
        amountInput.addTextChangedListener(this);
        amountInput.setOnFocusChangeListener(this);
        rechargeButton = view.findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);

        inflater = getLayoutInflater(null);
        context = getActivity();
        adapter = new RechargeAdapter(inflater);
        productGrid.setAdapter(adapter);
        productGrid.setVisibility(View.VISIBLE);
        productGrid.setOnItemClickListener(this);

        refreshLayout.setProgressViewOffset(true, -30, 128);
        refreshLayout.setOnRefreshListener(this);

        // Checked again because the offline branch above does not return, and splitting the phone
        // number needs a logged-in cellphone.
        if (userSession.isOnline()) {
            showUserPhone();
        }
    }

    private void showUserPhone() {
        refreshLayout.setRefreshing(true);
        final String cellphone = userSession.getCellphone();
        // Expects at least 11 characters, grouped 3-4-4; for example, 13800001111 becomes "138
        // 0000 1111". A shorter string makes substring throw.
        final String part1 = cellphone.substring(0, 3);
        final String part2 = cellphone.substring(3, 7);
        final String part3 = cellphone.substring(7, 11);
        phoneText.setText(part1 + " " + part2 + " " + part3);
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recharge_coin;
    }

    @Override
    public void onClick(View v) {
        // The button does nothing until customProduct exists, even if a grid item is selected.
        if (v == rechargeButton && customProduct != null) {
            final int selectedPosition = adapter.getSelectedPosition();
            final Product product;
            // A negative position means no grid selection, so the custom-amount product is used.
            if (selectedPosition < 0) {
                product = customProduct;
            } else {
                product = (Product) adapter.getItem(selectedPosition);
            }
            // Products with recommend 2 are ignored. A prodType 3 product with customAmount 0
            // means nothing has been typed, so a toast asks the user to choose a package instead.
            if (product.getRecommend() != 2) {
                if (product.getProdType() == 3 && customAmount == 0) {
                    ToastUtils.showShort("请选择充值套餐");
                } else {
                    tracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_XB_RECHARGE_GOUMAI, "");
                    // Goes through the dialog dispatcher with code 12 and no fragment to remove,
                    // which opens RechargeDialog.
                    onDialogResult(null, 12, product);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any reply ends the spinner, whether it carries products or an error.
        refreshLayout.setRefreshing(false);
        switch (msg.what) {
            case ExchangePresenter.RESULT_PRODUCT_RECHARGE:
                final ShareResponse rechargeResponse = (ShareResponse) msg.obj;
                final int arg1 = msg.arg1;
                rechargeResponse.getStatus();

                final List<Product> products = rechargeResponse.getProducts();
                final Iterator<Product> iterator = products.iterator();
                // Removing through the iterator allows filtering during the loop without
                // ConcurrentModificationException. For example, [A type 1 status 1, B type 3, C
                // type 1 status 0] leaves only A in the grid and makes B the customProduct. If no
                // entry has prodType 3, the previous customProduct is kept.
                while (iterator.hasNext()) {
                    final Product product = iterator.next();
                    if (product.getProdType() == 3) {
                        customProduct = product;
                        iterator.remove();
                    } else if (product.getProdStatus() == 0) {
                        iterator.remove();
                    }
                }

                // Each load replaces the grid's contents instead of appending.
                adapter.clearProducts();
                adapter.addProducts(products);
                adapter.notifyDataSetChanged();
                break;
            // 421 maps to the api_too_often toast, 9999 to network_error, and any other code to
            // the unknown-error text.
            case 421:
                ToastUtils.showShortResId(R.string.api_too_often);
                break;
            case 9999:
                ToastUtils.showShortResId(R.string.network_error);
                break;
            default:
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }

    @Override
    public void onRefresh() {
        productLoader.loadRechargeProducts(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the spinner and reloads the products.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Focus moves to the grid first. The amount field losing focus fires onFocusChange, which
        // clears the selection, so the new position must be set after this line.
        productGrid.requestFocus();
        adapter.setSelectedPosition(position);
        // getView tags every row with its Product.
        final Product product = (Product) v.getTag();
        selectedAmount = product.getProdParValue();
        tracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_XB_RECHARGE_BILL, "" + product.getCoin());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Fires when the amount field gains or loses focus, so any focus change drops the grid
        // choice and the button falls back to customProduct.
        if (adapter.getSelectedPosition() != -1) {
            adapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing has no effect until the custom product has loaded.
        if (customProduct != null) {
            final String text = s.toString();
            if (PhoneUtils.isBlank(text)) {
                // When the field is blank the amounts reset to zero, and the price shows the blank
                // text followed by 元.
                coinText.setText("0星币");
                priceText.setText(s + "元");
                selectedAmount = 0;
                customAmount = 0;
            } else {
                final int amount = Integer.parseInt(text);
                // Recomputes only when the number changes. For example, typing 50 with an app
                // price of 10 gives selectedAmount 50, customAmount 500, price "50.00元" and coin
                // text "500".
                if (selectedAmount != amount) {
                    selectedAmount = amount;
                    customAmount = amount * customProduct.getAppPrice();
                    priceText.setText(priceFormat.format(selectedAmount) + "元");
                    coinText.setText("" + customAmount);
                }
            }
        }
    }

    /**
     * Always two decimals; for example, 5 formats as "5.00".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * Single-selection grid adapter; a selectedPosition of -1 means nothing is selected.
     */
    class RechargeAdapter extends BaseAdapter {
        private List<Product> products;
        private int selectedPosition = -1;
        private LayoutInflater inflater;

        public RechargeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.products = new ArrayList<Product>();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // Redraws the rows so the highlighted background moves to the new position.
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void clearProducts() {
            products.clear();
        }

        public void addProducts(List<Product> newProducts) {
            products.addAll(newProducts);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // prodId must parse as a long, otherwise this throws NumberFormatException.
            return Long.parseLong(products.get(position).getProdId());
        }

        class ViewHolder {

            public TextView coinCountText;
            public TextView rewardCountText;
            public View itemContainer;
            public ImageView discountCorner;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call and tags it with its Product for onItemClick.
            final View itemView = inflater.inflate(R.layout.item_recharge_list, null);
            final ViewHolder holder = new ViewHolder();
            holder.coinCountText = (TextView) itemView.findViewById(R.id.recharge_coin_count);
            holder.rewardCountText = (TextView) itemView.findViewById(R.id.recharge_reward_count);
            holder.discountCorner = (ImageView) itemView.findViewById(R.id.recharge_discount_corner);
            holder.itemContainer = itemView.findViewById(R.id.item_recharge_list);
            final Product product = products.get(position);
            holder.coinCountText.setText(product.getCoin() + "星币");
            holder.rewardCountText.setText("加赠" + product.getSaving() + "星币");
            // recommend 0 hides the discount corner; any other value leaves it as the layout
            // defines it.
            switch (product.getRecommend()) {
                case 0:
                    holder.discountCorner.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // The selected row gets the highlighted background, and every other row the normal
            // one.
            if (position == selectedPosition) {
                holder.itemContainer.setBackgroundResource(R.drawable.item_bg_selected);
            } else {
                holder.itemContainer.setBackgroundResource(R.drawable.item_bg);
            }
            itemView.setTag(product);
            return itemView;
        }
    }

    @Override
    public void onDialogResult(Fragment fragment, int requestCode, Object result) {
        final DialogFragment dialogFragment;
        // Code 4 empties the whole back stack and returns without a transaction. Code 12 builds
        // RechargeDialog with the product and both amounts.
        switch (requestCode) {
            case 4:
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return;
            case 12:
                final Product product = (Product) result;
                dialogFragment = new RechargeDialog(this, product, customAmount, selectedAmount);
                break;
            default:
                // For other codes there is no dialog, so show is never called and the transaction
                // below is never committed.
                dialogFragment = null;
        }
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The calling dialog, if any, is removed in the same transaction that shows the new one,
        // which is added to the back stack under the request code as its name.
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack("" + requestCode);
        if (dialogFragment != null) {
            dialogFragment.show(transaction, "");
        }
    }
}

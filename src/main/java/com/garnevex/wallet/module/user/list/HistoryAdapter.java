/*
 * Shows a mixed list of order records and coin journal records as rows of a purchase and recharge
 * history. Callers fill it with clear and addItems, and then notify the list themselves, because
 * the adapter never calls notifyDataSetChanged. getView inflates a row only when no recycled one
 * is given, and caches its child views in a HistoryViewHolder stored as the row's tag. bindView
 * then branches on the record's runtime type to set the icon, title, amount, date, status and
 * arrow. Each bound row also keeps its model under the R.id.releated_item tag key, so click
 * handlers can read the record back from the row view.
 */
package com.garnevex.wallet.module.user.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.JournalRecord;
import com.garnevex.wallet.model.OrderRecord;
import com.garnevex.wallet.util.PhoneUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  充值历史的 adapter
 */
public class HistoryAdapter extends BaseAdapter {

    // 0:兑换   3:充值   4:流量卡兑流量
    final int typeExchange = 0;
    final int code1 = 1;
    final int code2 = 2;
    final int typeRecharge = 3;
    final int typeCardExchange = 4;
    final int code5 = 5;
    final String placeholder1 = "";
    final String placeholder2 = "";
    final String placeholder3 = "";
    final String placeholder4 = "";
    final String placeholder5 = "";

    private LayoutInflater inflater;

    /**
     * Holds OrderRecord and JournalRecord instances; getItemId and bindView only handle these two
     * types.
     */
    private List<BaseModel> items;
    private Activity activity;
    /**
     * One formatter is shared by every row; its pattern is placeholder1.
     */
    private final SimpleDateFormat dateFormat= new SimpleDateFormat(placeholder1);
    /**
     * Used only by formatAmount for recharge and type 6 orders.
     */
    final DecimalFormat amountFormat = new DecimalFormat(placeholder1);

    /**
     * The activity is kept so that applyStatus can resolve color resources.
     */
    public HistoryAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<BaseModel>();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Appends in the given order; the list view is not refreshed until the caller calls
     * notifyDataSetChanged.
     */
    public void addItems(List<BaseModel> records) {
        items.addAll(records);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the order id for an OrderRecord and the journal id for a JournalRecord; any other
        // model gets id 0.
        long id = 0;
        BaseModel obj = items.get(i);
        if (obj instanceof OrderRecord) {
            id = ((OrderRecord)obj).getOrderId();
        } else if(obj instanceof JournalRecord) {
            id = ((JournalRecord)obj).getJournalId();
        }
        return id;

    }

    /**
     * 为每一列初始化视图, 因为 cell 比较多, 这里避免去重复的初始化 cell 中的 组件
     *
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        HistoryViewHolder holder;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag.
        if (row == null) {
            row = inflater.inflate(R.layout.item_hisotry_list, null);
            holder = new HistoryViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.history_item_image);
            holder.title = (TextView) row.findViewById(R.id.history_item_title);
            holder.flow = (TextView) row.findViewById(R.id.history_item_flow);
            holder.date = (TextView) row.findViewById(R.id.history_item_date);
            holder.status = (TextView) row.findViewById(R.id.history_item_status);
            holder.arrow = (ImageView) row.findViewById(R.id.history_item_image_arrow);
            holder.coinIcon = (ImageView) row.findViewById(R.id.history_img_coin);
            row.setTag(holder);
        }

        BaseModel obj = items.get(i);
        bindView(row, obj);
        return row;
    }

    private void bindView(View row, BaseModel obj) {
        // The holder is the plain tag set in getView; the keyed tag written at the end of this
        // method does not replace it.
        HistoryViewHolder holder = (HistoryViewHolder) row.getTag();

        int iconResId;
        if (obj instanceof OrderRecord) {
            // The coin icon is hidden for order rows.
            holder.coinIcon.setVisibility(View.GONE);
            OrderRecord record = (OrderRecord)obj;

            String title = record.getProdName();
            // Titles longer than 18 characters are cut to their first 17, followed by
            // placeholder1; for example, a 25-character name keeps 17, and an 18-character name is
            // shown whole.
            if (title.length() > 18) {
                title = title.substring(0, 17) + placeholder1;
            }
            holder.title.setText(title);

            Long updatedTime = record.getCreateTime();
            // The create time is scaled by AppConfig.MILLIS_PER_SECOND, because DateFormat.format
            // treats a Number as milliseconds since the epoch; a null create time would fail on
            // unboxing.
            String dateStr = dateFormat.format(updatedTime * AppConfig.MILLIS_PER_SECOND);


            int status = record.getStatus();
            int type = record.getOrderType();
            String phone = record.getPhone();
            holder.title.setText(title);

            // Order type 0 gets the exchange icon, 3 the recharge icon and 4 the card-exchange
            // icon; every other type falls back to the exchange icon.
            if (type == typeExchange) {
                iconResId = R.drawable.history_coin_icon_exchange;
            } else if (type == typeRecharge) {
                iconResId = R.drawable.history_coin_icon_recharge;
            } else if (type == typeCardExchange) {
                iconResId = R.drawable.history_coin_icon_card_exchange;
            } else {
                iconResId = R.drawable.history_coin_icon_exchange;
            }
            holder.icon.setImageResource(iconResId);

            // The amount text depends on the order type; see formatAmount.
            String amount = formatAmount(record);
            holder.flow.setText(amount);
            holder.date.setText(dateStr);
            applyStatus(record, holder.status);

            // The arrow is shown only for orders with a non-blank phone, and it is hidden
            // explicitly otherwise, so a recycled row does not keep a stale arrow.
            if (!PhoneUtils.isBlank(phone)) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
        }else if(obj instanceof JournalRecord){
            JournalRecord record = (JournalRecord)obj;
            Long updatedTime = record.getCreateTime();
            String link = record.getUrl();
            // Maps the journal type to an icon. Types 1 and 2 also write order type 3 (recharge)
            // or 0 (exchange) onto the record itself, so the model changes every time it is bound.
            // Unknown types share the activity icon with type 4.
            switch (record.getJournalType()) {
                // 充值
                case 1:
                    record.setOrderType(typeRecharge);
                    iconResId = R.drawable.history_coin_icon_recharge;
                    break;

                // 兑换
                case 2:
                    record.setOrderType(typeExchange);
                    iconResId = R.drawable.history_coin_icon_exchange;
                    break;
                case 5:
                    iconResId = R.drawable.history_coin_icon_return;
                    break;
                case 4:
                    iconResId = R.drawable.history_coin_icon_activity;
                    break;
                case 7:
                    iconResId = R.drawable.history_coin_icon_flowcard_buy;
                    break;
                case 3:
                    iconResId = R.drawable.history_coin_icon_download;
                    break;
                default:
                    iconResId = R.drawable.history_coin_icon_activity;
            }
            holder.icon.setImageResource(iconResId);

            // Uses the same seconds-to-milliseconds scaling as the order branch.
            String dateStr = dateFormat.format(updatedTime * AppConfig.MILLIS_PER_SECOND);
            holder.date.setText(dateStr);
            String title = record.getJournalDesc();
            // Uses the same 18/17-character truncation rule as order titles.
            if (title.length() > 18) {
                title = title.substring(0, 17) + placeholder1;
            }
            holder.title.setText(title);
            String content="";
            if(record.getCoin() > 0){
                content = "";
            }
            // The coin count is appended by string concatenation, so a negative count keeps its
            // sign; for example, -50 ends with "-50".
            content += record.getCoin()+"";
            holder.flow.setText(content);
            // Journal rows carry no status, so the status view is hidden.
            holder.status.setVisibility(View.GONE);
            // For journal rows the arrow depends on the entry's URL, not on a phone number.
            if (!PhoneUtils.isBlank(link)) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
        }

        // The model is stored under a resource-id key, so the click handler can read it from the
        // row view without using the position.
        row.setTag(R.id.releated_item, obj);
    }

    /**
     * 请注意被除数 或除数必须是小数 点, 否则结果为 0
     */
    private String formatAmount(OrderRecord record) {
        // Chooses the amount text by order type; the case labels work because the type fields are
        // constant variables.
        String amount = "";
        switch (record.getOrderType()) {
            case typeExchange: //  兑换
                amount = record.getAmount() + "";
                break;
            case typeRecharge: // 充值
                int total = 0;
                // A recharge shows total when pay status is 2 and actuallyPaid when it is 3; any
                // other pay status leaves total at 0.
                if (record.getPayStatus() == 2) {
                    total = record.getTotal();

                } else if (record.getPayStatus() == 3) {
                    total = record.getActuallyPaid();
                }

                // Dividing by 100.0 keeps the fraction; for example, 1999 becomes 19.99 before
                // amountFormat formats it.
                double amountInYuan = total / 100.0;
                amount = amountFormat.format(amountInYuan) + placeholder1;
                break;
            case typeCardExchange: // 流量卡兑流量
                amount = "";
                break;
            case 6:
                // Type 6 always uses actuallyPaid, widened to double first; for example, 250
                // becomes 2.5 after the division.
                int actuallyPaid = record.getActuallyPaid();

                double paid = actuallyPaid * 1.0;
                amount = amountFormat.format(paid/100) + "";
                break;

            default:
                // Types without their own case, such as 1, 2 and 5, show the raw amount.
                amount = record.getAmount() + "";

        }

        return amount;
    }


    private void applyStatus(OrderRecord record, TextView statusView) {
        int type = record.getOrderType();
        int status = record.getStatus();
        // The default color applies to status 4 and to any status not listed below, which also
        // keeps the initial statusStr.
        int color = activity.getResources().getColor(R.color.black_hover_half);
        String statusStr = "";

        // Statuses 0 and 2 use blue, 1 and 3 use orange, 5 uses red, and 4 keeps the default
        // color.
        switch (status) {
            case 0:
                statusStr = "";
                color = activity.getResources().getColor(R.color.dialog_tiltle_blue);
                break;
            case 1:
            case 3:
                statusStr = "";
                color = activity.getResources().getColor(R.color.orange_1);
                break;
            case 4:
                statusStr = "";
                break;
            case 5:
                statusStr = "";
                color = activity.getResources().getColor(R.color.default_red);
                break;
            case 2:
                statusStr = "";
                color = activity.getResources().getColor(R.color.dialog_tiltle_blue);
                break;
        }
        statusView.setText(statusStr);
        statusView.setTextColor(color);
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    class HistoryViewHolder {
        ImageView icon;
        TextView title;
        TextView flow;
        TextView date;
        TextView status;
        ImageView arrow;
        ImageView coinIcon;
    }
}

/*
 * Renders stored notifications as rows with a remote image, title, message and date, and dims rows
 * that are already read. The adapter caches each inflated row's views in a NotificationViewHolder
 * kept as the row tag. bindView also attaches the model under R.id.releated_item, which the owning
 * fragment reads on click. Read rows are dimmed by a zero-length AlphaAnimation whose end state is
 * kept. markAsRead applies the same effect at once, without waiting for a rebind. clear and
 * addItems do not notify the list, so callers must call notifyDataSetChanged afterwards.
 */
package com.garnevex.wallet.module.user.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.db.NotificationItemModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  消息中心 adapter
 *
 */
public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private List<NotificationItemModel> items;
    private final SimpleDateFormat dateFormat= new SimpleDateFormat("");
    /**
     * Read rows are drawn at 40% opacity.
     */
    private final float dimAlpha = 0.4f;

    public NotificationAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        items = new ArrayList<NotificationItemModel>();

        imageLoader = ImageLoader.getInstance();
        // The options come from the app's own ImageLoader helper, with R.drawable.ic_launcher
        // passed in. The class is fully qualified because the Universal Image Loader class of the
        // same name is imported.
        displayOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.ic_launcher);
    }

    public void clear() {
        items.clear();
    }

    public void addItems(List<NotificationItemModel> notifications) {
        items.addAll(notifications);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public NotificationItemModel getNotification(int i) {
        return items.get(i);
    }


    @Override
    public Object getItem(int i) {
        return getNotification(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is a boxed Long that may be null; a null id is reported as 0.
        Long id = items.get(i).getId();
        if (id == null) {
            return 0;
        } else {
            return id;
        }

    }

    /**
     * 为每一列初始化视图
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        NotificationViewHolder holder;

        if (row == null) {
            row = inflater.inflate(R.layout.item_noti_list, null);
            holder = new NotificationViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.noti_item_image);
            holder.title = (TextView) row.findViewById(R.id.noti_item_title);
            holder.content = (TextView) row.findViewById(R.id.noti_item_content);
            holder.date = (TextView) row.findViewById(R.id.noti_item_date);
            row.setTag(holder);
        }

        NotificationItemModel notification = items.get(i);
        bindView(row, notification);
        return row;
    }

    private void bindView(View row, NotificationItemModel notification) {
        NotificationViewHolder holder = (NotificationViewHolder) row.getTag();

        String imgUrl = notification.getImg();
        String title = notification.getTitle();
        String message = notification.getMsg();
        // The create time is unboxed here and scaled to milliseconds when the date is formatted.
        long updatedTime = notification.getCreateTime();

        // Universal Image Loader fetches the image asynchronously and sets it on the icon when it
        // is ready.
        imageLoader.displayImage(imgUrl, holder.icon, displayOptions);

        holder.title.setText(title);

        holder.content.setText(message);
        holder.date.setText(dateFormat.format(updatedTime * AppConfig.MILLIS_PER_SECOND));

        // Only an isRead value of 1 dims the row. Otherwise clearAnimation removes any kept alpha
        // from a recycled row that last showed a read item, which restores full opacity.
        if (notification.getIsRead() == 1) {
            setItemAlpha(row, dimAlpha);
        } else {
            row.clearAnimation();
        }

        row.setTag(R.id.releated_item, notification);
    }

    private void setItemAlpha(View v, float alpha) {
        // Equal start and end values with zero duration and fillAfter hold the view at that alpha.
        // The animation changes only how the view is drawn, not its alpha property.
        AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
        anim.setDuration(0);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /**
     * Dims the row on the spot without touching the model; from the next bind on, getIsRead
     * decides.
     */
    public void markAsRead(View row) {
        setItemAlpha(row, dimAlpha);
    }

    class NotificationViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView date;
    }
}

/*
 * Backs a list of share-reward packets: getView inflates or recycles a row, and bindView fills it
 * from the packet at that position. Rows with remain above 0 get an arrow, a pressed background
 * and a PacketClickListener that passes the packet to the ItemClickListener. Rows at or below 0
 * show the empty marker and take no clicks. The list is changed through clear and addPackets.
 */
package com.garnevex.wallet.module.packet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.ShareReward;
import com.garnevex.wallet.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PacketListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Package-private so that PacketClickListener can read it when a row is clicked.
     */
    ItemClickListener listener;
    private List<ShareReward> items;

    public PacketListAdapter(LayoutInflater inflater, ItemClickListener listener) {
        this(inflater, listener, null);
    }

    /**
     * A non-null list is used as given, not copied, so clear and addPackets change the caller's
     * list too; a null list starts an empty one.
     */
    public PacketListAdapter(LayoutInflater inflater, ItemClickListener listener, List<ShareReward> items) {
        this.inflater = inflater;
        this.listener = listener;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<ShareReward>();
        }
    }

    /**
     * Neither clear nor addPackets calls notifyDataSetChanged, so callers must call it for the
     * list view to refresh.
     */
    public void clear() {
        items.clear();
    }

    public void addPackets(List<ShareReward> packets) {
        // Appends the packets in the given order; passing a null list throws.
        items.addAll(packets);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPacket(position);
    }

    public ShareReward getPacket(int position) {
        // Positions outside 0 to count minus 1 return null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareReward packet = getPacket(position);

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.packet_item, null);
            holder = new ViewHolder();
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.packet_item_parent);
            holder.flowCount = (TextView) convertView.findViewById(R.id.packet_item_flowCount);
            holder.arrow = (ImageView) convertView.findViewById(R.id.packet_item_arrow);
            holder.empty = (ImageView) convertView.findViewById(R.id.packet_item_empty);
            holder.desc = (TextView) convertView.findViewById(R.id.packet_item_desc);
            holder.time = (TextView) convertView.findViewById(R.id.packet_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike. Both branches of bindView set visibility,
        // background and click listener, so no state from an earlier packet carries over.
        bindView(packet, holder);
        return convertView;
    }

    private void bindView(ShareReward packet, ViewHolder holder) {
        // A coin value of 5 shows as "5星币".
        String coin = packet.getCoin() + "星币";
        String desc = packet.getDesc();
        String time = SystemUtils.formatTimestamp(packet.getCreateTime(), "MM月dd日 HH:mm");
        int remain = packet.getRemain();
        holder.flowCount.setText(coin);
        holder.desc.setText(desc);
        holder.time.setText(time);

        // Example: remain 0 hides the arrow, shows the empty marker and removes the click
        // listener, so the row cannot open the packet.
        if (remain <= 0) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.parent.setBackgroundResource(android.R.color.transparent);
            holder.parent.setOnClickListener(null);
        } else {
            holder.empty.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.parent.setBackgroundResource(R.drawable.selector_bg_transparent_blackhover);
            // A new listener is created on each bind, tied to the packet this row now shows.
            holder.parent.setOnClickListener(new PacketClickListener(this, packet));
        }
    }

    class ViewHolder {
        RelativeLayout parent;
        TextView flowCount;
        ImageView arrow;
        ImageView empty;
        TextView desc;
        TextView time;
    }

    public interface ItemClickListener {

        void onPacketClick(ShareReward packet);
    }
}

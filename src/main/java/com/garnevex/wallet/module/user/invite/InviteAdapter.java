/*
 * Supplies the rows of the apprentice list. Each row shows a user's avatar, a nickname (or the
 * customer value when the nickname is blank) and the coins earned as "+N星币". Row views are
 * recycled, and a ViewHolder stored in each view's tag avoids repeated lookups. The adapter
 * changes its backing list through clear and addUsers but does not notify on its own. Callers must
 * call notifyDataSetChanged afterwards, as InviteListFragment does.
 */
package com.garnevex.wallet.module.user.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.UserInfo;
import com.garnevex.wallet.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter {

    /**
     * Never null after construction, because a null argument is replaced with an empty ArrayList.
     */
    private List<UserInfo> inviteUsers;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    private LayoutInflater inflater;

    public InviteAdapter(LayoutInflater inflater) {
        this(inflater, null);
    }

    public InviteAdapter(LayoutInflater inflater, List<UserInfo> inviteUsers) {
        this.inflater = inflater;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.user_avatar, 150);

        // The given list is stored as is, not copied, so clear and addUsers also change the
        // caller's list.
        this.inviteUsers = inviteUsers;
        if (this.inviteUsers == null) {
            this.inviteUsers = new ArrayList<UserInfo>();
        }
    }

    public void clear() {
        this.inviteUsers.clear();
    }

    public void addUsers(List<UserInfo> inviteUsers) {
        // The argument must be non-null, since addAll reads every element from it.
        this.inviteUsers.addAll(inviteUsers);
    }

    @Override
    public int getCount() {
        return inviteUsers == null ? 0 : inviteUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserInfo getUser(int position) {
        // Returns null outside 0..count-1 instead of throwing. For example, with 3 users, position
        // 3 yields null.
        return (position >= 0 && position < getCount()) ? inviteUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Indexes the list directly, so the position must be in range. The row id is the user's
        // id.
        return inviteUsers.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo inviteUser = getUser(position);
        ViewHolder holder;

        // Inflates only when there is no recycled view. The holder stored in the tag means
        // findViewById runs once per row view, not once per bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_item, null);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.invite_item_avatar);
            holder.nickText = (TextView) convertView.findViewById(R.id.invite_item_nick);
            holder.countText = (TextView) convertView.findViewById(R.id.invite_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(inviteUser, holder);
        return convertView;
    }

    private void bindView(final UserInfo inviteUser, ViewHolder holder) {
        // 显示头像
        imageLoader.displayImage(inviteUser.getAvatar(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.avatar, false), this.displayOptions);

        // 显示昵称
        String nick = inviteUser.getNickname();
        // Falls back to the customer value when the nickname is blank.
        if (!PhoneUtils.isBlank(nick)) {
            holder.nickText.setText(nick);
        } else {
            String customer = inviteUser.getCustomer();
            holder.nickText.setText(customer);
        }

        // 显示收益
        holder.countText.setText("+" + inviteUser.getCoin() + "星币");
    }

    class ViewHolder {
        ImageView avatar;
        TextView nickText;
        TextView countText;
    }
}

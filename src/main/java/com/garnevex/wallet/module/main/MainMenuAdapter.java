/*
 * List adapter over a list of maps, each expected to hold a "title" String and an "image" drawable
 * resource id. getView inflates a row only when no recycled view is offered, caches that row's
 * child views in a MenuItemViewHolder stored as the view's tag, and binds title and icon on each
 * call. A selected position, starting at 0, is also kept, and the list is refreshed only when that
 * position actually changes.
 */
package com.garnevex.wallet.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;

import java.util.HashMap;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> items;
	private int selectedPosition;
	
	@Override
	public Object getItem(int position) {
		return getTitle(position);
	}

	public MainMenuAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        selectedPosition = 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getTitle and getImageResId fall back to their defaults
		// for every position.
		return items == null ? 0 : items.size();
	}

	public String getTitle(int position) {
		// Out-of-range positions return null rather than throwing; getItem passes this straight
		// through.
		if (position < 0 || position >= getCount())
			return null;
		return (String)items.get(position).get("title");
	}

	public int getImageResId(int position) {
		if (position < 0 || position >= getCount())
			return 0;
		// This cast unboxes the map value, so a missing "image" entry throws NullPointerException
		// and a non-Integer value throws ClassCastException.
		return (Integer)items.get(position).get("image");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_menu_item, null);
			
			viewHolder = new MenuItemViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.main_menu_item_image);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.main_menu_item_text);
			viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.main_menu_item_img_arrow);
			
			convertView.setTag(viewHolder);
		}
		else {
			// A recycled row always carries the holder set when it was inflated above, which is
			// what makes this cast hold.
			viewHolder = (MenuItemViewHolder) convertView.getTag();
		}	
		
		viewHolder.titleView.setText(getTitle(position));
		viewHolder.icon.setImageResource(getImageResId(position));
		
		return convertView;
	}
	
	public void setSelectedPosition(int position) {
		// Setting the same position again skips notifyDataSetChanged, so no redraw of the whole
		// list happens.
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * arrowView is found once at inflation, but getView never changes it, so the arrow keeps
	 * whatever the row layout defines.
	 */
	class MenuItemViewHolder {
		ImageView icon;
		TextView titleView;
		ImageView arrowView;
	}
}

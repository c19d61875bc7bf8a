/*
 * Shows at most two promotion banners and a "more" link. bindAds first resets both images to a
 * placeholder with no tag, then loads the image of each of the first two items and stores the
 * item's link as that view's tag; onClick opens whatever tag the tapped image holds through
 * Router.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.PromoItem;
import com.garnevex.wallet.router.Router;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdFlowFragment extends ViewFragment implements View.OnClickListener {
	private TextView moreView;
	
	private ImageView[] adImages = new ImageView[2];
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions defaultOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.default_banner);
	
	@Override
	protected void initViews(View view) {
		adImages[0] = (ImageView) view.findViewById(R.id.activity_img_1);
		adImages[1] = (ImageView) view.findViewById(R.id.activity_img_2);
		moreView = (TextView) view.findViewById(R.id.tv_more);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_ad_get_flow;
	}
	
	public void bindAds(List<PromoItem> items) {
		// Nothing happens until initViews has filled the image array, so calls made before the
		// view exists are ignored.
		if (adImages[0] != null) {
			for (ImageView image : adImages) {
				image.setImageResource(R.drawable.no_activity);
				image.setOnClickListener(this);
				// Clearing the tag keeps a slot with no item from opening a link left by an
				// earlier bind.
				image.setTag(null);
			}
			
			int i = 0;
			for (PromoItem item : items) {
				if (i == 2) break;
				imageLoader.displayImage(item.getImg(), adImages[i], defaultOptions);
				adImages[i].setTag(item.getUrl());
				i++;
			}
			
			// With exactly two items the link stays hidden; with three or more it shows.
			moreView.setVisibility(items.size() <= 2 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		String url = (String) view.getTag();
		if (url != null) {
			Router.open(url, getActivity());
		}
	}
}

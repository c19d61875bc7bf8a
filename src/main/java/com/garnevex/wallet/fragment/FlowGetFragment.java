/*
 * Shows up to two promotion banners and a "more" label, filled by setActivityBanners from a list
 * of PromoItem. Each banner stores its item's URL as its view tag, and onClick opens the clicked
 * banner's URL through Router.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.model.PromoItem;

import java.util.List;

public class FlowGetFragment extends ViewFragment
implements View.OnClickListener{
	
	private TextView moreText;
	private ImageView[] bannerViews = new ImageView[2];
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = 
			com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.default_banner);
	
	@Override
	protected void initViews(View v) {
		bannerViews[0] = (ImageView) v.findViewById(R.id.activity_img_1);
		bannerViews[1] = (ImageView) v.findViewById(R.id.activity_img_2);
		moreText = (TextView) v.findViewById(R.id.tv_more);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_game_get_flow;
	}
	
	public void setActivityBanners(List<PromoItem> promoItems){
		// The views exist only after initViews; called before that, this method does nothing.
		if (bannerViews[0] != null) {
			// Every slot is first reset to the placeholder with no URL, so a click on a slot left
			// without an item does nothing.
			for (ImageView iv : bannerViews) {
				iv.setImageResource(R.drawable.no_activity);
				iv.setOnClickListener(this);
				iv.setTag(null);
			}
			int slot = 0;
			for (PromoItem item : promoItems) {
				// Only the first two items are shown; with three items, for example, the third is
				// skipped and the more label becomes visible.
				if(slot==2) break;
				imageLoader.displayImage(item.getImg(), bannerViews[slot], imageOptions);
				bannerViews[slot].setTag(item.getUrl());
				slot ++;
			}
			moreText.setVisibility((promoItems.size()<=2?View.GONE:View.VISIBLE));
		}
	}
	
	@Override
	public void onClick(View v) {
		String url = (String) v.getTag();
		if(url != null){
			Router.open(url, this.getActivity());
		}
	}
}

/*
 * Shows up to four promotion banners in image slots and opens a banner's link when its slot is
 * tapped. onCreateView binds the four ImageViews and the "more" text. showBanners is called later
 * with a promotion list: it resets every slot, then loads images through the shared Universal
 * Image Loader instance and stores each banner URL as the slot's view tag. onClick reads that tag
 * back and routes to it.
 */
package com.garnevex.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.PromoItem;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;

import java.util.List;

public class ActivityRecommendFragment extends TrackedFragment implements View.OnClickListener {

    private TextView moreText;
    /**
     * Fixed at four slots, which is why showBanners stops filling after the fourth banner.
     */
    private ImageView[] bannerImages = new ImageView[4];
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Options built around default_banner and used for every banner image load.
     */
    private DisplayImageOptions displayOptions = com.garnevex.wallet.util.image.ImageLoader
            .createOptions(R.drawable.default_banner);

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        Logger.debug("LOG", "ActivityRecommendFragment: onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        Logger.debug("LOG", "ActivityRecommendFragment: onCreateView");

        View contentView = inflater.inflate(R.layout.fragment_activity_recommand, null);
        bannerImages[0] = (ImageView) contentView.findViewById(R.id.activity_img_1);
        bannerImages[1] = (ImageView) contentView.findViewById(R.id.activity_img_2);
        bannerImages[2] = (ImageView) contentView.findViewById(R.id.activity_img_3);
        bannerImages[3] = (ImageView) contentView.findViewById(R.id.activity_img_4);
        moreText = (TextView) contentView.findViewById(R.id.tv_more);
        return contentView;
    }

    public void showBanners(List<PromoItem> banners) {
        // Before onCreateView has run the slots are still null, so the call is ignored instead of
        // throwing.
        if (bannerImages[0] == null) {
            return;
        }

        // Resets each slot so leftovers from an earlier list vanish: placeholder image and null
        // tag, which makes a tap on it do nothing.
        for (ImageView imageView : bannerImages) {
            imageView.setImageResource(R.drawable.no_activity);
            imageView.setOnClickListener(this);
            imageView.setTag(null);
        }

        int i = 0;
        for (PromoItem banner : banners) {
            if (i == 4) {
                break;
            }
            imageLoader.displayImage(banner.getImg(), bannerImages[i], displayOptions);
            bannerImages[i].setTag(banner.getUrl());
            i++;
        }
        // With fewer than three banners the second row (slots 2 and 3) is hidden. For example, two
        // banners give i = 2 and only the first row shows. With three banners all four slots show,
        // and the fourth keeps the no_activity image.
        if (i < 3) {
            bannerImages[2].setVisibility(View.GONE);
            bannerImages[3].setVisibility(View.GONE);
        } else {
            bannerImages[2].setVisibility(View.VISIBLE);
            bannerImages[3].setVisibility(View.VISIBLE);
        }
        // Uses the full list size, so "more" appears only when banners were left out; for example,
        // five banners show four slots plus the link.
        moreText.setVisibility(banners.size() > 4 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        // Placeholder slots carry a null tag and are ignored.
        if (url != null) {
           Router.open(url, getActivity());
        }
    }
}

/*
 * Shows up to two promotion banners and a "more" label, and opens a promotion's link when its
 * banner is tapped. initViews binds the two image slots. showActivities resets both slots to a
 * placeholder, loads each item's image and stores its URL in the view tag, which onClick reads to
 * route through Router.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.model.PromoItem;
import com.garnevex.wallet.router.Router;

import java.util.List;

public class GuessGetFlowFragment extends ViewFragment implements View.OnClickListener {

    /**
     * Two fixed slots; showActivities fills at most this many.
     */
    private ImageView[] activityImages = new ImageView[2];

    private TextView moreView;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions bannerOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.default_banner);

    @Override
    protected void initViews(View root) {
        activityImages[0] = (ImageView) root.findViewById(R.id.activity_img_1);
        activityImages[1] = (ImageView) root.findViewById(R.id.activity_img_2);
        moreView = (TextView) root.findViewById(R.id.tv_more);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guess_get_flow;
    }

    public void showActivities(List<PromoItem> activities) {
        // Slot 0 is null until initViews runs, so a call made before the view exists does nothing.
        if (activityImages[0] != null) {
            // Every slot is reset first, so a slot left without an item keeps the placeholder and
            // a null tag, which onClick skips.
            for (ImageView img : activityImages) {
                img.setImageResource(R.drawable.no_activity);
                img.setOnClickListener(this);
                img.setTag(null);
            }

            int i = 0;
            for (PromoItem promoItem : activities) {
                // Stops after two items. With five items, slots 0 and 1 show items 0 and 1, and
                // the remaining three only make the "more" label visible.
                if (i == 2) {
                    break;
                }

                imageLoader.displayImage(promoItem.getImg(), activityImages[i], bannerOptions);
                activityImages[i].setTag(promoItem.getUrl());
                i++;
            }

            // 活动多于两个时显示“更多”
            moreView.setVisibility(activities.size() > 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 路由
        String url = (String)v.getTag();
        if (url != null) {
            Router.open(url, getActivity());
        }
    }
}

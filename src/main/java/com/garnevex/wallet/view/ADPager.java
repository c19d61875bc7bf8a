/*
 * ViewPager subclass that owns its list of URLs and an inner adapter over it; setImageUrl replaces
 * the list and rebuilds every page. Auto-play runs as one Runnable posted on the view's own queue:
 * setAutoPlay, attaching to a window and each run re-post it, and detaching removes it. Page taps
 * go, with the page's index, to the one listener.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner pager: one image per URL, a tap reports the page's position, and with auto-play on
 * the pages advance by themselves, wrapping from the last to the first.
 */
public class ADPager extends ViewPager {

    private static final long AUTO_PLAY_INTERVAL_MILLIS = 4000;

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final List<String> imageUrls = new ArrayList<>();
    private final BannerAdapter adapter = new BannerAdapter();
    private OnPageClickListener onPageClickListener;
    private boolean autoPlay;

    /**
     * Re-posts itself after every run, even with one page or none, so the cycle keeps going and
     * picks up pages added later.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (autoPlay && count > 1) {
                // With 3 pages, from page 2 it goes to (2 + 1) % 3 = 0, wrapping to the first with
                // a smooth scroll.
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            scheduleAdvance();
        }
    };

    public ADPager(Context context) {
        this(context, null);
    }

    public ADPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.onPageClickListener = listener;
    }

    /** Shows one page per URL, in order, starting again at the first. */
    public void setImageUrl(List<String> urls) {
        imageUrls.clear();
        imageUrls.addAll(urls);
        // Notifying before setCurrentItem gives the pager the new count first; because
        // getItemPosition answers POSITION_NONE, every existing page is destroyed and rebuilt.
        adapter.notifyDataSetChanged();
        setCurrentItem(0, false);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        scheduleAdvance();
    }

    private void scheduleAdvance() {
        // Removing first keeps at most one pending advance, so repeated setAutoPlay or attach
        // calls do not speed up the cycle.
        removeCallbacks(advance);
        if (autoPlay) {
            postDelayed(advance, AUTO_PLAY_INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAdvance();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending advance so nothing runs while the pager is off screen; attaching
        // again posts a new one.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh ImageView per page, never recycled: destroyItem removes the view, and the
            // image loader fills the new one asynchronously.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPageClickListener != null) {
                        // position is the index captured when this page was built; pages are
                        // rebuilt on every URL change, so it matches the current list.
                        onPageClickListener.onPageClick(position);
                    }
                }
            });
            container.addView(imageView, new LayoutParams());
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are rebuilt whenever the URLs change
            return POSITION_NONE;
        }
    }
}

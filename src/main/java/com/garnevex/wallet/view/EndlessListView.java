/*
 * A ListView with a fixed footer that shows one of three panels: more, loading or no more. A
 * private scroll listener watches for the end of the list coming into view during a user scroll.
 * If the state is idle and the load-more listener agrees, it switches to the loading state.
 * Nothing in this class leaves the loading state, so the list stays there until setState is called
 * from outside.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garnevex.wallet.R;

public class EndlessListView extends ListView {
    private static final String TAG = "EndlessListView";

    /**
     * These are the three values setState acts on.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;


    private boolean loadingMore;

    private OnLoadMoreListener loadMoreListener;

    private int state;

    private View moreView;
    private View loadingView;
    private View noMoreView;

    public EndlessListView(Context context) {
        super(context);
        initView();
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public interface OnLoadMoreListener {
        boolean canLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * An unknown value leaves every panel as it was but is still stored. getState then returns it,
     * and onScroll, which acts only in STATE_IDLE, stops triggering.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_IDLE:
                moreView.setVisibility(VISIBLE);
                loadingView.setVisibility(INVISIBLE);
                noMoreView.setVisibility(INVISIBLE);
                break;
            case STATE_LOADING:
                moreView.setVisibility(INVISIBLE);
                loadingView.setVisibility(VISIBLE);
                noMoreView.setVisibility(INVISIBLE);
                break;
            case STATE_NO_MORE:
                noMoreView.setVisibility(VISIBLE);
                loadingView.setVisibility(INVISIBLE);
                moreView.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private void initView() {
        loadingMore = false;


        // The footer is added as non-selectable with no data. Because it counts in totalItemCount,
        // reaching the bottom means the footer itself has scrolled into view.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_load_more_layout, null);
        moreView = footer.findViewById(R.id.tv_more);
        noMoreView = footer.findViewById(R.id.tv_no_more);
        loadingView = footer.findViewById(R.id.loading_panel);
        addFooterView(footer, null, false);

        // A ListView holds a single scroll listener, so any later setOnScrollListener call
        // replaces this one and load-more detection with it.
        super.setOnScrollListener(new ScrollListener());
    }


    private class ScrollListener implements OnScrollListener {
        private int scrollState;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The state is kept so onScroll can ignore callbacks that arrive while the list is
            // idle, such as after layout or data changes. Only touch scrolling or a fling can
            // start a load.
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            boolean isBottom = false;
            // With 20 items, a first visible position of 15 and 5 visible rows, 15 + 5 = 20, so
            // the list is at the bottom. An empty list never counts.
            if(totalItemCount != 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                isBottom = true;
            }

            // A load starts at most once per idle period, because after setState(STATE_LOADING)
            // the state check fails until the state is set back to idle.
            if (scrollState != SCROLL_STATE_IDLE && state == STATE_IDLE && 1 == (isBottom ? 1 : 0)) {
                if (loadMoreListener != null) {
                    if (loadMoreListener.canLoadMore()) {
                        loadingMore = true;
                        setState(STATE_LOADING);
                    } else {
                        // When the listener declines, the state stays idle, so the check repeats
                        // on each further scroll callback at the bottom.
                        setState(STATE_IDLE);
                    }
                }
            }
        }
    }

}

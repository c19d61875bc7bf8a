/*
 * Custom ViewGroup with two children: a FrameLayout for the menu, added first so it is drawn
 * underneath, and an AboveView for the content. Opening or closing animates one float, offset,
 * from its current value to the menu width or to 0. Each frame moves the content by translationX,
 * updates the menu's visibility and alpha, and redraws the content through the optional canvas
 * transformer. The open flag flips when a slide starts, so touch handling and isMenuShowing follow
 * the target state during the animation.
 */
package com.garnevex.wallet.view.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu: the content lies above, the menu behind it on the left. Opening slides the content
 * to the right until only the behind offset of it stays on screen.
 */
public class SlidingMenu extends ViewGroup {

    /** Touch modes of the content: a drag from the left margin, from anywhere, or none opens. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_MILLIS = 250;
    private static final int MARGIN_DP = 48;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Transforms the content's canvas as the menu opens (percentOpen from 0 to 1). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout behind;
    private final AboveView above;
    /**
     * Pixels of content left visible when open; the menu's width is the view width minus this,
     * never below 0.
     */
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean fadeEnabled = true;
    private CanvasTransformer aboveTransformer;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;

    /** How far the content is slid right, in pixels. */
    private float offset;
    private boolean open;
    /**
     * The running or last slide, kept so a new slide can cancel it and so onLayout can tell
     * whether a slide has finished.
     */
    private ValueAnimator animator;

    private final int touchSlop;
    private final int margin;
    private float downX;
    private float downY;
    /**
     * True when the last ACTION_DOWN began where the touch mode lets a drag open the menu.
     */
    private boolean dragCandidate;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behind = new FrameLayout(context);
        above = new AboveView(context);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels, e.g. 144 on a density-3.0 screen; the left strip that counts in
        // TOUCHMODE_MARGIN.
        margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        updateBehind();
    }

    /** Puts the content view above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        // Inflates with behind as parent only for its layout params, without attaching;
        // setMenu(View) then adds the view.
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** How much of the content, in pixels, stays on screen while the menu is open. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        // Changes the menu width, so measure and layout must run again; an open menu whose slide
        // has finished snaps to the new width in onLayout.
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** Whether the menu fades in as it opens. */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateBehind();
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        this.aboveTransformer = transformer;
        above.invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.onClosedListener = listener;
    }

    /** Whether the menu is open or opening. */
    public boolean isMenuShowing() {
        return open;
    }

    public void toggle() {
        if (open) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    private int menuWidth() {
        // With width 1080 and behind offset 160 the menu is 920 pixels wide; a behind offset wider
        // than the view gives 0.
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(final boolean toOpen) {
        // Cancelling first makes a reversed slide start from wherever the content is now, and the
        // old slide's cancelled flag keeps its listener from reporting.
        if (animator != null) {
            animator.cancel();
        }
        open = toOpen;
        // Before the first layout getWidth() is 0, so opening then targets 0; a layout pass after
        // the slide ends snaps the content to the real width.
        float target = toOpen ? menuWidth() : 0;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Per-slide flag: cancel() also calls onAnimationEnd, so without it a replaced slide
            // would still report opened or closed.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (toOpen && onOpenedListener != null) {
                    onOpenedListener.onOpened();
                } else if (!toOpen && onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        // Only the content moves, by translation, so its layout stays at 0 to width and the menu
        // stays fixed underneath.
        above.setTranslationX(offset);
        updateBehind();
        above.invalidate();
    }

    private float percentOpen() {
        int width = menuWidth();
        // Clamped to 1, and 0 when the menu has no width; offset 460 of 920 gives 0.5.
        return width == 0 ? 0 : Math.min(1f, offset / width);
    }

    private void updateBehind() {
        // INVISIBLE rather than GONE keeps the menu measured and laid out while hidden.
        behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        // With fading on, alpha follows percentOpen, so the menu is fully opaque only when fully
        // open; with fading off it stays at 1.
        behind.setAlpha(fadeEnabled ? percentOpen() : 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        behind.layout(0, 0, Math.max(0, width - behindOffset), height);
        above.layout(0, 0, width, height);
        // Re-pins an open menu to the current width, for example after setBehindOffset; skipped
        // while a slide runs so the animation does not jump.
        if (open && animator != null && !animator.isRunning()) {
            setOffset(menuWidth());
        }
    }

    /** The content: drawn through the canvas transformer, and closing the menu when tapped while open. */
    private class AboveView extends FrameLayout {

        AboveView(Context context) {
            super(context);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (aboveTransformer == null) {
                super.dispatchDraw(canvas);
                return;
            }
            int count = canvas.save();
            aboveTransformer.transformCanvas(canvas, percentOpen());
            super.dispatchDraw(canvas);
            canvas.restoreToCount(count);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While open, every touch on the content is taken from its children, so the content's
            // own buttons cannot be pressed until the menu closes.
            if (open) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // In TOUCHMODE_NONE, or for a margin-mode touch beyond the margin, no drag can
                    // open the menu.
                    dragCandidate = touchModeAbove == TOUCHMODE_FULLSCREEN
                            || (touchModeAbove == TOUCHMODE_MARGIN && downX <= margin);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = Math.abs(event.getY() - downY);
                    // A drag opens only when it moves right further than the touch slop and
                    // further sideways than vertically, e.g. dx 40 and dy 10 with slop 24. Opening
                    // starts the fixed animation; the finger's position does not steer it.
                    if (dragCandidate && dx > touchSlop && dx > dy) {
                        showMenu();
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (open) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Any touch ending on the content while open closes the menu; DOWN and MOVE
                    // are consumed too, so the up event arrives here.
                    showContent();
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
}

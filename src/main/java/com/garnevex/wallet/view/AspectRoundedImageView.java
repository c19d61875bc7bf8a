/*
 * Rounded image view whose measured height follows the intrinsic image aspect ratio set through
 * the setters.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.RoundedImageView;

/**
 * ImageView with the aspect ratio of the image automatically retained.
 * intrinsic image width/height should be set via {@link #setImageWidth(int)}/{@link
 * #setImageHeight(int)}.
 */
public class AspectRoundedImageView extends RoundedImageView {


    public AspectRoundedImageView(Context context) {
        super(context);
    }

    public AspectRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Integer imageWidth;
    private Integer imageHeight;

    /**
     * Returns 0 while the size has not been set, and onMeasure then keeps the parent's
     * measurement.
     */
    public int getImageWidth() {
        return imageWidth == null ? 0 : imageWidth;
    }

    public int getImageHeight() {
        return imageHeight == null ? 0 : imageHeight;
    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    public void setImageHeight(int height) {
        this.imageHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both sizes must be set. The width is kept, and the height becomes width times
        // imageHeight divided by imageWidth, using integer division. For example, a width of 300
        // with a 400x200 image gives a height of 150.
        if (imageWidth != null && imageHeight != null) {
            height = (width * imageHeight) / imageWidth;
            setMeasuredDimension(width, height);
        }
    }

}

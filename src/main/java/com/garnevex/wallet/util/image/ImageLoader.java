/*
 * Static image helpers along two paths. For views, createOptions builds Universal Image Loader
 * display options, and FadeInListener fades each image in the first time its URI finishes loading.
 * For direct downloads, downloadBitmap streams a URL into a file picked by FileCache using
 * copyStream, then decodeSampledBitmap reads it back with a power-of-two sample size chosen from
 * the requested width.
 */
package com.garnevex.wallet.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garnevex.wallet.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * http请求图片，并且记录缓存信息
 */

public class ImageLoader {


    /**
     * Listener for Universal Image Loader display calls. All instances share displayedImages, so
     * an image fades in only on its first successful load in the process, whichever listener
     * handled it.
     */
    static public class FadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Synchronized list of URIs already faded in; this class only adds to it, so entries last
         * as long as the class is loaded.
         */
        public static final List<String> displayedImages
                = Collections.synchronizedList(new LinkedList<String>());
        com.nostra13.universalimageloader.core.ImageLoader imageLoader;

        public FadeInListener() {
            super();
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Assumes the target view is an ImageView; any other view type makes this cast
                // throw ClassCastException.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Starts at 20% opacity and reaches full opacity over 800 ms on a decelerating
                    // curve.
                    fadeIn(imageView, 0.2f, 800);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Both branches set the same default image and cache flags. Only a positive roundCorner adds
     * the displayer(new RoundedBitmapDisplayer(roundCorner)) step.
     */
    public static DisplayImageOptions createOptions(int defaultImageResId,
                                    boolean cacheInMemory, boolean cacheOnDisk,
                                    int roundCorner) {
        return roundCorner > 0 ?
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(defaultImageResId)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .showImageOnFail(defaultImageResId)
                        .showImageOnLoading(defaultImageResId).cacheInMemory(cacheInMemory)
                        .cacheOnDisc(cacheOnDisk).displayer(new RoundedBitmapDisplayer(roundCorner))
                        .considerExifParams(true).build()
                :
                new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImageResId)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .showImageOnFail(defaultImageResId)
                        .showImageOnLoading(defaultImageResId).cacheInMemory(cacheInMemory)
                        .cacheOnDisc(cacheOnDisk)
                        .considerExifParams(true).build();
    }

    /**
     * Caches in memory and on disk, and rounds corners only when roundCorner is positive.
     */
    public static DisplayImageOptions createOptions(int defaultImageResId, int roundCorner) {
        return createOptions(defaultImageResId, true, true, roundCorner);
    }

    /**
     * Caches in memory and on disk; roundCorner 0 takes the branch without RoundedBitmapDisplayer.
     */
    public static DisplayImageOptions createOptions(int defaultImageResId){
        return createOptions(defaultImageResId, true, true, 0);
    }


    /**
     * Does nothing for a null view.
     */
    private static void fadeIn(ImageView imageView, float startAlpha, long durationMillis) {
        if (imageView != null) {
            AlphaAnimation animation = new AlphaAnimation(startAlpha, 1);
            animation.setDuration(durationMillis);
            animation.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(animation);
        }
    }


    /**
     * Blocks on network and file I/O, so it must run off the main thread, where Android forbids
     * network access. Any connection or I/O error propagates to the caller, while a file that
     * BitmapFactory cannot decode yields null instead.
     */
    public static Bitmap downloadBitmap(Context context, String url, String key, int maxWidth) throws Exception {
        FileCache fileCache = new FileCache(context, key);
        File file = fileCache.getFile(url);
        URL imageURL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
        // Connect and read each time out after 30 seconds, and redirects are followed.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        InputStream is = connection.getInputStream();
        // Overwrites any existing file at the cache path with the new download.
        OutputStream os = new FileOutputStream(file);
        copyStream(is, os);
        os.close();
        connection.disconnect();
        return decodeSampledBitmap(file, maxWidth);
    }

    /**
     * Decodes twice: first bounds only, to learn the size, then the full bitmap with the chosen
     * inSampleSize. Example with a 1000x800 image and requestWidth 200: 500 and 400 are both at
     * least 200, so scale 2; 250 and 200 still pass, so scale 4; 125 is below 200, so it stops and
     * decodes at scale 4, about 250x200.
     */
    private static Bitmap decodeSampledBitmap(File file, int requestWidth) {
        try {
            int scale = 1;
            // Decode image size only
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(file);
            // With inJustDecodeBounds this call returns no bitmap; it only fills outWidth and
            // outHeight.
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale_width = width_tmp;
            int scale_height = height_tmp;
            while (true) {
                // Both dimensions are tested against the width, so the shorter side limits the
                // halving. The loop stops before either side would drop below requestWidth.
                if ((scale_width / 2) < requestWidth
                        || (scale_height / 2) < requestWidth) {
                    break;
                }
                scale_width /= 2;
                scale_height /= 2;
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            stream = new FileInputStream(file);
            Bitmap bm = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bm;
        } catch (FileNotFoundException ex) {
            // A missing file or a read error is logged and turned into a null result.
            Logger.error("LOG", "ImageUtils -- decodeFile FileNotFoundException", ex);
            return null;
        } catch (IOException ex) {
            Logger.error("LOG", "ImageUtils -- decodeFile IOException", ex);
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream and closes neither stream. Errors are logged and
     * thrown on, so a partial copy reaches the caller as an exception.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception e) {
            Logger.error("LOG", "ImageUtils -- copyStream Exception", e);
            throw e;
        }
    }
}

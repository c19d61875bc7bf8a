/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory as well. getCacheSize adds up both trees with the recursive
 * getDirSize and passes the byte total to formatSize. clearCache walks the same two roots with the
 * recursive deleteDir. The methods share no state, so they can be called in any order.
 */
package com.garnevex.wallet.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Caching
 */
public class CacheUtils {

    /**
     * Get the size of the whole cache directory,
     * including subdirectories, as a formatted string
     */
    public static String getCacheSize(Context context) throws Exception {
        long cacheSize = getDirSize(context.getCacheDir());
        // The external cache is counted only while the storage state is MEDIA_MOUNTED; otherwise
        // the total covers the internal cache alone.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getDirSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }

    /**
     * Delete cached files
     */
    public static void clearCache(Context context) {
        // The root directory goes too, because deleteDir removes the children first and then dir
        // itself; the returned flag is not checked here.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Delete a file or a directory with everything in it
     *
     * @return false if anything could not be deleted or dir is null
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Children are deleted depth-first, and the first child that cannot be deleted ends
            // the walk with false, leaving later siblings and dir in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached both for plain files and for directories whose children are already gone, since
        // File.delete only removes a directory once it is empty.
        return dir != null && dir.delete();
    }

    /**
     * Get the total size of all files under a directory
     */
    public static long getDirSize(File file) throws Exception {
        long size = 0;
        try {
            // Any exception while listing or recursing is caught and printed, so the caller gets
            // the bytes summed up to that point instead of an exception.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /** 
     * Format a size in bytes as K, KB, MB, GB or TB
     */
    public static String formatSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1; e.g. 1,572,864 bytes
        // gives 1536 KB, then 1.5 MB, which is under 1 GB, so the result is "1.50MB".
        double kiloByte = size / 1024;
        // Anything under 1024 bytes, zero included, is shown as "0K".
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the shown decimal text half-up
            // to two places, e.g. 1.005 becomes 1.01.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}

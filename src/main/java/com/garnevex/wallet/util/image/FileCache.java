/*
 * Maps URLs to files in one named subfolder of the cache directory; the constructor creates the
 * folder, and getFile only builds paths.
 */
package com.garnevex.wallet.util.image;

import android.content.Context;

import java.io.File;

/**
 * A cache directory per key, under the app's cache directory, holding one file per URL.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context, String key) {
        cacheDir = new File(context.getCacheDir(), key);
        cacheDir.mkdirs();
    }

    /** The cache file for url, named by the URL's hash code; it need not exist yet. */
    public File getFile(String url) {
        // hashCode can be negative, so a name such as "-12345" is possible.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}

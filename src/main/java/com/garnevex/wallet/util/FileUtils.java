/*
 * Starts APK downloads on new background threads and creates directories. startDownload hands the
 * context, model and listener to a DownloadTask on a fresh Thread and returns at once, so results
 * arrive only through the listener and the saved model.
 */
package com.garnevex.wallet.util;

import android.content.Context;
import android.text.TextUtils;

import com.garnevex.wallet.model.db.EarnFlowItemModel;

import java.io.File;
import java.util.Map;

public class FileUtils {
    public static final String TAG = "FileUtils";

    private static final int BUFFER_SIZE = 1024;

    private static Map<String, DownloadInfo> cache;

    public interface DownloadListener {
        static final int START_VALUE = 0;
        static final int END_VALUE = 0;

        void onDownload(int current, int amount);
    }

    public class DownloadInfo {
        public String url;
        public String filePath;
        public int progress;
    }

    public static void startDownload(Context context, EarnFlowItemModel model, DownloadListener listener) {
        new Thread(new DownloadTask(context, model, listener)).start();
    }

    public static void ensureDirExists(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return;
        }
        // 判断路径是否以"/"结尾
        if (!dirName.endsWith("/") && dirName.contains("/")) {
            dirName = dirName.substring(0, dirName.lastIndexOf("/")) + "/";
        }
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}

/*
 * Runnable that downloads one item's APK into the cache directory, reports progress through a
 * DownloadNotification and an optional listener, and records the outcome on the EarnFlowItemModel.
 * The file is named after the model's package, and if it already exists the download is skipped
 * and treated as complete. Otherwise an HTTP GET streams the body into the file and reports
 * progress every 512 reads. Any failure marks the model as failed and deletes the partial file.
 * The model is saved at the end of both paths, and the notification id is the model id, so tasks
 * for different items keep separate entries.
 */
package com.garnevex.wallet.util;

import android.content.Context;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.db.EarnFlowItemModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads an app's APK in the background,
 * showing progress in a notification
 */
final class DownloadTask implements Runnable {
    final Context context;
    final EarnFlowItemModel model;
    final FileUtils.DownloadListener listener;

    DownloadTask(Context context, EarnFlowItemModel model, FileUtils.DownloadListener listener) {
        this.context = context;
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Build download directory and file name
        String dirToSave = SystemUtils.getCacheDirectory(context) + "/com.garnevex.wallet/download/";
        String filePathStr = dirToSave + model.getAppPackage() + ".apk";
        // The local path is stored in the model's desc field, so it is saved along with the model.
        model.setDesc(filePathStr);
        File fileSave = new File(filePathStr);

        DownloadNotification notification = new DownloadNotification(context,
                "com.garnevex.wallet://detail/notificationDeal?id=" + model.getId(), model.getId().intValue());
        notification.showProgressNotification(R.drawable.ic_launcher, "下载开始", model.getName());

        // 判断文件是否存在
        if (fileSave.exists()) {
            Logger.debug("FileUtils", "file exists:" + filePathStr);
            // An existing file counts as finished without checking its size or content, and the
            // listener gets 100 at once.
            notification.updateProgress(DownloadNotification.STATUS_DONE);
            model.setParticipateCount(EarnFlowItemModel.DOWNLOAD_TYPE.DOWNLOAD_COMPLETE);
            model.save();
            if (this.listener != null) {
                listener.onDownload(FileUtils.DownloadListener.START_VALUE, 100);
            }

        } else {
            // dirToSave ends with "/", so ensureDirExists creates the whole path.
            FileUtils.ensureDirExists(dirToSave);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(model.getUrl());
            // The configured proxy is used only when it is enabled and the device is on a mobile
            // connection, not Wi-Fi, with the operator SystemUtils reports as OPERATOR_MOBILE.
            if (AppConfig.state.proxyEnabled && SystemUtils.isNetworkConnected(context)
                    && !SystemUtils.isWifiConnected(context) && SystemUtils.getMobileOperator(context) == SystemUtils.OPERATOR_MOBILE) {
                HttpHost proxy = new HttpHost(AppConfig.state.proxyHost, AppConfig.state.proxyPort);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int httpStatus = httpResponse.getStatusLine().getStatusCode();
                // Anything other than status 200 with a streaming entity becomes an IOException,
                // so it takes the same failure path as a network error.
                if (httpStatus == HttpStatus.SC_OK && httpResponse.getEntity().isStreaming()) {
                    InputStream inPutStream = httpResponse.getEntity().getContent();
                    FileOutputStream fos = new FileOutputStream(fileSave);
                    byte[] bufferByte = new byte[1024];
                    int hasRead = 0;
                    long contentLength = httpResponse.getEntity().getContentLength();

                    int totalRead = 0;
                    int readTimes = 0;
                    while ((hasRead = inPutStream.read(bufferByte)) > 0) {
                        fos.write(bufferByte, 0, hasRead);
                        totalRead += hasRead;
                        readTimes++;
                        // Progress is reported every 512 reads of at most 1024 bytes each, so at
                        // most every 512 KB; e.g. after 524,288 of 2,097,152 bytes the long
                        // arithmetic gives 25.
                        if (readTimes % 512 == 0) {
                            int progress = (int) (totalRead * 100L / contentLength);
                            notification.updateProgress(progress);
                            if (this.listener != null) {
                                listener.onDownload(FileUtils.DownloadListener.START_VALUE, progress);
                            }
                        }
                    }
                    inPutStream.close();
                    fos.close();
                    // Marking the model complete here is what the check after the catch blocks
                    // reads to send the final 100.
                    notification.updateProgress(DownloadNotification.STATUS_DONE);
                    model.setParticipateCount(EarnFlowItemModel.DOWNLOAD_TYPE.DOWNLOAD_COMPLETE);
                } else {
                    Logger.debug("FileUtils", "HttpGet Status fail:" + httpStatus);
                    throw new IOException("HttpGet Status fail:" + httpStatus);
                }
            } catch (IOException e) {
                // Both catch blocks do the same work: show failure, mark the model DOWNLOAD_FAIL,
                // delete the partial file and give the listener START_VALUE and END_VALUE.
                notification.updateProgress(DownloadNotification.STATUS_FAILED);
                model.setParticipateCount(EarnFlowItemModel.DOWNLOAD_TYPE.DOWNLOAD_FAIL);
                if (fileSave.exists()) {
                    fileSave.delete();
                }
                if (this.listener != null) {
                    listener.onDownload(FileUtils.DownloadListener.START_VALUE, FileUtils.DownloadListener.END_VALUE);
                }
                e.printStackTrace();
            } catch (Exception e) {
                notification.updateProgress(DownloadNotification.STATUS_FAILED);
                model.setParticipateCount(EarnFlowItemModel.DOWNLOAD_TYPE.DOWNLOAD_FAIL);
                if (this.listener != null) {
                    listener.onDownload(FileUtils.DownloadListener.START_VALUE, FileUtils.DownloadListener.END_VALUE);
                }
                if (fileSave.exists()) {
                    fileSave.delete();
                }
                e.printStackTrace();
            }

            // 100 only after a completed download; a failure has already reported END_VALUE.
            if (this.listener != null && model.getParticipateCount() == EarnFlowItemModel.DOWNLOAD_TYPE.DOWNLOAD_COMPLETE) {
                listener.onDownload(FileUtils.DownloadListener.START_VALUE, 100);
            }
            // The model is saved whatever the outcome, so the stored participate count records
            // either complete or fail.
            model.save();
        }
    }

}

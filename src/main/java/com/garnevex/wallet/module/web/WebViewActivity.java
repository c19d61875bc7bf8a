/*
 * Hosts a Cordova web view that loads a URL taken from the launching intent and shows the page
 * with an action-bar title and progress bar. After setContentView, onContentChanged binds the
 * views, initialises the web view with the Cordova configuration, and loads the intent URL.
 * Cordova then reports page events back through onMessage, which drives the progress bar, the
 * title and the error screen, and the reload button replays mCurrentUrl. Plugin activity results
 * and social-login results both arrive through onActivityResult. A long press on an image offers
 * to save it with a background task, which also tries to read a QR code from it.
 */
package com.garnevex.wallet.module.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class WebViewActivity extends TitleBarActivity implements View.OnClickListener, CordovaInterface {

    private static final String TAG = "WebViewActivity";

    private CustomCordovaWebView mWebView;
    private View mErrorView;
    private TextView mReloadView;
    private UMSocialService mUMSocialService;

    /**
     * Last decoded URL taken from an intent; the reload button loads it again, so it must stay in
     * step with resolveIntent.
     */
    private String mCurrentUrl = "";

    /**
     * Passed to the web view on pause and resume; startActivityForResult saves it and clears it
     * while a plugin waits for a result.
     */
    private boolean mKeepRunning = false;
    private boolean mActivityResultKeepRunning;
    /**
     * Matches failing http URLs of scripts, images and stylesheets, so their load errors do not
     * replace the whole page with the error view.
     */
    private Pattern mStaticFilePattern;

    private StatisticsPresenter mStatisticsPresenter = new StatisticsPresenter();

    @Override
    protected void onStart() {
        super.onStart();
        mStatisticsPresenter.recordOpen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatisticsPresenter.recordClose(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStaticFilePattern = Pattern.compile("http:\\/\\/.+(\\.js|\\.png|\\.jpg|\\.gif|\\.css)");
        // Must run before setContentView, because onContentChanged reads the plugin entries,
        // whitelists and preferences from Config.
        Config.init(this);
        setContentView(R.layout.activity_web);
        setSupportProgressBarVisibility(true);
        setSupportProgressBarIndeterminate(false);
        mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        setAbTitle(getString(R.string.app_name));
    }

    @Override
    protected void onPause() {
        // The intent's data string is the page name, so each onPageEnd pairs with the onPageStart
        // sent in onResume.
        MobclickAgent.onPageEnd(getIntent().getDataString());
        super.onPause();
        mWebView.handlePause(mKeepRunning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getIntent().getDataString());
        mWebView.handleResume(mKeepRunning, mActivityResultKeepRunning);
    }

    @Override
    protected void onDestroy() {
        // The web view is bound in onContentChanged, so this check covers an activity destroyed
        // before its content was set.
        if (mWebView != null) {
            mWebView.handleDestroy();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mErrorView = findViewById(R.id.error_view);
        mReloadView = (TextView) findViewById(R.id.tv_reload);
        mReloadView.setOnClickListener(this);
        // The cast requires the layout's webview element to be a CustomCordovaWebView.
        mWebView = (CustomCordovaWebView) findViewById(R.id.webview);
        WalletWebClient client = new WalletWebClient(this, mWebView);
        client.setActivity(this);
        // The web view is initialised before resolveIntent runs, so the first loadUrl goes to a
        // ready view.
        mWebView.init(this, client, new CustomCordovaChromeClient(this, mWebView),
                      Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(),
                      Config.getPreferences());
        resolveIntent(getIntent());
    }

    public void showErrorView() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the URL from the "url" extra, URL-decodes it as UTF-8, keeps it for reloads and loads
     * it. Blank or missing values leave the current page unchanged, and onNewIntent reuses this
     * for later intents.
     */
    private void resolveIntent(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            try {
                String url = data.getString("url");
                if (!PhoneUtils.isBlank(url)) {
                    url = URLDecoder.decode(url, "utf-8");
                    mCurrentUrl = url;
                    Logger.debug("LOG", "WebViewActivity: " + url);
                    mWebView.loadUrl(url);
                }
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "unsupport charset", e);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent,
                                       int requestCode) {
        // Keeps the plugin that should get the result, and saves the keep-running state for
        // handleResume before clearing it while a plugin waits.
        mCommand = command;
        mActivityResultKeepRunning = mKeepRunning;
        if (command != null) {
            mKeepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result can belong to a social-login handler keyed by request code, a Cordova plugin,
        // or both, and each gets its own callback.
        UMSsoHandler listener = mUMSocialService.getConfig().getSsoHandler(requestCode);
        if (listener != null) {
            listener.authorizeCallBack(requestCode, resultCode, intent);
        }
        if (mCommand != null) {
            mCommand.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private CordovaPlugin mCommand;

    @Override
    public void setActivityResultCallback(CordovaPlugin command) {
        mCommand = command;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Cordova sends page events by id, and ids other than the three below are ignored, always
        // returning null.
        if (id.equals("onReceivedError")) {
            JSONObject dataObject = (JSONObject) data;
            String url = dataObject.optString("url");
            Matcher matcher = mStaticFilePattern.matcher(url);
            // A failed static resource leaves the page as it is, while any other failed URL shows
            // the error view.
            if (!matcher.find()) {
                showErrorView();
            }
        } else if (id.equals("onPageStarted")) {
            setSupportProgressBarVisibility(true);
        } else if (id.equals("onPageFinished")) {
            // The title is taken only when the page has finished, so it shows the loaded
            // document's title.
            setAbTitle(mWebView.getTitle());
            setSupportProgressBarVisibility(false);
        }
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return Executors.newCachedThreadPool();
    }

    @Override
    public void onClick(View v) {
        // Hides the error view and resets progress to 0 before reloading mCurrentUrl, so the old
        // error does not stay over the new load.
        if (v == mReloadView) {
            setSupportProgressBarVisibility(true);
            mErrorView.setVisibility(View.GONE);
            setSupportProgress(0);
            Logger.debug("LOG", "WebViewActivity: " + mCurrentUrl);
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    /**
     * Forwards load progress to the action-bar progress bar and drops JavaScript alerts once the
     * activity is finishing.
     */
    private class CustomCordovaChromeClient extends CordovaChromeClient {

        private CordovaInterface cordova;

        public CustomCordovaChromeClient(CordovaInterface ctx, CordovaWebView app) {
            super(ctx, app);
            this.cordova = ctx;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setSupportProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling the JsResult releases the waiting script without showing a dialog on a
            // finishing activity.
            if (cordova.getActivity().isFinishing()) {
                Logger.error("LOG",
                         "WebViewActivity ChromeClient onJsAlert: Activity already finished.");
                result.cancel();
                return true;
            } else {
                return super.onJsAlert(view, url, message, result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is sent to the web view as a key-up, so the web view and Cordova decide between
        // going back in history and leaving. super.onBackPressed is never called here.
        WebViewActivity.this.mWebView
                .onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
                                                             KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns true and shows an upgrade dialog when UpdateManager reports a restricted model;
     * otherwise returns false and shows nothing. The positive button starts a forced update.
     */
    public boolean interceptYoumi() {
        if (UpdateManager.isRestrictedModel()) {
            new AlertDialog.Builder(this)
            .setTitle("请升级")
            .setMessage("边玩边赚模式需要升级至最新版本")
            .setPositiveButton("火速升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.showShort("正在下载安装包，请稍候...");
                    UpdateManager.forceUpdate();
                }
            })
            .setNegativeButton("稍后再说", null)
            .show();
            return true;
        }
        return false;
    }



    // ------------------------------------ 保存图片 --------------------------

    private String imageUrl;

    /**
     * Adds a save item only when the long-pressed element is an image or an image link, and keeps
     * its URL in imageUrl for SaveImage.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v instanceof WebView) {
            WebView webview = (WebView) v;
            WebView.HitTestResult hitResult = webview.getHitTestResult();
            if (hitResult != null
                    && (hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitResult
                            .getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                imageUrl = hitResult.getExtra();
                menu.setHeaderTitle("提示");
                menu.add(0, v.getId(), 0, "保存到手机")
                        .setOnMenuItemClickListener(
                                new MenuItem.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(
                                            MenuItem item) {
                                        if (item.getTitle() == "保存到手机") {
                                            new SaveImage().execute();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
            }
        }
    }

    /**
     * Runs off the main thread, downloads imageUrl with a GET and a 20-second connect timeout, and
     * saves the bitmap to the media store. It then tries to decode a QR code from the same pixels,
     * and onPostExecute toasts the resulting string.
     */
    class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Bitmap myBitmap = null;
            String result = "";
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                int code = conn.getResponseCode();
                if (code == 200) {
                    InputStream inputstream = conn.getInputStream();
                    myBitmap = BitmapFactory.decodeStream(inputstream);

                }
                // The result is the failure text when insertImage returns null, and the saved text
                // otherwise.
                result = MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, null, null) == null
                        ? "保存失败！" : "已保存到手机";
                int width = myBitmap.getWidth();
                int height = myBitmap.getHeight();
                int[] pixels = new int[width * height];

                myBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                // Feeds the bitmap's ARGB pixels, read row by row with stride equal to width, to
                // the QR reader as luminance data.
                RGBLuminanceSource source = new RGBLuminanceSource(myBitmap.getWidth(),
                                              myBitmap.getHeight(), pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(
                        new HybridBinarizer(source));

                QRCodeReader reader = new QRCodeReader();
                try {

                    Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                    Result qrResult = reader
                            .decode(binaryBitmap, hints);
                    // A QR code that decodes replaces the save message, so the toast shows the
                    // decoded content instead. NotFoundException keeps the save message.
                    result = qrResult.toString();
                    System.out.println("barcode encoding format :\t "
                                               + qrResult.getBarcodeFormat());

                } catch (NotFoundException e) {
                    e.printStackTrace();

                }



            } catch (Exception e) {
                // Any other failure replaces the message with the failure text followed by the
                // exception's message.
                result = "保存失败！" + e.getLocalizedMessage();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            ToastUtils.showShort(result);
        }
    }
}

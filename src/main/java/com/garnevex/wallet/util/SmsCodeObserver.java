/*
 * Reacts to each content change by finding the newest unread SMS inbox message whose body matches
 * a fixed LIKE pattern. It takes the digits after a fixed label with a regex and writes them into
 * the given EditText. As a ContentObserver it must be registered on a content URI, and it runs its
 * callbacks through the given Handler. The last code found stays in the code field.
 */
package com.garnevex.wallet.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
    public static final String INBOX_URI = "content://sms/inbox";
    private Activity activity = null;
    private String code = "";
    private EditText codeInput = null;

    public SmsCodeObserver(Activity activity, Handler handler, EditText codeInput) {
        super(handler);
        this.activity = activity;
        this.codeInput = codeInput;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (activity != null) {
            Cursor cursor = activity.managedQuery(Uri.parse(INBOX_URI), new String[] { "_id", "address", "body",
                    "read" }, "body like ? and read = 0", new String[] { "%通过手机%流量%10分钟内%" }, "date desc");
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) { // must check the result set before
                    // reading the verification code
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    Pattern p = Pattern.compile(".*验证码: ([0-9]+).*");
                    Matcher m = p.matcher(body);
                    // A body without the labelled digits leaves both the code field and the
                    // EditText unchanged.
                    if (m.find()) {
                        this.code = m.group(1);
                        if (this.codeInput != null) {
                            this.codeInput.setText(this.code);
                        }
                    }
                }
            }
        }
    }
}

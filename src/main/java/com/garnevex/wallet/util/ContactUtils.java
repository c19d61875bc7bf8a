/*
 * Finds the display name for a phone number by querying the contacts provider's phone filter URI,
 * with the number appended, and reading the first row; an empty string comes back when there is no
 * cursor or no row.
 */
package com.garnevex.wallet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ContactUtils {

    public static String getContactName(Context context, String phoneNumber) {
        Uri uri = Uri
                .parse("content://com.android.contacts/data/phones/filter/"
                        + phoneNumber);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                uri,
                new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME },
                null, null, null);

        String contactName = "";
        if (cursor != null) {
            // Only the first row is read, so when several contacts share the number, the
            // provider's row order decides the name.
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
                Log.i("ContactUtils", phoneNumber + ":" + contactName);
                cursor.close();
            }
        }
        return contactName;
    }

}

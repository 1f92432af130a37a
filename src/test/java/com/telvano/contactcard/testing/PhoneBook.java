package com.telvano.contactcard.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the phone's contacts as its provider lists their numbers
 * (ContactsContract.CommonDataKinds.Phone.CONTENT_URI), which Robolectric has not.
 */
public class PhoneBook extends ContentProvider {
    private static final List<Object[]> PHONES = new ArrayList<Object[]>();

    /** Registers the provider under the contacts authority for this test. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** A contact with one number. */
    public static void add(String name, String number) {
        synchronized (PHONES) {
            PHONES.add(new Object[]{name, number});
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            throw new IllegalArgumentException("not kept here: " + uri);
        }
        MatrixCursor c = new MatrixCursor(projection);
        synchronized (PHONES) {
            for (int i = 0; i < PHONES.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    if (col.equals(ContactsContract.Contacts.DISPLAY_NAME)) {
                        row[k] = PHONES.get(i)[0];
                    } else if (col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) {
                        row[k] = PHONES.get(i)[1];
                    } else {
                        row[k] = i + 1;
                    }
                }
                c.addRow(row);
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

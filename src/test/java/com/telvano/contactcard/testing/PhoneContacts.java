package com.telvano.contactcard.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's part: the phone's contacts provider, which Robolectric has not. It keeps raw
 * contacts and their data rows (raw_contact_id, mimetype, data1..data15) as the provider's
 * columns are named, takes inserts and answers queries on content://com.android.contacts/data.
 */
public class PhoneContacts extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority for this test. */
    public static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table raw_contacts (_id integer primary key autoincrement, deleted integer default 0)");
        StringBuilder data = new StringBuilder("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" text");
        }
        db.execSQL(data.append(")").toString());
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/raw_contacts")) {
            return "raw_contacts";
        }
        if (path.startsWith("/data")) {
            return "data";
        }
        throw new IllegalArgumentException("not kept here: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "deleted" : null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

package com.telvano.contactcard.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the phone's contacts provider, which Robolectric has not. It keeps raw contacts and their data rows under the provider's column names (raw_contact_id,
 * mimetype, data1..data15), takes inserts, and answers queries on the data rows and on the phone
 * numbers with their contact's display name (Phone.CONTENT_URI).
 */
public class HolderPhone extends ContentProvider {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static HolderPhone installed;
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority for this test. */
    public static HolderPhone install() {
        installed = Robolectric.setupContentProvider(HolderPhone.class, ContactsContract.AUTHORITY);
        return installed;
    }

    /** A contact the person keeps on the phone: a name and data rows given as mimetype, data1, mimetype, data1, ... */
    public static long add(String name, String... mimetypesAndValues) {
        ContentValues v = new ContentValues();
        long raw = installed.db.insert("raw_contacts", "deleted", v);
        row(raw, NAME, name);
        for (int i = 0; i < mimetypesAndValues.length; i += 2) {
            row(raw, mimetypesAndValues[i], mimetypesAndValues[i + 1]);
        }
        return raw;
    }

    private static void row(long raw, String mimetype, String data1) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        installed.db.insert("data", null, v);
    }

    /** The data1 values of the given mimetype of each contact whose name is this. */
    public static List<String> values(String name, String mimetype) {
        return values(name, mimetype, "data1");
    }

    /** The values in this data column (data1..data15) of the given mimetype of each contact whose name is this. */
    public static List<String> values(String name, String mimetype, String column) {
        List<String> out = new ArrayList<String>();
        Cursor c = installed.db.rawQuery("select d." + column + " from data d join data n on n.raw_contact_id = d.raw_contact_id"
                + " where n.mimetype = ? and n.data1 = ? and d.mimetype = ?", new String[]{NAME, name, mimetype});
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /** How many contacts have this name. */
    public static int count(String name) {
        Cursor c = installed.db.rawQuery("select count(*) from data where mimetype = ? and data1 = ?", new String[]{NAME, name});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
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

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "deleted" : null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/data/phones")) {
            // each number with its contact's name and raw contact
            StringBuilder cols = new StringBuilder();
            for (String col : projection) {
                cols.append(cols.length() == 0 ? "" : ", ").append(
                        col.equals(ContactsContract.Contacts.DISPLAY_NAME) ? "n.data1 as display_name" : "p." + col);
            }
            return db.rawQuery("select " + cols + " from data p left join data n on n.raw_contact_id = p.raw_contact_id"
                    + " and n.mimetype = ? where p.mimetype = ?", new String[]{NAME, PHONE});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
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
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

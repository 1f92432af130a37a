/*
 * Saves one card as a new phone contact through the contacts provider. A raw contact is inserted
 * first, and its id ties every data row that follows to it. saveContact3 writes the name, then the
 * phone rows through insertPhones, then the organisation, address, e-mail and website rows, each
 * with its own insert call. size and get let the loops treat a null list as an empty one.
 */
package com.telvano.contactcard.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import java.util.List;

/**
 * Writes a received card into the phone's contacts: one new raw contact with the name and one
 * data row per value. Empty values are skipped.
 */
public class SaveContactInfoUtil {

    /**
     * @param phones      mobile numbers (item type 3)
     * @param dianhuas    landline numbers (type 4)
     * @param companys    companies (type 7); with posts (13) and bumens (8) they make the
     *                    organisation rows, the i-th of each list in the i-th row
     * @param addresses   addresses (type 9)
     * @param emails      e-mail addresses (type 6)
     * @param faxs        fax numbers (type 5)
     * @param websites    web sites (type 11)
     */
    public static void saveContact3(Context context, String name, List<String> phones, List<String> dianhuas,
                                    List<String> companys, List<String> posts, List<String> addresses,
                                    List<String> emails, List<String> faxs, List<String> websites,
                                    List<String> bumens) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The raw contact is inserted with no columns. It only serves to give an id, parsed from
        // the returned uri, which each data row names in RAW_CONTACT_ID.
        Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);

        // A card without a name still gets its raw contact and its data rows, just no name row.
        if (!TextUtils.isEmpty(name)) {
            // values is reused for every row, so it must be cleared first. Without clear(),
            // columns of the previous row, such as a company, would be carried into the next one.
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // Mobile, landline and fax numbers differ only in the Phone.TYPE given, so they share one
        // helper, and their rows are written in that order.
        insertPhones(resolver, rawContactId, phones, Phone.TYPE_MOBILE);
        insertPhones(resolver, rawContactId, dianhuas, Phone.TYPE_WORK);
        insertPhones(resolver, rawContactId, faxs, Phone.TYPE_FAX_WORK);

        // The three lists are zipped by index, so the row count is the longest of them. For
        // example, companys of 2, posts of 1 and bumens null give 2 rows, the second with only a
        // company.
        int orgCount = Math.max(size(companys), Math.max(size(posts), size(bumens)));
        for (int i = 0; i < orgCount; i++) {
            String company = get(companys, i);
            String post = get(posts, i);
            String bumen = get(bumens, i);
            // An index where all three parts are empty or null writes no row. The other indexes
            // are still paired by position.
            if (TextUtils.isEmpty(company) && TextUtils.isEmpty(post) && TextUtils.isEmpty(bumen)) {
                continue;
            }
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            // Each organisation row is typed as work. Only the non-empty parts are put, so a
            // missing title leaves that column out rather than writing an empty string.
            values.put(Organization.TYPE, Organization.TYPE_WORK);
            if (!TextUtils.isEmpty(company)) {
                values.put(Organization.COMPANY, company);
            }
            if (!TextUtils.isEmpty(post)) {
                values.put(Organization.TITLE, post);
            }
            if (!TextUtils.isEmpty(bumen)) {
                values.put(Organization.DEPARTMENT, bumen);
            }
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }

        // Addresses, e-mails and web sites each get one work-typed row per non-empty entry. A null
        // list is skipped.
        if (addresses != null) {
            for (String address : addresses) {
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
                values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                // The address goes in whole as FORMATTED_ADDRESS and is not split into its parts.
                values.put(StructuredPostal.FORMATTED_ADDRESS, address);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
        if (emails != null) {
            for (String email : emails) {
                if (TextUtils.isEmpty(email)) {
                    continue;
                }
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                values.put(Email.TYPE, Email.TYPE_WORK);
                values.put(Email.DATA, email);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
        if (websites != null) {
            for (String website : websites) {
                if (TextUtils.isEmpty(website)) {
                    continue;
                }
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                values.put(Website.TYPE, Website.TYPE_WORK);
                values.put(Website.URL, website);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
    }

    /**
     * Writes one phone row of the given type per non-empty number. It has its own ContentValues,
     * cleared per row for the same reason as in saveContact3.
     */
    private static void insertPhones(ContentResolver resolver, long rawContactId, List<String> numbers, int type) {
        if (numbers == null) {
            return;
        }
        ContentValues values = new ContentValues();
        for (String number : numbers) {
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, type);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * Null counts as size 0, which is what lets saveContact3 accept null lists.
     */
    private static int size(List<String> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * An index out of range, including any index for a null list, gives null, which the
     * organisation loop treats as an empty part.
     */
    private static String get(List<String> list, int index) {
        return index < size(list) ? list.get(index) : null;
    }
}

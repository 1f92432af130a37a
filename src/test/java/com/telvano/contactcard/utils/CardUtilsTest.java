/*
 * Checks three helpers that the card code relies on, each test starting from the empty database
 * that freshDatabase sets up before it. The first test stores one held card and one own card with
 * awkward text. It builds the first-upload sync log and decodes each Base64 field back into a
 * card. The second test passes one card to SaveContactInfoUtil.saveContact3 and reads the rows
 * back from the contacts provider. The third test encodes a formatted card and a URL as QR
 * bitmaps, and also as a PNG file, and decodes each back to the same text.
 */
package com.telvano.contactcard.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Rules of the utilities that the card jobs rest on: sync records survive Base64 and split back
 * into their fields, a card handed to SaveContactInfoUtil reaches the contacts provider, and a QR
 * code made by QrcodeUtils reads back to its text.
 */
@RunWith(RobolectricTestRunner.class)
public class CardUtilsTest {

    @Before
    public void freshDatabase() {
        Parts.freshDatabase();
    }

    @Test
    public void syncRecordsSurviveBase64AndSplitBackIntoTheirFields() {
        // values with the record's own separators and Chinese text
        CardHolder held = Parts.holderCard("uid_a", 1, "1", "姓名", "张三", "9", "地址", "北京市, 朝阳区\t1号\n东门",
                "6", "邮箱", "a@example.com");
        MyCardsDao mine = DaoFactory.createDao(MyCardsDao.class);
        String myUuid = CommonUtil.uuid();
        int myId = (int) mine.addMyCard(new MyCard("uid_me", myUuid, 0, 2, "", "m1", "", "", 0, "1", null, null, null, null));
        MyCardItem name = new MyCardItem();
        name.setType(1);
        name.setTypedescription("姓名");
        // The comma in this value matters because it is the record's field separator. The stub's
        // setSyncLog splits a tab-separated record on its first three commas only, so such a value
        // is safe only inside the Base64 field.
        name.setValue("李,四");
        DaoFactory.createDao(MyCardItemDao.class).addMyCardItem(myId, name);

        // every local card as the first upload of a new account sends it
        String synclog = new SyncUtils(AppHost.app()).initSynclog("0");
        // Each record must split into exactly four fields: uuid, two flag fields and the Base64
        // card. A fifth field or a line break in the last field would mean raw card text leaked
        // out of the Base64.
        List<String[]> records = Parts.records(synclog);
        assertEquals(2, records.size());
        for (String[] record : records) {
            assertEquals(Arrays.toString(record), 4, record.length);
            assertFalse(record[3].contains("\n"));
        }
        // The own card comes first with "1" in its second field and the held card second with "0".
        // Only the first three fields are compared, because the Base64 text is checked after
        // decoding.
        assertEquals(Arrays.asList(myUuid, "1", "1"), Arrays.asList(records.get(0)).subList(0, 3));
        assertEquals(Arrays.asList(held.getUuid(), "0", "1"), Arrays.asList(records.get(1)).subList(0, 3));

        Gson gson = new Gson();
        MyCard my = gson.fromJson(new String(SecurityCoder.base64Decoder(records.get(0)[3])), MyCard.class);
        assertEquals("李,四", my.getCarditem().get(0).getValue());
        // The version given when the card was stored has to survive the round trip.
        assertEquals(2, my.getVersion());
        CardHolder card = gson.fromJson(new String(SecurityCoder.base64Decoder(records.get(1)[3])), CardHolder.class);
        assertEquals(held.getUuid(), card.getUuid());
        List<CardHolderItem> items = card.getCarditems();
        assertEquals(3, items.size());
        // This address holds a comma, a tab and a line break, and it must come back unchanged
        // after Base64 and JSON.
        assertEquals("北京市, 朝阳区\t1号\n东门", items.get(1).getValue());
        assertEquals("张三", items.get(0).getValue());
    }

    @Test
    public void aCardHandedToSaveContactInfoUtilReachesTheContacts() {
        HolderPhone.install();
        // The second e-mail is empty, and the assertion below expects one e-mail row, so an empty
        // entry must add no row.
        SaveContactInfoUtil.saveContact3(AppHost.app(), "张三", Arrays.asList("13900000001", "13900000002"),
                Arrays.asList("010-12345678"), Arrays.asList("桃花源公司"), Arrays.asList("经理"),
                Arrays.asList("北京市朝阳区1号"), Arrays.asList("z@example.com", ""), new ArrayList<String>(),
                Arrays.asList("http://example.com"), Arrays.asList("销售部"));

        Cursor raw = AppHost.app().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        // The whole card must become a single raw contact, which the data helper below relies on
        // because it does not filter by contact.
        assertEquals(1, raw.getCount());
        raw.close();
        assertEquals(Arrays.asList("张三"), data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        // Both mobiles are stored as TYPE_MOBILE, and the one landline passed in the next list is
        // stored as TYPE_WORK, in the order they were given.
        assertEquals(Arrays.asList("13900000001:" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                "13900000002:" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                "010-12345678:" + ContactsContract.CommonDataKinds.Phone.TYPE_WORK),
                data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE));
        assertEquals(Arrays.asList("z@example.com"), data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.DATA));
        // Company, title and department must land in one Organization row rather than three.
        assertEquals(Arrays.asList("桃花源公司:经理:销售部"), data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE,
                ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
    }

    /** The data rows of the one raw contact with this mimetype, their columns joined by ":". */
    private static List<String> data(String mimetype, String... columns) {
        // Rows are sorted by _id, so they come back in insertion order, which the list equality
        // checks above depend on.
        Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns,
                ContactsContract.Data.MIMETYPE + "=?", new String[]{mimetype}, "_id");
        List<String> out = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // Columns are read by their position in the projection, and a null column would
                // show up as the text "null".
                row.append(i == 0 ? "" : ":").append(c.getString(i));
            }
            out.add(row.toString());
        }
        c.close();
        return out;
    }

    @Test
    public void aQrCodeOfACardReadsBackToItsText() throws Exception {
        // the QR exchange's text of a card (VerificationCodeExchangeActivity)
        MyCard card = new MyCard("uid_me", CommonUtil.uuid(), 1700000000, 3, "", "m1", "", "", 0, "1", null, null, null, null);
        List<MyCardItem> items = new ArrayList<MyCardItem>();
        String[][] values = {{"1", "姓名", "张三"}, {"3", "手机", "13900000001"}, {"7", "单位", "北京桃花源旅游文化有限公司"},
                {"6", "邮箱", "zhangsan@example.com"}, {"9", "地址", "北京市朝阳区建国路1号"}};
        for (String[] v : values) {
            MyCardItem item = new MyCardItem();
            item.setType(Integer.parseInt(v[0]));
            item.setTypedescription(v[1]);
            item.setValue(v[2]);
            items.add(item);
        }
        card.setCarditem(items);
        String text = FormatUtils.formatCard(card);

        // The code is drawn at 500 pixels and read straight from the bitmap before any file is
        // involved.
        Bitmap qr = QrcodeUtils.getInstance().createQRCode(text, 500);
        assertNotNull(qr);
        assertEquals(text, QrcodeUtils.getInstance().decode(qr));

        // the same code as a picture file, as the scanner reads one from the gallery
        File file = new File(AppHost.app().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG keeps every pixel exactly, so the file decode below sees the same modules as the
        // bitmap did.
        qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertEquals(text, QrcodeUtils.getInstance().decode(file.getAbsolutePath()));

        // and the share link the recommend screen shows
        String url = "https://share.example/mobile/share?uid=temp_abc&x=1";
        // A URL with '?', '=' and '&' must also survive encoding, here at the smaller 300 size.
        assertEquals(url, QrcodeUtils.getInstance().decode(QrcodeUtils.getInstance().createQRCode(url, 300)));
    }
}

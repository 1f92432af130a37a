package com.telvano.contactcard.testing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.db.ContactCartDBOpenHelper;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.utils.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the part-level tests (DAOs, utilities, views, layouts, screens).
 */
public final class Parts {
    private Parts() {
    }

    /**
     * Robolectric gives each test method a new Application and a new data directory, but DaoFactory
     * and ContactCartDBOpenHelper keep the DAOs and the helper of the first one in static fields.
     * Forgetting them makes the next DAO open the database of this test's Application.
     */
    public static void freshDatabase() {
        DaoFactory.daos.clear();
        try {
            Field instance = ContactCartDBOpenHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static SQLiteDatabase db() {
        return ContactCartDBOpenHelper.getInstance(AppHost.app()).getReadableDatabase();
    }

    /** The number of rows of the table that match the condition (with ? arguments). */
    public static int count(String table, String where, String... args) {
        Cursor c = db().rawQuery("select count(*) from " + table + (where == null ? "" : " where " + where), args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** Puts a card with these items (type, description, value triples) into the holder as the app does. */
    public static CardHolder holderCard(String owner, int version, String... typeDescValue) {
        CardHolder card = new CardHolder(owner, CommonUtil.uuid(), 0, version, "", "m14", "", "", 0,
                "2", null, null, null, null);
        CardHolderDao dao = DaoFactory.createDao(CardHolderDao.class);
        int id = (int) dao.addCardHolder(card);
        card.setId(id);
        ArrayList<CardHolderItem> items = items(id, typeDescValue);
        DaoFactory.createDao(CardHolderItemDao.class).addCardHolderItems(id, items);
        card.setCarditems(items);
        return card;
    }

    public static ArrayList<CardHolderItem> items(int cardId, String... typeDescValue) {
        ArrayList<CardHolderItem> items = new ArrayList<CardHolderItem>();
        for (int i = 0; i + 2 < typeDescValue.length; i += 3) {
            items.add(new CardHolderItem(cardId, Integer.parseInt(typeDescValue[i]), typeDescValue[i + 1],
                    typeDescValue[i + 2], 0));
        }
        return items;
    }

    /** The records of a sync log: tab-separated lines "uuid,ismycard,opttype,base64 data". */
    public static List<String[]> records(String synclog) {
        List<String[]> out = new ArrayList<String[]>();
        for (String line : synclog.split("\t")) {
            out.add(line.split(",", -1));
        }
        return out;
    }

    /**
     * Waits until the activity (or the app) has started an activity of this class, passing over
     * others it started meanwhile, and opens it as Android would.
     */
    public static <T extends Activity> T awaitStarted(final Activity from, final Class<T> cls) {
        final Intent[] found = new Intent[1];
        AppHost.waitFor(cls.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = nextStarted(from)) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return AppHost.open(cls, found[0]);
    }

    private static Intent nextStarted(Activity from) {
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : org.robolectric.Shadows.shadowOf(AppHost.app()).getNextStartedActivity();
    }
}

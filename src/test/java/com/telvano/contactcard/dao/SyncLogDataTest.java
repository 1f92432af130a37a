/*
 * Checks SyncDao against a fresh Robolectric database, using records and cloud maps built from
 * real stored cards. Where a record must bring in a card that is not yet here, the test stores the
 * card, reads its JSON, and deletes it again. Each test then runs SyncDao inside the DAO's
 * writable-database transaction. It checks the card, item, my-card and remark tables, the kept
 * anchor, and the records SyncDao hands back. The helpers share one Gson and the three DAOs that
 * freshDatabase recreates before every test, so each test starts from empty tables.
 */
package com.telvano.contactcard.dao;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.sync.bean.Synclog;
import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The sync log as SyncDao applies and builds it: records "uuid,ismycard(0 holder|1 mine|2 remark),
 * opttype(1 add|2 edit|3 del),base64 card JSON" that another device wrote, the anchor kept per
 * uid, the conflict path of an edit, and the full-pull merge of local and cloud cards.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncLogDataTest {
    /**
     * One Gson is used both to encode MyCard and RemarkEx records and inside SyncDao, so both
     * sides map fields the same way.
     */
    private final Gson gson = new Gson();
    private SyncDao sync;
    private CardHolderDao cards;
    private CardHolderItemDao items;

    @Before
    public void freshDatabase() {
        // The database is replaced before the DAOs are created, so every DAO works on the new,
        // empty one.
        Parts.freshDatabase();
        sync = DaoFactory.createDao(SyncDao.class);
        cards = DaoFactory.createDao(CardHolderDao.class);
        items = DaoFactory.createDao(CardHolderItemDao.class);
    }

    /** The base64 data of a held card's record, as the device that made it writes it, after which the card is gone here. */
    private String dataOfRemovedCard(CardHolder card) {
        // The JSON must be read before the delete, because afterwards there is nothing left to
        // read. The record keeps the card's uuid, so applying it later recreates that same card.
        String data = cards.getCardHoldersJsons(cards, items, card.getUuid());
        cards.deleteCardHolderAndCardHolderItemByCardid(card.getId());
        return data;
    }

    private static String b64(String json) {
        // getBytes() uses the platform charset, and the tests decode with new String(...), which
        // uses the same charset, so the round trip matches.
        return SecurityCoder.base64Encoder(json.getBytes());
    }

    /**
     * Builds the base64 data of an own card owned by uid_me with a single item of type 1,
     * described as 姓名, the same pairing the held cards use for the name.
     */
    private String myCardData(String uuid, int version, String name) {
        MyCard mine = new MyCard("uid_me", uuid, 0, version, "", "m1", "", "", 0, "1", null, null, null, null);
        MyCardItem item = new MyCardItem();
        item.setType(1);
        item.setTypedescription("姓名");
        item.setValue(name);
        mine.setCarditem(new ArrayList<MyCardItem>(Arrays.asList(item)));
        return b64(gson.toJson(mine));
    }

    /**
     * The anchor comes back through a callback, so it is written into a one-element array; an
     * anonymous class can only capture final locals.
     */
    private void apply(final List<Synclogwithanchor> logs, final String[] lastAnchor) {
        sync.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
            @Override
            public void running(SQLiteDatabase db) {
                sync.byGetSyncLog(AppHost.app(), db, gson, "uid_me", logs, new SyncDao.TempSyncLogRes() {
                    @Override
                    public void res(String anchor) {
                        lastAnchor[0] = anchor;
                    }
                });
            }
        });
    }

    @Test
    public void recordsOfAnotherDeviceAreAppliedAndTheAnchorKept() {
        // zhang is stored and then removed, so the first group's add (opttype 1) creates the card
        // fresh with its name and phone items.
        CardHolder zhang = Parts.holderCard("uid_zhang", 1, "1", "姓名", "张三", "3", "手机", "13900000001");
        String zhangAdd = dataOfRemovedCard(zhang);
        CardHolder li = Parts.holderCard("uid_li", 1, "1", "姓名", "李四", "3", "手机", "13900000002");
        String liData = cards.getCardHoldersJsons(cards, items, li.getUuid());
        // The newer card gets its own uuid, so its decoded JSON has that uuid swapped for li's.
        // The result is a version-2 edit of li's stored card that replaces the type-3 phone with a
        // type-7 item.
        CardHolder liNewer = Parts.holderCard("uid_li", 2, "1", "姓名", "李四", "7", "单位", "新公司");
        String liEdit = b64(new String(SecurityCoder.base64Decoder(dataOfRemovedCard(liNewer)))
                .replace(liNewer.getUuid(), li.getUuid()));
        String mineUuid = CommonUtil.uuid();
        // A remark on zhang's card, sent with ismycard 2.
        RemarkEx note = new RemarkEx(CommonUtil.uuid(), zhang.getUuid(), "1700000000", "在展会上认识");

        List<Synclogwithanchor> logs = new ArrayList<Synclogwithanchor>();
        // Groups are applied in list order: anchor 1000 adds three records, then anchor 2000 edits
        // li and deletes the remark that 1000 added.
        logs.add(new Synclogwithanchor("1000", Arrays.asList(
                new Synclog("0", "1", zhang.getUuid(), zhangAdd),
                new Synclog("1", "1", mineUuid, myCardData(mineUuid, 1, "我")),
                new Synclog("2", "1", note.getUuid(), b64(gson.toJson(note))))));
        logs.add(new Synclogwithanchor("2000", Arrays.asList(
                new Synclog("0", "2", li.getUuid(), liEdit),
                new Synclog("2", "3", note.getUuid(), b64("delRemark")))));
        String[] anchor = new String[1];
        apply(logs, anchor);

        // added: the held card with its items, my card, the remark (then deleted by the later group)
        int zhangId = cards.getIdByUuid(zhang.getUuid());
        // Two items are expected: the name and the phone from holderCard.
        assertEquals(2, items.getAllCardHolderItem(zhangId).size());
        assertEquals("张三", items.getNameByCardId(zhangId));
        MyCardsDao mine = DaoFactory.createDao(MyCardsDao.class);
        assertEquals(1, mine.getCountByMyCard());
        assertEquals("我", DaoFactory.createDao(MyCardItemDao.class).getNameByCardId(mine.getCardByUuid(mineUuid).getId()));
        // The remark was added by group 1000 and removed by group 2000, so it must be null now.
        assertNull(DaoFactory.createDao(RemarkExDao.class).getRemarkExByUuid(note.getUuid()));

        // edited: the newer version replaces the card's items in place
        int liId = cards.getIdByUuid(li.getUuid());
        // The edit keeps the card's row id, so the update happens in place rather than as a delete
        // followed by a new insert.
        assertEquals(li.getId(), liId);
        assertEquals(2, cards.getCardById(liId).getVersion());
        assertEquals(Arrays.asList("新公司"), items.getFieldValueByCardIdAndType(liId, 7));
        // The type-3 phone of version 1 is gone, because the edit replaces the whole item set.
        assertEquals(0, items.getFieldValueByCardIdAndType(liId, 3).size());
        assertNotNull(liData);

        // the anchor of the last group is handed on and kept for the uid
        assertEquals("2000", anchor[0]);
        // The anchor is kept in the preference file filename_sync under "lastanchor_" plus the
        // uid, so each uid has its own anchor.
        assertEquals("2000", ConfigPreUtil.getStringForFile(AppHost.app(), "filename_sync", "lastanchor_uid_me", null));

        // deleted: the card and its items go
        List<Synclogwithanchor> del = new ArrayList<Synclogwithanchor>();
        // A delete is matched by the record's uuid; its data field carries no card JSON.
        del.add(new Synclogwithanchor("3000", Arrays.asList(new Synclog("0", "3", zhang.getUuid(), b64("delCard")))));
        apply(del, anchor);
        // getIdByUuid gives 0 when no row has that uuid.
        assertEquals(0, cards.getIdByUuid(zhang.getUuid()));
        // The card's items are removed along with it, counted by cardid.
        assertEquals(0, Parts.count("CardHolderItem", "cardid=?", "" + zhangId));
        // Only li's card is left among the held cards.
        assertEquals(1, cards.getCardHolderByChChi().size());
    }

    @Test
    public void anEditThatMeetsNewerRecordsAppliesThemAndSendsItsOwnRecordLast() {
        // two own cards here; the cloud has deleted the one being edited and added another one
        MyCardsDao mine = DaoFactory.createDao(MyCardsDao.class);
        final String edited = CommonUtil.uuid();
        // The edited own card is stored at version 1 before the cloud's newer records arrive.
        mine.addMyCard(new MyCard("uid_me", edited, 0, 1, "", "m1", "", "", 0));
        final String added = CommonUtil.uuid();
        final String addedData = myCardData(added, 1, "新名片");
        final List<Synclogwithanchor> logs = new ArrayList<Synclogwithanchor>();
        // Group 5000 from the cloud deletes the card being edited and adds a different own card.
        logs.add(new Synclogwithanchor("5000", Arrays.asList(
                new Synclog("1", "3", edited, b64("delCard")),
                new Synclog("1", "1", added, addedData))));

        // sent[0] receives the record content to upload and sent[1] the anchor handed on.
        final String[] sent = new String[2];
        sync.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
            @Override
            public void running(SQLiteDatabase db) {
                // The local record is ismycard 1, opttype 2 (edit) for the edited uuid with data
                // "DATA". The null argument is the EndSyncRun passed through to the callback.
                sync.bySyncLogEditAll(db, gson, logs, "1", "2", edited, "DATA", "uid_me", null,
                        new SyncDao.TempSyncLogEditAllRes() {
                            @Override
                            public void res(String content, String uid, String anchor, SyncUtils.EndSyncRun endSyncRun) {
                                sent[0] = content;
                                sent[1] = anchor;
                            }
                        });
            }
        });

        // the edited card stays and goes up again as an add; the other device's card arrives
        assertEquals(edited, mine.getCardByUuid(edited).getUuid());
        // The content follows the format uuid,ismycard,opttype,data. The opttype has turned from 2
        // into 1, because the cloud no longer has the card, so the local edit goes up as an add.
        assertEquals(edited + ",1,1,DATA", sent[0]);
        // The anchor of the applied group is handed on with the record.
        assertEquals("5000", sent[1]);
        assertEquals("the card added elsewhere is stored", added, mine.getCardByUuid(added).getUuid());
        // Two own cards result: the kept edited card plus the one added on the other device.
        assertEquals(2, mine.getCountByMyCard());
    }

    @Test
    public void theFullPullMergesByVersionAndQueuesWhatTheCloudLacks() {
        // The five cards cover each merge case: equal versions, cloud newer, local newer, local
        // only, and cloud only. The cloud-only card is removed here after its data is read.
        CardHolder same = Parts.holderCard("u1", 3, "1", "姓名", "同");
        CardHolder cloudNewer = Parts.holderCard("u2", 1, "1", "姓名", "旧名");
        CardHolder localNewer = Parts.holderCard("u3", 5, "1", "姓名", "本地新");
        CardHolder localOnly = Parts.holderCard("u4", 1, "1", "姓名", "只在本地");
        CardHolder cloudOnly = Parts.holderCard("u5", 1, "1", "姓名", "只在云端");
        String cloudOnlyData = dataOfRemovedCard(cloudOnly);

        Map<String, String> cloud = new HashMap<String, String>();
        // Cloud entries are keyed by the uuid plus SyncDao._0, with base64 card JSON as the value;
        // the same key form is checked after the merge.
        cloud.put(same.getUuid() + SyncDao._0, cards.getCardHoldersJsons(cards, items, same.getUuid()));
        CardHolder renamed = Parts.holderCard("u2", 2, "1", "姓名", "新名");
        String renamedJson = new String(SecurityCoder.base64Decoder(dataOfRemovedCard(renamed)));
        // The cloud copy of u2's card is version 2 with a new name, placed under cloudNewer's
        // uuid.
        cloud.put(cloudNewer.getUuid() + SyncDao._0, b64(renamedJson.replace(renamed.getUuid(), cloudNewer.getUuid())));
        String oldJson = new String(SecurityCoder.base64Decoder(cards.getCardHoldersJsons(cards, items, localNewer.getUuid())));
        // The cloud copy of u3's card is its local JSON with the version lowered from 5 to 4, so
        // the local copy is newer.
        cloud.put(localNewer.getUuid() + SyncDao._0, b64(oldJson.replace("\"version\":5", "\"version\":4")));
        cloud.put(cloudOnly.getUuid() + SyncDao._0, cloudOnlyData);

        final Map<String, String> map = cloud;
        final StringBuffer sb = new StringBuffer();
        // This overload passes the map and buffer into the callback, where indexsAllCardHolder
        // both reads and changes them.
        sync.setTransactionByWritableDatabase(map, sb, new SyncDao.IndexInterface() {
            @Override
            public void running(SQLiteDatabase db, Map<String, String> m, StringBuffer s) {
                sync.indexsAllCardHolder(db, gson, m, s);
            }
        });

        // the cloud's newer version is taken here
        assertEquals("新名", items.getNameByCardId(cloudNewer.getId()));
        assertEquals(2, cards.getCardById(cloudNewer.getId()).getVersion());
        // what is newer here or only here goes up: edit and add records with the local data
        List<String[]> up = Parts.records(sb.toString());
        // Exactly two records go up. Equal versions and cloud-newer cards produce none;
        // local-newer gives an edit (opttype 2) and local-only an add (opttype 1), in that order.
        assertEquals(2, up.size());
        assertEquals(Arrays.asList(localNewer.getUuid(), "0", "2"), Arrays.asList(up.get(0)).subList(0, 3));
        assertEquals(Arrays.asList(localOnly.getUuid(), "0", "1"), Arrays.asList(up.get(1)).subList(0, 3));
        // The fourth field of each record is the base64 JSON of the local card.
        CardHolder sent = gson.fromJson(new String(SecurityCoder.base64Decoder(up.get(1)[3])), CardHolder.class);
        assertEquals("只在本地", sent.getCarditems().get(0).getValue());
        // only the cloud's own card is left to be added
        assertEquals(1, map.size());
        assertEquals(true, map.containsKey(cloudOnly.getUuid() + SyncDao._0));
    }
}

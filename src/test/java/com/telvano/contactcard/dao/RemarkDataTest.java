/*
 * Keeps remarks of held cards through RemarkUtil, set up with a null context, and RemarkExDao,
 * then feeds remark records into SyncDao as another device would send them. Each RemarkEx carries
 * its own uuid, the uuid of its card, a creation time string and its text. The add helper saves
 * one through RemarkUtil and returns it, so later edits and deletes can name it by uuid. The sync
 * test runs byGetSyncLog inside setTransactionByWritableDatabase twice, once per anchor batch, and
 * checks the stored text after each.
 */
package com.telvano.contactcard.dao;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.bean.sync.bean.Synclog;
import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.RemarkUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The remarks of a held card (RemarkEx, kept by the card's uuid) as the remark screen keeps them
 * through RemarkUtil and RemarkExDao, and a remark record of another device arriving by sync.
 */
@RunWith(RobolectricTestRunner.class)
public class RemarkDataTest {
    /**
     * Recreated before each test; a and b are the two cards remarks are attached to.
     */
    private RemarkExDao remarks;
    private RemarkUtil util;
    private CardHolder a, b;

    @Before
    public void freshDatabase() {
        Parts.freshDatabase();
        remarks = DaoFactory.createDao(RemarkExDao.class);
        util = RemarkUtil.getInstance();
        // The instance from getInstance gets a null context before use; the add, update and delete
        // calls below also pass null as their second argument.
        util.setContext(null);
        // Two cards, so per-card counts can be checked against the total over all remarks.
        a = Parts.holderCard("ua", 1, "1", "姓名", "甲");
        b = Parts.holderCard("ub", 1, "1", "姓名", "乙");
    }

    private RemarkEx add(CardHolder card, String time, String text) {
        // Each remark gets a fresh uuid, and its card link is the card's uuid, not its row id.
        RemarkEx rex = new RemarkEx(CommonUtil.uuid(), card.getUuid(), time, text);
        util.addRemarkEx(rex, null);
        return rex;
    }

    @Test
    public void remarksAreAddedEditedAndDeletedPerCard() {
        // Card a gets two remarks and b one, so a's count is 2 and the total is 3.
        RemarkEx first = add(a, "1700000000", "在展会上认识");
        RemarkEx second = add(a, "1700000100", "喜欢喝茶");
        add(b, "1700000200", "老同学");
        assertEquals(2, util.getCountByCarduuid(a.getUuid()));
        assertEquals(3, remarks.getCountByRemarkEx());

        // editing keeps the remark (its uuid and card) and changes its text
        second.setData("喜欢喝绿茶");
        // The update is keyed by the remark's uuid: a's count stays 2 and the other remark's text
        // is unchanged.
        util.updateRemarkEx(second, null);
        List<RemarkEx> ofA = util.getRemarkExAll(a.getUuid());
        assertEquals(2, ofA.size());
        assertEquals("喜欢喝绿茶", remarks.getRemarkExByUuid(second.getUuid()).getData());
        assertEquals("在展会上认识", remarks.getRemarkExByUuid(first.getUuid()).getData());

        // deleting one remark leaves the others
        util.deleteRemarkExByUuid(first.getUuid(), null);
        // A deleted remark is no longer found by uuid; the lookup returns null.
        assertNull(remarks.getRemarkExByUuid(first.getUuid()));
        assertEquals(1, util.getCountByCarduuid(a.getUuid()));
        assertEquals(1, util.getCountByCarduuid(b.getUuid()));

        // a card's remarks go together (deleting the card)
        remarks.deleteRemarkExByCarduuid(a.getUuid());
        // Only b's remark is left, so the total falls from 2 to 1.
        assertEquals(0, util.getCountByCarduuid(a.getUuid()));
        assertEquals(1, remarks.getCountByRemarkEx());
    }

    @Test
    public void aRemarkRecordOfAnotherDeviceAddsThenReplacesOnlyWhenNewer() {
        final Gson gson = new Gson();
        final SyncDao sync = DaoFactory.createDao(SyncDao.class);
        // The remark that arrives by sync; it is never saved locally first, so the first batch
        // must add it.
        final RemarkEx note = new RemarkEx(CommonUtil.uuid(), a.getUuid(), "1700000000", "在展会上认识");
        // the record another device sends: the remark's own uuid, type 2, and its JSON
        final String data = SecurityCoder.base64Encoder(sync.getRemarkExJson(gson, note.getUuid(), note.getCarduuid(),
                note.getCreatetime(), note.getData()).getBytes());
        // older and newer share note's uuid; older's time 1699999999 is below note's 1700000000
        // and newer's 1700000500 is above it, which decides whether each replaces the stored
        // remark.
        RemarkEx older = new RemarkEx(note.getUuid(), a.getUuid(), "1699999999", "旧的");
        RemarkEx newer = new RemarkEx(note.getUuid(), a.getUuid(), "1700000500", "新的");
        final List<Synclogwithanchor> logs = new ArrayList<Synclogwithanchor>();
        // Anchor "1" holds a record with second field "1", carrying getRemarkExJson's text,
        // followed by one with "2" carrying Gson JSON of older; anchor "2" holds only newer's
        // record. All data is base64-encoded.
        logs.add(new Synclogwithanchor("1", Arrays.asList(
                new Synclog("2", "1", note.getUuid(), data),
                new Synclog("2", "2", note.getUuid(), SecurityCoder.base64Encoder(gson.toJson(older).getBytes())))));
        logs.add(new Synclogwithanchor("2", Arrays.asList(
                new Synclog("2", "2", note.getUuid(), SecurityCoder.base64Encoder(gson.toJson(newer).getBytes())))));

        // Each batch runs in its own write transaction, and the assertions after it read what that
        // batch left stored.
        sync.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
            @Override
            public void running(SQLiteDatabase db) {
                // subList(0, 1) passes only anchor "1"; the anchor callback is left empty.
                sync.byGetSyncLog(AppHost.app(), db, gson, "uid_me", logs.subList(0, 1), new SyncDao.TempSyncLogRes() {
                    @Override
                    public void res(String anchor) {
                    }
                });
            }
        });
        // added, and the older edit did not replace it
        assertEquals("在展会上认识", remarks.getRemarkExByUuid(note.getUuid()).getData());
        // The synced remark is listed under card a, so its card uuid came through the JSON intact.
        assertEquals(a.getUuid(), util.getRemarkExAll(a.getUuid()).get(0).getCarduuid());

        sync.setTransactionByWritableDatabase(new SyncDao.RunInterface() {
            @Override
            public void running(SQLiteDatabase db) {
                // subList(1, 2) passes only anchor "2", holding the newer edit.
                sync.byGetSyncLog(AppHost.app(), db, gson, "uid_me", logs.subList(1, 2), new SyncDao.TempSyncLogRes() {
                    @Override
                    public void res(String anchor) {
                    }
                });
            }
        });
        // The newer edit replaced the text in place: card a still has exactly one remark.
        assertEquals("新的", remarks.getRemarkExByUuid(note.getUuid()).getData());
        assertEquals(1, remarks.getCountByCarduuid(a.getUuid()));
    }
}

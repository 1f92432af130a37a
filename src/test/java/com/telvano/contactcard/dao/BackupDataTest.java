/*
 * Builds backup records through the DAOs and applies them with SpeedyRecoveryFragment, each test
 * starting from an emptied database. Cards are saved through Parts helpers or the DAOs, and their
 * backup strings come from getCardHoldersJsons or SyncUtils.getMyCardsJsons. The local rows are
 * then changed or deleted, and cardType2 or cardType1 runs with both the decoded text and the raw
 * string. Assertions read the restored rows back through the same DAOs and split the StringBuffer
 * log with Parts.records, checking one comma-separated record per restored card.
 */
package com.telvano.contactcard.dao;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.backup.UuidAndVersion;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.ui.evenmore.backuprecovery.fragment.SpeedyRecoveryFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.SyncUtils;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Backup records as the backup and restore screens build and apply them through the DAOs: the
 * local uuid/version lists compared with the cloud's, the count shown, and a restore that adds a
 * missing card or overwrites a held one and logs each for sync (SpeedyRecoveryFragment's steps).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDataTest {
    /**
     * Holder cards, their items and own cards, shared by every test and reassigned before each one
     * in freshDatabase.
     */
    private CardHolderDao cards;
    private CardHolderItemDao items;
    private MyCardsDao mine;

    @Before
    public void freshDatabase() {
        // Runs before the DAOs are made, so counts such as the 2+1 total and positions such as
        // held.get(0) only see rows added by the current test.
        Parts.freshDatabase();
        cards = DaoFactory.createDao(CardHolderDao.class);
        items = DaoFactory.createDao(CardHolderItemDao.class);
        mine = DaoFactory.createDao(MyCardsDao.class);
    }

    /**
     * Restore calls take both the decoded text and the original base64 string; this helper gives
     * the first, while the second goes unchanged into the log record, as the record assertions
     * check.
     */
    private static String text(String base64) {
        return new String(SecurityCoder.base64Decoder(base64));
    }

    @Test
    public void theLocalSideOfABackupListsEveryCardWithItsVersion() {
        // Versions 3 and 1 differ, so the version check on held.get(0) tells the two cards apart;
        // the list is expected in insertion order, a before b.
        CardHolder a = Parts.holderCard("ua", 3, "1", "姓名", "甲");
        CardHolder b = Parts.holderCard("ub", 1, "1", "姓名", "乙");
        String my = CommonUtil.uuid();
        // An own card with version 2, expected only in the MyCards list and never among the holder
        // cards.
        mine.addMyCard(new MyCard("uid_me", my, 0, 2, "", "m1", "", "", 0));

        List<UuidAndVersion> held = cards.getAllUuidAndAllVersionByCardHolder();
        assertEquals(2, held.size());
        assertEquals(a.getUuid(), held.get(0).getUuid());
        assertEquals(3, held.get(0).getVersion());
        assertEquals(b.getUuid(), held.get(1).getUuid());
        List<UuidAndVersion> own = mine.getAllUuidAndAllVersionByMyCards();
        assertEquals(1, own.size());
        assertEquals(my, own.get(0).getUuid());
        assertEquals(2, own.get(0).getVersion());
        // the phone side of the backup screen: holder cards + own cards
        assertEquals("2+1(自己)", mine.getCountByCards());
    }

    @Test
    public void aRestoreAddsMissingCardsOverwritesHeldOnesAndLogsBoth() {
        // the backup holds 甲 (also held here, in an older form) and 乙 (no longer held here)
        CardHolder a = Parts.holderCard("ua", 2, "1", "姓名", "甲", "3", "手机", "13900000001");
        // The backup string is taken while a still holds its first phone number, so restoring it
        // later must bring that number back.
        String aBackup = cards.getCardHoldersJsons(cards, items, a.getUuid());
        CardHolder b = Parts.holderCard("ub", 1, "1", "姓名", "乙", "7", "单位", "乙公司");
        String bBackup = cards.getCardHoldersJsons(cards, items, b.getUuid());
        // Deleting b and rewriting a's items (new phone, added email) sets up the two restore
        // cases: a missing card, and a held card whose data differs.
        cards.deleteCardHolderAndCardHolderItemByCardid(b.getId());
        items.updateCardHolderItems(Parts.items(a.getId(), "1", "姓名", "甲", "3", "手机", "13911111111", "6", "邮箱", "a@example.com"), a.getId());

        SpeedyRecoveryFragment restore = new SpeedyRecoveryFragment();
        StringBuffer log = new StringBuffer();
        // The versions passed for a (2) and b (1) reappear as the third field of their log
        // records.
        restore.cardType2(cards, items, text(aBackup), a.getUuid(), 2, log, 0, 2, aBackup);
        restore.cardType2(cards, items, text(bBackup), b.getUuid(), 1, log, 1, 2, bBackup);

        // 甲 is back as backed up, in its place; 乙 is held again with its items
        assertEquals(a.getId(), cards.getIdByUuid(a.getUuid()));
        // Only the backed-up phone remains and the email added afterwards is gone, so a held
        // card's items are replaced as a whole, not merged.
        assertEquals(Arrays.asList("13900000001"), items.getFieldValueByCardIdAndType(a.getId(), 3));
        assertEquals(0, items.getEmailByCardId(a.getId()).size());
        // b's row was deleted, so its id is looked up again by uuid rather than taken from b.
        int bId = cards.getIdByUuid(b.getUuid());
        assertEquals("乙", items.getNameByCardId(bId));
        assertEquals(Arrays.asList("乙公司"), items.getFieldValueByCardIdAndType(bId, 7));
        // Exactly two listed cards shows that restoring a left no duplicate row.
        assertEquals(2, cards.getCardHolderByChChi().size());

        // The added card and the overwritten one produce the same record shape: uuid, "0", the
        // version, then the untouched base64 backup.
        List<String[]> records = Parts.records(log.toString());
        assertEquals(Arrays.asList(a.getUuid(), "0", "2", aBackup), Arrays.asList(records.get(0)));
        assertEquals(Arrays.asList(b.getUuid(), "0", "1", bBackup), Arrays.asList(records.get(1)));
    }

    @Test
    public void aRestoredOwnCardComesBackWithItsItems() {
        String uuid = CommonUtil.uuid();
        MyCard card = new MyCard("uid_me", uuid, 0, 1, "", "m1", "", "", 0, "1", null, null, null, null);
        // The returned row id owns the name item saved below.
        int id = (int) mine.addMyCard(card);
        MyCardItemDao myItems = DaoFactory.createDao(MyCardItemDao.class);
        MyCardItem name = new MyCardItem();
        name.setType(1);
        name.setTypedescription("姓名");
        name.setValue("我");
        myItems.addMyCardItem(id, name);
        // The backup is taken while the card and its name item exist; deleting both next leaves
        // the restore to recreate them.
        String backup = new SyncUtils(AppHost.app()).getMyCardsJsons(mine, myItems, uuid);
        mine.deleteMyCardAndMyCardItem(mine.getCardByUuid(uuid));

        StringBuffer log = new StringBuffer();
        // The own-card counterpart of cardType2, called with the same argument pattern and version
        // 1.
        new SpeedyRecoveryFragment().cardType1(mine, myItems, text(backup), uuid, 1, log, 0, 1, backup);

        MyCard back = mine.getCardByUuid(uuid);
        assertEquals(uuid, back.getUuid());
        assertEquals("我", myItems.getNameByCardId(back.getId()));
        // Own-card record: uuid, "1" where holder-card restores log "0", version 1, then the raw
        // backup.
        assertEquals(uuid + ",1,1," + backup, log.toString());
    }
}

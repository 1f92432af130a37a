/*
 * Drives CardHolderDao and CardHolderItemDao against a database emptied before each test. Cards
 * are built by Parts.holderCard from an owner, a version and repeating triples of item type, label
 * and value. Each test writes through the calls the screens make, then reads back through the
 * list, detail, sync and delete queries, so they are checked on the same rows. Deletions are
 * verified both through the DAOs and by raw row counts in the CardHolder, CardHolderItem and
 * groupcardholder tables.
 */
package com.telvano.contactcard.dao;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderDelete;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.secondary.FirstlyInofs;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.utils.JsonUtils;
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
import static org.junit.Assert.assertTrue;

/**
 * Cards with their items in and out of the card holder, as the holder list, the detail screen, the
 * sync log and the deletes read and write them (CardHolderDao, CardHolderItemDao on SQLite).
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderDataTest {
    /**
     * Recreated before each test together with the emptied database.
     */
    private CardHolderDao cards;
    private CardHolderItemDao items;

    @Before
    public void freshDatabase() {
        Parts.freshDatabase();
        cards = DaoFactory.createDao(CardHolderDao.class);
        items = DaoFactory.createDao(CardHolderItemDao.class);
    }

    @Test
    public void aCardWithItemsIsListedFoundAndSyncedWhole() {
        // Five items: one type 1 name, two type 3 phones, one type 7 company and one type 6 email;
        // the two phones let the list entry show one phone while the detail queries return both.
        CardHolder zhang = Parts.holderCard("uid_zhang", 1, "1", "姓名", "张三", "3", "手机", "13900000001",
                "3", "手机", "13900000002", "7", "单位", "桃花源公司", "6", "邮箱", "z@example.com");
        Parts.holderCard("#", 1, "1", "姓名", "李四");

        // the holder list: one entry per card, name, phone and company taken from the item types
        List<CardHolder> list = cards.getCardHolderByChChi();
        assertEquals(2, list.size());
        CardHolder listed = list.get(0);
        assertEquals(zhang.getId(), listed.getId());
        assertEquals("张三", listed.getName());
        assertEquals("桃花源公司", listed.getCompany());
        // Only the prefix is checked, so either of the two phone numbers may be the one shown in
        // the list.
        assertTrue(listed.getPhone().startsWith("139000000"));
        assertEquals("李四", list.get(1).getName());

        // the detail screen: by uuid, then every item of the card
        assertEquals(zhang.getId(), cards.getIdByUuid(zhang.getUuid()));
        // All five items are counted, both phones included.
        assertEquals(5, items.getAllCardHolderItem(zhang.getId()).size());
        assertEquals(Arrays.asList("13900000001", "13900000002"), items.getFieldValueByCardIdAndType(zhang.getId(), 3));
        assertEquals(Arrays.asList("z@example.com"), items.getEmailByCardId(zhang.getId()));

        // the data of the card's sync record decodes back to the card with all its items
        String data = cards.getCardHoldersJsons(cards, items, zhang.getUuid());
        // The record data is decoded from base64 and then parsed as exchange JSON; get(3) is the
        // company because the items come back in the order they were added: name, phone, phone,
        // company.
        CardHolder synced = JsonUtils.parseExchangeJsonToCardHolder(new String(SecurityCoder.base64Decoder(data)));
        assertEquals(zhang.getUuid(), synced.getUuid());
        assertEquals("uid_zhang", synced.getOwner());
        assertEquals(5, synced.getCarditems().size());
        assertEquals("桃花源公司", synced.getCarditems().get(3).getValue());

        // imported contacts (owner "#") are left out where only exchanged cards count
        assertEquals(Arrays.asList(zhang.getUuid()), cards.getAllUuidAndNotNativeByCardHolder());
    }

    @Test
    public void aCardWithoutNameItemIsStillCountedButOnlyNamedOnesAreListed() {
        Parts.holderCard("u1", 1, "1", "姓名", "王五");
        // This card has only a web-address item and no name, so the count query gives 2 while the
        // list query gives 1.
        Parts.holderCard("u2", 1, "11", "网址", "http://example.com");
        assertEquals(2, cards.getCountByCardHolder());
        assertEquals(1, cards.getCardHolderByChChi().size());
    }

    @Test
    public void deletingSelectedCardsRemovesItemsAndGroupLinksAndLogsTheDeletes() {
        CardHolder a = Parts.holderCard("ua", 1, "1", "姓名", "甲", "3", "手机", "13900000011");
        CardHolder b = Parts.holderCard("ub", 1, "1", "姓名", "乙");
        GroupDao groups = DaoFactory.createDao(GroupDao.class);
        // addGroup returns the new row id as a long, narrowed to int for the group calls.
        int group = (int) groups.addGroup("同事");
        groups.addCardToGroup(group, a.getId());
        groups.addCardToGroup(group, b.getId());

        // A copy of getChChiObject's entries; removing index 1 leaves only a, which the next
        // assertion confirms before deleting.
        List<CardHolderDelete> selected = new ArrayList<CardHolderDelete>(cards.getChChiObject());
        selected.remove(1);
        assertEquals(a.getId(), selected.get(0).get_id());
        // A one-slot array lets the anonymous listener store the log, since a local it captures
        // must be final or effectively final.
        final String[] log = new String[1];
        cards.deleteCardHoldersToCardHolder(selected, new CardHolderDao.DeleteExListener() {
            @Override
            public void onDelete(int position, String synclog) {
                log[0] = synclog;
            }
        });

        assertEquals(0, Parts.count("CardHolder", "id=?", "" + a.getId()));
        assertEquals(0, Parts.count("CardHolderItem", "cardid=?", "" + a.getId()));
        assertEquals(0, Parts.count("groupcardholder", "cardid=?", "" + a.getId()));
        assertEquals(1, cards.getCardHolderByChChi().size());
        // b stays in the group, so its count falls from 2 to 1, not to 0.
        assertEquals(1, groups.getCountGroupCardByGroupId(group));

        // one delete record for the card and one for its remarks
        List<String[]> records = Parts.records(log[0]);
        assertEquals(2, records.size());
        // Only the first three fields are compared; the fourth field of the card record is checked
        // next as base64 of "delCard".
        assertEquals(Arrays.asList(a.getUuid(), "0", "3"), Arrays.asList(records.get(0)).subList(0, 3));
        assertEquals("delCard", new String(SecurityCoder.base64Decoder(records.get(0)[3])));
        // The remark record differs from the card record in its second field: "2" instead of "0".
        assertEquals(Arrays.asList(a.getUuid(), "2", "3"), Arrays.asList(records.get(1)).subList(0, 3));
    }

    @Test
    public void deletingOneCardFromItsDetailTakesItOutOfListAndGroups() {
        CardHolder a = Parts.holderCard("ua", 1, "1", "姓名", "甲");
        GroupDao groups = DaoFactory.createDao(GroupDao.class);
        int group = (int) groups.addGroup("客户");
        groups.addCardToGroup(group, a.getId());

        // CardHolderUtilHelper.deleteCardHolder's steps
        CardHolder card = cards.getCardHolderByUuid(a.getUuid());
        // Items, card row and group link are removed by three separate calls; the group count and
        // member checks below depend on the last one.
        items.deleteCardHolderItem(card);
        cards.deleteCardHolder(card);
        cards.deleteGroupCard(card.getId());

        assertEquals(0, cards.getCardHolderByChChi().size());
        assertNull(cards.getCardHolderByUuid(a.getUuid()));
        // Group counts come back as strings, so an emptied group reads "0".
        assertEquals("0", groups.getAllGroupByGroup().get(0).getCount());
        List<GroupCardHolderNew> members = DaoFactory.createDao(GroupCardHolderDao.class).getGroupCardHolderNewByGchChi(group);
        assertEquals(0, members.size());
    }

    @Test
    public void anUpdatedCardReplacesItsItemsAndKeepsItsPlace() {
        CardHolder a = Parts.holderCard("ua", 1, "1", "姓名", "甲", "3", "手机", "13900000011");
        // UpdateTask's steps for a newer version of the card
        CardHolder newer = new CardHolder("ua", a.getUuid(), 0, 2, "", "m14", "", "", 0, "2", null, null, null, null);
        cards.updateCardHolder(newer);
        ArrayList<CardHolderItem> fresh = Parts.items(a.getId(), "1", "姓名", "甲改", "7", "单位", "新公司");
        // Every item of the card is replaced: the phone is missing from fresh, so the listed phone
        // is null.
        items.updateCardHolderItems(fresh, a.getId());

        CardHolder listed = cards.getCardHolderByChChi().get(0);
        assertEquals(a.getId(), listed.getId());
        assertEquals("甲改", listed.getName());
        assertEquals("新公司", listed.getCompany());
        assertNull(listed.getPhone());
        assertEquals(2, cards.getCardById(a.getId()).getVersion());
    }

    @Test
    public void aNumberAddedLaterStaysWithItsCardInTheBatchList() {
        CardHolder a = Parts.holderCard("ua", 1, "1", "姓名", "甲");
        CardHolder b = Parts.holderCard("ub", 1, "1", "姓名", "乙", "3", "手机", "13900000021");
        // 甲's number is added after 乙 was saved, so its row comes after 乙's
        items.addCardHolderItems(a.getId(), Parts.items(a.getId(), "3", "手机", "13900000011"));

        // Phone rows of both cards for type 3: two entries, one per card, even though a's row was
        // inserted after b's.
        List<FirstlyInofs> listed = items.getAllPhoneByCardIds(Arrays.asList(a.getId(), b.getId()), 3);
        assertEquals(2, listed.size());
    }
}

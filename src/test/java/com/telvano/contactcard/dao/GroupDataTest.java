package com.telvano.contactcard.dao;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.Group;
import com.telvano.contactcard.bean.GroupCardHolderNew;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.Parts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Groups and their members as the group screens keep them (GroupDao, GroupCardHolderDao): a new
 * group, adding the cards not yet in it, the member list and counts, the 未分组 list, a card's own
 * groups chosen on its detail, removing members and deleting a group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDataTest {
    private GroupDao groups;
    private GroupCardHolderDao members;
    private CardHolder a, b, c;

    @Before
    public void freshDatabase() {
        Parts.freshDatabase();
        groups = DaoFactory.createDao(GroupDao.class);
        members = DaoFactory.createDao(GroupCardHolderDao.class);
        a = Parts.holderCard("ua", 1, "1", "姓名", "甲", "3", "手机", "13900000001", "7", "单位", "甲公司");
        b = Parts.holderCard("ub", 1, "1", "姓名", "乙");
        c = Parts.holderCard("uc", 1, "1", "姓名", "丙");
    }

    @Test
    public void cardsAddedToAGroupAreItsMembersAndLeaveTheUngroupedList() {
        int friends = (int) groups.addGroup("朋友");
        int clients = (int) groups.addGroup("客户");
        assertEquals(3, groups.getNotGroupingCount());

        // 添加: the candidates are the cards not in the group; the chosen ones are added
        List<GroupCardHolderNew> candidates = members.getNotCardInGroupByGchChChi(friends);
        assertEquals(3, candidates.size());
        List<GroupCardHolderNew> chosen = new ArrayList<GroupCardHolderNew>();
        for (GroupCardHolderNew card : candidates) {
            if (card.get_id() != c.getId()) {
                chosen.add(card);
            }
        }
        final List<Integer> reported = new ArrayList<Integer>();
        members.addCardToGroupByGroupCardHolder(chosen, new GroupCardHolderDao.AddListener() {
            @Override
            public void onAdd(int position) {
                reported.add(position);
            }
        });
        assertEquals(Arrays.asList(0, 1), reported);

        // the member list of the group, with name, phone and company
        List<GroupCardHolderNew> list = members.getGroupCardHolderNewByGchChi(friends);
        assertEquals(2, list.size());
        assertEquals("甲", list.get(0).getName());
        assertEquals("13900000001", list.get(0).getPhone());
        assertEquals("甲公司", list.get(0).getCompany());
        assertEquals(friends, list.get(0).getGroupId());
        assertEquals("乙", list.get(1).getName());
        assertEquals(1, members.getNotCardInGroupByGchChChi(friends).size());

        // the group list: newest first, with member counts
        List<Group> all = groups.getAllGroupByGroup();
        assertEquals("客户", all.get(0).getGroupName());
        assertEquals("0", all.get(0).getCount());
        assertEquals("朋友", all.get(1).getGroupName());
        assertEquals("2", all.get(1).getCount());
        assertEquals(clients, all.get(0).getGroupId());

        // 未分组: only 丙 is left
        List<GroupCardHolderNew> ungrouped = members.getNotGroupCardHolderNewByGchChi();
        assertEquals(1, ungrouped.size());
        assertEquals("丙", ungrouped.get(0).getName());
        assertEquals(1, groups.getNotGroupingCount());
    }

    @Test
    public void aCardsGroupsChosenOnItsDetailReplaceItsOldOnes() {
        int friends = (int) groups.addGroup("朋友");
        int clients = (int) groups.addGroup("客户");
        int family = (int) groups.addGroup("家人");
        groups.addCardToGroup(friends, a.getId());

        // GroupingActivity: the groups of the card are ticked (status 0) in the list of all groups
        LinkedList<NotGroups> ticked = members.getCheckedByNotGroups(a.getId(), groups.getAllNotGroups());
        assertEquals(3, ticked.size());
        for (NotGroups g : ticked) {
            assertEquals(g.getGroupName(), g.getGroupId() == friends ? 0 : -1, g.getStatus());
        }
        assertEquals(Arrays.asList("朋友"), members.getGroupNamesByCardid(a.getId()));

        // the person ticks 客户 and 家人 instead
        List<NotGroups> chosen = new ArrayList<NotGroups>();
        chosen.add(new NotGroups(clients, "客户", 0));
        chosen.add(new NotGroups(family, "家人", 0));
        members.saveSelectedGroupByCardId(a.getId(), chosen);
        List<String> names = members.getGroupNamesByCardid(a.getId());
        assertEquals(2, names.size());
        assertEquals(true, names.containsAll(Arrays.asList("客户", "家人")));
        assertEquals(0, members.getGroupCardHolderNewByGchChi(friends).size());

        // ticking none leaves the card ungrouped
        members.saveSelectedGroupByCardId(a.getId(), new ArrayList<NotGroups>());
        assertEquals(0, members.getGroupNamesByCardid(a.getId()).size());
        assertEquals(3, groups.getNotGroupingCount());
    }

    @Test
    public void removingMembersAndDeletingAGroupKeepTheCards() {
        int friends = (int) groups.addGroup("朋友");
        int clients = (int) groups.addGroup("客户");
        groups.addCardToGroup(friends, a.getId());
        groups.addCardToGroup(friends, b.getId());
        groups.addCardToGroup(clients, a.getId());

        // 移除 from 朋友: only that link goes
        List<GroupCardHolderNew> remove = new ArrayList<GroupCardHolderNew>();
        for (GroupCardHolderNew m : members.getCardInGroupByGchChChi(friends)) {
            if (m.get_id() == a.getId()) {
                remove.add(m);
            }
        }
        assertEquals(1, remove.size());
        members.deleteCardToGroupByGroupCardHolder(remove, new GroupCardHolderDao.DeleteListener() {
            @Override
            public void onDelete(int position) {
            }
        });
        assertEquals(1, groups.getCountGroupCardByGroupId(friends));
        assertEquals(1, groups.getCountGroupCardByGroupId(clients));

        // renaming and deleting 客户 (GroupNewActivity): the group and its links go, the cards stay
        groups.updateGroupCardName(clients, "大客户");
        assertEquals("大客户", groups.getNameByID(clients));
        groups.deleteAllGroupCard(clients);
        groups.deleteAllGroupCardHolder(clients);
        assertEquals(Arrays.asList("朋友"), groups.getAllGroup());
        assertEquals(0, Parts.count("groupcardholder", "groupid=?", "" + clients));
        assertEquals(3, DaoFactory.createDao(CardHolderDao.class).getCardHolderByChChi().size());
        assertEquals(2, groups.getNotGroupingCount());
    }
}

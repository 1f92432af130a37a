/*
 * Runs one long session on the group screens. Groups are made, renamed and broken up; then one
 * group's members are added, removed, added from the ungrouped list across a screen rotation, and
 * removed through a long-press menu. Each change is checked against GroupDao or against the
 * membership read by members. Before the next tap, the test waits until the screen's reloaded list
 * shows the change. reopen opens a new group screen from the card list whenever one was left, and
 * newGroup and answer fill the shared name dialog.
 */
package com.telvano.contactcard.cardholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.cardholder.group.AddGroupCardHolderNewAcitvity;
import com.telvano.contactcard.ui.cardholder.group.DeleteGroupCardHolderNewActivity;
import com.telvano.contactcard.ui.cardholder.group.GroupCardHolderNewActivity;
import com.telvano.contactcard.ui.cardholder.group.GroupNewActivity;
import com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup.AddNotGroupsActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 名片夹 → 分组 (GroupNewActivity): groups are made, renamed and broken up; members are added
 * to a group, added from 未分组 (AddNotGroupsActivity) and removed; a member's long-press menu
 * removes it from the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Test
    public void managesGroupsAndMembers() {
        MainActivity main = AppHost.start();
        Holder.openTab(main);
        // Only the ids are kept. members returns ids sorted ascending, and the expected lists
        // below name these cards in the order they are added.
        int gao = Holder.addByHand(main, "姓名", "高峰", "手机", "13500000011").getId();
        int lin = Holder.addByHand(main, "姓名", "林琳", "手机", "13500000022").getId();
        int ma = Holder.addByHand(main, "姓名", "马力", "手机", "13500000033").getId();

        GroupNewActivity groups = reopen(main);
        ListView list = (ListView) groups.findViewById(R.id.lv_exchange_contact);
        newGroup(groups, "合作伙伴");
        newGroup(groups, "旧组");
        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
        assertTrue(groupDao.getAllGroup().containsAll(Arrays.asList("合作伙伴", "旧组")));

        Holder.contextMenu(groups, list, "旧组", "重命名");
        // The rename dialog uses the same et_add_group field as the new-group dialog, so answer
        // serves both.
        answer("朋友");
        // Both halves are checked, the new name present and the old one gone, so a rename that
        // left the old group behind fails.
        AppHost.waitFor("the group renamed", () -> groupDao.getAllGroup().contains("朋友") && !groupDao.getAllGroup().contains("旧组"));
        AppHost.waitFor("the renamed group shown", () -> Holder.position(list, "朋友") >= 0);
        Holder.contextMenu(groups, list, "朋友", "解散组");
        // Breaking up a group asks for confirmation, and the positive button accepts it.
        AppHost.click(((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor("the group broken up", () -> !groupDao.getAllGroup().contains("朋友"));
        // the screen reloads its list after the change: the next tap waits for the list it shows then
        AppHost.waitFor("the list without it", () -> Holder.position(list, "朋友") < 0 && Holder.position(list, "合作伙伴") >= 0);

        // 合作伙伴 → 更多 → 添加: 高峰 and 林琳
        int groupId = groupDao.getAllGroupByGroup().stream().filter(g -> g.getGroupName().equals("合作伙伴"))
                .findFirst().get().getGroupId();
        // groupId is taken by name once the list has settled. members maps the id back to the
        // group's current name on each call.
        Holder.tapRow(list, "合作伙伴");
        GroupCardHolderNewActivity group = Parts.awaitStarted(groups, GroupCardHolderNewActivity.class);
        AppHost.click(group, R.id.tv_multiplex_text);
        // 更多 opens a dialog fragment tagged groupcardholder. In that dialog tv_tip1 leads to 添加
        // and tv_tip2 to 删除.
        AppHost.click(Holder.fragmentDialog(group, "groupcardholder").findViewById(R.id.tv_tip1));
        AddGroupCardHolderNewAcitvity add = Parts.awaitStarted(group, AddGroupCardHolderNewAcitvity.class);
        Holder.choose(add, "高峰", "林琳");
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the members added", add::isFinishing);
        // The membership is read as soon as the add screen finishes. The group screen's own list
        // is only waited on afterwards.
        assertEquals(Arrays.asList(gao, lin), members(groupId));
        AppHost.waitFor("the group's list", () -> Holder.position((ListView) group.findViewById(R.id.lv_content), "林琳") >= 0);

        // 更多 → 删除: 林琳
        AppHost.click(group, R.id.tv_multiplex_text);
        AppHost.click(Holder.fragmentDialog(group, "groupcardholder").findViewById(R.id.tv_tip2));
        DeleteGroupCardHolderNewActivity remove = Parts.awaitStarted(group, DeleteGroupCardHolderNewActivity.class);
        Holder.choose(remove, "林琳");
        AppHost.click(remove, R.id.btn_add);
        AppHost.waitFor("the member removed", remove::isFinishing);
        // After removing 林琳, only 高峰 remains in the group.
        assertEquals(Collections.singletonList(gao), members(groupId));

        // 未分组 → 更多 → 马力 → 添加到 合作伙伴
        groups.onBackPressed();
        // Leaving and reopening gives a fresh group screen, whose list has the 未分组 row at position
        // 0.
        GroupNewActivity groups2 = reopen(main);
        ListView list2 = (ListView) groups2.findViewById(R.id.lv_exchange_contact);
        AppHost.click(list2.getAdapter().getView(0, null, list2)); // the 未分组 row
        GroupCardHolderNewActivity notGrouped = Parts.awaitStarted(groups2, GroupCardHolderNewActivity.class);
        AppHost.click(notGrouped, R.id.tv_multiplex_text);
        // The ungrouped list's 更多 dialog has its own tag, notgroupcardholder.
        AppHost.click(Holder.fragmentDialog(notGrouped, "notgroupcardholder").findViewById(R.id.tv_tip1));
        AddGroupCardHolderNewAcitvity fromNotGrouped = Parts.awaitStarted(notGrouped, AddGroupCardHolderNewAcitvity.class);
        Holder.choose(fromNotGrouped, "马力");
        AppHost.click(fromNotGrouped, R.id.btn_add);
        // Adding from 未分组 does not end on this screen. It moves on to a screen where the target
        // groups are picked.
        AddNotGroupsActivity toGroups = AppHost.next(fromNotGrouped, AddNotGroupsActivity.class);
        // the lists of these screens are made by their loaders once loaded: looked up while waiting
        AppHost.waitFor("the groups to add to", () -> Holder.position((ListView) toGroups.findViewById(R.id.lv_syscont), "合作伙伴") >= 0);
        Holder.tapRow((ListView) toGroups.findViewById(R.id.lv_syscont), "合作伙伴");
        // the screen turns while the card is being added: it is added once
        toGroups.findViewById(R.id.tv_import).performClick();
        // AppHost.rotate returns the recreated activity. The wait below checks that the old
        // activity finishes and that the new one holds no fragment tagged import.
        AddNotGroupsActivity turned = AppHost.rotate(toGroups);
        AppHost.waitFor("added to the group", () -> toGroups.isFinishing()
                && turned.getSupportFragmentManager().findFragmentByTag("import") == null);
        // 马力 joins 高峰, and 林琳 stays out after her removal.
        assertEquals(Arrays.asList(gao, ma), members(groupId));

        // a member's long-press menu: 移除 高峰 from the group
        AppHost.click(groups2.findViewById(R.id.tv_multiplex_go_back));
        GroupNewActivity groups3 = reopen(main);
        ListView list3 = (ListView) groups3.findViewById(R.id.lv_exchange_contact);
        // The reopened screen loads its groups again, so the row is waited for before it is
        // tapped.
        AppHost.waitFor("the groups", () -> Holder.position(list3, "合作伙伴") >= 0);
        Holder.tapRow(list3, "合作伙伴");
        GroupCardHolderNewActivity group3 = Parts.awaitStarted(groups3, GroupCardHolderNewActivity.class);
        AppHost.waitFor("the members", () -> Holder.position((ListView) group3.findViewById(R.id.lv_content), "高峰") >= 0);
        ListView memberRows = (ListView) group3.findViewById(R.id.lv_content);
        // The row for 高峰 is built from the adapter at its position and long-pressed on its item
        // view. The menu is the LongGroupCardHolder dialog fragment, whose tv_tip2 removes the
        // card from the group.
        View row = memberRows.getAdapter().getView(Holder.position(memberRows, "高峰"), null, memberRows);
        row.findViewById(R.id.rl_cardholder_item).performLongClick();
        AppHost.click(Holder.fragmentDialog(group3, "LongGroupCardHolder").findViewById(R.id.tv_tip2));
        Holder.confirm(group3, "remove");
        // The membership is polled until 马力 is the only member left.
        AppHost.waitFor("高峰 removed from the group", () -> members(groupId).equals(Collections.singletonList(ma)));
        assertFalse(DaoFactory.createDao(GroupCardHolderDao.class).getGroupNamesByCardid(gao).contains("合作伙伴"));
        // Removing a card from a group keeps the card itself.
        assertTrue(Holder.card("高峰") != null);
    }

    /** 名片夹 → the 分组 row at the top of the list. */
    private static GroupNewActivity reopen(MainActivity main) {
        // Position 1 of the card list is the 分组 row. The wait afterwards holds until the group
        // screen's list has an adapter.
        ListView cards = (ListView) main.findViewById(R.id.lv_all_contact);
        AppHost.click(cards.getAdapter().getView(1, null, cards));
        GroupNewActivity groups = AppHost.next(main, GroupNewActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.lv_exchange_contact);
        AppHost.waitFor("the groups", () -> list.getAdapter() != null);
        return groups;
    }

    /** The card ids of the group's members, in order. */
    private static List<Integer> members(int groupId) {
        // Resolves the id to the group's current name, loads the cards filed under that name and
        // sorts their ids. The result therefore does not depend on the DAO's order, and a renamed
        // group is still found.
        List<Integer> ids = new java.util.ArrayList<Integer>();
        for (com.telvano.contactcard.bean.CardHolder c : DaoFactory.createDao(com.telvano.contactcard.dao.CardHolderDao.class)
                .getCardHoldersByGroup(DaoFactory.createDao(GroupDao.class).getNameByID(groupId))) {
            ids.add(c.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Taps 新建, types the name, confirms, and waits until the list has a row with that name.
     */
    private static void newGroup(GroupNewActivity groups, String name) {
        AppHost.click(groups, R.id.tv_multiplex_text); // 新建
        answer(name);
        ListView list = (ListView) groups.findViewById(R.id.lv_exchange_contact);
        AppHost.waitFor("the group " + name, () -> Holder.position(list, name) >= 0);
    }

    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_group)).setText(text);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}

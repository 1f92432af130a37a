/*
 * Makes three groups from a card's grouping screen, picks two of them and saves. The choice is
 * then checked both in the group-membership DAO and on the detail screen that the grouping result
 * returns to. newGroup adds a group through the add dialog and waits until the adapter has a row
 * naming it, so later taps can find their rows.
 */
package com.telvano.contactcard.cardholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.groupinfo.GroupingActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 详情 → 分组 → GroupingActivity: new groups are made there and the card is put into them. */
@RunWith(RobolectricTestRunner.class)
public class GroupingTest {
    @Test
    public void putsACardIntoGroups() {
        MainActivity main = AppHost.start();
        Holder.openTab(main);
        int cardid = Holder.addByHand(main, "姓名", "冯雪", "手机", "13600009999").getId();

        CardHolderInfoNewActivity detail = Holder.open(main, "冯雪");
        ListView rows = (ListView) detail.findViewById(R.id.lv_content);
        // An ungrouped card's detail screen shows its group row as 未分组, and tapping that row opens
        // the grouping screen.
        Holder.tapRow(rows, "未分组");
        GroupingActivity grouping = AppHost.next(detail, GroupingActivity.class);
        ListView groups = (ListView) grouping.findViewById(R.id.lv_grouping);
        AppHost.waitFor("the groups loaded", () -> groups != null && groups.getAdapter() != null);
        newGroup(grouping, "客户");
        newGroup(grouping, "供应商");
        // A third group is made but never tapped, so the saved set also shows that untapped groups
        // are left out.
        newGroup(grouping, "同学");
        Holder.tapRow(groups, "客户");
        Holder.tapRow(groups, "供应商");
        AppHost.click(grouping, R.id.tv_multiplex_text); // 保存
        AppHost.waitFor("the grouping saved", grouping::isFinishing);

        // The names are compared as sets, so the order in which the DAO returns them does not
        // matter.
        assertEquals(new HashSet<String>(Arrays.asList("客户", "供应商")),
                new HashSet<String>(DaoFactory.createDao(GroupCardHolderDao.class).getGroupNamesByCardid(cardid)));
        // the detail screen shows the groups it gets back
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(grouping).getResultCode(), shadowOf(grouping).getResultIntent());
        AppHost.idle();
        // Takes the row holding 客户 and splits it on commas. If no row holds it, the empty fallback
        // gives a one-item set and the check fails.
        String shown = Screen.texts(rows).stream().filter(t -> t.contains("客户")).findFirst().orElse("");
        assertEquals(new HashSet<String>(Arrays.asList("客户", "供应商")), new HashSet<String>(Arrays.asList(shown.split(","))));
    }

    /** 添加分组 → the name → 确定, once the list shows it. */
    private static void newGroup(GroupingActivity grouping, String name) {
        AppHost.click(grouping, R.id.rl_add_group);
        AlertDialog dialog = (AlertDialog) AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_group)).setText(name);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ListView groups = (ListView) grouping.findViewById(R.id.lv_grouping);
        AppHost.waitFor("the group " + name, () -> {
            // Each row is built fresh from the adapter with no recycled view. The check therefore
            // reads the adapter's data even before the list has laid out its rows.
            for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                if (Screen.texts(groups.getAdapter().getView(i, null, groups)).contains(name)) {
                    return true;
                }
            }
            return false;
        });
    }
}

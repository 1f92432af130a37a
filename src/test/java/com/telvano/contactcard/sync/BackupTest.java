/*
 * Covers 更多's 备份恢复 row before and after login. A logged-in user holds the sample card 露西 and adds
 * 王备份; the first backup shows a badge of 2 and uploads both cards. After one edit, one delete and
 * two adds, the badge is 3 and the second backup reports 2 adds, 1 update and 1 delete. The
 * backups are read back from the server and compared as uuid-to-name maps. The screen must then
 * show the newest backup's count and time, with its badge cleared.
 */
package com.telvano.contactcard.sync;

import android.widget.TextView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.view.badgeview.BGABadgeImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 更多 → 备份恢复 (BackUpActivity): refused before login; the badge counts the local cards that are new
 * or changed against the cloud backup; 立即备份 stores the adds, updates and deletes (uploadBackupv2) as a
 * new backup, and the screen shows the newest one.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Test
    public void backsUpTheLocalChanges() throws Exception {
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_even_more);
        // Row 3 of the 更多 list is 备份恢复.
        More.tapRow((ListView) main.findViewById(R.id.lv_more), 3);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No next activity means the refusal opened nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        Sync.addHeldCard(main, "王备份");
        // 露西 is already among the held cards after login, next to the card just added.
        String lucy = Sync.uuidOf(Sync.heldCards(), "露西");
        String wang = Sync.uuidOf(Sync.heldCards(), "王备份");

        // the first backup: both cards are new to the cloud
        BackUpActivity backUp = More.openMore(main, 3, BackUpActivity.class);
        // Both cards are unknown to the cloud, so the badge counts 2.
        assertEquals("2", Sync.badge(backUp));
        Sync.backUp(backUp, uid);
        assertEquals("名片备份成功", ShadowToast.getTextOfLatestToast());
        // The server list is oldest first: index 0 is this backup and index 1 the next one.
        JSONObject first = Sync.serverBackups(uid).getJSONObject(0);
        assertEquals(cards(lucy, "露西", wang, "王备份"), Sync.backupCards(first));
        backUp.finish();

        // 王备份 edited, 露西 deleted, two cards added
        Sync.editHeldCard(main, "王备份", "经理");
        Sync.deleteHeldCard(main, "露西");
        // The delete has to reach the held cards before more cards are added.
        AppHost.waitFor("露西 deleted", () -> !Sync.heldCards().containsKey(lucy));
        Sync.addHeldCard(main, "李新");
        Sync.addHeldCard(main, "赵新");

        BackUpActivity again = More.openMore(main, 3, BackUpActivity.class);
        // The badge is 3: the edited 王备份 plus the new 李新 and 赵新; the deleted 露西 is not counted.
        assertEquals("3", Sync.badge(again));
        Sync.backUp(again, uid);
        JSONObject second = Sync.serverBackups(uid).getJSONObject(1);
        assertEquals(2, second.getInt("addcount"));
        assertEquals(1, second.getInt("updatecount"));
        assertEquals(1, second.getInt("delcount"));
        // The second backup's content holds only the three current cards, and 露西 appears only in
        // delcount.
        assertEquals(cards(wang, "王备份", Sync.uuidOf(Sync.heldCards(), "李新"), "李新",
                Sync.uuidOf(Sync.heldCards(), "赵新"), "赵新"), Sync.backupCards(second));
        // Item 13 of the decoded card data holds the value written by editHeldCard.
        assertEquals("经理", Sync.itemIn(Sync.decode(second.getJSONObject("content").getJSONObject(wang)
                .getString("data")), 13));

        // the screen shows the newest backup, and nothing is left to back up
        AppHost.waitFor("the backup list", () -> "3".equals(text(again, R.id.tv_cloud_datacount)));
        // The expected text is made with the app's own formatter, so the two strings match
        // exactly.
        assertEquals(TimeUtils.secT2DateAndTimeStr(second.getLong("backuptimestamp")), text(again, R.id.tv_show_lastdate));
        AppHost.waitFor("the badge cleared",
                () -> !((BGABadgeImageView) again.findViewById(R.id.iv_phone)).getBadgeViewHelper().isShowBadge());
    }

    static String text(BackUpActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads its arguments as uuid, name pairs into a sorted map, so comparisons ignore order. For
     * example ("a","x","b","y") gives {a=x, b=y}. A repeated uuid keeps its last name, and an odd
     * argument count runs past the end of the array.
     */
    static Map<String, String> cards(String... uuidAndName) {
        Map<String, String> out = new TreeMap<String, String>();
        for (int i = 0; i < uuidAndName.length; i += 2) {
            out.put(uuidAndName[i], uuidAndName[i + 1]);
        }
        return out;
    }
}

package com.telvano.contactcard.sync;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.RecoveryNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 备份恢复 → 恢复 (RecoveryNewActivity): 快速恢复 brings the cards of the latest backup back into my cards
 * and the card holder, 历史恢复 those of a chosen older backup (and puts back a card edited since); 清除
 * deletes every cloud backup.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    @Test
    public void restoresTheLatestAndAnOlderBackup() throws Exception {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        final String uid = CommonUtil.getUserUid(main);
        Sync.addHeldCard(main, "王恢复");
        Exchange.addMyCard(main, "我备份", "13800000001");
        final String lucy = Sync.uuidOf(Sync.heldCards(), "露西");
        final String wang = Sync.uuidOf(Sync.heldCards(), "王恢复");
        final String me = Sync.uuidOf(Sync.myCards(), "我备份");
        BackUpActivity backUp = More.openMore(main, 3, BackUpActivity.class);
        Sync.backUp(backUp, uid);                    // {露西, 王恢复, 我备份}
        backUp.finish();
        AppHost.destroyFinished(); // as Android does: the screen left no longer takes the app's broadcasts
        Sync.deleteHeldCard(main, "王恢复");
        AppHost.waitFor("王恢复 deleted", () -> !Sync.heldCards().containsKey(wang));
        backUp = More.openMore(main, 3, BackUpActivity.class);
        Sync.backUp(backUp, uid);                    // {露西, 我备份}
        backUp.finish();
        AppHost.destroyFinished();

        // the cards are lost on this phone
        Sync.deleteMyCard(main, "我备份");
        Sync.deleteHeldCard(main, "露西");
        AppHost.waitFor("the cards deleted", () -> Sync.heldCards().isEmpty() && Sync.myCards().isEmpty());

        backUp = More.openMore(main, 3, BackUpActivity.class);
        Screen.tapText(backUp.getWindow().getDecorView(), "恢复");
        final RecoveryNewActivity recovery = AppHost.next(backUp, RecoveryNewActivity.class);

        // 快速恢复: the latest backup
        AppHost.waitFor("the latest backup", () -> "2 联系人".equals(text(recovery, R.id.tv_count)));
        AppHost.click(recovery, R.id.btn_recovery);
        restoreAndWait("快速恢复", () -> Sync.myCards().containsKey(me));
        assertEquals(Collections.singletonMap(lucy, "露西"), Sync.heldCards());
        assertEquals(Collections.singletonMap(me, "我备份"), Sync.myCards());
        assertTrue(Sync.serverRecords(uid).containsKey("0:" + lucy));
        assertTrue(Sync.serverRecords(uid).containsKey("1:" + me));

        // my card edited after the backups: a restore puts the backed-up card back
        Sync.editMyCard(main, "我备份", "总监");
        assertEquals("总监", Sync.myItem(me, 13));

        // 历史恢复: the older backup, chosen from the list
        AppHost.click(recovery, R.id.tv_history_recovery);
        ListView history = (ListView) recovery.findViewById(R.id.lv_history_recovery);
        assertEquals(1, history.getCount());
        View row = history.getChildAt(0);
        assertTrue(Screen.texts(row).contains("3 联系人"));
        history.performItemClick(row, 0, 0);
        AppHost.idle();
        restoreAndWait("历史恢复", () -> Sync.heldCards().containsKey(wang));
        assertEquals("王恢复", Sync.heldCards().get(wang));
        assertEquals("露西", Sync.heldCards().get(lucy));
        assertEquals(Collections.singletonMap(me, "我备份"), Sync.myCards());
        assertNull(Sync.myItem(me, 13));
        assertTrue(Sync.serverRecords(uid).containsKey("0:" + wang));
        assertNull(Sync.itemIn(Sync.serverRecords(uid).get("1:" + me), 13));

        // 清除: every cloud backup goes
        Screen.tapText(recovery.getWindow().getDecorView(), "清除");
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        AppHost.waitFor("the backups cleared", () -> Sync.serverBackups(uid).length() == 0 && recovery.isFinishing());
        assertEquals("清除备份成功并返回", ShadowToast.getTextOfLatestToast());
        final BackUpActivity screen = backUp;
        AppHost.waitFor("the cloud count cleared", () -> "0".equals(((TextView) screen.findViewById(R.id.tv_cloud_datacount)).getText().toString()));

        // the restored cards are on the main screen's tabs
        screen.finish();
        AppHost.idle();
        AppHost.click(main, R.id.rb_name_card_holder);
        ListView holder = (ListView) main.findViewById(R.id.lv_all_contact);
        AppHost.waitFor("the restored held cards listed",
                () -> Holder.position(holder, "王恢复") >= 0 && Holder.position(holder, "露西") >= 0);
        AppHost.click(main, R.id.rb_me);
        AppHost.waitFor("my restored card shown", () -> Screen.find(main.findViewById(R.id.fl_fragment), "我备份") != null);
    }

    /** 确定 in the restore dialog; waits for the restored cards and the end of the progress. */
    static void restoreAndWait(String what, java.util.function.BooleanSupplier restored) {
        AppHost.click(AppHost.latestDialog(), R.id.btn_ok);
        AppHost.waitFor(what + " progress", () -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing());
        final Dialog progress = AppHost.latestDialog();
        AppHost.waitFor(what, restored);
        AppHost.waitFor(what + " done", () -> !progress.isShowing());
        assertEquals("名片还原成功", ShadowToast.getTextOfLatestToast());
    }

    static String text(RecoveryNewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

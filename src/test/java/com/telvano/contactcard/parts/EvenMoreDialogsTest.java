package com.telvano.contactcard.parts;

import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.evenmore.backuprecovery.BackUpActivity;
import com.telvano.contactcard.ui.evenmore.backuprecovery.RecoveryNewActivity;
import com.telvano.contactcard.ui.evenmore.dialog.BackupDialogFragment;
import com.telvano.contactcard.ui.evenmore.dialog.ClearBackupDialogFragment;
import com.telvano.contactcard.ui.evenmore.dialog.SpeedyRecoveryDialogFragment;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.badgeview.BGABadgeImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The 更多 tab's dialogs open from their places and their buttons do what the code wires: the
 * backup screen's badge counts the cards the cloud lacks; 备份's dialog backs up on 确定; 恢复's
 * quick-recovery dialog (SpeedyRecoveryDialogFragment) opens; 清除's ClearBackupDialogFragment keeps
 * the backup on 取消. (The clearing itself is RestoreTest's, the app lock AppLockTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class EvenMoreDialogsTest {

    private static int backups(String uid) {
        JSONArray list = Backend.hook("state?uid=" + uid).optJSONObject("backups").optJSONArray(uid.toLowerCase());
        return list == null ? 0 : list.length();
    }

    @Test
    public void theMoreTabsDialogsOpenFromTheirPlaces() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        final String uid = CommonUtil.getUserUid(main);
        AppHost.settle(2000);
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);

        // 备份恢复: the badge counts the local cards that the (empty) cloud backup lacks
        more.performItemClick(more.getChildAt(3), 3, 3);
        final BackUpActivity backup = Parts.awaitStarted(main, BackUpActivity.class);
        final String local = String.valueOf(DaoFactory.createDao(CardHolderDao.class).getAllUuidAndAllVersionByCardHolder().size()
                + DaoFactory.createDao(MyCardsDao.class).getAllUuidAndAllVersionByMyCards().size());
        final BGABadgeImageView phone = (BGABadgeImageView) backup.findViewById(R.id.iv_phone);
        AppHost.waitFor("the badge", () -> phone.getBadgeViewHelper().isShowBadge()
                && local.equals(phone.getBadgeViewHelper().getBadgeText()));
        assertFalse("0".equals(local));

        // 备份 → 确定 backs up
        AppHost.waitFor("the backup dialog", () -> {
            AppHost.click(backup, R.id.btn_backup);
            return backup.getSupportFragmentManager().findFragmentByTag("backup") instanceof BackupDialogFragment;
        });
        BackupDialogFragment backupDialog = (BackupDialogFragment) More.dialog(backup, "backup");
        AppHost.click(backupDialog.getView().findViewById(R.id.btn_ok));
        AppHost.waitFor("the backup in the cloud", () -> backups(uid) == 1);

        // 恢复 → 快速恢复 offers the backup; its dialog opens and 取消 closes it
        AppHost.click(backup, R.id.tv_evenmore_update);
        final RecoveryNewActivity recovery = Parts.awaitStarted(backup, RecoveryNewActivity.class);
        AppHost.waitFor("the backup offered", () -> {
            AppHost.click(recovery, R.id.btn_recovery);
            return recovery.getSupportFragmentManager().findFragmentByTag("import") instanceof SpeedyRecoveryDialogFragment;
        });
        SpeedyRecoveryDialogFragment speedy = (SpeedyRecoveryDialogFragment) More.dialog(recovery, "import");
        AppHost.click(speedy.getView().findViewById(R.id.btn_cancle));
        assertNull(recovery.getSupportFragmentManager().findFragmentByTag("import"));

        // 清除: 取消 keeps the backup (确定, which clears it, is RestoreTest's)
        AppHost.click(recovery, R.id.tv_evenmore_update);
        ClearBackupDialogFragment clear = (ClearBackupDialogFragment) More.dialog(recovery, "import");
        AppHost.click(clear.getView().findViewById(R.id.btn_cancle));
        AppHost.settle(500);
        assertEquals(1, backups(uid));
    }
}

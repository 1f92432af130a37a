/*
 * Sets the app lock in the settings screen and checks that the next start asks for it in a dialog
 * that cannot be cancelled. The steps run in a fixed order: a mismatched second entry is refused
 * with nothing stored, and matching entries store the lock. A new launch then stays on the splash
 * until the right password is typed and MainActivity opens. From there the same settings row now
 * offers to clear the lock, after which a launch goes straight to the main screen. The helper
 * dialog looks up each password dialog by its fragment tag, and type fills its fields.
 */
package com.telvano.contactcard.start;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.evenmore.SettingActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock is set in 更多 → 系统设置 → 应用加锁 (typed twice) and asked for at the next
 * start, in a dialog that cannot be cancelled: a wrong password is refused, the right one goes on
 * to the main screen. The same setting with the password clears the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Test
    public void lockSetInSettingsIsAskedAtTheNextStart() {
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        // Row 1 of the more list opens SettingActivity.
        more.performItemClick(more.getChildAt(1), 1, 1);
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        TextView state = (TextView) settings.findViewById(R.id.tv_tip_pw);
        // The label reads 应用加锁 while no lock is stored and changes to 已加锁 once one is set.
        assertEquals("应用加锁", state.getText().toString());

        AppHost.click(settings, R.id.rl_safe_lock);
        Dialog set = dialog(settings, "passworkLock");
        type(set, R.id.et_pw, "2468");
        // 2468 against 2469 must be refused: a toast, the dialog still open and nothing stored
        // under "passwork_lock".
        type(set, R.id.et_pw_again, "2469");
        AppHost.click(set, R.id.btn_ok);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isShowing());
        assertEquals("", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        // Only the second field is retyped; the first still holds 2468.
        type(set, R.id.et_pw_again, "2468");
        AppHost.click(set, R.id.btn_ok);
        assertFalse(set.isShowing());
        assertEquals("已加锁", state.getText().toString());

        // the next start: the splash asks for the password before anything opens
        SplashActivity splash = StartUp.launch();
        // After 3000 ms nothing has been started, so the splash is waiting on the lock dialog
        // rather than moving on by itself.
        AppHost.passTime(3000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        DialogFragment ask = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("logined");
        Dialog lock = ask.getDialog();
        assertTrue(lock.isShowing());
        // Back must not dismiss the dialog, or the lock could be skipped.
        lock.onBackPressed();
        assertTrue("the lock can't be cancelled", lock.isShowing());

        type(lock, R.id.et_pw, "1357");
        AppHost.click(lock, R.id.btn_ok);
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        // Even after a wrong password, time passing starts nothing.
        AppHost.passTime(3000);
        assertTrue(lock.isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        type(lock, R.id.et_pw, "2468");
        AppHost.click(lock, R.id.btn_ok);
        assertFalse(lock.isShowing());
        MainActivity unlocked = (MainActivity) AppHost.awaitNextActivity(splash);

        // 系统设置 → 已加锁: the password clears the lock, and the start asks no more
        AppHost.click(unlocked, R.id.rb_even_more);
        more = (ListView) unlocked.findViewById(R.id.lv_more);
        more.performItemClick(more.getChildAt(1), 1, 1);
        settings = AppHost.next(unlocked, SettingActivity.class);
        state = (TextView) settings.findViewById(R.id.tv_tip_pw);
        assertEquals("已加锁", state.getText().toString());
        AppHost.click(settings, R.id.rl_safe_lock);
        // With a lock stored, the same row opens a different dialog (tag passworkLockCancle) that
        // takes the password to clear it.
        Dialog clear = dialog(settings, "passworkLockCancle");
        type(clear, R.id.et_pw, "2468");
        AppHost.click(clear, R.id.btn_ok);
        assertEquals("应用加锁", state.getText().toString());
        // A fresh launch now reaches MainActivity with no lock dialog in the way.
        assertTrue(AppHost.awaitNextActivity(StartUp.launch()) instanceof MainActivity);
    }

    /**
     * Idling first lets the pending fragment transaction commit so findFragmentByTag can find it;
     * an absent tag throws NullPointerException.
     */
    private static Dialog dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        AppHost.idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}

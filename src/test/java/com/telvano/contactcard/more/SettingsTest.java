package com.telvano.contactcard.more;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.ui.evenmore.SettingActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 更多 → 系统设置: the auto-save toggle, and the app lock set, cancelled and set anew. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void autoSaveAndAppLock() {
        MainActivity main = AppHost.start();
        SettingActivity settings = More.openMore(main, 1, SettingActivity.class);
        TextView tip = (TextView) settings.findViewById(R.id.tv_tip_pw);
        assertEquals("应用加锁", tip.getText().toString());

        // auto-save: off by default, on after a tap (the contacts permission is granted)
        assertFalse(ConfigPreUtil.getBoolean(settings, "is_autosave_contectcard", false));
        AppHost.click(settings, R.id.tb_setting_autosave);
        assertTrue(ConfigPreUtil.getBoolean(settings, "is_autosave_contectcard", false));

        // set the lock: two different entries are refused and the dialog stays, two equal ones store it
        setLock(settings, "2468", "2469");
        assertEquals("两次输入的密码不一致", More.toast());
        assertEquals("", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        DialogFragment set = More.dialog(settings, "passworkLock");
        ((EditText) set.getDialog().findViewById(R.id.et_pw_again)).setText("2468");
        AppHost.click(set.getDialog(), R.id.btn_ok);
        assertEquals("2468", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        assertEquals("已加锁", tip.getText().toString());

        // cancel it: a wrong password leaves the lock, the right one clears it
        cancelLock(settings, "1111");
        assertEquals("密码不正确", More.toast());
        assertEquals("2468", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        cancelLock(settings, "2468");
        assertEquals("清除密码成功", More.toast());
        assertEquals("", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        assertEquals("应用加锁", tip.getText().toString());

        // change: a new one is set in its place
        setLock(settings, "1357", "1357");
        assertEquals("1357", ConfigPreUtil.getString(settings, "passwork_lock", ""));
        assertEquals("已加锁", tip.getText().toString());
    }

    private static void setLock(SettingActivity settings, String pw, String again) {
        AppHost.click(settings, R.id.rl_safe_lock);
        DialogFragment set = More.dialog(settings, "passworkLock");
        ((EditText) set.getDialog().findViewById(R.id.et_pw)).setText(pw);
        ((EditText) set.getDialog().findViewById(R.id.et_pw_again)).setText(again);
        AppHost.click(set.getDialog(), R.id.btn_ok);
    }

    private static void cancelLock(SettingActivity settings, String pw) {
        AppHost.click(settings, R.id.rl_safe_lock);
        DialogFragment cancel = More.dialog(settings, "passworkLockCancle");
        ((EditText) cancel.getDialog().findViewById(R.id.et_pw)).setText(pw);
        View ok = cancel.getDialog().findViewById(R.id.btn_ok);
        AppHost.click(ok);
    }
}

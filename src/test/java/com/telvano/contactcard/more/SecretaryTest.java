/*
 * Opens 小秘书 at row 2 of 更多. Its row 1 shows a download dialog whose button copies a link and
 * closes the dialog. Row 0 opens TemplateCustomizationActivity, whose web link, share and design
 * buttons are each checked by the clipboard, a toast, or the intent they start.
 */
package com.telvano.contactcard.more;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.ui.evenmore.SecretaryActivity;
import com.telvano.contactcard.ui.evenmore.TemplateCustomizationActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 更多 → 小秘书: the PC software's link is copied; 模板定制 copies its web link, opens the design
 * page, and its mini-program share meets WeChat's absence.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretaryTest {
    @Test
    public void secretary() {
        MainActivity main = AppHost.start();
        SecretaryActivity secretary = More.openMore(main, 2, SecretaryActivity.class);

        // 代做名片: the dialog's 复制链接 copies the download link
        More.tapRow((ListView) secretary.findViewById(R.id.lv_about), 1);
        Dialog download = AppHost.latestDialog();
        // The copy is done by the button with id bt_nevetive; the checks below show it also
        // dismisses the dialog.
        AppHost.click(download, R.id.bt_nevetive);
        assertEquals("www.downloads.example", More.clipboard());
        assertEquals("链接已复制", More.toast());
        assertFalse(download.isShowing());

        // 模板定制
        More.tapRow((ListView) secretary.findViewById(R.id.lv_about), 0);
        TemplateCustomizationActivity template = AppHost.next(secretary, TemplateCustomizationActivity.class);
        String web = ((TextView) template.findViewById(R.id.tv_web)).getText().toString();
        AppHost.click(template, R.id.tv_web);
        // More.dialog finds the DialogFragment by its tag "copy"; tapping tv_web only shows it,
        // and the copy happens on its btn_ok.
        DialogFragment copy = More.dialog(template, "copy");
        AppHost.click(copy.getDialog(), R.id.btn_ok);
        // The expected text is whatever tv_web showed, read before the click, so the test doesn't
        // fix the link's value.
        assertEquals(web, More.clipboard());

        AppHost.click(template, R.id.tv_share);
        assertEquals("你的手机还没安装微信!", More.toast());

        AppHost.click(template, R.id.btn_make_in);
        // peekNextStartedActivity leaves the intent queued, so AppHost.next can still start
        // WebViewLoginActivity from it.
        Intent design = shadowOf(template).peekNextStartedActivity();
        assertEquals("https://share.example/mobile/designApply", design.getStringExtra("loginUrl"));
        WebViewLoginActivity page = AppHost.next(template, WebViewLoginActivity.class);
        // The started page loads the same address it was given as "loginUrl".
        assertEquals("https://share.example/mobile/designApply", shadowOf(More.webView(page)).getLastLoadedUrl());
    }
}

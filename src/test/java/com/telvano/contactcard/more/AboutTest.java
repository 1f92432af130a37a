/*
 * Walks each entry of the About screen in turn, all against the test backend. The agreement and
 * privacy rows must open the in-app browser, the site row must hand the shown address to an
 * outside viewer, and the contact row must copy the service account's name. The update check runs
 * twice: once against the backend's current version, and once with a higher version hooked in,
 * after which the original is restored. Last, a feedback is sent and found in the backend's XMPP
 * state for this user, and a hooked reply must appear on screen and be stored after it.
 */
package com.telvano.contactcard.more;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.FeedBackBean;
import com.telvano.contactcard.dao.FeedBackDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.evenmore.AboutActivity;
import com.telvano.contactcard.ui.evenmore.AboutSuggestActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 更多 → 关于我们: the agreement and privacy pages, the feedback chat with qa@remotecard (111 out,
 * the reply back as 112 into Feedback and onto the screen), the official site, copying the service
 * account's name and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void about() throws Exception {
        MainActivity main = AppHost.start();
        // Waits for the XMPP sign-in before opening anything, because the feedback part at the end
        // goes over XMPP under this user's name.
        AppHost.waitFor("XMPP signed in", () -> XMPPHelper.getInstance().getUsername() != null);
        AboutActivity about = More.openMore(main, 7, AboutActivity.class);

        AppHost.click(about, R.id.tv_user_agreement);
        assertEquals("https://vendor.example/mobile/static/client-help/license.html",
                AppHost.next(about, WebViewLoginActivity.class).getIntent().getStringExtra("loginUrl"));
        AppHost.click(about, R.id.tv_privacy);
        assertEquals("https://vendor.example/mobile/static/client-help/privacy.html",
                AppHost.next(about, WebViewLoginActivity.class).getIntent().getStringExtra("loginUrl"));

        // 官方网站: the browser is handed the site that the row shows
        assertTrue(Screen.shows(about, "http://vendor.example/"));
        // Rows are tapped by position, so reordering the list changes which entry each of these
        // taps hits.
        More.tapRow((ListView) about.findViewById(R.id.lv_about), 1);
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://vendor.example/", site.getDataString());

        // 联系客服: the service account's name is copied
        More.tapRow((ListView) about.findViewById(R.id.lv_about), 2);
        // The dialog is found by the tag it is shown under; clicking its tv_tip1 view is what puts
        // the name on the clipboard.
        DialogFragment contact = (DialogFragment) about.getFragmentManager().findFragmentByTag("LongCopyHttps");
        AppHost.click(contact.getDialog(), R.id.tv_tip1);
        assertEquals("名片一指传", More.clipboard());
        assertEquals("已复制", More.toast());

        // 检查更新: the backend's version is this one
        More.tapRow((ListView) about.findViewById(R.id.lv_about), 3);
        AppHost.waitFor("the version answer", () -> "当前已是最新版本！".equals(More.toast()));
        // a newer version of three parts, 1.0.1, is offered
        JSONObject was = Backend.hook("appversion").optJSONObject("appversion");
        Backend.hook("appversion?version=1.0.1");
        try {
            More.tapRow((ListView) about.findViewById(R.id.lv_about), 3);
            AppHost.waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本：1.0.1"));
        } finally {
            // Each saved field is encoded back into the hook query, which restores version,
            // message and url even when the wait above times out.
            Backend.hook("appversion?version=" + Backend.enc(was.optString("version")) + "&message="
                    + Backend.enc(was.optString("message")) + "&url=" + Backend.enc(was.optString("url")));
        }

        // 在线客服: a feedback goes out as 111, the reply comes back as 112
        More.tapRow((ListView) about.findViewById(R.id.lv_about), 0);
        final AboutSuggestActivity chat = AppHost.next(about, AboutSuggestActivity.class);
        final String text = "导出按钮在哪里 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.et_input_feedback)).setText(text);
        AppHost.click(chat, R.id.btn_send_feedback);
        AppHost.waitFor("the feedback shown", () -> Screen.shows(chat, text));
        // Lowercased to match the uid field of the backend's feedback entries, which feedbackFrom
        // compares exactly.
        final String uid = CommonUtil.getUserUid(main).toLowerCase();
        AppHost.waitFor("the feedback at qa@remotecard", () -> feedbackFrom(uid).contains(text));

        String reply = "您好，导出在名片夹 " + System.nanoTime();
        assertEquals(1, Backend.hook("feedback-reply?uid=" + uid + "&text=" + Backend.enc(reply)).getInt("errorcode"));
        AppHost.waitFor("the reply shown", () -> Screen.shows(chat, reply));
        // The last two stored rows must be the feedback (type 0) and then the reply (type 1). This
        // relies on the reply being stored after the feedback and on at least two rows existing.
        List<FeedBackBean> stored = DaoFactory.createDao(FeedBackDao.class).getAllFeedBackBean();
        FeedBackBean last = stored.get(stored.size() - 1);
        assertEquals(reply, last.getMessage());
        assertEquals(1, last.getType());
        assertTrue(stored.get(stored.size() - 2).getMessage().equals(text) && stored.get(stored.size() - 2).getType() == 0);
    }

    /**
     * Concatenates, one per line, the messages of every feedback entry in the backend's XMPP state
     * whose uid equals the given one; callers test the result with contains. Any hook or JSON
     * failure becomes an AssertionError, so the method declares no checked exceptions and can sit
     * inside a waitFor condition.
     */
    private static String feedbackFrom(String uid) {
        try {
            JSONArray all = Backend.hook("state?uid=" + uid).getJSONObject("xmpp").getJSONArray("feedback");
            StringBuilder sb = new StringBuilder();
            // The state can hold feedback from other users, so entries are filtered by uid instead
            // of taking the whole array.
            for (int i = 0; i < all.length(); i++) {
                if (uid.equals(all.getJSONObject(i).optString("uid"))) {
                    sb.append(all.getJSONObject(i).optString("msg")).append('\n');
                }
            }
            return sb.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

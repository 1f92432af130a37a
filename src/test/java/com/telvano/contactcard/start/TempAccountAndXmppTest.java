package com.telvano.contactcard.start;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * In the background the first start registers a temporary account, keeps its uid in the
 * autologin prefs and signs in to XMPP as it. A card made while unregistered is queued, not sent;
 * once the XMPP session of a logged-in user is up the queue is replayed to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TempAccountAndXmppTest {
    @Test
    public void tempAccountXmppAndQueuedCardReplay() throws Exception {
        MainActivity main = AppHost.start();
        SharedPreferences autologin = main.getSharedPreferences("autologin", 0);
        AppHost.waitFor("the temporary account", () -> "1".equals(autologin.getString("isTempUser", "")));
        String temp = CommonUtil.getUserUid(main);
        assertEquals(temp, autologin.getString("tempAccountV2", ""));
        JSONArray users = Backend.hook("state?uid=" + temp).getJSONArray("users");
        assertEquals(1, users.length());
        assertTrue(users.getJSONObject(0).getBoolean("temp"));
        AppHost.waitFor("XMPP signed in as " + temp, () -> String.valueOf(XMPPHelper.getInstance().getUsername()).startsWith(temp + "@"));

        // 我的 → ＋ 添加名片 → 手动添加: a card made by the temporary account waits in the queue
        AppHost.click(main.findViewById(R.id.btn_add_card_even_more));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.click(choice.getWindow().findViewById(R.id.camera_camera));
        AddCardInfoNewActivity add = AppHost.next(main, AddCardInfoNewActivity.class);
        LinearLayout basic = (LinearLayout) add.findViewById(R.id.ll_add_card_basic_info);
        ((EditText) basic.getChildAt(0).findViewById(R.id.et_add)).setText("韩梅梅");
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the card saved", add::isFinishing);
        String queued = ConfigPreUtil.getStringForFile(main, "filename_card_uuid", "createcardv2", "");
        assertTrue("the card is queued: " + queued, queued.matches("[0-9a-f]{32},"));
        String uuid = queued.substring(0, 32);
        assertFalse(Backend.hook("state").getJSONObject("cards").has(uuid));

        // logged in: XMPP signs in as the user and the queued card reaches the backend as theirs
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        assertNotEquals(temp, uid);
        AppHost.waitFor("the queued card on the backend", () -> Backend.hook("state").optJSONObject("cards").has(uuid));
        JSONObject card = Backend.hook("state").getJSONObject("cards").getJSONObject(uuid);
        assertEquals(uid.toLowerCase(), card.getString("owner"));
        AppHost.waitFor("the queue emptied", () -> "".equals(ConfigPreUtil.getStringForFile(main, "filename_card_uuid", "createcardv2", ""))
                && "".equals(ConfigPreUtil.getStringForFile(main, "filename_createcard_v2", uuid, "")));
    }
}

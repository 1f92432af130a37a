package com.telvano.contactcard.cardholder;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.spot.SpotActivity;
import com.telvano.contactcard.ui.cardholder.spot.SpotAddCardHolderActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 名片夹 → 现场 (SpotActivity): the meeting-table page gets the cards received today,
 * 添加 (SpotAddCardHolderActivity) puts received cards back on the table, a card on the table opens
 * its detail, and the screen can be kept on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Holder.Page.class)
public class SpotTableTest {
    private static final String SAMPLE_UUID = "38dc1dd1531160dbf1b1e63dc8f5fe28";

    @Test
    public void laysCardsOnTheMeetingTable() {
        MainActivity main = AppHost.start();
        ListView cards = Holder.openTab(main);
        Holder.addByHand(main, "姓名", "宋雨", "手机", "13200005555");

        AppHost.click(cards.getAdapter().getView(2, null, cards)); // 现场名片
        SpotActivity spot = AppHost.next(main, SpotActivity.class);
        WebView web = (WebView) ((LinearLayout) spot.findViewById(R.id.ll_webview)).getChildAt(0);
        AppHost.waitFor("the table page", () -> "file:///android_asset/meeting.html".equals(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // today's received card (the sample card) is laid out; the one typed in by hand is not
        AppHost.waitFor("the cards on the table", () -> lastSetInfo() != null);
        assertTrue(lastSetInfo().contains("露西"));
        assertFalse(lastSetInfo().contains("宋雨"));
        // the page finishes loading again (a reload): the table is laid once more
        int laid = Holder.Page.SCRIPTS.size();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.waitFor("the cards laid again", () -> Holder.Page.SCRIPTS.subList(laid, Holder.Page.SCRIPTS.size())
                .stream().anyMatch(s -> s.startsWith("javascript:setInfo(")));

        // the page reports that the person took the card off the table; 添加 offers it again
        // (received cards only, not those typed in by hand)
        AndroidSetData page = (AndroidSetData) shadowOf(web).getJavascriptInterface("setData");
        page.clickDelCardByAndroid(SAMPLE_UUID);
        AppHost.click(spot, R.id.tv_edit); // 添加
        SpotAddCardHolderActivity add = AppHost.next(spot, SpotAddCardHolderActivity.class);
        ListView rows = (ListView) add.findViewById(R.id.lv_content);
        AppHost.waitFor("the cards to add", () -> rows.getAdapter() != null && Holder.position(rows, "露西") >= 0);
        assertEquals(-1, Holder.position(rows, "宋雨"));
        Holder.tapRow(rows, "露西");
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the choice", add::isFinishing);
        int before = Holder.Page.SCRIPTS.size();
        shadowOf(spot).receiveResult(shadowOf(spot).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHost.waitFor("the table laid again", () -> Holder.Page.SCRIPTS.size() > before && lastSetInfo().contains("露西"));
        assertTrue(Holder.Page.SCRIPTS.subList(before, Holder.Page.SCRIPTS.size()).contains("javascript:clearAllInfo();"));

        // the page reports a tap on a card: its detail opens
        page.clickDetailInfoByAndroid(SAMPLE_UUID);
        CardHolderInfoNewActivity detail = AppHost.next(spot, CardHolderInfoNewActivity.class);
        assertEquals(5, detail.getIntent().getIntExtra("jumpType", 0));
        assertTrue(Screen.find(detail.getWindow().getDecorView(), "露西") != null);

        // keep the screen on, and off again
        AppHost.click(spot, R.id.tb_setting_autosave);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AppHost.click(spot, R.id.tb_setting_autosave);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static String lastSetInfo() {
        List<String> scripts = Holder.Page.SCRIPTS;
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).startsWith("javascript:setInfo(")) {
                return scripts.get(i);
            }
        }
        return null;
    }
}

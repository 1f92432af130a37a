package com.telvano.contactcard.more;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AndroidSetData;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.More;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.testing.Sync;
import com.telvano.contactcard.testing.WebPages;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.evenmore.yzx.web.YzxShowActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card that reaches the holder from the user's other phone has a business show; at the
 * app's next start, after its sync, queryYzxUpdateTimev2 sets the red dot on 发现 and its 商务秀 row;
 * the row clears it and opens YzxShowActivity, whose page (yzx.html) is handed the show list, and a
 * tapped show opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the next start's splash decodes the cached start picture
public class BusinessShowTest {
    @Test
    public void businessShows() throws Exception {
        // on this phone the user logs in
        final String mobile = Session.newMobile();
        MainActivity first = AppHost.start();
        AppHost.click(first, R.id.rb_discovery);
        Session.loginBySms(first, mobile);
        final String uid = CommonUtil.getUserUid(first);
        AppHost.waitFor("this phone's cards in the sync log", () -> Sync.serverSync(uid) != null && !"0".equals(Sync.serverSync(uid).optString("anchor", "0")));

        // on the user's other phone a card arrives whose owner made a business show
        Sync.OtherPhone other = Sync.OtherPhone.login(mobile);
        final String uuid = UUID.randomUUID().toString().replace("-", "");
        final String showId = Backend.hook("show?uid=" + uid + "&carduuid=" + uuid + "&name=" + Backend.enc("新品发布会"))
                .getJSONObject("show").getString("id");
        other.addHeldCard(uuid, "owner" + uuid.substring(0, 8), showId, "孙七", "七星科技有限公司");

        // the app's next start as this user: after its sync it asks for the shows' update times
        final MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_discovery);
        AppHost.waitFor("the held card synced", () -> showId.equals(DaoFactory.createDao(CardHolderDao.class).getYzxUrlByUuid(uuid)));
        AppHost.waitFor("the red dot", () -> main.rbDiscovery.getBadgeViewHelper().isShowBadge(), 30000);
        assertTrue(ConfigPreUtil.getBoolean(main, "is_show_yzx_dot", false));
        AppHost.click(main, R.id.rb_discovery);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_discover).findViewById(R.id.iv_dot).getVisibility());

        YzxShowActivity feed = More.openDiscover(main, 0, YzxShowActivity.class);
        assertFalse(ConfigPreUtil.getBoolean(main, "is_show_yzx_dot", true));
        assertFalse(main.rbDiscovery.getBadgeViewHelper().isShowBadge());

        // the WebView's part: the page has loaded
        WebView web = More.webView(feed);
        assertTrue(WebPages.LOADED.contains(UrlConstants.URL_ASSETS_YZX));
        shadowOf(web).getWebViewClient().onPageFinished(web, UrlConstants.URL_ASSETS_YZX);
        AppHost.waitFor("the list handed to the page", () -> WebPages.startingWith("javascript:setInfo(") != null);
        String call = WebPages.startingWith("javascript:setInfo(");
        JSONArray shows = new JSONArray(jsString(call.substring("javascript:setInfo('".length(), call.length() - "');".length())));
        assertEquals(1, shows.length());
        JSONObject show = shows.getJSONObject(0);
        assertEquals("孙七", show.getString("name"));
        assertEquals("七星科技有限公司", show.getString("company"));
        String page = "https://card-service.example/mobile/yzx.jsp?id=" + showId;
        assertEquals(page, show.getString("yzxid"));
        assertTrue(WebPages.startingWith("javascript:clickYzxShow = function") != null);

        // the page's tap on the show reaches the bridge, which opens the show's page
        ((AndroidSetData) shadowOf(web).getJavascriptInterface("setData"))
                .clickYzxShowByAndroid(show.getString("yzxid"), show.getString("name"), show.getString("cover"));
        AppHost.idle();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(WebViewLoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(page, open.getStringExtra("loginUrl"));
        assertEquals(uuid, open.getStringExtra("key_uuid"));
    }

    /** The text of a JavaScript string literal's body (a backslash takes the next character as it is). */
    private static String jsString(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            sb.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return sb.toString();
    }
}

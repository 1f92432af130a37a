/*
 * Drives the business-show flow through the app's own screens under Robolectric, against a test
 * backend whose hooks create shows and report their state. It first checks that the show entry on
 * the manual-add screen is refused while logged out, then logs in, seeds three shows and walks the
 * show list through edit, delete, a delete that fails, and finally choosing a show. The steps must
 * stay in this order: the seeded ids are reused by later assertions, and the failing delete
 * depends on the draft having already been removed on the backend by a direct deleteYzx request.
 * The chosen show's id is then checked both on the locally saved card and on the backend's copy of
 * it.
 */
package com.telvano.contactcard.mycard;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.DelYzx;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.yzx.YzxActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business show (商务秀) of my card. Refused with the app's message before login; logged
 * in, YzxActivity lists my shows from queryYzxv2, opens a show's edit page in WebViewLoginActivity,
 * deletes one through deleteYzx (and says so when the delete fails), and the chosen one goes onto
 * the card sent by createCardv2.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOnMyCardTest {
    @Test
    public void businessShowOnMyCard() throws Exception {
        // MainActivity is the root of every later screen and is also where the saved card's result
        // is finally returned.
        MainActivity main = AppHost.start();

        // not logged in: refused
        ShadowActivity.IntentForResult started = MyCards.openManualAdd(main);
        AddCardInfoNewActivity add = AppHost.open(AddCardInfoNewActivity.class, started.intent);
        AppHost.click(add, R.id.tv_add_card_personal_show);
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
        android.content.Intent next;
        // Drains every activity the add screen started, so a show-list launch queued behind some
        // other start would still fail; the loop ends when the shadow queue returns null.
        while ((next = shadowOf(add).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(next), YzxActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // Leaves the logged-out add screen so that the logged-in pass opens a fresh one.
        AppHost.click(add, R.id.tv_multiplex_go_back);

        // The login must come before seeding, because the hooks below are addressed by this user's
        // uid.
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        // Each hook creates one show for the lowercased uid and answers with its JSON, so the ids
        // are taken from the answer. The three ids are later used for the edit URL, the two
        // deletes and the card's show field.
        String spring = Backend.hook("show?uid=" + uid.toLowerCase() + "&name=" + Backend.enc("春季新品发布")).getJSONObject("show").getString("id");
        String old = Backend.hook("show?uid=" + uid.toLowerCase() + "&name=" + Backend.enc("旧版介绍")).getJSONObject("show").getString("id");
        String draft = Backend.hook("show?uid=" + uid.toLowerCase() + "&name=" + Backend.enc("草稿")).getJSONObject("show").getString("id");

        started = MyCards.openManualAdd(main);
        add = AppHost.open(AddCardInfoNewActivity.class, started.intent);
        MyCards.row(add, R.id.ll_add_card_basic_info, 0).setText("顾思远");
        AppHost.click(add, R.id.tv_add_card_personal_show);
        // Unlike the logged-out tap, this starts a screen for result, and the test pins its
        // request code at 115.
        ShadowActivity.IntentForResult toShows = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(115, toShows.requestCode);
        YzxActivity shows = AppHost.open(YzxActivity.class, toShows.intent);
        ListView list = (ListView) shows.findViewById(R.id.lv_show_item_new);
        // The list is filled asynchronously, so the count is polled; 4 rows is what the list shows
        // for the three seeded shows.
        AppHost.waitFor("my shows listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // edit: the show's edit page, logged in
        AppHost.click(MyCards.rowWithText(list, R.id.tv_yzx_name, "春季新品发布").findViewById(R.id.iv_edit));
        // The row's edit icon opens a dialog; its camera_camera button is the edit choice, and
        // camera_phone, used further down, is the delete choice.
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        WebViewLoginActivity page = AppHost.next(shows, WebViewLoginActivity.class);
        String url = MyCards.loadedUrl(page);
        // The URL must carry the logged-in uid and end with the spring show's id, as in
        // ".../show/article_edit_login?uid=<uid>...&showid=<spring>".
        assertTrue(url, url.contains("/show/article_edit_login?uid=" + uid) && url.endsWith("&showid=" + spring));

        // delete: gone from the backend and the list
        AppHost.click(MyCards.rowWithText(list, R.id.tv_yzx_name, "旧版介绍").findViewById(R.id.iv_edit));
        AppHost.click(AppHost.latestDialog(), R.id.camera_phone);
        // The delete only happens after the confirmation dialog; the list then drops from 4 rows
        // to 3, and the backend state must no longer hold the old show's id.
        Holder.confirm(shows, "delete");
        AppHost.waitFor("the show deleted", () -> list.getAdapter().getCount() == 3);
        assertFalse(Backend.hook("state?uid=" + uid.toLowerCase()).getJSONObject("shows").has(old));

        // a show deleted on the web meanwhile: its delete here fails, and says so
        HttpUtilsV2.getInstance().yzcApiReq(shows, "https://showsite.example/mobile/card/deleteYzx",
                new DelYzx("10000", uid, draft, CommonUtil.systemTime()), new HttpUtilsV2.HttpCallBack() {
                    // Both callbacks are empty: this request only has to remove the draft on the
                    // backend, and the wait below polls for that instead.
                    @Override
                    public void onSuccess(ResponseInfoV2 response) {
                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });
        // The draft is still listed on screen, so the delete below is sent for a show the backend
        // no longer has.
        AppHost.waitFor("deleted on the web", () -> !Backend.hook("state?uid=" + uid.toLowerCase()).optJSONObject("shows").has(draft));
        AppHost.click(MyCards.rowWithText(list, R.id.tv_yzx_name, "草稿").findViewById(R.id.iv_edit));
        AppHost.click(AppHost.latestDialog(), R.id.camera_phone);
        Holder.confirm(shows, "delete");
        // The failed delete must surface the app's generic network-or-system-error toast; it
        // arrives asynchronously, so it is polled.
        AppHost.waitFor("the failure told", () -> "网络或系统异常".equals(ShadowToast.getTextOfLatestToast()));

        // choose it for the card: 应用, then save
        Exchange.tapRow(MyCards.rowWithText(list, R.id.tv_yzx_name, "春季新品发布"));
        // tv_evenmore_update is the list's apply button; the tapped row must already be selected
        // when it is pressed.
        AppHost.click(shows, R.id.tv_evenmore_update);
        // Hands the list's result back to the add screen, which then shows the chosen name and
        // reveals its delete button.
        AppHost.returnResult(shows, add);
        assertEquals("春季新品发布", ((TextView) add.findViewById(R.id.tv_show_yzx_name)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.fl_delete_yzx).getVisibility());
        AppHost.click(add, R.id.btn_add);
        // The add screen finishes only once the save has gone through, so finishing is the signal
        // to go on.
        AppHost.waitFor("the card saved", add::isFinishing);
        AppHost.returnResult(add, main);
        MyCard card = MyCards.cardsInDb().get(0);
        // The card keeps the chosen show's id, not a URL, in its yzxurl field.
        assertEquals(spring, card.getYzxurl());
        // The backend copy is written by a separate asynchronous createCardv2 call, so it is
        // polled before its yzxid is compared.
        AppHost.waitFor("createCardv2", () -> MyCards.backendCard(card.getUuid()) != null);
        JSONObject onServer = MyCards.backendCard(card.getUuid());
        assertEquals(spring, onServer.optString("yzxid"));
    }
}

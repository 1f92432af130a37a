/*
 * Walks the template picker opened from the manual-add screen, while logged in, over two separate
 * visits. The first visit checks the hot ViewPager against the backend's background names, the
 * design dialog's target URL and the share toast, then picks the asset background named m3. The
 * second visit searches the server backgrounds, first with a word that matches nothing so the
 * design button appears, then with 绿色, and picks the single hit. After saving, the card's
 * background URL and style id, the template record and the backend's card and use count must all
 * point to background 102. The helpers open the picker, wait for page fragments, find the shown
 * pager page and run a search.
 */
package com.telvano.contactcard.mycard;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.SelectRecordDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardTemplate;
import com.telvano.contactcard.ui.addcardinfo.fragment.RecommendFragment;
import com.telvano.contactcard.ui.addcardinfo.fragment.RecommendNewFragment;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 模板 on the add screen → AddCardTemplate: the hot backgrounds from the backend, a hot one's
 * custom-design page in WebViewLoginActivity, the mini-program share (WeChat absent), an asset
 * background, a keyword search of the server backgrounds (no hit offers the design page); the chosen
 * server background is saved on the card, in the template records and on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    @Test
    public void templateAndBackground() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        ShadowActivity.IntentForResult started = MyCards.openManualAdd(main);
        AddCardInfoNewActivity add = AppHost.open(AddCardInfoNewActivity.class, started.intent);
        // The first basic-info row takes the name; it lets the card be saved and later found on
        // the main screen.
        MyCards.row(add, R.id.ll_add_card_basic_info, 0).setText("任晓彤");

        // the hot backgrounds, a hot one's design page, and the mini-program share
        ShadowActivity.IntentForResult toTemplates = openTemplates(add);
        AddCardTemplate templates = AppHost.open(AddCardTemplate.class, toTemplates.intent);
        RecommendNewFragment server = fragment(templates, RecommendNewFragment.class);
        ViewPager hot = (ViewPager) server.getView().findViewById(R.id.vp_hot);
        // The pager's adapter is only set once the hot query has answered, so it is polled before
        // any page is read.
        AppHost.waitFor("the hot backgrounds", () -> hot.getAdapter() != null);
        // Gives the pager time to lay out its pages, which shownPage needs to compare their left
        // edges.
        AppHost.passTime(100);
        View hotPage = shownPage(hot);
        // three of the backend's backgrounds (catalogue.json), the most used first
        java.util.List<String> served = java.util.Arrays.asList("商务蓝", "清新绿", "典雅灰", "活力橙", "中国红", "科技紫");
        // Each of the three slots must hold one of the served names; their order is not checked.
        for (int id : new int[]{R.id.tv_vp_name1, R.id.tv_vp_name2, R.id.tv_vp_name3}) {
            String name = ((TextView) hotPage.findViewById(id)).getText().toString();
            assertTrue(name, served.contains(name));
        }
        AppHost.click(hotPage.findViewById(R.id.iv_vp_pic1));
        // btn_make in the dialog raised by a hot picture is what opens the design page.
        AppHost.click(AppHost.latestDialog(), R.id.btn_make);
        WebViewLoginActivity design = AppHost.next(templates, WebViewLoginActivity.class);
        assertEquals("https://app.example/mobile/designApply", MyCards.loadedUrl(design));
        AppHost.click(server.getView().findViewById(R.id.tv_share));
        // The share is refused with the app's not-installed toast, because the messaging app it
        // needs is absent under Robolectric.
        assertEquals("你的手机还没安装微信!", ShadowToast.getTextOfLatestToast());

        // an asset background
        AppHost.click(templates, R.id.rb2);
        GridView assets = (GridView) fragment(templates, RecommendFragment.class).getView().findViewById(R.id.gv_card_template);
        Exchange.tapRow(assets.getChildAt(2));
        AppHost.click(templates, R.id.tv_multiplex_text);
        AppHost.returnResult(templates, add);
        // The third asset cell is the one the add screen names m3.
        assertEquals("m3", ((TextView) add.findViewById(R.id.tv_add_card_template_name)).getText().toString());

        // the server backgrounds by keyword: none for a word no template has, one for 绿色
        toTemplates = openTemplates(add);
        templates = AppHost.open(AddCardTemplate.class, toTemplates.intent);
        server = fragment(templates, RecommendNewFragment.class);
        View search = server.getView();
        GridView found = (GridView) search.findViewById(R.id.gv_card_template);
        search(search, "潜水艇");
        // For a word no template matches, the page shows btn_make_in instead of results.
        AppHost.waitFor("no template found", () -> search.findViewById(R.id.btn_make_in).getVisibility() == View.VISIBLE);
        search(search, "绿色");
        // Exactly one server background must match 绿色, and the grid only becomes visible once
        // results exist.
        AppHost.waitFor("a template found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        Exchange.tapRow(MyCards.rowWithText(found, R.id.tv_name, "清新绿"));
        AppHost.click(templates, R.id.tv_multiplex_text);
        AppHost.returnResult(templates, add);
        assertEquals("清新绿", ((TextView) add.findViewById(R.id.tv_add_card_template_name)).getText().toString());

        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the card saved", add::isFinishing);
        AppHost.returnResult(add, main);
        MyCard card = MyCards.cardsInDb().get(0);
        // The saved card keeps the server background's URL, which ends with id=102, and style id
        // "2".
        assertEquals("https://card.example/mobile/static/bg/b102.jpg?id=102", card.getBackgroundurl());
        assertEquals("2", card.getCardstyleid());
        assertTrue(DaoFactory.createDao(SelectRecordDao.class).isExistRecord("102") > 0);
        assertTrue(Screen.shows(main, "任晓彤"));
        AppHost.waitFor("createCardv2", () -> MyCards.backendCard(card.getUuid()) != null);
        JSONObject onServer = MyCards.backendCard(card.getUuid());
        assertEquals("102", onServer.optString("backgroundid"));
        assertEquals(card.getBackgroundurl(), onServer.optString("backgroundurl"));
        // The backend counts uses of background 102 in a state query that is not tied to a user.
        assertTrue(Backend.hook("state?uid=none").optJSONObject("backgrounduse").optInt("102") >= 1);
    }

    /**
     * Taps the template entry and pins request code 103 for the started picker.
     */
    private static ShadowActivity.IntentForResult openTemplates(AddCardInfoNewActivity add) {
        AppHost.click(add, R.id.tv_add_card_template);
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(103, req.requestCode);
        return req;
    }

    /**
     * Types a keyword into the search box, tapped first so it has the focus (Robolectric keeps the
     * activity's focused view itself), and taps search.
     */
    private static void search(View page, String keyword) {
        EditText box = (EditText) page.findViewById(R.id.et_search);
        box.requestFocus();
        // The cast assumes the box's context is the activity itself.
        shadowOf((android.app.Activity) box.getContext()).setCurrentFocus(box);
        box.setText(keyword);
        AppHost.click(page.findViewById(R.id.iv_search));
    }

    /**
     * The current page is the child whose left edge equals the pager's scroll offset: with scrollX
     * 1080 and pages at 0, 1080 and 2160, it returns the second. It throws if no child lines up,
     * for example during a scroll.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The page fragment of the template screen, once the screen has built its pages (after the hot query). */
    private static <T extends Fragment> T fragment(AddCardTemplate screen, Class<T> cls) {
        // A one-slot array lets the lambda hand back what it found, since a lambda can only
        // capture effectively final locals.
        final Object[] found = new Object[1];
        AppHost.waitFor("the page " + cls.getSimpleName(), () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // A fragment whose view is still null is skipped, so the wait goes on until the
                // page has built its views.
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return cls.cast(found[0]);
    }
}

/*
 * Adds a card by hand with extra rows, then acts on each row from the card's screen. It checks the
 * intents each choice starts: call, mail, web, copy and navigate. Mail is tried with no mail app,
 * and navigation is tried with an address the Places shadow does not know and then one it does.
 * Each tap on a row opens a choice dialog tagged "dialog", and choose taps its button. Finally,
 * another account saves the sample card with a new head and background, and opening the card
 * locally must pull both into the DAO.
 */
package com.telvano.contactcard.cardholder;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Places;
import com.telvano.contactcard.ui.addcardinfo.AddCardContactModeNewActivity;
import com.telvano.contactcard.ui.addcardinfo.AddCardDetailedInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 名片夹 → a card (jumpType 1) shows it; its rows hand calls (手机 and 电话), mails, web pages and
 * navigation to the host (or say that the address is not found, or that no app takes mail) and
 * copy their text; the sample card of another person is refreshed from the backend (queryInfo)
 * when opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class CardDetailTest {
    /**
     * The sample card's owner id and card uuid. They are used to make the other account save the
     * card and to read it back from the DAO.
     */
    private static final String SAMPLE_OWNER = "N9EftCQiQw-VA1vdbPsdRw";
    private static final String SAMPLE_UUID = "38dc1dd1531160dbf1b1e63dc8f5fe28";

    @Test
    public void showsTheCardAndActsOnItsRows() {
        MainActivity main = AppHost.start();
        Holder.openTab(main);
        Holder.plus(main, "手动添加");
        AddCardHolderInfoNewActivity add = AppHost.next(main, AddCardHolderInfoNewActivity.class);
        Holder.type(add, "姓名", "李雷");
        Holder.type(add, "职位", "技术总监");
        Holder.type(add, "单位", "青松软件有限公司");
        Holder.type(add, "手机", "13811112222");
        Holder.type(add, "邮箱", "lilei@qingsong.example");
        Holder.type(add, "地址", "北京市海淀区中关村大街1号");
        // 网址 and 电话 are not on the default form. Each is added through its picker screen before it
        // can be typed into.
        Holder.addRow(add, R.id.tv_add_card_detailed_info, AddCardDetailedInfoNewActivity.class, "网址");
        Holder.type(add, "网址", "www.qingsong.example/Team/Index.html");
        Holder.addRow(add, R.id.tv_add_card_contact_method, AddCardContactModeNewActivity.class, "电话");
        Holder.type(add, "电话", "010-62223333");
        AppHost.click(add, R.id.btn_add);
        Holder.waitForCard("李雷");

        CardHolderInfoNewActivity detail = Holder.open(main, "李雷");
        assertEquals("李雷", text(detail, R.id.tv_name));
        assertEquals("技术总监", text(detail, R.id.tv_post));
        assertEquals("青松软件有限公司", text(detail, R.id.tv_company));
        ListView rows = (ListView) detail.findViewById(R.id.lv_content);

        Holder.tapRow(rows, "13811112222");
        choose(detail, "拨打");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL carries a tel: URI holding exactly the stored number.
        assertEquals("tel:13811112222", call.getDataString());

        Holder.tapRow(rows, "010-62223333");
        choose(detail, "拨打");
        assertEquals("tel:010-62223333", shadowOf(detail).getNextStartedActivity().getDataString());

        // no app on the phone takes mail: a word, and the app goes on
        shadowOf(detail.getApplication()).checkActivities(true);
        Holder.tapRow(rows, "lilei@qingsong.example");
        choose(detail, "发邮件");
        assertEquals("没有可用的邮件应用", ShadowToast.getTextOfLatestToast());
        shadowOf(detail.getApplication()).checkActivities(false);

        Holder.tapRow(rows, "lilei@qingsong.example");
        choose(detail, "发邮件");
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lilei@qingsong.example", mail.getDataString());

        Holder.tapRow(rows, "www.qingsong.example/Team/Index.html");
        choose(detail, "访问");
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.qingsong.example/Team/Index.html", web.getDataString());

        Holder.tapRow(rows, "技术总监");
        choose(detail, "复制");
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // 复制 puts the row's text on the system clipboard.
        assertEquals("技术总监", clip.getText().toString());

        // an address the map service does not know: a word, no map
        Holder.tapRow(rows, "北京市海淀区中关村大街1号");
        choose(detail, "导航");
        // The address lookup answers later, so the toast is polled. No map intent may have been
        // started.
        AppHost.waitFor("未找到该地址", () -> "未找到该地址".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // After the place is registered, the geo: URI is built from its coordinates, 39.98 and
        // 116.31.
        Places.add("中关村大街1号", "海淀区中关村大街1号", "北京市", 39.98, 116.31);
        Holder.tapRow(rows, "北京市海淀区中关村大街1号");
        choose(detail, "导航");
        // getNextStartedActivity removes what it returns, so the array keeps the intent that
        // satisfied the wait for the checks below.
        final Intent[] map = new Intent[1];
        AppHost.waitFor("the map app", () -> (map[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, map[0].getAction());
        assertTrue(map[0].getDataString(), map[0].getDataString().startsWith("geo:39.98,116.31?q="));
        // Back to the list, so 露西 can be opened from it.
        detail.onBackPressed();

        // the sample card's owner changes its head and background on their phone; opening the
        // card here takes them from the backend
        String head = "https://cards.example/mobile/user/image/" + SAMPLE_OWNER.toLowerCase() + "/new-head.png";
        String background = "https://cards.example/mobile/static/bg/b1.jpg";
        Holder.otherPhoneSavesCard(SAMPLE_OWNER, SAMPLE_UUID, head, background);
        CardHolderInfoNewActivity sample = Holder.open(main, "露西");
        assertEquals("露西", text(sample, R.id.tv_name));
        CardHolderDao dao = DaoFactory.createDao(CardHolderDao.class);
        // The refresh happens after the card screen opens, so the stored head is polled. The
        // background is checked once the head has arrived.
        AppHost.waitFor("the refreshed head", () -> head.equals(dao.getHeadUrlByUuid(SAMPLE_UUID)));
        assertEquals(background, dao.getCardHolderByUuid(SAMPLE_UUID).getBackgroundurl());
    }

    private static String text(CardHolderInfoNewActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Taps the button of the choice dialog (MakeChoiceFragmentDialog) with this text. */
    private static void choose(CardHolderInfoNewActivity detail, String button) {
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        Screen.tapText(dialog.getDialog().getWindow().getDecorView(), button);
        AppHost.idle();
    }
}

package com.telvano.contactcard.mycard;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.holder.MyCardHolder;
import com.telvano.contactcard.holder.MyCardHolder2;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The 我的 tab shows the cards I have, each in its style (1/2 MyCardHolder, 3/4 MyCardHolder2;
 * 1 and 3 white text, 2 and 4 dark), with a "+" page after them up to the fifth card, which is then
 * shown ready to send and share; the trumpet icon shows the tips.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseMyCardsTest {
    @Test
    public void browseMyCardsAndTips() {
        // four cards a person already has from before (stored by the app's DAOs), one per style
        String[] styles = {"1", "2", "3", "4", "2"};
        for (int i = 0; i < 4; i++) {
            MyCard card = new MyCard("", UUID.randomUUID().toString(), 1700000000L + i, 1, "", "m" + (i + 1),
                    null, "", 0, styles[i], null, null, null, null);
            int id = (int) DaoFactory.createDao(MyCardsDao.class).addMyCard(card);
            DaoFactory.createDao(MyCardItemDao.class).addMyCardItems(id, Arrays.asList(
                    new MyCardItem(id, 1, "姓名", "名片" + i, 0), new MyCardItem(id, 3, "手机", "1390000000" + i, 0)));
        }

        MainActivity main = AppHost.start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_card);
        assertEquals("four cards and the add page", 5, pager.getAdapter().getCount());
        assertEquals(1, MyCards.all(pager, R.id.btn_add_card_even_more).size());

        // the fifth, made by hand (default style 2): the most the tab holds, so no add page; it is
        // the card shown, with its scan icon
        Exchange.addMyCard(main, "名片4", "13900000004");
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue("no add page with five cards", MyCards.all(pager, R.id.btn_add_card_even_more).isEmpty());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_scan).getVisibility());

        Map<String, View> pages = new HashMap<String, View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            pages.put(((TextView) page.findViewById(R.id.tv_name)).getText().toString(), page);
        }
        assertEquals(5, pages.size());
        for (int i = 0; i < styles.length; i++) {
            View page = pages.get("名片" + i);
            assertNotNull("page of 名片" + i, page);
            boolean light = styles[i].equals("1") || styles[i].equals("3");
            assertEquals(styles[i].equals("1") || styles[i].equals("2") ? MyCardHolder.class : MyCardHolder2.class,
                    page.getTag().getClass());
            assertEquals(light ? Color.WHITE : 0xff333333, ((TextView) page.findViewById(R.id.tv_name)).getCurrentTextColor());
            assertTrue(page.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE);
        }

        // the trumpet: the tips dialog, and the icon no longer red
        assertFalse(ConfigPreUtil.getBoolean(main, "key_is_click_trumpet_2", false));
        AppHost.click(main, R.id.iv_trumpet);
        Dialog tips = AppHost.latestDialog();
        assertTrue(tips.isShowing());
        assertNotNull(tips.findViewById(R.id.tv_back));
        assertTrue(ConfigPreUtil.getBoolean(main, "key_is_click_trumpet_2", false));
        AppHost.click(tips, R.id.tv_back);
        assertFalse(tips.isShowing());
    }
}

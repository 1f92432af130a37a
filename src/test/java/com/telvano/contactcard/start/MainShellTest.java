/*
 * Drives the main screen through its bottom tab buttons and checks that each button moves the
 * shared ViewPager to its page and that the page's text appears. The pager, coach-mark view and 更多
 * button are looked up once and reused across the whole run. The order of steps matters: the red
 * dot is checked before and after 更多 is first opened, and the coach mark is checked on 我的 before
 * the holder tab is ever visited. The back presses come last, because the final press finishes the
 * activity.
 */
package com.telvano.contactcard.start;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.view.badgeview.BGABadgeRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's four tabs switch its pages; 更多's red dot shows until that tab is first opened;
 * the card holder's coach mark shows once and "我知道了" closes it; back twice within 1.5 s leaves the app,
 * slower it only warns again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    @Test
    public void tabsCoachMarkAndDoubleBack() throws Exception {
        // 更多's dot is checked before any tab click, so the state is the fresh-start one.
        MainActivity main = AppHost.start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fl_fragment);
        View coach = main.findViewById(R.id.fl_direct);
        BGABadgeRadioButton more = (BGABadgeRadioButton) main.findViewById(R.id.rb_even_more);
        assertTrue("更多's red dot shows until the tab is first opened", more.getBadgeViewHelper().isShowBadge());

        // Opening some other tab first shows that only 更多 itself clears the dot.
        tab(main, R.id.rb_discovery, 2, pager, "扫一扫");
        assertTrue(more.getBadgeViewHelper().isShowBadge());
        tab(main, R.id.rb_even_more, 3, pager, "系统设置");
        assertFalse(more.getBadgeViewHelper().isShowBadge());
        // The default passed here is true, so false can only come from a value the tab stored.
        assertFalse(ConfigPreUtil.getBoolean(main, "key_is_show_evenmore_point", true));
        tab(main, R.id.rb_me, 0, pager, "我的名片");
        assertEquals(View.GONE, coach.getVisibility());

        // the holder holds the sample card: its coach mark shows, once
        tab(main, R.id.rb_name_card_holder, 1, pager, "名片夹(1)");
        // The coach mark shows on the first visit to the holder, and the flag is stored as true;
        // it is read with default false, so true means it was written.
        assertEquals(View.VISIBLE, coach.getVisibility());
        assertTrue(ConfigPreUtil.getBooleanForFile(main, "filename_direct", "key_direct_more_operation", false));
        AppHost.click(main, R.id.btn_i_see);
        assertEquals(View.GONE, coach.getVisibility());
        // Leaving the holder and coming back shows the stored flag keeps the coach mark hidden.
        tab(main, R.id.rb_me, 0, pager, "我的名片");
        tab(main, R.id.rb_name_card_holder, 1, pager, "名片夹(1)");
        assertEquals(View.GONE, coach.getVisibility());

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 1600 ms is just past the 1.5 s window, so the next press only warns again; the press
        // after it comes at once and is inside the window.
        Thread.sleep(1600);
        AppHost.passTime(1600);
        main.onBackPressed();
        assertFalse("a second back after 1.5 s only warns again", main.isFinishing());
        main.onBackPressed();
        assertTrue("back twice within 1.5 s leaves the app", main.isFinishing());
    }

    /**
     * Page indices do not follow the button order: 我的 is 0, the holder 1, discovery 2 and 更多 3.
     * The index is checked right after the click, while the page's text is waited for.
     */
    private static void tab(MainActivity main, int button, int page, ViewPager pager, String shown) {
        AppHost.click(main, button);
        assertEquals(page, pager.getCurrentItem());
        AppHost.waitFor(shown + " on tab " + page, () -> Screen.shows(main, shown));
    }
}

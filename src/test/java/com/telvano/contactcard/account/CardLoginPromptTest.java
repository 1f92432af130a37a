/*
 * Drives the app through the card holder tab while no one is logged in and checks that tapping a
 * card first shows the login dialog rather than starting an activity. Closing the dialog with its
 * back button opens CardHolderInfoNewActivity for that card, with jumpType 1 and the id stored
 * under key_item, and the card page shows the row's name. A second tap on a card then opens the
 * page at once: no newer dialog appears and the first one stays hidden.
 */
package com.telvano.contactcard.account;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 名片夹 → tap a card while not logged in: the login prompt (LoginDialog) comes first; back skips
 * it and opens the card (CardHolderInfoNewActivity, jumpType 1). The prompt comes once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLoginPromptTest {
    @Test
    public void backSkipsThePromptAndOpensTheCard() {
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.rb_name_card_holder);
        // Cards arrive asynchronously, so the test waits for the first row before reading it.
        AppHost.waitFor("a card in the card holder", () -> Holder.firstCard(main) != null);

        View row = Holder.firstCard(main);
        String name = ((TextView) row.findViewById(R.id.tv_item_contact_name)).getText().toString();
        AppHost.tapGuarded(row);
        Dialog prompt = AppHost.latestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.iv_wx_login));
        // No activity has started yet, so the prompt stands between the tap and the card page.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
        AppHost.click(prompt, R.id.tv_back);
        assertFalse(prompt.isShowing());
        CardHolderInfoNewActivity card = AppHost.next(main, CardHolderInfoNewActivity.class);
        assertEquals(1, card.getIntent().getIntExtra("jumpType", 0));
        // The two defaults differ (-1 and -2), so a missing stored id and a missing extra cannot
        // pass as equal.
        assertEquals(ConfigPreUtil.getInt(main, "key_item", -1), card.getIntent().getIntExtra("id", -2));
        AppHost.waitFor("the card's name shown", () -> Screen.texts(card).contains(name));

        // the next tap opens the card at once
        card.finish();
        AppHost.tapGuarded(Holder.firstCard(main));
        // The same dialog is still the latest and is hidden, so no second prompt was shown.
        assertTrue(prompt == AppHost.latestDialog() && !prompt.isShowing());
        AppHost.next(main, CardHolderInfoNewActivity.class);
    }
}

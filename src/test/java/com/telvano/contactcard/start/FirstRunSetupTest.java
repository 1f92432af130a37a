/*
 * Checks the first start after consent. A leftover file is put in the crop folder before launch,
 * the splash's permission requests are granted, and the guide leads on to MainActivity. The test
 * then waits for the init flag and for the leftover file to be gone. It checks the seeded sample
 * card in the database and on the holder tab, then starts again to prove nothing is asked or
 * seeded twice.
 */
package com.telvano.contactcard.start;

import android.app.Activity;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.StartUp;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SimplePageActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * After the consent the first start asks for location and storage, makes its folder on the
 * SD card (clearing the crop, picture and temp files a previous run left) and seeds the sample card
 * "露西" into the card holder, once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSetupTest {
    @Test
    public void asksPermissionsMakesFoldersAndSeedsTheSampleCard() throws Exception {
        File stale = new File(DirectoryContances.SD_CARD_CROP_PATH, "left-over.jpg");
        // mkdirs returns false if the folder already exists, so this also asserts the crop folder
        // starts absent.
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());

        SplashActivity splash = StartUp.launch();
        AppHost.click(AppHost.latestDialog(), R.id.rl_positive);
        // Grants whatever the splash requested and returns the names, which must include location
        // and both storage permissions.
        List<String> asked = StartUp.grantRequestedPermissions(splash);
        assertTrue(asked.toString(), asked.contains("android.permission.ACCESS_FINE_LOCATION")
                && asked.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                && asked.contains("android.permission.READ_EXTERNAL_STORAGE"));

        Activity guide = AppHost.awaitNextActivity(splash);
        // The flag is already set when the guide opens, i.e. after the permissions were granted.
        assertTrue(ConfigPreUtil.getBoolean(guide, "key_is_check_permission", false));
        MainActivity main = (MainActivity) AppHost.throughGuide((SimplePageActivity) guide);
        // Both conditions must hold: the card has been seeded and the stale crop file removed.
        AppHost.waitFor("the first-run setup", () -> ConfigPreUtil.getBoolean(main, "key_is_init_card_info", false)
                && !stale.exists());
        assertTrue(new File(DirectoryContances.SB_CARD_CONTACTCARD_PATH).isDirectory());

        List<CardHolder> cards = DaoFactory.createDao(CardHolderDao.class).getAllCardHoldersWithItems();
        assertEquals(1, cards.size());
        // The seeded card carries this fixed uuid.
        assertEquals("38dc1dd1531160dbf1b1e63dc8f5fe28", cards.get(0).getUuid());
        // Items are keyed by type description, so two items with the same description would
        // collapse; 10 entries therefore means 10 distinct descriptions.
        Map<String, String> items = new HashMap<String, String>();
        for (CardHolderItem item : cards.get(0).getCarditems()) {
            items.put(item.getTypedescription(), item.getValue());
        }
        assertEquals("露西", items.get("姓名"));
        assertEquals("北京桃花源旅游文化有限公司", items.get("单位"));
        assertEquals(10, items.size());

        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.waitFor("the sample card in the holder", () -> Screen.shows(main, "露西"));

        // the next start asks nothing and seeds nothing again
        SplashActivity again = StartUp.launch();
        // The repeat start neither closes the splash at once nor shows consent or guide; it goes
        // on to MainActivity.
        assertFalse(again.isFinishing());
        assertTrue(AppHost.awaitNextActivity(again) instanceof MainActivity);
        // The count stays 1, so the sample card was not seeded a second time.
        assertEquals(1, DaoFactory.createDao(CardHolderDao.class).getCountByCardHolder());
    }
}

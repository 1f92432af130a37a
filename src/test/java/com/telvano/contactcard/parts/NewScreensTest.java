/*
 * Drives one app run under Robolectric from the launcher to each screen in turn and checks that
 * each one opens with the right content. The splash's consent links must open the two web pages
 * before the consent is accepted, and the accepted start yields the MainActivity that every later
 * step starts from, so the steps depend on their order. The test then writes a PNG picture and
 * links it to the first holder card as a remark, and follows card detail, remark list and
 * full-screen image until that picture is shown. The find helper searches a window's view tree for
 * the WebView, whose place in the layout the test does not rely on.
 */
package com.telvano.contactcard.parts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderRemarkActivity;
import com.telvano.contactcard.ui.cardholder.preview.SpaceImageDetailActivity;
import com.telvano.contactcard.ui.evenmore.RecommendActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.evenmore.yzx.web.YzxShowActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.SimplePageActivity;
import com.telvano.contactcard.ui.main.SplashActivity;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.ui.qrcode.CaptureSettingActivity;
import com.telvano.contactcard.utils.camera.CameraActivity;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that were missing open under Robolectric from the screens the code opens them from:
 * WebViewLoginActivity from the consent's links, RecommendActivity (更多 → 分享推荐), YzxShowActivity
 * (发现 → 商务秀), CaptureSettingActivity (发现 → 扫一扫), CameraActivity (发现 → 名片识别),
 * CaptureActivity (我的 → 添加名片 → 扫名片二维码), CardHolderInfoNewActivity (a tap on a card of
 * the holder) and SpaceImageDetailActivity (a picture remark of that card).
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    @Test
    public void eachNewScreenOpensFromItsPlace() throws Exception {
        // the launcher: the consent's two links open the agreement and the privacy page
        AppHost.grantPermissions();
        // Permissions are granted beforehand, and the splash is started with a MAIN/LAUNCHER
        // intent, so the consent dialog is the first thing it shows.
        SplashActivity splash = AppHost.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppHost.app(), SplashActivity.class));
        Dialog consent = AppHost.latestDialog();
        TextView terms = (TextView) consent.findViewById(R.id.tip_dialog_text);
        // Takes the spans over the whole text; the loop below expects the agreement link first and
        // the privacy link second, in text order.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            WebViewLoginActivity web = Parts.awaitStarted(splash, WebViewLoginActivity.class);
            // Searching the decor view by type finds the WebView wherever the layout nests it.
            WebView page = find(web.getWindow().getDecorView(), WebView.class);
            assertNotNull(page);
            String url = shadowOf(page).getLastLoadedUrl();
            // The URL is passed as the failure message; i = 0 must end in /license.html and i = 1
            // in /privacy.html.
            assertTrue(url, url.endsWith(i == 0 ? "/license.html" : "/privacy.html"));
        }
        AppHost.click(consent, R.id.rl_positive);
        Activity next = AppHost.awaitNextActivity(splash);
        // A guide page may open before the main screen; if it does, throughGuide passes it to
        // reach MainActivity, otherwise the next activity is cast directly.
        MainActivity main = (MainActivity) (next instanceof SimplePageActivity ? AppHost.throughGuide((SimplePageActivity) next) : next);
        AppHost.idle();

        // 更多 → 分享推荐: the share link as a QR code
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        // Row 5 of the more list opens the recommend screen; getChildAt(5) is that row only while
        // the list is scrolled to its top.
        more.performItemClick(more.getChildAt(5), 5, 5);
        RecommendActivity recommend = Parts.awaitStarted(main, RecommendActivity.class);
        ImageView qr = (ImageView) recommend.findViewById(R.id.iv_recommend_qrcode);
        // The QR drawable has to be a BitmapDrawable, or this cast throws.
        Bitmap code = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        // Decoding the shown QR bitmap must give exactly the URL text shown under it, so the code
        // encodes that link.
        assertEquals(((TextView) recommend.findViewById(R.id.tv_recommend_url)).getText().toString(),
                QrcodeUtils.getInstance().decode(code));

        // 发现 → 商务秀, 扫一扫, 名片识别
        AppHost.click(main, R.id.rb_discovery);
        ListView discover = (ListView) main.findViewById(R.id.lv_discover);
        // Discover rows 0, 1 and 2 each start one screen; isFinishing being false means the screen
        // did not close itself straight away.
        discover.performItemClick(discover.getChildAt(0), 0, 0);
        assertFalse(Parts.awaitStarted(main, YzxShowActivity.class).isFinishing());
        discover.performItemClick(discover.getChildAt(1), 1, 1);
        CaptureSettingActivity scanner = Parts.awaitStarted(main, CaptureSettingActivity.class);
        // The scanner opened from discover shows the album button, while the one opened from
        // adding a card (checked below) hides it.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.capture_album).getVisibility());
        discover.performItemClick(discover.getChildAt(2), 2, 2);
        assertFalse(Parts.awaitStarted(main, CameraActivity.class).isFinishing());

        // 我的 → ＋ 添加名片 → 扫名片二维码
        AppHost.click(main, R.id.rb_me);
        AppHost.click(main, R.id.btn_add_card_even_more);
        AppHost.click(AppHost.latestDialog(), R.id.scan);
        CaptureActivity capture = Parts.awaitStarted(main, CaptureActivity.class);
        assertEquals(View.GONE, capture.findViewById(R.id.capture_album).getVisibility());

        // 名片夹 → a card (the login prompt's 返回 skips it) → its detail
        CardHolder lucy = DaoFactory.createDao(CardHolderDao.class).getCardHolderByChChi().get(0);
        // The picture is 40 × 30 so that the width check at the end identifies this exact bitmap;
        // PNG is lossless, so the quality of 100 has no effect.
        File picture = new File(AppHost.app().getCacheDir(), "remark.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // a picture remark, as RemarkImageHelper stores a photo taken for the card
        int remarkId = (int) DaoFactory.createDao(RemarkDao.class).addRemark(2, "file://" + picture.getAbsolutePath(), "2026-01-01 10:00");
        // The link row ties the remark to the card, which is how the card's remark list finds it.
        DaoFactory.createDao(RCardRemarkDao.class).addRCardRemark(lucy.getId(), remarkId);

        Holder.openTab(main);
        CardHolderInfoNewActivity detail = Holder.open(main, lucy.getName());
        // The detail opened from a holder tap carries jumpType 1; 0 is only the default when the
        // extra is missing.
        assertEquals(1, detail.getIntent().getIntExtra("jumpType", 0));
        assertTrue(Screen.texts(detail).toString(), Screen.shows(detail, lucy.getName()));

        // 备注 → the picture remark → the picture full screen
        ListView rows = (ListView) detail.findViewById(R.id.lv_content);
        // The loop keeps the last row whose "field" is 备注; if none exists it stays -1 and the
        // assert below fails.
        int remarkRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("备注".equals(((java.util.Map<?, ?>) rows.getAdapter().getItem(i)).get("field"))) {
                remarkRow = i;
            }
        }
        assertTrue(remarkRow >= 0);
        // Scrolling to the row and letting time pass lays it out; its child index is its position
        // minus the first visible position, e.g. row 12 with 9 first visible is child 3.
        rows.setSelection(remarkRow);
        AppHost.passTime(100);
        View remarkView = rows.getChildAt(remarkRow - rows.getFirstVisiblePosition());
        assertTrue(Screen.texts(remarkView).contains("备注"));
        rows.performItemClick(remarkView, remarkRow, remarkRow);
        CardHolderRemarkActivity remarks = Parts.awaitStarted(detail, CardHolderRemarkActivity.class);
        // The remarks load after the screen opens, so this polls until the adapter is set and the
        // list holds exactly the one seeded remark.
        AppHost.waitFor("the remarks", () -> {
            ListView l = (ListView) remarks.findViewById(R.id.lv_exchange_contact);
            return l.getAdapter() != null && l.getChildCount() == 1;
        });
        ListView remarkList = (ListView) remarks.findViewById(R.id.lv_exchange_contact);
        remarkList.performItemClick(remarkList.getChildAt(0), 0, 0);
        SpaceImageDetailActivity image = Parts.awaitStarted(remarks, SpaceImageDetailActivity.class);
        assertEquals("file://" + picture.getAbsolutePath(), image.getIntent().getStringExtra("data"));
        ImageView shown = (ImageView) image.findViewById(R.id.iv_space_image);
        // The image loads asynchronously; a BitmapDrawable of width 40 shows that the written
        // picture itself is displayed.
        AppHost.waitFor("the picture", () -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
    }

    /**
     * Depth-first, pre-order search that includes root itself; returns the first view of type cls,
     * or null if the tree has none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

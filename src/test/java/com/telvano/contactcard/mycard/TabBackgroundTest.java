/*
 * Exercises the main screen's background through its long-press menu, checking both the ImageView
 * iv_bg and the configBg preferences after each of the three menu choices. The asset path goes
 * through MBackGrounpActivity and stores the asset's file name under backgrounpImg. The gallery
 * path goes through the image picker, a faked gallery result and a crop answer, and stores "0"
 * under backgrounpImg with the copied file's URI under backgrounpUri; clearing resets both keys.
 * Native graphics mode lets bitmaps decode with their real sizes, which the size comparisons rely
 * on.
 */
package com.telvano.contactcard.mycard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.lcw.library.imagepicker.ImagePickerActivity;
import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.ui.main.backgrounp.MBackGrounpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long-press on the 我的 tab → LongCardHolderOperationDialog type 2: 选择背景图 (an asset
 * image in MBackGrounpActivity), 从相册选择 (the gallery's picture, cropped: GalleryHelper), and the
 * third button clears it; the choice is kept in the prefs file configBg.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabBackgroundTest {
    @Test
    public void tabBackground() throws Exception {
        MainActivity main = AppHost.start();
        ImageView bg = (ImageView) main.findViewById(R.id.iv_bg);
        // Mode 0 is Context.MODE_PRIVATE; this is the same file the app writes, read live after
        // each step.
        SharedPreferences prefs = main.getSharedPreferences("configBg", 0);

        // an asset image
        AppHost.click(longPressMenu(main).findViewById(R.id.tv_tip1));
        MBackGrounpActivity choose = AppHost.next(main, MBackGrounpActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.gv_main_template);
        // Lets the grid lay out its cells, because getChildAt only returns views that have been
        // laid out.
        AppHost.passTime(100);
        // The third cell is expected to be the one whose asset is bjt33.png.
        Exchange.tapRow(grid.getChildAt(2));
        AppHost.click(choose, R.id.tv_multiplex_text);
        assertTrue(choose.isFinishing());
        assertEquals("bjt33.png", prefs.getString("backgrounpImg", ""));
        Bitmap asset = BitmapFactory.decodeStream(main.getAssets().open("bgs/bjt33.png"));
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // Only the size is compared: a shown bitmap with the asset's own width and height shows
        // that the asset was decoded unscaled into the view.
        assertEquals(asset.getWidth(), shown.getWidth());
        assertEquals(asset.getHeight(), shown.getHeight());

        // a picture from the gallery, cropped
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        byte[] jpeg = MyCards.picture(320, 504, "BEACH");
        out.write(jpeg);
        out.close();
        AppHost.click(longPressMenu(main).findViewById(R.id.tv_tip2));
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        ImagePickerActivity picker = AppHost.open(ImagePickerActivity.class, toPicker.intent);
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        // Stands in for the system gallery by answering the picker's own request with the photo's
        // file URI.
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.returnResult(picker, main);
        // Returning to main starts the crop step, whose answer makes the app store the picture and
        // show it.
        MyCards.answerCrop(main);
        // The default "#" is the same value clearing stores, so a missing key would look cleared;
        // the startsWith check catches that case.
        String uri = prefs.getString("backgrounpUri", "#");
        assertEquals("0", prefs.getString("backgrounpImg", ""));
        assertTrue(uri, uri.startsWith("file://") && uri.contains("/contactcard/background/"));
        // Byte equality shows that the stored file is an exact copy of the photo, not a re-encoded
        // one.
        assertTrue(Arrays.equals(jpeg, java.nio.file.Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath())));
        assertTrue(bg.getDrawable() instanceof BitmapDrawable);
        // 320 is the source photo's width, so the shown bitmap is the stored picture at full size.
        assertEquals(320, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());

        // cleared
        AppHost.click(longPressMenu(main).findViewById(R.id.tv_tip3));
        // Clearing both removes the drawable and writes "0" and "#" back, the same values the
        // gallery path and the default use.
        assertNull(bg.getDrawable());
        assertEquals("0", prefs.getString("backgrounpImg", ""));
        assertEquals("#", prefs.getString("backgrounpUri", ""));
    }

    /** A long press on the tab's background: the menu (a framework DialogFragment) it shows. */
    private static android.view.View longPressMenu(MainActivity main) {
        // The long press goes to the tab's background container, and idle lets the dialog's
        // fragment transaction commit before the lookup.
        main.findViewById(R.id.rl_vs).performLongClick();
        AppHost.idle();
        // The menu is a framework android.app.DialogFragment, so it is looked up in
        // getFragmentManager rather than the support manager, under the tag "LongMyFragment".
        android.app.DialogFragment menu = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("LongMyFragment");
        return menu.getView();
    }
}

package com.telvano.contactcard.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** The account's screens as a person reaches them, and the picture apps' part (camera, gallery, crop). */
public final class Account {
    private Account() {
    }

    /** 更多 → 我的帐号 while logged in: the profile. */
    public static PersonalInformationActivity openProfile(MainActivity main) {
        AppHost.click(main, R.id.rb_even_more);
        ListView more = (ListView) main.findViewById(R.id.lv_more);
        more.performItemClick(more.getChildAt(0), 0, 0);
        AppHost.idle();
        return AppHost.next(main, PersonalInformationActivity.class);
    }

    /** The camera app's part: it writes the picture where the app asked (EXTRA_OUTPUT) and answers OK. */
    public static void cameraTakes(Activity activity, byte[] picture) {
        Intent request = nextRequest(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        write((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** The gallery's part: the person picks this picture; the gallery answers with its uri. */
    public static void galleryPicks(Activity activity, Uri picture) {
        Intent request = nextRequest(activity, Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.idle();
    }

    /** The crop app's part: it writes the picture it was given, as cropped, where the app asked and answers OK. */
    public static void cropReturns(Activity activity) {
        Intent request = nextRequest(activity, "com.android.camera.action.CROP");
        write((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), read(request.getData()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        AppHost.idle();
    }

    /** A JPEG picture of this size, as a camera would make one. */
    public static byte[] jpeg(int width, int height, int rgb) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Intent nextRequest(Activity activity, String action) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        if (request == null || !action.equals(request.getAction())) {
            throw new AssertionError("expected " + action + " to be started, got " + request);
        }
        return request;
    }

    private static void write(Uri uri, byte[] bytes) {
        try (OutputStream out = AppHost.app().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        } catch (Exception e) {
            throw new AssertionError("cannot write " + uri, e);
        }
    }

    private static byte[] read(Uri uri) {
        try (InputStream in = AppHost.app().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError("cannot read " + uri, e);
        }
    }
}

package com.telvano.contactcard.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The my-card jobs' part of a run: the taps on the 我的 tab and its add screen, and the camera and crop
 * apps' part (they are not on the device): the picture they hand back is a JPEG the test draws.
 */
public final class MyCards {
    private MyCards() {
    }

    /**
     * A picture (real JPEG bytes) with the given lines of black text on white, as a camera takes a
     * card. Drawn with java.awt, so it does not depend on the test's Robolectric graphics mode.
     */
    public static byte[] picture(int width, int height, String... lines) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.BLACK);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = (int) (height / (lines.length * 2f + 2));
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, size));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], size, size * (2 + 2 * i));
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 我的 → the trailing "+" page → the picker dialog that it opens. */
    public static Dialog openAddPicker(MainActivity main) {
        AppHost.click(main, R.id.rb_me);
        AppHost.click(main, R.id.btn_add_card_even_more);
        return AppHost.latestDialog();
    }

    /** 我的 → "+" → 手动添加: the add screen that MainActivity started for result 113. */
    public static ShadowActivity.IntentForResult openManualAdd(MainActivity main) {
        Dialog picker = openAddPicker(main);
        AppHost.click(picker, R.id.camera_camera);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (started == null || started.requestCode != 113) {
            throw new AssertionError("手动添加 started no screen for result 113");
        }
        return started;
    }

    /** The value field of the n-th row of a section of the add/edit screen. */
    public static EditText row(Activity screen, int sectionId, int n) {
        LinearLayout section = (LinearLayout) screen.findViewById(sectionId);
        return (EditText) section.getChildAt(n).findViewById(R.id.et_add);
    }

    /** The shown edit field that holds this text. */
    public static EditText field(Activity screen, String text) {
        for (View v : all(screen.getWindow().getDecorView(), R.id.et_add)) {
            if (v.isShown() && text.equals(((EditText) v).getText().toString())) {
                return (EditText) v;
            }
        }
        throw new AssertionError("no field with " + text + " on " + screen.getClass().getSimpleName());
    }

    /** Plays the camera app: writes the picture to the EXTRA_OUTPUT the app gave and answers OK. */
    public static void answerCamera(Activity from, byte[] jpeg) {
        ShadowActivity.IntentForResult req = nextForResult(from, MediaStore.ACTION_IMAGE_CAPTURE);
        write((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), jpeg);
        shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }

    /** Plays the crop app: writes the picture it was given, as it is, to EXTRA_OUTPUT and answers OK. */
    public static void answerCrop(Activity from) {
        ShadowActivity.IntentForResult req = nextForResult(from, "com.android.camera.action.CROP");
        byte[] source = read(req.intent.getData());
        write((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), source);
        shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }

    /** Plays the gallery: hands back the uri of a picture file it holds. */
    public static void answerGallery(Activity from, Uri picture) {
        ShadowActivity.IntentForResult req = nextForResult(from, Intent.ACTION_PICK);
        shadowOf(from).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.idle();
    }

    public static ShadowActivity.IntentForResult nextForResult(Activity from, String action) {
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        if (req == null || !action.equals(req.intent.getAction())) {
            throw new AssertionError("expected " + action + " started for result, got " + (req == null ? null : req.intent));
        }
        return req;
    }

    public static List<MyCard> cardsInDb() {
        return DaoFactory.createDao(MyCardsDao.class).getAllMyCardWithItems();
    }

    /** The card the backend holds under this uuid (reported by createCardv2/updateCardv2), or null. */
    public static JSONObject backendCard(String uuid) {
        return Backend.hook("state?uid=none").optJSONObject("cards").optJSONObject(uuid);
    }

    /** The sync log entries ("ismycard,opttype") the backend holds for this user and card uuid. */
    public static List<String> syncEntries(String uid, String uuid) {
        List<String> out = new ArrayList<String>();
        JSONObject sync = Backend.hook("state?uid=" + uid.toLowerCase()).optJSONObject("sync").optJSONObject(uid.toLowerCase());
        if (sync == null) {
            return out;
        }
        JSONArray groups = sync.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray entries = groups.optJSONObject(i).optJSONArray("synclog");
            for (int j = 0; entries != null && j < entries.length(); j++) {
                JSONObject e = entries.optJSONObject(j);
                if (uuid.equals(e.optString("carduuid"))) {
                    out.add(e.optString("ismycard") + "," + e.optString("opttype"));
                }
            }
        }
        return out;
    }

    /** GETs a URL the app stored (a picture on the backend) and returns its bytes. */
    public static byte[] fetch(String url) {
        try {
            try (InputStream in = new java.net.URL(url).openStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            throw new AssertionError("could not fetch " + url, e);
        }
    }

    /** The shown row of a list or grid whose view with textId shows this text (laid out first). */
    public static View rowWithText(android.widget.AdapterView<?> list, int textId, String text) {
        AppHost.passTime(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View label = row.findViewById(textId);
            if (label instanceof android.widget.TextView && text.equals(((android.widget.TextView) label).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /** The URL the web view of a screen (WebViewLoginActivity) loaded last. */
    public static String loadedUrl(Activity screen) {
        List<View> all = new ArrayList<View>();
        collectWebViews(screen.getWindow().getDecorView(), all);
        if (all.isEmpty()) {
            throw new AssertionError("no web view on " + screen.getClass().getSimpleName());
        }
        return shadowOf((android.webkit.WebView) all.get(0)).getLastLoadedUrl();
    }

    private static void collectWebViews(View view, List<View> out) {
        if (view instanceof android.webkit.WebView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWebViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** All views of a window (or view tree) with this id, in layout order. */
    public static List<View> all(View root, int id) {
        List<View> out = new ArrayList<View>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    static void write(Uri uri, byte[] bytes) {
        try {
            java.io.File file = file(uri);
            file.getParentFile().mkdirs();
            OutputStream out = new java.io.FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            throw new AssertionError("could not write " + uri, e);
        }
    }

    /**
     * The file behind a file uri or a uri of the app's FileProvider (its roots in res/xml/file_paths:
     * external, files, cache), as the app that was granted the uri reaches it.
     */
    public static java.io.File file(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new java.io.File(uri.getPath());
        }
        List<String> segments = uri.getPathSegments();
        String rest = android.text.TextUtils.join("/", segments.subList(1, segments.size()));
        String root = segments.get(0);
        java.io.File base = "external".equals(root) ? android.os.Environment.getExternalStorageDirectory()
                : "files".equals(root) ? AppHost.app().getFilesDir() : AppHost.app().getCacheDir();
        return new java.io.File(base, rest);
    }

    static byte[] read(Uri uri) {
        try {
            return java.nio.file.Files.readAllBytes(file(uri).toPath());
        } catch (Exception e) {
            throw new AssertionError("could not read " + uri, e);
        }
    }
}

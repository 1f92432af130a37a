package com.telvano.contactcard.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import android.app.Dialog;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.AccountInfo;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.RegistUserInfo;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /**
     * MainActivity's login-or-register prompt (login_dialog), which LoginDialogService asks for when a
     * visitor with cards (no account yet, not even the temporary one) has had the app open for 10 s.
     */
    public static Dialog loginPrompt() {
        AppHost.waitFor("the login prompt", () -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing()
                && AppHost.latestDialog().findViewById(R.id.tv_register) != null, 30000);
        return AppHost.latestDialog();
    }

    /** The backend's user with this mobile (11 digits), or null. */
    public static JSONObject backendUser(String mobile) {
        JSONArray users = Backend.hook("state").optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (mobile.equals(users.optJSONObject(i).optString("mobile"))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The person registered this mobile with this password on another phone: the requests the app's
     * registration sends (registSmsCode, then registUser with the code the backend sent).
     */
    public static void registeredElsewhere(String mobile, String password) {
        long now = System.currentTimeMillis() / 1000;
        post("https://service.example/mobile/user/registSmsCode", new AccountInfo("10000", "86" + mobile, "" + now));
        String code = Backend.smsCode(mobile);
        MResponseInfo done = post("https://service.example/mobile/user/registUser", new RegistUserInfo("10000", "86" + mobile, code,
                SecurityCoder.base64Encoder(mobile.substring(7).getBytes()), password, "" + now));
        if (done == null || done.getErrorcode() != 1) {
            throw new AssertionError("the registration elsewhere failed");
        }
    }

    private static MResponseInfo post(String url, Object request) {
        final MResponseInfo[] answer = new MResponseInfo[1];
        final boolean[] done = new boolean[1];
        AuthHttpUtil.getInstance().sendByPOST(AppHost.app(), url, request, new AuthHttpUtil.AuthHttpCallBack() {
            @Override
            public void onSuccess(MResponseInfo response) {
                answer[0] = response;
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode) {
                done[0] = true;
            }
        });
        AppHost.waitFor(url, () -> done[0]);
        return answer[0];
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

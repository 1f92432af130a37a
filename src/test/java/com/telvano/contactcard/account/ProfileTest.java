/*
 * Exercises the profile of a user logged in by SMS on one PersonalInformationActivity, section by
 * section: two avatar uploads, two nickname changes and a phone change. Each change is checked in
 * three places: the backend's user record from the state hook, the autologin preferences, and the
 * profile's views. The sections must run in this order. The gallery upload is recognised by
 * differing from the path the camera upload left, and every section returns its result to the same
 * profile instance.
 */
package com.telvano.contactcard.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.Account;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.information.ModifyTheCellPhoneNumberActivity;
import com.telvano.contactcard.ui.information.PersonalInformationActivity;
import com.telvano.contactcard.ui.information.RenameActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The profile (更多 → 我的帐号 while logged in): the avatar from the camera and from the gallery is
 * uploaded and shown, the nickname is changed through userinfoRefreshv2, the phone through
 * resetMobileSmsCode and resetMobilev2 (not without the code sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void avatarNicknameAndPhoneChange() throws Exception {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        SharedPreferences prefs = main.getSharedPreferences("autologin", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        PersonalInformationActivity profile = Account.openProfile(main);
        ImageView avatar = (ImageView) profile.findViewById(R.id.iv_person);

        // the avatar, from the camera
        AppHost.click(profile, R.id.rl_personal);
        // camera_camera picks the camera in the picker dialog. answerCamera hands back the photo
        // bytes, and answerCrop ends the crop step, which comes before the upload.
        AppHost.click(AppHost.latestDialog(), R.id.camera_camera);
        // The width of 64 later tells this picture apart from the 40-wide gallery picture shown in
        // the same view.
        byte[] photo = MyCards.picture(64, 48);
        MyCards.answerCamera(profile, photo);
        MyCards.answerCrop(profile);
        // The backend keeps headimgurl as a path and the app stores it behind a fixed prefix, so
        // the two must agree. The path must not be empty, so the wait ends only after an upload.
        AppHost.waitFor("the photo uploaded", () -> !user(uid).optString("headimgurl").isEmpty()
                && prefs.getString("headimgurl", "").equals("https://cards.example" + user(uid).optString("headimgurl")));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        String path = user(uid).getString("headimgurl");
        // The backend must hold the same bytes the camera returned.
        assertArrayEquals(photo, Backend.get(path));
        // A width of 64 shows the avatar view now shows the camera picture.
        assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // the avatar, from the gallery
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        // The DCIM folder is created so the write below has a parent directory. Its result is
        // ignored because the folder may already exist.
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), MyCards.picture(40, 40));
        AppHost.click(profile, R.id.rl_personal);
        AppHost.click(AppHost.latestDialog(), R.id.camera_phone);
        MyCards.answerGallery(profile, Uri.fromFile(picked));
        MyCards.answerCrop(profile);
        // The path must differ from the camera upload's path. Otherwise the preferences, still
        // holding the old value, would match the prefix check at once.
        AppHost.waitFor("the picked picture uploaded", () -> !path.equals(user(uid).optString("headimgurl"))
                && prefs.getString("headimgurl", "").equals("https://cards.example" + user(uid).optString("headimgurl")));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Backend.get(user(uid).getString("headimgurl")));
        // A width of 40 shows the gallery picture replaced the camera picture in the same view.
        assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // the nickname
        AppHost.click(profile, R.id.rl_name);
        RenameActivity rename = AppHost.next(profile, RenameActivity.class);
        ((EditText) rename.findViewById(R.id.et_rename)).setText("林小满");
        AppHost.click(rename, R.id.tv_multiplex_text);
        AppHost.waitFor("the nickname saved", rename::isFinishing);
        // The result of the rename screen is delivered to the profile before its name view is
        // read.
        AppHost.returnResult(rename, profile);
        assertEquals("林小满", ((TextView) profile.findViewById(R.id.tv_name_info)).getText().toString());
        assertEquals("林小满", user(uid).getString("nickname"));
        // a nickname with '%' and '+' is kept as typed
        AppHost.click(profile, R.id.rl_name);
        RenameActivity rename2 = AppHost.next(profile, RenameActivity.class);
        ((EditText) rename2.findViewById(R.id.et_rename)).setText("50%+1");
        // '%' and '+' have special meanings in URL form encoding. The nickname must come back
        // unchanged both on screen and on the backend.
        AppHost.click(rename2, R.id.tv_multiplex_text);
        AppHost.waitFor("the nickname saved", rename2::isFinishing);
        AppHost.returnResult(rename2, profile);
        assertEquals("50%+1", ((TextView) profile.findViewById(R.id.tv_name_info)).getText().toString());
        assertEquals("50%+1", user(uid).getString("nickname"));

        // the phone
        AppHost.click(profile, R.id.rl_phone);
        ModifyTheCellPhoneNumberActivity phone = AppHost.next(profile, ModifyTheCellPhoneNumberActivity.class);
        String mobile = Session.newMobile();
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        AppHost.click(phone, R.id.btn_rwcode);
        String[] code = new String[1];
        // A lambda cannot assign a local variable, so the code is kept in a one-element array. The
        // wait also requires the button text to start with 已发送, which shows the app registered the
        // sending.
        AppHost.waitFor("the SMS code", () -> (code[0] = Backend.smsCode(mobile)) != null
                && ((TextView) phone.findViewById(R.id.btn_rwcode)).getText().toString().startsWith("已发送"));
        AppHost.click(phone, R.id.btn_phone_number_next_next_step);
        // With the code field still empty, the next step is refused with this toast and the screen
        // stays open.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        ((EditText) phone.findViewById(R.id.et_rwcode)).setText(code[0]);
        AppHost.click(phone, R.id.btn_phone_number_next_next_step);
        AppHost.waitFor("the phone changed", phone::isFinishing);
        AppHost.returnResult(phone, profile);
        // The profile shows the number masked. For an 11-digit number such as 13800001234, this
        // expects 86138****1234.
        assertEquals("86" + mobile.substring(0, 3) + "****" + mobile.substring(7),
                ((TextView) profile.findViewById(R.id.tv_phone_info)).getText().toString());
        // The preferences keep the number with the 86 prefix, while the backend keeps the bare
        // number.
        assertEquals("86" + mobile, prefs.getString("mobile", null));
        assertEquals(mobile, user(uid).getString("mobile"));
    }

    /**
     * Reads the user record for the uid from the state hook. org.json's optJSONObject returns null
     * when the users array is empty.
     */
    private static JSONObject user(String uid) {
        return Backend.hook("state?uid=" + uid).optJSONArray("users").optJSONObject(0);
    }
}

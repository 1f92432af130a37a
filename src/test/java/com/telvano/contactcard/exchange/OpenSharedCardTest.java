/*
 * Opens two shared cards through the app's two entry paths. First a code is placed on the
 * clipboard behind the prefix bTc; the person confirms the dialog at start, the detail screen
 * opens, and the clipboard is emptied. Then a WeChat request is sent through the SDK's channel and
 * taken by WXEntryActivity, which opens the same detail screen with key_is_stop_app set and
 * finishes. Both paths must pass jumpType 9 and the card's uuid.
 */
package com.telvano.contactcard.exchange;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Exchange;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card someone shared (setWxCardSharev2) is opened from its code: copied to the
 * clipboard (bTc…) and found when MainActivity starts, or handed in by WeChat
 * (ShowMessageFromWX with WXAppExtendObject.extInfo) to wxapi.WXEntryActivity. Both fetch it
 * (getWxCardSharev2) and open the detail screen with jumpType 9.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenSharedCardTest {
    @Test
    public void aSharedCodeOpensTheCard() throws Exception {
        String liUuid = Exchange.newUuid();
        // Another account shares 李四's card, and the call returns the code that opens it.
        String liCode = Holder.otherPhoneSharesCard("peer-li", liUuid, 1, "李四", 3, "13800002222");
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "bTc" + liCode));

        MainActivity main = AppHost.start();
        // The app reads the clipboard at start and asks for confirmation before fetching the card.
        AppHost.click(Exchange.dialogShowing("确定要打开识别码名片?"), R.id.bt_positive);
        CardHolderInfoNewActivity detail = AppHost.next(main, CardHolderInfoNewActivity.class);
        assertEquals(9, detail.getIntent().getIntExtra("jumpType", 0));
        assertEquals(liUuid, detail.getIntent().getStringExtra("key_uuid"));
        assertTrue(Screen.shows(detail, "李四"));
        assertTrue(Screen.shows(detail, "13800002222"));
        // After use, the app empties the clipboard.
        assertEquals("", clipboard.getText().toString());

        String wangUuid = Exchange.newUuid();
        String wangCode = Holder.otherPhoneSharesCard("peer-wang", wangUuid, 1, "王五", 3, "13800003333");
        WXAppExtendObject object = new WXAppExtendObject();
        // extInfo carries the share code that WXEntryActivity reads.
        object.extInfo = wangCode;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(object);
        // A fresh transaction name for each request.
        req.transaction = "show" + System.nanoTime();
        // WeChat hands the app the message through the SDK's channel, with its token
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppHost.app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The args name the app's WXEntryActivity as the target. The request is serialized into
        // the bundle together with the token key that the SDK's receiving side checks.
        args.content = "weixin://sendreq";
        args.bundle = new Bundle();
        req.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(AppHost.app(), args);
        // MMessageActV2.send starts an activity, and that intent is used to create
        // WXEntryActivity.
        WXEntryActivity entry = AppHost.open(WXEntryActivity.class, shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.waitFor("the card opened", () -> shadowOf(entry).peekNextStartedActivity() != null);
        CardHolderInfoNewActivity wx = AppHost.next(entry, CardHolderInfoNewActivity.class);
        assertEquals(9, wx.getIntent().getIntExtra("jumpType", 0));
        assertEquals(wangUuid, wx.getIntent().getStringExtra("key_uuid"));
        // Only the WeChat path is checked for key_is_stop_app.
        assertTrue(wx.getIntent().getBooleanExtra("key_is_stop_app", false));
        assertTrue(Screen.shows(wx, "王五"));
        // WXEntryActivity finishes itself after handing the card on.
        assertTrue(entry.isFinishing());
    }
}

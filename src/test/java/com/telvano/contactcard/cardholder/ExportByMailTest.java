/*
 * Exports the held cards by e-mail twice, once as Excel and once as vCard, through the dialogs
 * behind the index strip. Each result is read from the backend's state hook rather than from the
 * app. export walks the dialogs, then polls mailTo until a mail to the given address appears. The
 * test then opens the attachment file named in that mail and checks its text, and it also expects
 * the typed address to be stored in preferences.
 */
package com.telvano.contactcard.cardholder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 名片夹 → the index strip above the list → 导出 Excel or vCard → an e-mail address → 确认无误:
 * the backend builds the file from the cards the app sends and mails it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportByMailTest {
    @Test
    public void mailsAllCardsAsExcelAndVCard() throws Exception {
        MainActivity main = AppHost.start();
        Holder.openTab(main);
        Holder.addByHand(main, "姓名", "杜鹃", "单位", "杜鹃花艺", "手机", "13100001111");
        // Each run gets a fresh address. mailTo returns the first mail sent to a matching address,
        // so a mail left over from an earlier run could otherwise match.
        String user = "export" + CommonUtil.uuid().substring(0, 10).toLowerCase();

        JSONObject excel = export(main, R.id.ll_export_excel, user + "@mail.example");
        assertTrue(excel.getString("attachment").endsWith(".xls"));
        // The subject counts two cards although only one is added here. The vCard check below
        // shows that the other card is 露西, which is already held when the app starts.
        assertEquals("名片导出（2张）", excel.getString("subject"));
        byte[] xls = Files.readAllBytes(Paths.get(excel.getString("attachment")));
        // The sheet's bytes are decoded as UTF-16LE before the company name is searched for.
        assertTrue(new String(xls, StandardCharsets.UTF_16LE).contains("杜鹃花艺"));
        // the address is kept for the next export
        AppHost.waitFor("the address kept", () -> (user + "@mail.example").equals(ConfigPreUtil.getString(main, "key_export_email", "")));

        JSONObject vcard = export(main, R.id.ll_export_vcf, user + "@vcard.example");
        String vcf = new String(Files.readAllBytes(Paths.get(vcard.getString("attachment"))), StandardCharsets.UTF_8);
        // The file text is passed as the failure message, so a failing run shows what was
        // exported.
        assertTrue(vcf, vcf.contains("FN:杜鹃") && vcf.contains("13100001111") && vcf.contains("FN:露西"));
    }

    /** Taps the index strip, the export kind, types the address and confirms; returns the mail the backend sent. */
    private static JSONObject export(MainActivity main, int kind, String email) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lv_all_contact);
        // Header rows come before the cards, so the header count is the adapter position of the
        // first card row, which carries the index strip.
        int first = list.getHeaderViewsCount();
        AppHost.click(list.getAdapter().getView(first, null, list).findViewById(R.id.ll_index));
        AppHost.click(AppHost.latestDialog(), kind);
        Dialog input = AppHost.latestDialog();
        EditText address = (EditText) input.findViewById(R.id.actv_email);
        address.setText(email);
        AppHost.click(input, R.id.btn_email);
        AlertDialog confirm = (AlertDialog) AppHost.latestDialog();
        AppHost.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // This is a one-slot array because a lambda can only capture effectively final locals. The
        // poll stores the mail it finds in this slot.
        final JSONObject[] mail = new JSONObject[1];
        AppHost.waitFor("the mail to " + email, () -> (mail[0] = mailTo(email)) != null);
        return mail[0];
    }

    /**
     * Scans the backend's mails and returns the first one sent to the address. It returns null
     * while none has arrived, which keeps the wait polling. Any JSON error is rethrown as an
     * unchecked AssertionError, so it fails the test from inside the wait.
     */
    private static JSONObject mailTo(String email) {
        try {
            JSONArray mails = Backend.hook("state").getJSONArray("mails");
            for (int i = 0; i < mails.length(); i++) {
                if (email.equals(mails.getJSONObject(i).getString("to"))) {
                    return mails.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

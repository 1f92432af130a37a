/*
 * Checks four refusals in one session, each by the message shown and by nothing being stored or
 * sent: a hand-made card without a name, a recognised card without a name, an export to
 * no-address, and the same group name made twice. Last, a photo goes through the camera's album
 * picker to the OCR. The backend's answer must show in a tip dialog, and no add screen may start.
 * The card count taken at the start is the baseline for both name refusals.
 */
package com.telvano.contactcard.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Backend;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.group.GroupNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.camera.CameraActivity;
import com.telvano.contactcard.utils.camera.ShowPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card holder's refusals: a card without a name, an export to something that is no e-mail
 * address, a group name given twice, and a photo the OCR finds no card on.
 */
@RunWith(RobolectricTestRunner.class)
public class HolderRefusalsTest {
    @Test
    public void refusesWhatCannotBeDone() throws Exception {
        MainActivity main = AppHost.start();
        ListView cards = Holder.openTab(main);
        CardHolderDao dao = DaoFactory.createDao(CardHolderDao.class);
        int held = dao.getCountByCardHolder();

        Holder.plus(main, "手动添加");
        AddCardHolderInfoNewActivity add = AppHost.next(main, AddCardHolderInfoNewActivity.class);
        Holder.type(add, "手机", "13000000001");
        AppHost.click(add, R.id.btn_add);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // The refused add screen stays open, so it is closed by hand before the next check.
        assertFalse(add.isFinishing());
        assertEquals(held, dao.getCountByCardHolder());
        add.finish();

        // a recognised card without a name: refused, with a name row to fill in
        CardHolder read = new CardHolder("#", CommonUtil.uuid(), 0, 1, "", "m14", "", "", 0, "2", null, null, null, null);
        read.setCarditems(Parts.items(0, "3", "手机", "13000000002"));
        // The recognised card is handed to the add screen through the ocrcardholder extra.
        AddCardHolderInfoNewActivity ocr = AppHost.open(AddCardHolderInfoNewActivity.class,
                new Intent(AppHost.app(), AddCardHolderInfoNewActivity.class).putExtra("ocrcardholder", read));
        AppHost.click(ocr, R.id.btn_add);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(held, dao.getCountByCardHolder());
        Holder.type(ocr, "姓名", "无名氏");
        ocr.finish();

        // The first card row after the headers carries the index strip that opens the export
        // dialog.
        AppHost.click(cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards).findViewById(R.id.ll_index));
        AppHost.click(AppHost.latestDialog(), R.id.ll_export_vcf);
        Dialog input = AppHost.latestDialog();
        ((EditText) input.findViewById(R.id.actv_email)).setText("no-address");
        AppHost.click(input, R.id.btn_email);
        AppHost.click(((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor("the refusal", () -> "请输入正确的邮箱地址".equals(ShadowToast.getTextOfLatestToast()));
        // The whole backend state is searched for the address, so any mail or request that
        // recorded it fails the check.
        assertFalse(Backend.hook("state").toString().contains("no-address"));

        AppHost.click(cards.getAdapter().getView(1, null, cards)); // 分组
        GroupNewActivity groups = AppHost.next(main, GroupNewActivity.class);
        AppHost.waitFor("the groups", () -> ((ListView) groups.findViewById(R.id.lv_exchange_contact)).getAdapter() != null);
        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
        // The same name is given twice. The wait after each pass only needs the group to exist, so
        // the second pass moves on at once and the refusal is checked after the loop.
        for (int i = 0; i < 2; i++) {
            AppHost.click(groups, R.id.tv_multiplex_text); // 新建
            AlertDialog dialog = (AlertDialog) AppHost.latestDialog();
            ((EditText) dialog.findViewById(R.id.et_add_group)).setText("客户");
            AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            AppHost.waitFor("the group", () -> groupDao.getAllGroup().contains("客户"));
        }
        AppHost.waitFor("the refusal", () -> "该组已存在".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one group holds the name after both tries.
        assertEquals(1, java.util.Collections.frequency(groupDao.getAllGroup(), "客户"));
        groups.finish();

        // a photo of a blank sheet: the backend's answer is shown, no add screen opens
        Holder.plus(main, "拍名片识别添加");
        CameraActivity camera = AppHost.next(main, CameraActivity.class);
        // The picture is written to the path the album reply will point to before the picker is
        // tapped.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/blank.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(MyCards.picture(1200, 140));
        }
        AppHost.click(camera, R.id.tv_camera_album);
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Robolectric records a start-for-result in both its queues. This call drops the picker
        // from the plain queue after its intent has been taken for the reply.
        shadowOf(camera).getNextStartedActivity();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShowPicActivity show = AppHost.next(camera, ShowPicActivity.class);
        AppHost.click(show, R.id.capure_ok);
        // The dialog must be showing and must hold an id_tip view, which tells the OCR answer
        // apart from earlier dialogs. The wait is given an explicit limit of 120000 for the
        // backend round trip.
        AppHost.waitFor("the OCR answer", () -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.id_tip) != null;
        }, 120000);
        assertEquals("未能识别名片信息，请重新拍摄清晰的名片", ((TextView) AppHost.latestDialog().findViewById(R.id.id_tip)).getText().toString());
        // No activity was started from the preview screen, so the blank photo opened no add
        // screen.
        assertEquals(null, shadowOf(show).peekNextStartedActivity());
    }
}

/*
 * Adds two local notes to a hand-made card, one text and one photo, and checks them in the remark
 * store. It then receives a card shared from another phone, saves it, and adds a synced note that
 * must reach the backend. Local notes are read by card id through the card-to-remark DAO and then
 * the remark DAO. Synced notes are checked on screen and in the backend's remark list under the
 * logged-in uid. answer fills the one text field the note dialogs share and confirms.
 */
package com.telvano.contactcard.cardholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.MyCards;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderRemarkActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderRemarkExActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A held card's remarks: text and photo notes kept on the phone (详情 → 备注 →
 * CardHolderRemarkActivity), and synced notes (CardHolderRemarkExActivity) that reach the backend
 * through the sync log.
 */
@RunWith(RobolectricTestRunner.class)
public class RemarksTest {
    @Test
    public void keepsLocalAndSyncedRemarks() {
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        Holder.openTab(main);
        // The card id is what links the card to its notes in the remark store.
        int cardid = Holder.addByHand(main, "姓名", "吴敏", "手机", "13700001234").getId();

        // local: a text note and a photo note
        CardHolderInfoNewActivity detail = Holder.open(main, "吴敏");
        Holder.tapRow((ListView) detail.findViewById(R.id.lv_content), "备注");
        CardHolderRemarkActivity remarks = AppHost.next(detail, CardHolderRemarkActivity.class);
        ListView notes = (ListView) remarks.findViewById(R.id.lv_exchange_contact);
        AppHost.waitFor("the notes loaded", () -> notes.getAdapter() != null);
        AppHost.click(remarks, R.id.tv_multiplex_text); // 添加
        Screen.tapText(AppHost.latestDialog(), "添加文字备注");
        answer((AlertDialog) AppHost.latestDialog(), "带样品去拜访");
        AppHost.waitFor("the text note shown", () -> Screen.texts(remarks).contains("带样品去拜访"));
        AppHost.click(remarks, R.id.tv_multiplex_text);
        Screen.tapText(AppHost.latestDialog(), "从相机拍照");
        // MyCards answers the camera request with a generated picture.
        MyCards.answerCamera(remarks, MyCards.picture(300, 300, "NOTE"));
        List<Remark> stored = new ArrayList<Remark>();
        // The list is cleared on every poll so retries do not pile up notes. The wait ends once
        // exactly two notes are stored.
        AppHost.waitFor("two notes stored", () -> {
            stored.clear();
            for (int id : DaoFactory.createDao(RCardRemarkDao.class).getRemarkIdsByCardId(cardid)) {
                stored.add(DaoFactory.createDao(RemarkDao.class).getRemarkByRemarkid(id));
            }
            return stored.size() == 2;
        });
        // The notes are expected in the order they were added: the text note first with type 1,
        // the photo note second with type 2.
        assertEquals(1, stored.get(0).getType());
        assertEquals("带样品去拜访", stored.get(0).getData());
        assertEquals(2, stored.get(1).getType());
        // A photo note's data is a URI, and the file it points to must be non-empty. The data
        // string is passed as the failure message.
        assertTrue(stored.get(1).getData(), MyCards.file(android.net.Uri.parse(stored.get(1).getData())).length() > 0);

        // synced: a card received and saved has its 备注 of synced notes
        String code = Holder.otherPhoneSharesCard("peer" + CommonUtil.uuid().substring(0, 8).toLowerCase(),
                CommonUtil.uuid(), 1, "郑凯", 3, "13655556666");
        // The sharing peer gets a fresh name on every run. The copied code opens the shared card's
        // detail screen.
        CardHolderInfoNewActivity shared = Holder.openCopiedCode(main, code);
        AppHost.click(shared, R.id.tv_multiplex_text); // 保存
        Holder.confirm(shared, "save");
        // The backend's synced remarks name the card by this uuid.
        String carduuid = Holder.waitForCard("郑凯").getUuid();
        // The 备注 row only shows once the card is saved.
        AppHost.waitFor("the 备注 row", () -> Screen.texts(shared).contains("备注"));
        Holder.tapRow((ListView) shared.findViewById(R.id.lv_content), "备注");
        CardHolderRemarkExActivity synced = AppHost.next(shared, CardHolderRemarkExActivity.class);
        // A received card starts with a note containing 接收名片.
        AppHost.waitFor("the note of the received card", () -> Screen.texts(synced).contains("接收名片"));
        AppHost.click(synced, R.id.tv_multiplex_text); // 添加
        answer((AlertDialog) AppHost.latestDialog(), "下周回访");
        AppHost.waitFor("the new note shown", () -> Screen.texts(synced).contains("下周回访"));
        // Each synced remark is matched as text against both the card uuid and the new note.
        AppHost.waitFor("the note in the backend", () -> Holder.syncedRemarks(uid).stream()
                .anyMatch(r -> r.contains(carduuid) && r.contains("下周回访")));
    }

    /** Types the text into the dialog's field and taps 确定. */
    private static void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_add_group)).setText(text);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}

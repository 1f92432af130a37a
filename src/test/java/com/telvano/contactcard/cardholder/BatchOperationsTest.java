/*
 * Covers batch actions on held cards from two entry points: the list's long-press and a group
 * member's long-press. From the list it exports a .vcf file (with the person leaving and returning
 * mid-export), builds SMS and mail intents through SecondaryOperation (including the case where no
 * mail app exists), writes phone contacts, and deletes with a sync-log check. From a group it
 * writes a contact, deletes a member while offline, and deletes another with a sync-log check.
 * Later steps depend on cards kept by earlier ones: 钟涛 is never deleted, because openBatch
 * long-presses it.
 */
package com.telvano.contactcard.cardholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.testing.Holder;
import com.telvano.contactcard.testing.Parts;
import com.telvano.contactcard.testing.HolderPhone;
import com.telvano.contactcard.testing.Network;
import com.telvano.contactcard.testing.Session;
import com.telvano.contactcard.ui.cardholder.CardHolderDeletesActivity;
import com.telvano.contactcard.ui.cardholder.group.GroupCardHolderNewActivity;
import com.telvano.contactcard.ui.cardholder.group.GroupNewActivity;
import com.telvano.contactcard.ui.cardholder.group.TheBatchOperationGroupCardHolderNewActivity;
import com.telvano.contactcard.ui.cardholder.secondary.SecondaryOperation;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Batch operations on held cards, from the list's long-press (批量操作,
 * CardHolderDeletesActivity) and from a group member's (TheBatchOperationGroupCardHolderNewActivity):
 * a .vcf file of the cards, SMS and mail to their numbers and addresses (or a word when no app
 * takes mail), the phone's contacts, and deleting with the sync log.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchOperationsTest {
    @Test
    public void actsOnManyCards() throws Exception {
        HolderPhone.install();
        // The export writes to the external storage root, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
        MainActivity main = AppHost.start();
        Session.loginBySms(main);
        String uid = CommonUtil.getUserUid(main);
        Holder.openTab(main);
        Holder.addByHand(main, "姓名", "钟涛", "单位", "涛声科技", "手机", "13300001111", "邮箱", "zt@taosheng.example");
        Holder.addByHand(main, "姓名", "韩雪", "手机", "13300002222", "邮箱", "hx@hanxue.example");
        // The uuids of 唐宁 and 罗兰 are kept because the sync log is queried by uuid after those
        // cards are gone.
        String tang = Holder.addByHand(main, "姓名", "唐宁", "手机", "13300003333").getUuid();
        String luo = Holder.addByHand(main, "姓名", "罗兰", "手机", "13300004444").getUuid();

        // 名片夹 → long-press → 批量操作
        CardHolderDeletesActivity batch = openBatch(main);
        Holder.choose(batch, "钟涛", "韩雪");

        AppHost.click(batch, R.id.btn_output); // .vcf to the SD root
        Holder.confirm(batch, "out");
        // The export keeps running while the activity is away. The test waits for the "export"
        // fragment to disappear and only then brings the screen back.
        AppHost.leave(batch); // the person leaves the app before the export ends, and comes back after it
        AppHost.waitFor("the export to end", () -> batch.getSupportFragmentManager().findFragmentByTag("export") == null);
        AppHost.uncover(batch);
        // text returns "" while the "out" dialog or its view is absent, so startsWith stays false
        // until the result dialog shows.
        AppHost.waitFor("the export", () -> text(batch, "out").startsWith("名片已导出到SD卡的根目录文件:"));
        // What follows the fixed prefix is the file name, relative to the external storage root.
        String name = text(batch, "out").substring("名片已导出到SD卡的根目录文件:".length());
        String vcf = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()), StandardCharsets.UTF_8);
        // Splitting on BEGIN:VCARD yields one more piece than there are cards. For example, two
        // cards give three pieces, even with an empty leading piece, so 3 - 1 = 2.
        assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
        assertTrue(vcf, vcf.contains("FN:钟涛") && vcf.contains("ORG:涛声科技") && vcf.contains("13300001111")
                && vcf.contains("zt@taosheng.example") && vcf.contains("FN:韩雪") && vcf.contains("13300002222"));
        ((DialogFragment) batch.getSupportFragmentManager().findFragmentByTag("out")).dismiss();

        AppHost.click(batch, R.id.btn_sms);
        Intent sms = send(batch);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The numbers come joined by ";" in the URI. They are sorted because their order is not
        // checked.
        assertEquals(Arrays.asList("13300001111", "13300002222"), sorted(sms.getData().getSchemeSpecificPart()));

        // no app on the phone takes mail: a word, and the app goes on
        shadowOf(batch.getApplication()).checkActivities(true);
        AppHost.click(batch, R.id.btn_email);
        assertNull(send(batch));
        assertEquals("你的设备没有发送邮件功能", ShadowToast.getTextOfLatestToast());
        // Switched back off, so later intents are recorded without needing a resolving activity.
        shadowOf(batch.getApplication()).checkActivities(false);

        AppHost.click(batch, R.id.btn_email);
        Intent mail = send(batch);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(Arrays.asList("hx@hanxue.example", "zt@taosheng.example"), sorted(mail.getData().getSchemeSpecificPart()));

        // After confirmation, the batch screen finishes once the contacts are written, which the
        // next wait relies on.
        AppHost.click(batch, R.id.btn_input); // to the phone's contacts
        Holder.confirm(batch, "out");
        AppHost.waitFor("the contacts written", batch::isFinishing);
        assertEquals(Collections.singletonList("13300001111"), HolderPhone.values("钟涛", Phone.CONTENT_ITEM_TYPE));
        assertEquals(Collections.singletonList("13300002222"), HolderPhone.values("韩雪", Phone.CONTENT_ITEM_TYPE));
        // The company row is read from column data2 and must hold Organization.TYPE_WORK as text.
        assertEquals(Collections.singletonList(String.valueOf(Organization.TYPE_WORK)), HolderPhone.values("钟涛", Organization.CONTENT_ITEM_TYPE, "data2"));

        CardHolderDeletesActivity batch2 = openBatch(main);
        Holder.choose(batch2, "唐宁");
        AppHost.click(batch2, R.id.btn_delete_right);
        Holder.confirm(batch2, "out");
        AppHost.waitFor("the card deleted", batch2::isFinishing);
        assertNull(Holder.card("唐宁"));
        // "13" is the log's operation for a delete. It is polled because the entry syncs after the
        // local delete.
        AppHost.waitFor("the delete in the sync log", () -> "13".equals(Holder.syncOps(uid, tang)));

        // a group member's long-press → 批量操作: to the contacts, then delete
        DaoFactory.createDao(GroupDao.class).addGroup("同事");
        TheBatchOperationGroupCardHolderNewActivity groupBatch = openGroupBatch(main, "同事", "罗兰");
        Holder.choose(groupBatch, "罗兰");
        AppHost.click(groupBatch, R.id.btn_input);
        Holder.confirm(groupBatch, "out");
        AppHost.waitFor("the contact written", () -> HolderPhone.count("罗兰") == 1);
        // a member deleted while the phone is offline
        TheBatchOperationGroupCardHolderNewActivity offline = openGroupBatch(main, "同事", "韩雪");
        Holder.choose(offline, "韩雪");
        Network.off();
        AppHost.click(offline, R.id.btn_delete_right);
        Holder.confirm(offline, "out");
        AppHost.waitFor("the member deleted offline", offline::isFinishing);
        Network.on();
        assertNull(Holder.card("韩雪"));
        // A null add skips adding, because 罗兰 is already a member of the group.
        TheBatchOperationGroupCardHolderNewActivity groupBatch2 = openGroupBatch(main, "同事", null);
        Holder.choose(groupBatch2, "罗兰");
        AppHost.click(groupBatch2, R.id.btn_delete_right);
        Holder.confirm(groupBatch2, "out");
        AppHost.waitFor("the member's card deleted", () -> Holder.card("罗兰") == null);
        AppHost.waitFor("the delete in the sync log", () -> "13".equals(Holder.syncOps(uid, luo)));
    }

    /**
     * Long-presses 钟涛 to reach 批量操作, so that card must still exist whenever this is called.
     */
    private static CardHolderDeletesActivity openBatch(MainActivity main) {
        Holder.longPress(main, "钟涛");
        Screen.tapText(Holder.fragmentDialog(main, "LongGroupCardHolder"), "批量操作");
        return AppHost.next(main, CardHolderDeletesActivity.class);
    }

    /** 名片夹 → 分组 → the group (adding the card to it first when given) → long-press a member → 批量操作. */
    private static TheBatchOperationGroupCardHolderNewActivity openGroupBatch(MainActivity main, String group, String add) {
        ListView cards = (ListView) main.findViewById(R.id.lv_all_contact);
        // Adapter position 1 of the card list is taken as the entry to the groups screen.
        AppHost.click(cards.getAdapter().getView(1, null, cards));
        GroupNewActivity groups = AppHost.next(main, GroupNewActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.lv_exchange_contact);
        AppHost.waitFor("the group " + group, () -> Holder.position(list, group) >= 0);
        Holder.tapRow(list, group);
        GroupCardHolderNewActivity members = Parts.awaitStarted(groups, GroupCardHolderNewActivity.class);
        if (add != null) {
            AppHost.click(members, R.id.tv_multiplex_text);
            AppHost.click(Holder.fragmentDialog(members, "groupcardholder").findViewById(R.id.tv_tip1));
            Activity adding = Parts.awaitStarted(members, com.telvano.contactcard.ui.cardholder.group.AddGroupCardHolderNewAcitvity.class);
            Holder.choose(adding, add);
            AppHost.click(adding, R.id.btn_add);
            AppHost.waitFor("the member added", adding::isFinishing);
        }
        ListView rows = (ListView) members.findViewById(R.id.lv_content);
        // Member rows load after the screen opens, so the adapter is polled until it exists and
        // has at least one row.
        AppHost.waitFor("a member", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_cardholder_item).performLongClick();
        AppHost.click(Holder.fragmentDialog(members, "LongGroupCardHolder").findViewById(R.id.tv_tip1));
        return AppHost.next(members, TheBatchOperationGroupCardHolderNewActivity.class);
    }

    /** SecondaryOperation: ticks every number or address it lists and taps its header button; the intent handed on. */
    private static Intent send(FragmentActivity batch) {
        SecondaryOperation second = Parts.awaitStarted(batch, SecondaryOperation.class);
        ListView parents = (ListView) second.findViewById(R.id.lv_parent);
        AppHost.waitFor("the numbers", () -> parents.getAdapter() != null);
        for (int i = 0; i < parents.getAdapter().getCount(); i++) {
            View parent = parents.getAdapter().getView(i, null, parents);
            ListView children = (ListView) parent.findViewById(R.id.lv_child);
            // Rows are built with getView(i, null, …) instead of read from the screen, so the
            // loops do not depend on layout.
            for (int j = 0; j < children.getAdapter().getCount(); j++) {
                children.performItemClick(children.getAdapter().getView(j, null, children), j, j);
            }
        }
        AppHost.click(second, R.id.tv_multiplex_text);
        Intent sent = shadowOf(second).getNextStartedActivity();
        second.finish();
        return sent;
    }

    /**
     * Returns "" instead of failing when the dialog or its view is absent, which lets callers poll
     * it.
     */
    private static String text(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? "" : ((TextView) dialog.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Arrays.asList gives a fixed-size list that can still be sorted in place. For example, "b;a"
     * becomes [a, b].
     */
    private static java.util.List<String> sorted(String joined) {
        java.util.List<String> out = Arrays.asList(joined.split(";"));
        Collections.sort(out);
        return out;
    }
}

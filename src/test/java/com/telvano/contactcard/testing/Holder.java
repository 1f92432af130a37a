package com.telvano.contactcard.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.bean_v2.req.CreateCardV2;
import com.telvano.contactcard.bean.bean_v2.req.SetWxCardShareV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** The card holder (tab 名片夹) as a person uses it, and the hosts its jobs hand work to. */
public final class Holder {
    private Holder() {
    }

    /** Main → 名片夹: the tab with its list loaded. */
    public static ListView openTab(MainActivity main) {
        AppHost.click(main, R.id.rb_name_card_holder);
        AppHost.waitFor("the card holder's list", () -> main.findViewById(R.id.lv_all_contact) != null);
        return (ListView) main.findViewById(R.id.lv_all_contact);
    }

    /** 名片夹 → "+" → the bottom sheet's button with this text (手动添加, 拍名片识别添加, 扫一扫). */
    public static void plus(MainActivity main, String button) {
        AppHost.click(main, R.id.tv_add_card);
        Screen.tapText(AppHost.latestDialog().getWindow().getDecorView(), button);
    }

    /**
     * 名片夹 → "+" → 手动添加: types the given label/value pairs (姓名, 职位, 单位, 手机, 邮箱, 地址) and
     * taps 添加; returns the stored card (with its items) once the screen has closed.
     */
    public static CardHolder addByHand(MainActivity main, String... labelsAndValues) {
        plus(main, "手动添加");
        AddCardHolderInfoNewActivity add = AppHost.next(main, AddCardHolderInfoNewActivity.class);
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            type(add, labelsAndValues[i], labelsAndValues[i + 1]);
        }
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the add screen to close", add::isFinishing);
        return waitForCard(labelsAndValues[1]);
    }

    /**
     * On an add/edit screen: 详细信息 (or 联系方式, by the button's id) → the item with this name → 完成,
     * which adds an empty row of it.
     */
    public static void addRow(Activity screen, int button, Class<? extends Activity> chooser, String item) {
        AppHost.click(screen, button);
        Activity choose = AppHost.next(screen, chooser);
        tapRow((ListView) choose.findViewById(R.id.lv_items), item);
        AppHost.click(choose, R.id.tv_multiplex_text);
        if (!choose.isFinishing()) {
            throw new AssertionError(item + " was not chosen");
        }
    }

    /** Types a value into the row of an add/edit screen whose label has this text. */
    public static void type(Activity screen, String label, String value) {
        for (int section : new int[]{R.id.ll_add_card_basic_info, R.id.ll_add_card_contact_method, R.id.ll_add_card_detailed_info}) {
            ViewGroup rows = (ViewGroup) screen.findViewById(section);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                TextView tv = (TextView) row.findViewById(R.id.tv_add);
                if (tv != null && label.equals(tv.getText().toString().trim())) {
                    ((EditText) row.findViewById(R.id.et_add)).setText(value);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + label + " on " + screen.getClass().getSimpleName());
    }

    /** Taps the held card with this name in the 名片夹 list; skips the login offer of a first open. */
    public static CardHolderInfoNewActivity open(MainActivity main, String name) {
        AppHost.tapGuarded(rowOf(main, name).findViewById(R.id.rl_item_1));
        Dialog login = AppHost.latestDialog();
        if (login != null && login.isShowing() && login.findViewById(R.id.tv_back) != null) {
            AppHost.click(login, R.id.tv_back);
        }
        return AppHost.next(main, CardHolderInfoNewActivity.class);
    }

    /** The first card row shown in the card holder's list, or null while none is shown. */
    public static View firstCard(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_all_contact);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rl_item_1);
            if (row != null && row.getVisibility() == View.VISIBLE && row.isShown()) {
                return row;
            }
        }
        return null;
    }

    /** Long-presses the held card with this name in the 名片夹 list. */
    public static void longPress(MainActivity main, String name) {
        rowOf(main, name).findViewById(R.id.rl_item_1).performLongClick();
        AppHost.idle();
    }

    /** The row of the 名片夹 list showing the held card with this name, once the list shows it. */
    private static View rowOf(MainActivity main, String name) {
        final View[] row = new View[1];
        AppHost.waitFor("the list to show " + name, () -> {
            ListView list = (ListView) main.findViewById(R.id.lv_all_contact);
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CardHolder && name.equals(((CardHolder) item).getName())) {
                    row[0] = adapter.getView(i, null, list);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Taps the row of a list (ListView) whose shown texts include this one. */
    public static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screen.texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Ticks the cards with these names in a selection list (lv_content). The list is part of the view
     * the screen's loader (BaseLoadHolder) makes once its cards are loaded, so it is looked up anew
     * while waiting.
     */
    public static void choose(Activity screen, String... names) {
        for (String name : names) {
            AppHost.waitFor("the row " + name, () -> {
                ListView rows = (ListView) screen.findViewById(R.id.lv_content);
                return rows != null && position(rows, name) >= 0;
            });
            tapRow((ListView) screen.findViewById(R.id.lv_content), name);
        }
    }

    /** Taps 确定 (btn_ok) of the confirmation (CommonDialogFragment) the activity shows under this tag. */
    public static void confirm(FragmentActivity activity, String tag) {
        AppHost.idle();
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null) {
            throw new AssertionError("no confirmation " + tag + " on " + activity.getClass().getSimpleName());
        }
        AppHost.click(dialog.getView().findViewById(R.id.btn_ok));
    }

    /** The view of the (framework) dialog fragment the activity shows under this tag. */
    public static View fragmentDialog(Activity activity, String tag) {
        AppHost.idle();
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null) {
            throw new AssertionError("no dialog " + tag + " on " + activity.getClass().getSimpleName());
        }
        return dialog.getView();
    }

    /**
     * The position in the list (headers counted) of the row whose shown texts include this one, or -1
     * (also while there is no list yet).
     */
    public static int position(ListView list, String text) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (Screen.texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Long-presses the row of a list registered for a context menu and picks the menu item with
     * this title, as Android hands the choice to the activity.
     */
    public static void contextMenu(Activity activity, ListView list, String rowText, String item) {
        int position = position(list, rowText);
        if (position < 0) {
            throw new AssertionError("no row shows " + rowText);
        }
        View row = list.getAdapter().getView(position, null, list);
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        final List<MenuItem> items = new ArrayList<MenuItem>();
        ContextMenu menu = (ContextMenu) java.lang.reflect.Proxy.newProxyInstance(Holder.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args != null && args.length == 4) {
                        final int id = (Integer) args[1];
                        final CharSequence title = (CharSequence) args[3];
                        MenuItem mi = new RoboMenuItem(id) {
                            @Override
                            public ContextMenu.ContextMenuInfo getMenuInfo() {
                                return info;
                            }

                            @Override
                            public CharSequence getTitle() {
                                return title;
                            }
                        };
                        items.add(mi);
                        return mi;
                    }
                    return null;
                });
        activity.onCreateContextMenu(menu, list, info);
        for (MenuItem mi : items) {
            if (item.contentEquals(mi.getTitle())) {
                activity.onContextItemSelected(mi);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("the menu has no " + item);
    }

    /** The held card whose name is this, with its items, or null. */
    public static CardHolder card(String name) {
        for (CardHolder c : DaoFactory.createDao(CardHolderDao.class).getAllCardHoldersWithItems()) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    public static CardHolder waitForCard(String name) {
        final CardHolder[] card = new CardHolder[1];
        AppHost.waitFor("the held card " + name, () -> (card[0] = card(name)) != null);
        return card[0];
    }

    /** The value of the item of this type of a held card, or null. */
    public static String item(CardHolder card, int type) {
        for (CardHolderItem it : card.getCarditems()) {
            if (it.getType() == type) {
                return it.getValue();
            }
        }
        return null;
    }

    /** The card the backend holds for this user in its sync records (key "0:uuid"), decoded, or null. */
    public static JSONObject syncedCard(String uid, String uuid) {
        try {
            JSONObject rec = sync(uid).getJSONObject("records").optJSONObject("0:" + uuid);
            return rec == null ? null : new JSONObject(new String(Base64.getMimeDecoder().decode(rec.getString("card")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The synced remarks (RemarkEx, records "2:uuid") the backend holds for this user, as their JSON texts. */
    public static List<String> syncedRemarks(String uid) {
        try {
            JSONObject records = sync(uid).getJSONObject("records");
            List<String> out = new ArrayList<String>();
            for (java.util.Iterator<String> keys = records.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("2:")) {
                    out.add(new String(Base64.getMimeDecoder().decode(records.getJSONObject(key).getString("card")), StandardCharsets.UTF_8));
                }
            }
            return out;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The opttypes (1 add, 2 edit, 3 delete) of the sync log entries the backend got for this held card. */
    public static String syncOps(String uid, String uuid) {
        try {
            JSONArray groups = sync(uid).getJSONArray("groups");
            StringBuilder ops = new StringBuilder();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray log = groups.getJSONObject(i).getJSONArray("synclog");
                for (int j = 0; j < log.length(); j++) {
                    JSONObject e = log.getJSONObject(j);
                    if (uuid.equals(e.getString("carduuid")) && "0".equals(e.getString("ismycard"))) {
                        ops.append(e.getString("opttype"));
                    }
                }
            }
            return ops.toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject sync(String uid) throws JSONException {
        String u = uid.toLowerCase();
        return Backend.hook("state?uid=" + u).getJSONObject("sync").getJSONObject(u);
    }

    // ---------------------------------------------------------------- other phones and hosts

    /**
     * Another phone with this app, signed in as uid, saves its own card: the app reports the card
     * to the backend (updateCardv2), as CardInfoEditNewActivity does.
     */
    public static void otherPhoneSavesCard(String uid, String uuid, String headimgurl, String backgroundurl) {
        CreateCardV2 card = new CreateCardV2("10000", uid, uid, uuid, "" + System.currentTimeMillis() / 1000, "2",
                headimgurl, "1", backgroundurl, CommonUtil.systemTime(), null, null, null, null, null);
        final int[] errorcode = {-100};
        HttpUtilsV2.getInstance().yzcApiReq(AppHost.app(), "https://cardapp.example/mobile/card/updateCardv2", card,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 info) {
                        errorcode[0] = info.getErrorcode();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        errorcode[0] = -statusCode;
                    }
                });
        AppHost.waitFor("the other phone's updateCardv2", () -> errorcode[0] != -100);
        if (errorcode[0] != 1) {
            throw new AssertionError("updateCardv2 answered " + errorcode[0]);
        }
    }

    /**
     * Another phone with this app, signed in as uid, shares its own card (setWxCardSharev2, as
     * 我的 → 分享 does) and returns the card's code, which the person copies as "bTc" + code.
     * The items are given as type, value, type, value, ... (1 name, 3 mobile, 6 mail, 7 company).
     */
    public static String otherPhoneSharesCard(String uid, String uuid, Object... typesAndValues) {
        String json;
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < typesAndValues.length; i += 2) {
                items.put(new JSONObject().put("type", typesAndValues[i]).put("typedescription", LABELS.get(typesAndValues[i]))
                        .put("value", typesAndValues[i + 1]));
            }
            json = new JSONObject().put("owner", uid).put("uuid", uuid).put("lastupdate", System.currentTimeMillis() / 1000)
                    .put("version", 1).put("headimgurl", "").put("backgroundurl", "m13").put("carditem", items)
                    .put("cardstyleid", "1").toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        SetWxCardShareV2 share = new SetWxCardShareV2("10000", uid, uuid,
                Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), CommonUtil.systemTime());
        final String[] url = new String[1];
        HttpUtilsV2.getInstance().yzcApiReq(AppHost.app(), "https://cardshare.example/mobile/card/setWxCardSharev2", share,
                new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 info) {
                        url[0] = info.getErrorcode() == 1 ? info.getWxshareurl() : "failed: " + info.getErrormessage();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        url[0] = "failed: " + statusCode;
                    }
                });
        AppHost.waitFor("the other phone's share", () -> url[0] != null);
        if (url[0].startsWith("failed")) {
            throw new AssertionError("setWxCardSharev2 " + url[0]);
        }
        return url[0].substring(url[0].lastIndexOf('/') + 1);
    }

    private static final Map<Object, String> LABELS = new HashMap<Object, String>();

    static {
        LABELS.put(1, "姓名");
        LABELS.put(3, "手机");
        LABELS.put(6, "邮箱");
        LABELS.put(7, "单位");
        LABELS.put(13, "职位");
    }

    /**
     * The person copies a card's code ("bTc" + code) from a message and comes back to the app,
     * which offers to open it; 确定 opens the card (CardHolderInfoNewActivity, jumpType 9).
     */
    public static CardHolderInfoNewActivity openCopiedCode(MainActivity main, String code) {
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText("bTc" + code);
        AppHost.leaveAndReturn(main);
        AppHost.waitFor("the offer to open the code", () -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.bt_positive) != null;
        });
        AppHost.click(AppHost.latestDialog(), R.id.bt_positive);
        return AppHost.next(main, CardHolderInfoNewActivity.class);
    }

    /**
     * The web view's page (the host renders it): keeps every script the app hands it through
     * loadUrl("javascript:..."). A test that needs it runs with {@code @Config(shadows = Holder.Page.class)}.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        public static final List<String> SCRIPTS = new java.util.concurrent.CopyOnWriteArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (url.startsWith("javascript:")) {
                SCRIPTS.add(url);
            }
            super.loadUrl(url);
        }
    }
}

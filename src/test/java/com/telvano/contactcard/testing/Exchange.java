package com.telvano.contactcard.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.FormatUtils;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.telvano.contactcard.view.VerticalSlipLayout;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The other side of an exchange, and the own card an exchange needs. */
public final class Exchange {
    public static final String MYPLUGIN = "exchange@myplugin.ubuntu";
    public static final String REMOTECARD = "exchange@remotecard.ubuntu";

    private Exchange() {
    }

    /**
     * 我的 → ＋ 添加名片 → 手动添加 → AddCardInfoNewActivity: types a name and a mobile, saves, and
     * hands the screen's answer back to MainActivity as Android would. Returns the stored card.
     */
    public static MyCard addMyCard(MainActivity main, String name, String mobile) {
        AppHost.click(main, R.id.rb_me);
        AppHost.click(main, R.id.btn_add_card_even_more);
        Dialog sheet = AppHost.latestDialog();
        AppHost.click(sheet, R.id.camera_camera);
        ShadowActivity.IntentForResult request = startedForResult(main, AddCardInfoNewActivity.class);
        AddCardInfoNewActivity add = AppHost.open(AddCardInfoNewActivity.class, request.intent);
        type(add, R.id.ll_add_card_basic_info, name);
        type(add, R.id.ll_add_card_contact_method, mobile);
        AppHost.click(add, R.id.btn_add);
        AppHost.waitFor("the new card saved", add::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHost.idle();
        List<MyCard> cards = DaoFactory.createDao(MyCardsDao.class).getAllMyCard();
        return cards.get(cards.size() - 1);
    }

    /**
     * The last start of this activity (Robolectric lists every start, with request code -1 when no
     * answer is asked for); the plain list of starts is emptied with it.
     */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult found = null, next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the same starts
        }
        if (found == null) {
            throw new AssertionError(cls.getSimpleName() + " was not started");
        }
        return found;
    }

    /** Types into the first row's input of one of the add screen's sections. */
    private static void type(AddCardInfoNewActivity add, int section, String text) {
        LinearLayout row = (LinearLayout) ((LinearLayout) add.findViewById(section)).getChildAt(0);
        ((EditText) row.findViewById(R.id.et_add)).setText(text);
    }

    /**
     * The place the device's location provider reports from now on (GPS and network), as the
     * location stand-in reads it from Android's LocationManager.
     */
    public static void setPlace(double latitude, double longitude) {
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            l.setAccuracy(10);
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
            shadowOf(lm).simulateLocation(l);
        }
        AppHost.idle();
    }

    /** 我的: a finger pulls the card panel up, fast, and lets go (VerticalSlipLayout). */
    public static void swipeCardUp(MainActivity main) {
        AppHost.click(main, R.id.rb_me);
        VerticalSlipLayout layout = (VerticalSlipLayout) main.findViewById(R.id.rl_vs);
        int x = layout.getWidth() / 2;
        int from = layout.getHeight() - 40;
        long t = SystemClock.uptimeMillis();
        touch(layout, t, t, MotionEvent.ACTION_DOWN, x, from);
        for (int i = 1; i <= 10; i++) {
            touch(layout, t, t + i * 10, MotionEvent.ACTION_MOVE, x, from - i * layout.getHeight() / 12);
        }
        touch(layout, t, t + 110, MotionEvent.ACTION_UP, x, from - 10 * layout.getHeight() / 12);
        // the panel slides out over the next frames the screen draws
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            AppHost.passTime(16);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** 我的: a finger swipes down from above the card panel. */
    public static void swipeDown(MainActivity main) {
        AppHost.click(main, R.id.rb_me);
        VerticalSlipLayout layout = (VerticalSlipLayout) main.findViewById(R.id.rl_vs);
        int x = layout.getWidth() / 2;
        int from = layout.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        touch(layout, t, t, MotionEvent.ACTION_DOWN, x, from);
        touch(layout, t, t + 50, MotionEvent.ACTION_MOVE, x, from + layout.getHeight() / 8);
        touch(layout, t, t + 100, MotionEvent.ACTION_UP, x, from + layout.getHeight() / 4);
    }

    private static void touch(View view, long down, long time, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        AppHost.idle();
    }

    /** A card as the app puts it in 100/101/109 bodies: owner, uuid, version, name and mobile items. */
    public static JSONObject card(String owner, String uuid, int version, String name, String mobile) {
        try {
            JSONObject c = new JSONObject();
            c.put("owner", owner);
            c.put("uuid", uuid);
            c.put("lastupdate", System.currentTimeMillis() / 1000);
            c.put("version", version);
            c.put("headimgurl", "");
            JSONArray items = new JSONArray();
            items.put(new JSONObject().put("type", 1).put("typedescription", "姓名").put("value", name));
            items.put(new JSONObject().put("type", 3).put("typedescription", "手机").put("value", mobile));
            c.put("carditem", items);
            return c;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The sync records the backend holds for this user ("&lt;0 holder|1 mine|2 note&gt;:uuid" → record). */
    public static JSONObject syncRecords(String uid) {
        JSONObject user = Backend.hook("state?uid=" + uid).optJSONObject("sync").optJSONObject(uid);
        return user == null ? new JSONObject() : user.optJSONObject("records");
    }

    /**
     * The QR code another user's phone shows on its 二维码交换 screen for this card (the app's own
     * FormatUtils and QrcodeUtils, as that phone runs them).
     */
    public static Bitmap qrOfCard(String owner, String uuid, String name, String mobile) {
        MyCard card = new MyCard(owner, uuid, System.currentTimeMillis() / 1000, 1, "", "", "", "", 0);
        List<MyCardItem> items = new ArrayList<MyCardItem>();
        items.add(new MyCardItem(0, 1, "姓名", name, 0));
        items.add(new MyCardItem(0, 3, "手机", mobile, 0));
        card.setCarditem(items);
        return QrcodeUtils.getInstance().createQRCode(FormatUtils.formatCard(card), 300);
    }

    /** Keeps someone's card in the card holder, as an exchange or the add screen stores it. */
    public static int holdCard(String owner, String uuid, String name, String mobile) {
        CardHolder card = new CardHolder();
        card.setOwner(owner);
        card.setUuid(uuid);
        card.setLastupdate(System.currentTimeMillis() / 1000);
        card.setVersion(1);
        int id = (int) DaoFactory.createDao(CardHolderDao.class).addCardHolder(card);
        CardHolderItemDao items = DaoFactory.createDao(CardHolderItemDao.class);
        items.addMyCardItem(new CardHolderItem(id, 1, "姓名", name, 0));
        items.addMyCardItem(new CardHolderItem(id, 3, "手机", mobile, 0));
        return id;
    }

    /** The dialog on screen that shows this text, once there is one. */
    public static Dialog dialogShowing(String text) {
        final Dialog[] found = new Dialog[1];
        AppHost.waitFor("a dialog showing " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && Screen.texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of a list (AdapterView) that holds this view. */
    public static void tapRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.idle();
    }

    /** The card uuid the backend keeps under the share link that ends an SMS body. */
    public static String sharedCardOf(String smsBody) {
        String code = smsBody.substring(smsBody.lastIndexOf('/') + 1);
        JSONObject share = Backend.hook("state").optJSONObject("shares").optJSONObject(code);
        return share == null ? null : share.optString("uuid");
    }

    /**
     * Waits until exchange@myplugin holds the app's password announcement (106) for this code; the
     * app has then also begun to listen for the lists (107), which it does right after announcing.
     */
    public static void awaitAnnounced(String code) {
        AppHost.waitFor("the app's announcement of " + code, () -> {
            JSONObject group = Backend.hook("state").optJSONObject("xmpp").optJSONObject("groups").optJSONObject(code);
            return group != null && group.has(XMPPHelper.getInstance().getUsername());
        });
    }

    /** Waits until exchange@myplugin holds the app's place (103), and so the app listens for 104. */
    public static void awaitPlaceReported() {
        AppHost.waitFor("the app's place reported", () ->
                Backend.hook("state").optJSONObject("xmpp").optJSONObject("nearby").has(XMPPHelper.getInstance().getUsername()));
    }

    /** How many remote cards (109) the backend holds for this key (a uid, or "m:" and a mobile). */
    public static int pendingFor(String key) {
        JSONArray held = Backend.hook("state").optJSONObject("xmpp").optJSONObject("pendingcards").optJSONArray(key);
        return held == null ? 0 : held.length();
    }

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /** A plain XMPP client standing for a second user: signs in as a uid with the app's password. */
    public static final class Peer implements AutoCloseable {
        public final String uid;
        private final XMPPTCPConnection connection;
        private final List<Message> inbox = new ArrayList<Message>();

        public Peer(String uid) {
            this.uid = uid;
            try {
                connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setServiceName("ubuntu").setHost("cardserver.example").setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setUsernameAndPassword(uid, "123").setResource("Smack").build());
                connection.addAsyncStanzaListener(stanza -> {
                    synchronized (inbox) {
                        inbox.add((Message) stanza);
                    }
                }, new StanzaTypeFilter(Message.class));
                connection.connect();
                connection.login();
            } catch (Exception e) {
                throw new AssertionError("the peer " + uid + " could not sign in", e);
            }
        }

        /** The full JID the server sees, as the exchange lists carry it. */
        public String jid() {
            return connection.getUser();
        }

        public void send(String to, int subject, String body) {
            Message m = new Message(to, Message.Type.chat);
            m.setSubject(String.valueOf(subject));
            m.setBody(body);
            try {
                connection.sendStanza(m);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** The first message with this subject not taken yet, waiting while the app runs. */
        public Message await(int subject) {
            final Message[] found = new Message[1];
            AppHost.waitFor("a message " + subject + " to " + uid, () -> (found[0] = take(subject)) != null);
            return found[0];
        }

        /** Takes the first message with this subject, or null. */
        public Message take(int subject) {
            synchronized (inbox) {
                for (Message m : inbox) {
                    if (String.valueOf(subject).equals(m.getSubject())) {
                        inbox.remove(m);
                        return m;
                    }
                }
                return null;
            }
        }

        public JSONObject awaitJson(int subject) {
            try {
                return new JSONObject(await(subject).getBody());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Takes the lists with this subject (104/107) until one names the user with this card, and
         * returns that user's JID.
         */
        public String awaitListed(int subject, String uuid) {
            final String[] jid = new String[1];
            AppHost.waitFor("a list " + subject + " to " + this.uid + " naming " + uuid, () -> {
                Message m;
                while ((m = take(subject)) != null) {
                    try {
                        JSONArray users = new JSONObject(m.getBody()).getJSONArray("user");
                        for (int i = 0; i < users.length(); i++) {
                            if (uuid.equals(users.getJSONObject(i).getString("uuid"))) {
                                jid[0] = users.getJSONObject(i).getString("user");
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                return false;
            });
            return jid[0];
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }

    /** The body of a 103/105/106/108 report, as the app builds it. */
    public static String report(String nickname, String uuid, int isrecv, Object... more) {
        try {
            JSONObject o = new JSONObject().put("nickname", nickname).put("headurl", "").put("isrecv", isrecv).put("uuid", uuid);
            for (int i = 0; i + 1 < more.length; i += 2) {
                o.put((String) more[i], more[i + 1]);
            }
            return o.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The system's permission dialog, asked for these permissions, and the person's refusal (each
     * request still open is answered to this screen; another screen's is not its own).
     */
    public static void refusePermissions(Activity screen, String... permissions) {
        final List<ShadowActivity.IntentForResult> asks = new ArrayList<ShadowActivity.IntentForResult>();
        AppHost.waitFor("the permission asked for", () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    asks.add(next);
                }
            }
            return !asks.isEmpty();
        });
        for (ShadowActivity.IntentForResult ask : asks) {
            String[] asked = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertEquals(Arrays.asList(permissions), Arrays.asList(asked));
            StartUp.answerPermissions(screen, ask, PackageManager.PERMISSION_DENIED);
        }
        AppHost.idle();
    }
}

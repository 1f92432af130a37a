package com.telvano.contactcard.testing;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.main.MainActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity(); // the same start, in the plain list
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

    /** Types into the first row's input of one of the add screen's sections. */
    private static void type(AddCardInfoNewActivity add, int section, String text) {
        LinearLayout row = (LinearLayout) ((LinearLayout) add.findViewById(section)).getChildAt(0);
        ((EditText) row.findViewById(R.id.et_add)).setText(text);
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
}

/*
 * Replacement of the app's backend for local runs: the server-side XMPP peers the app writes to, as XEP-0114
 * components of the local prosody (stubs/xmpp/prosody.cfg.lua): myplugin.ubuntu (exchange@: password groups
 * 106/108 -> 107, nearby matching 103/105 -> 104) and remotecard.ubuntu (exchange@: remote cards 109 relayed by uid
 * or mobile and held until the receiver's hello 110; qa@: feedback 111 stored, replies 112 sent through the
 * /__stub/feedback-reply hook; hytmsg@: 114 -> the user's meeting messages 113). Every message it sends is
 * type="chat" with a numeric <subject>. Written from the client's handlers; not the product's server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Xmpp {
    static final String HOST = "ubuntu";
    static final double NEARBY_METERS = 1000;
    static final long NEARBY_TTL_MS = 10 * 60 * 1000; // also for password groups

    final Api api;
    final String secret;
    final int port;
    final Component myplugin = new Component("myplugin." + HOST);
    final Component remotecard = new Component("remotecard." + HOST);
    final AtomicLong ids = new AtomicLong();

    // state, guarded by this
    final Map<String, LinkedHashMap<String, JsonObject>> groups = new HashMap<>(); // password -> full JID -> {entry, time}
    final Map<String, JsonObject> nearby = new LinkedHashMap<>();                 // full JID -> {entry, lat, lon, time}
    final Map<String, List<String>> pendingCards = new LinkedHashMap<>();         // uid or "m:"+mobile -> 109 bodies
    final Set<String> hello = new LinkedHashSet<>();                              // uids that sent 110
    final Set<String> meetingListeners = new LinkedHashSet<>();                   // uids that sent 114
    final Map<String, Set<String>> deliveredMeetingMsgs = new HashMap<>();        // uid -> meeting message ids
    final List<JsonObject> feedback = new ArrayList<>();

    Xmpp(Api api, String secret, int port) {
        this.api = api;
        this.secret = secret;
        this.port = port;
    }

    void start() {
        for (Component c : new Component[]{myplugin, remotecard}) {
            Thread t = new Thread(c, "xmpp-" + c.domain);
            t.setDaemon(true);
            t.start();
        }
    }

    boolean awaitConnected(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!(myplugin.ready && remotecard.ready)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(100);
        }
        return true;
    }

    // ---------------------------------------------------------------- XEP-0114 connection

    final class Component implements Runnable {
        final String domain;
        volatile boolean ready;
        private Writer out;

        Component(String domain) {
            this.domain = domain;
        }

        public void run() {
            String lastError = null;
            while (true) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    synchronized (this) {
                        out = w;
                        write("<?xml version='1.0'?><stream:stream xmlns='jabber:component:accept' "
                                + "xmlns:stream='http://etherx.jabber.org/streams' to='" + domain + "'>");
                    }
                    XMLInputFactory f = XMLInputFactory.newFactory();
                    f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                    f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                    XMLStreamReader r = f.createXMLStreamReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    while (r.next() != XMLStreamConstants.START_ELEMENT) {
                        // the stream header
                    }
                    synchronized (this) {
                        write("<handshake>" + Api.sha1(r.getAttributeValue(null, "id") + secret) + "</handshake>");
                    }
                    while (true) {
                        int ev = r.next();
                        if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) break;
                        if (ev != XMLStreamConstants.START_ELEMENT) continue;
                        El el = El.read(r);
                        if (el.name.equals("handshake")) {
                            ready = true;
                            lastError = null;
                            System.out.println("XMPP component " + domain + " connected");
                        } else if (el.name.equals("message")) {
                            onMessage(this, el);
                        } else if (el.name.equals("iq") && ("get".equals(el.attr("type")) || "set".equals(el.attr("type")))) {
                            synchronized (this) {
                                write("<iq type='error' id='" + attr(el.attr("id")) + "' from='" + attr(el.attr("to")) + "' to='" + attr(el.attr("from"))
                                        + "'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                            }
                        } else if (el.name.equals("error")) {
                            System.out.println("XMPP component " + domain + " stream error: " + el);
                        }
                    }
                } catch (Exception e) {
                    if (!String.valueOf(e).equals(lastError)) System.out.println("XMPP component " + domain + ": " + e + " (retrying)");
                    lastError = String.valueOf(e);
                }
                ready = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void write(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /** Sends a chat message with a numeric subject from node@domain. */
        boolean send(String node, String to, int subject, String body) {
            String xml = "<message from='" + node + "@" + domain + "' to='" + attr(to) + "' type='chat' id='s" + ids.incrementAndGet()
                    + "'><subject>" + subject + "</subject><body>" + text(body) + "</body></message>";
            synchronized (this) {
                if (!ready) {
                    System.out.println("XMPP " + subject + " to " + to + " dropped: component " + domain + " not connected");
                    return false;
                }
                try {
                    write(xml);
                } catch (IOException e) {
                    System.out.println("XMPP " + subject + " to " + to + " failed: " + e);
                    return false;
                }
            }
            System.out.println("XMPP " + node + "@" + domain + " -> " + to + " [" + subject + "] " + body);
            return true;
        }
    }

    /** A parsed stanza: name, attributes, text and child elements. */
    static final class El {
        String name;
        final Map<String, String> attrs = new HashMap<>();
        final StringBuilder text = new StringBuilder();
        final List<El> children = new ArrayList<>();

        static El read(XMLStreamReader r) throws Exception {
            El el = new El();
            el.name = r.getLocalName();
            for (int i = 0; i < r.getAttributeCount(); i++) el.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
            while (true) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) el.children.add(read(r));
                else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) el.text.append(r.getText());
                else if (ev == XMLStreamConstants.END_ELEMENT) return el;
            }
        }

        String attr(String k) {
            return attrs.get(k);
        }

        String child(String n) {
            for (El c : children) if (c.name.equals(n)) return c.text.toString();
            return null;
        }

        public String toString() {
            return name + attrs + (children.isEmpty() ? "" : children.toString()) + text;
        }
    }

    static String text(String s) {
        return s == null ? "" : s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String attr(String s) {
        return text(s).replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String localpart(String jid) {
        int at = jid == null ? -1 : jid.indexOf('@');
        return at < 0 ? "" : jid.substring(0, at).toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- the peers' work

    void onMessage(Component c, El el) {
        String from = el.attr("from"), subject = el.child("subject"), body = el.child("body");
        String node = localpart(el.attr("to"));
        if ("error".equals(el.attr("type")) || subject == null || from == null) {
            if (!"error".equals(el.attr("type"))) System.out.println("XMPP ignored stanza without subject: " + el);
            return;
        }
        System.out.println("XMPP " + from + " -> " + node + "@" + c.domain + " [" + subject + "] " + body);
        JsonObject b = Backend.parseJson(body);
        synchronized (this) {
            switch (c.domain.substring(0, c.domain.indexOf('.')) + "/" + subject.trim()) {
                case "myplugin/106": if (b != null) joinGroup(from, b); break;
                case "myplugin/108": // leaves the named group, or every group when that one does not hold the sender
                    String pw = b == null ? "" : Api.str(b, "password");
                    boolean member = groups.containsKey(pw) && groups.get(pw).containsKey(from);
                    for (String g : new ArrayList<>(groups.keySet())) if (!member || g.equals(pw)) leaveGroup(from, g);
                    break;
                case "myplugin/103": if (b != null) reportPlace(from, b); break;
                case "myplugin/105": leavePlace(from); break;
                case "remotecard/109": if (b != null) relayCard(b); break;
                case "remotecard/110": sayHello(localpart(from)); break;
                case "remotecard/111": storeFeedback(from, b, body); break;
                case "remotecard/114":
                    meetingListeners.add(localpart(from));
                    deliverMeetingMessages(localpart(from));
                    break;
                default: System.out.println("XMPP no handler for subject " + subject + " at " + node + "@" + c.domain);
            }
        }
    }

    /** The entry that 104/107 list: direct, nickname, headurl, user (the peer's full JID), uuid. */
    static JsonObject entry(String fullJid, JsonObject b) {
        JsonObject e = new JsonObject();
        e.addProperty("direct", Api.toInt(Api.str(b, "direct"), 0));
        e.addProperty("nickname", Api.str(b, "nickname"));
        e.addProperty("headurl", Api.str(b, "headurl"));
        e.addProperty("user", fullJid);
        e.addProperty("uuid", Api.str(b, "uuid"));
        return e;
    }

    static String list(int status, List<JsonObject> users) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        JsonArray a = new JsonArray();
        users.forEach(a::add);
        o.add("user", a);
        return o.toString();
    }

    void joinGroup(String from, JsonObject b) {
        String password = Api.str(b, "password");
        if (password.isEmpty()) return;
        long now = System.currentTimeMillis();
        for (String pw : new ArrayList<>(groups.keySet())) {
            if (!pw.equals(password)) leaveGroup(from, pw);
            LinkedHashMap<String, JsonObject> g = groups.get(pw); // members that never said 108 expire
            if (g != null) g.values().removeIf(m -> now - m.get("time").getAsLong() > NEARBY_TTL_MS);
        }
        LinkedHashMap<String, JsonObject> g = groups.computeIfAbsent(password, k -> new LinkedHashMap<>());
        JsonObject me = new JsonObject();
        me.add("entry", entry(from, b));
        me.addProperty("time", now);
        List<JsonObject> others = new ArrayList<>();
        g.forEach((jid, m) -> { if (!jid.equals(from)) others.add(m.getAsJsonObject("entry")); });
        g.put(from, me);
        myplugin.send("exchange", from, 107, list(0, others));
        for (JsonObject o : others) myplugin.send("exchange", Api.str(o, "user"), 107, list(1, List.of(me.getAsJsonObject("entry"))));
    }

    void leaveGroup(String from, String password) {
        LinkedHashMap<String, JsonObject> g = groups.get(password);
        JsonObject me = g == null ? null : g.remove(from);
        if (me == null) return;
        for (String jid : g.keySet()) myplugin.send("exchange", jid, 107, list(2, List.of(me.getAsJsonObject("entry"))));
        if (g.isEmpty()) groups.remove(password);
    }

    void reportPlace(String from, JsonObject b) {
        double lat, lon;
        try {
            lat = b.get("latitude").getAsDouble();
            lon = b.get("longitude").getAsDouble();
        } catch (RuntimeException e) {
            System.out.println("XMPP 103 without a usable position from " + from);
            return;
        }
        long now = System.currentTimeMillis();
        nearby.values().removeIf(p -> now - p.get("time").getAsLong() > NEARBY_TTL_MS);
        JsonObject me = new JsonObject();
        me.add("entry", entry(from, b));
        me.addProperty("lat", lat);
        me.addProperty("lon", lon);
        me.addProperty("time", now);
        nearby.put(from, me);
        List<JsonObject> near = new ArrayList<>();
        List<String> nearJids = new ArrayList<>();
        nearby.forEach((jid, p) -> {
            if (!jid.equals(from) && meters(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()) <= NEARBY_METERS) {
                near.add(p.getAsJsonObject("entry"));
                nearJids.add(jid);
            }
        });
        myplugin.send("exchange", from, 104, list(0, near));
        for (String jid : nearJids) myplugin.send("exchange", jid, 104, list(1, List.of(me.getAsJsonObject("entry"))));
    }

    void leavePlace(String from) {
        JsonObject me = nearby.remove(from);
        if (me == null) return;
        double lat = me.get("lat").getAsDouble(), lon = me.get("lon").getAsDouble();
        nearby.forEach((jid, p) -> {
            if (meters(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()) <= NEARBY_METERS) {
                myplugin.send("exchange", jid, 104, list(2, List.of(me.getAsJsonObject("entry"))));
            }
        });
    }

    /** Great-circle distance (haversine) in metres. */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** 109: a copy to every receiver (uid, or mobile resolved to an account), held until that receiver's 110. */
    void relayCard(JsonObject b) {
        for (String k : new String[]{"nickname", "headurl", "fromuser", "touser"}) if (!b.has(k) || b.get(k).isJsonNull()) b.addProperty(k, "");
        JsonElement card = b.get("card");
        if (card != null && card.isJsonPrimitive()) {
            JsonObject parsed = Backend.parseJson(card.getAsString());
            if (parsed != null) b.add("card", parsed);
        }
        if (card == null || !b.get("card").isJsonObject()) {
            System.out.println("XMPP 109 without a card object dropped");
            return;
        }
        for (String to : Api.str(b, "touser").split("[\\t,;]")) {
            to = to.trim();
            if (to.isEmpty()) continue;
            String key;
            if (to.matches("[+\\d\\s-]{7,}")) {
                String m = Api.mobile11(to);
                Api.User u;
                synchronized (api) {
                    u = api.byMobile(m);
                }
                key = u != null ? u.uid : "m:" + m;
            } else {
                key = localpart(to.contains("@") ? to : to + "@");
            }
            JsonObject copy = b.deepCopy();
            copy.addProperty("touser", to);
            if (!key.startsWith("m:") && hello.contains(key) && remotecard.send("exchange", key + "@" + HOST, 109, copy.toString())) continue;
            pendingCards.computeIfAbsent(key, k -> new ArrayList<>()).add(copy.toString());
            System.out.println("XMPP 109 for " + to + " held until " + key + " says hello");
        }
    }

    void sayHello(String uid) {
        hello.add(uid);
        Api.User u;
        synchronized (api) {
            u = api.byUid(uid);
        }
        for (String key : new String[]{uid, u != null && u.mobile != null ? "m:" + u.mobile : null}) {
            List<String> held = key == null ? null : pendingCards.remove(key);
            if (held == null) continue;
            List<String> failed = new ArrayList<>();
            for (String body : held) if (!remotecard.send("exchange", uid + "@" + HOST, 109, body)) failed.add(body);
            if (!failed.isEmpty()) pendingCards.put(key, failed);
        }
    }

    void storeFeedback(String from, JsonObject b, String body) {
        JsonObject f = new JsonObject();
        f.addProperty("from", from);
        f.addProperty("uid", b != null && !Api.str(b, "fromuser").isEmpty() ? Api.lower(Api.str(b, "fromuser")) : localpart(from));
        f.addProperty("device", Api.str(b, "device"));
        f.addProperty("version", Api.str(b, "version"));
        f.addProperty("msg", b != null ? Api.str(b, "msg") : body);
        f.addProperty("time", System.currentTimeMillis() / 1000);
        feedback.add(f);
        System.out.println("FEEDBACK from " + Api.str(f, "uid") + ": " + Api.str(f, "msg"));
    }

    /** The operator's answer to a feedback (hook): 112 with the plain text, to uid or to the latest feedback's sender. */
    synchronized JsonObject feedbackReply(String uid, String text) {
        if (text == null || text.isEmpty()) return Api.fail("text is required");
        if (uid == null || uid.isEmpty()) {
            if (feedback.isEmpty()) return Api.fail("no feedback to reply to; give uid");
            uid = Api.str(feedback.get(feedback.size() - 1), "uid");
        }
        uid = Api.lower(uid);
        if (!remotecard.send("qa", uid + "@" + HOST, 112, text)) return Api.fail("XMPP component not connected");
        JsonObject f = new JsonObject();
        f.addProperty("reply", text);
        f.addProperty("uid", uid);
        f.addProperty("time", System.currentTimeMillis() / 1000);
        feedback.add(f);
        JsonObject o = Api.ok("ok");
        o.addProperty("to", uid + "@" + HOST);
        return o;
    }

    /** Sends 113 for every meeting message of the user's meetings not yet delivered (all listeners when uid is null). */
    synchronized int deliverMeetingMessages(String uid) {
        int sent = 0;
        for (String u : uid != null ? List.of(uid) : new ArrayList<>(meetingListeners)) {
            List<JsonObject> msgs = new ArrayList<>();
            synchronized (api) {
                Api.User user = api.byUid(u);
                if (user == null || user.mobile == null) continue;
                Set<String> mids = new LinkedHashSet<>();
                api.meetingsOf(user.mobile).forEach(m -> mids.add(Api.str(m, "mid")));
                for (JsonObject msg : api.meetingMsgs) if (mids.contains(Api.str(msg, "meetingid"))) msgs.add(msg.deepCopy());
            }
            Set<String> done = deliveredMeetingMsgs.computeIfAbsent(u, k -> new LinkedHashSet<>());
            for (JsonObject msg : msgs) {
                if (done.contains(Api.str(msg, "id"))) continue;
                JsonObject body = new JsonObject();
                for (String k : new String[]{"msg", "meetingid", "title", "url", "msgtype", "msgtime", "coverurl"}) body.addProperty(k, Api.str(msg, k));
                body.addProperty("coverurl", Api.absolute(Api.str(msg, "coverurl")));
                if (remotecard.send("hytmsg", u + "@" + HOST, 113, body.toString())) {
                    done.add(Api.str(msg, "id"));
                    sent++;
                }
            }
        }
        return sent;
    }

    synchronized JsonObject state() {
        JsonObject o = new JsonObject();
        o.addProperty("myplugin", myplugin.ready ? "connected" : "down");
        o.addProperty("remotecard", remotecard.ready ? "connected" : "down");
        o.add("groups", Backend.GSON.toJsonTree(groups));
        o.add("nearby", Backend.GSON.toJsonTree(nearby));
        o.add("pendingcards", Backend.GSON.toJsonTree(pendingCards));
        o.add("hello", Backend.GSON.toJsonTree(hello));
        o.add("meetinglisteners", Backend.GSON.toJsonTree(meetingListeners));
        o.add("feedback", Backend.GSON.toJsonTree(feedback));
        return o;
    }
}

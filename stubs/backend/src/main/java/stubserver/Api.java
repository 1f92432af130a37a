/*
 * Replacement of the app's backend for local runs: the API logic and the in-memory data (users, SMS codes, card
 * metadata, sync logs, backups, shares, business shows, mails) plus the catalogue read from catalogue.json
 * (backgrounds, meetings, app version, start page). Every answer is JSON; success is "errorcode":1 (meetings:
 * "code":1). Written from what the client sends and reads (shared/docs/server.md); not the product's server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Api {
    Xmpp xmpp;
    final Path data;
    final Path files;
    final SecureRandom rnd = new SecureRandom();

    // catalogue (catalogue.json, changeable through the /__stub/ hooks)
    final List<JsonObject> backgrounds = new ArrayList<>();
    final List<JsonObject> meetings = new ArrayList<>();
    final List<JsonObject> meetingMsgs = new ArrayList<>();
    JsonObject appversion = new JsonObject();
    JsonObject startpage = new JsonObject();

    // state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();      // mobile|purpose -> {code, expiry ms}
    final Map<String, JsonObject> lastSms = new HashMap<>();     // mobile -> last code issued
    final Map<String, JsonObject> cards = new LinkedHashMap<>(); // card uuid -> metadata reported by create/updateCard
    final Map<Integer, Integer> backgroundUse = new HashMap<>();
    final Map<String, SyncState> sync = new HashMap<>();
    final Map<String, List<JsonObject>> backups = new HashMap<>();
    int nextBackupId = 1;
    final Map<String, JsonObject> shares = new LinkedHashMap<>();
    final Map<String, JsonObject> shows = new LinkedHashMap<>();
    int nextShowId = 1001;
    final List<JsonObject> mails = new ArrayList<>();
    final List<JsonObject> errorLogs = new ArrayList<>();

    static final class User {
        String uid, account, mobile, password, nickname, email, headimgurl, unionid, wxnickname;
        boolean temp;
        long created = System.currentTimeMillis() / 1000;
        final Set<String> tokens = new LinkedHashSet<>();
    }

    static final class SyncState {
        String anchor = "0";
        final LinkedHashMap<String, JsonObject> records = new LinkedHashMap<>(); // ismycard:carduuid -> Syncdata
        final List<JsonObject> groups = new ArrayList<>();                        // Synclogwithanchor
    }

    Api(Path catalogue, Path data) throws IOException {
        this.data = data;
        this.files = data.resolve("files");
        Files.createDirectories(files);
        JsonObject c = JsonParser.parseString(Files.readString(catalogue)).getAsJsonObject();
        c.getAsJsonArray("backgrounds").forEach(e -> backgrounds.add(e.getAsJsonObject()));
        c.getAsJsonArray("meetings").forEach(e -> meetings.add(e.getAsJsonObject()));
        if (c.has("meetingmsgs")) c.getAsJsonArray("meetingmsgs").forEach(e -> meetingMsgs.add(e.getAsJsonObject()));
        for (int i = 0; i < meetingMsgs.size(); i++) meetingMsgs.get(i).addProperty("id", "c" + (i + 1));
        appversion = c.getAsJsonObject("appversion");
        startpage = c.getAsJsonObject("startpage");
    }

    // ---------------------------------------------------------------- JSON API

    synchronized JsonObject call(String op, JsonObject r) {
        switch (op) {
            case "user/registTempAccountv2": return registTemp(r);
            case "user/getLoginSms": return smsFor(r, "login");
            case "user/loginSms": return loginSms(r);
            case "user/loginPwd": case "user/login": return loginPwd(r);
            case "user/refreshLogin": return refreshLogin(r);
            case "user/registSmsCode": return smsFor(r, "register");
            case "user/registUser": return registUser(r);
            case "user/forgetSmsCode": return smsFor(r, "forget");
            case "user/forgetUser": return forgetUser(r);
            case "user/setPassword": return setPassword(r);
            case "user/resetMobileSmsCode": return smsFor(r, "resetMobile");
            case "user/resetMobilev2": case "user/resetMobile": return resetMobile(r);
            case "user/userinfoRefreshv2": case "user/userinfoRefresh": return rename(r);
            case "user/loginWxApp": return loginWx(r);
            case "user/appBindWx": return bindWx(r);
            case "user/unBindWx": return unbindWx(r);
            case "card/createCardv2": case "card/updateCardv2": case "card/createCard": case "card/updateCard": return saveCard(r);
            case "card/deleteCard": case "card/deleteCardv2": return deleteCard(r);
            case "card/queryInfo": case "card/queryInfov2": return queryInfo(r);
            case "card/getSyncDataExv2": return getSyncData(r);
            case "card/setSyncLogExv2": return setSyncLog(r);
            case "card/getSyncLogExv2": return getSyncLog(r);
            case "card/queryBackupListv2": return backupList(r);
            case "card/queryBackupContentv2": return backupContent(r);
            case "card/uploadBackupv2": return uploadBackup(r);
            case "card/delUserBackupv2": backups.remove(lower(s(r, "uid"))); return ok("备份已清除");
            case "card/queryCardBackgroundv2": return searchBackgrounds(r);
            case "card/queryHotCardBackgroundv2": return hotBackgrounds(r);
            case "card/queryYzxv2": return queryShows(r);
            case "card/deleteYzx": return deleteShow(r);
            case "card/queryYzxUpdateTimev2": return showTimes(r);
            case "card/setWxCardSharev2": return setShare(r);
            case "card/getWxCardSharev2": return getShare(r);
            case "card/exportCard": return exportCards(r);
            case "card/queryAppVersion": return appVersion(r);
            case "card/queryStartpage": return startPage();
            case "queryMeeting": return queryMeeting(r);
            default: return fail("未知接口: " + op);
        }
    }

    // ---------------------------------------------------------------- accounts

    JsonObject registTemp(JsonObject r) {
        String account = s(r, "account");
        User u = null;
        for (User x : users.values()) if (x.temp && account != null && account.equals(x.account)) u = x;
        if (u == null) {
            u = newUser();
            u.temp = true;
            u.account = account;
            u.password = s(r, "password", "pwd");
        }
        JsonObject o = ok("注册成功");
        o.addProperty("uid", u.uid);
        return o;
    }

    JsonObject smsFor(JsonObject r, String purpose) {
        String m = mobile11(s(r, "mobile", "account", "phone", "newmobile"));
        if (!validMobile(m)) return fail("手机号格式错误");
        User u = byMobile(m);
        switch (purpose) {
            case "register":
                if (u != null && !empty(u.password)) return fail("该手机号已注册");
                break;
            case "forget":
                if (u == null) return fail("该手机号还未注册过");
                break;
            case "resetMobile":
                if (u != null) return fail("该手机号已被使用");
                break;
            default:
        }
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        smsCodes.put(m + "|" + purpose, new String[]{code, String.valueOf(System.currentTimeMillis() + 600_000)});
        JsonObject rec = new JsonObject();
        rec.addProperty("mobile", "86" + m);
        rec.addProperty("code", code);
        rec.addProperty("purpose", purpose);
        rec.addProperty("time", System.currentTimeMillis() / 1000);
        lastSms.put(m, rec);
        System.out.println("SMS to 86" + m + ": " + code + " (" + purpose + ")");
        return ok("验证码已发送");
    }

    boolean takeCode(String m, String purpose, String code) {
        String[] c = smsCodes.get(m + "|" + purpose);
        if (c == null || code == null || System.currentTimeMillis() > Long.parseLong(c[1]) || !c[0].equals(code.trim())) return false;
        smsCodes.remove(m + "|" + purpose);
        return true;
    }

    static String code(JsonObject r) {
        return s(r, "smscode", "code", "rwcode", "smsCode");
    }

    JsonObject loginSms(JsonObject r) {
        String m = mobile11(s(r, "mobile", "account", "phone"));
        if (!validMobile(m)) return fail("手机号格式错误");
        if (!takeCode(m, "login", code(r))) return fail("验证码错误");
        User u = byMobile(m);
        if (u == null) {
            u = newUser();
            u.mobile = m;
            u.account = "86" + m;
        }
        u.temp = false;
        return login(u, "登录成功");
    }

    JsonObject loginPwd(JsonObject r) {
        String m = mobile11(s(r, "mobile", "account", "phone"));
        User u = byMobile(m);
        String pwd = s(r, "password", "pwd");
        if (u == null || empty(u.password) || !u.password.equals(pwd)) return fail("账号或密码错误");
        return login(u, "登录成功");
    }

    JsonObject login(User u, String msg) {
        String token = randomToken(32);
        u.tokens.add(token);
        JsonObject o = ok(msg);
        o.addProperty("token", token);
        o.addProperty("uid", u.uid);
        o.add("userinfo", userinfo(u));
        o.add("userInfo", userinfo(u));
        return o;
    }

    JsonObject refreshLogin(JsonObject r) {
        User u = byUid(s(r, "uid"));
        String token = s(r, "token");
        if (u == null || token == null || !u.tokens.contains(token)) return fail("登录已过期，请重新登录");
        return withUser(ok("ok"), u);
    }

    JsonObject registUser(JsonObject r) {
        String m = mobile11(s(r, "mobile", "account", "phone"));
        if (!validMobile(m)) return fail("手机号格式错误");
        if (!takeCode(m, "register", code(r))) return fail("验证码有误");
        User u = byMobile(m);
        if (u != null && !empty(u.password)) return fail("该手机号已注册");
        if (u == null) {
            u = newUser();
            u.mobile = m;
            u.account = "86" + m;
        }
        u.temp = false;
        u.password = s(r, "password", "pwd");
        String nick = s(r, "nickname");
        if (!empty(nick)) u.nickname = b64text(nick);
        return withUser(ok("注册成功"), u);
    }

    JsonObject forgetUser(JsonObject r) {
        String m = mobile11(s(r, "mobile", "account", "phone"));
        User u = byMobile(m);
        if (u == null) return fail("该手机号还未注册过");
        if (!takeCode(m, "forget", code(r))) return fail("验证码有误");
        String np = s(r, "newpassword", "newpwd", "newPassword", "password");
        if (empty(np)) return fail("请输入新密码");
        u.password = np;
        return ok("密码重置成功");
    }

    JsonObject setPassword(JsonObject r) {
        User u = s(r, "uid") != null ? byUid(s(r, "uid")) : byMobile(mobile11(s(r, "mobile", "account", "phone")));
        if (u == null || empty(u.password) || !u.password.equals(s(r, "password", "oldpassword", "pwd"))) return fail("请输入正确的密码");
        String np = s(r, "newpassword", "newpwd", "newPassword");
        if (empty(np)) return fail("请输入新密码");
        u.password = np;
        return ok("密码修改成功");
    }

    JsonObject resetMobile(JsonObject r) {
        User u = s(r, "uid") != null ? byUid(s(r, "uid")) : byMobile(mobile11(s(r, "mobile")));
        String nm = mobile11(s(r, "uid") != null ? s(r, "mobile", "newmobile", "phone") : s(r, "newmobile"));
        if (u == null) return fail("用户不存在");
        if (!validMobile(nm)) return fail("手机号格式错误");
        if (!takeCode(nm, "resetMobile", code(r))) return fail("验证码错误");
        User other = byMobile(nm);
        if (other != null && other != u) return fail("该手机号已被使用");
        u.mobile = nm;
        u.account = "86" + nm;
        u.temp = false;
        return withUser(ok("手机号修改成功"), u);
    }

    JsonObject rename(JsonObject r) {
        User u = byUid(s(r, "uid"));
        if (u == null) return fail("用户不存在");
        String nick = s(r, "nickname", "name");
        if (empty(nick)) return fail("昵称不能为空");
        u.nickname = b64text(nick);
        String email = s(r, "email");
        if (!empty(email)) u.email = email;
        return withUser(ok("修改成功"), u);
    }

    /** WeChat hands the app a one-off code; here any code stands for a stable WeChat identity derived from it. */
    static String unionidOf(String code) {
        return "wx_" + sha1(code).substring(0, 24);
    }

    JsonObject loginWx(JsonObject r) {
        String code = s(r, "code");
        if (empty(code)) return fail("微信授权失败");
        String unionid = unionidOf(code);
        User u = null;
        for (User x : users.values()) if (unionid.equals(x.unionid)) u = x;
        if (u == null) {
            u = newUser();
            u.unionid = unionid;
            u.wxnickname = "微信用户" + unionid.substring(unionid.length() - 4);
            u.nickname = u.wxnickname;
        }
        u.temp = false;
        return login(u, "登录成功");
    }

    JsonObject bindWx(JsonObject r) {
        User u = byUid(s(r, "uid"));
        String code = s(r, "code");
        if (u == null) return fail("用户不存在");
        if (empty(code)) return fail("微信授权失败");
        String unionid = unionidOf(code);
        for (User x : users.values()) if (x != u && unionid.equals(x.unionid)) return fail("该微信已绑定其他账号");
        u.unionid = unionid;
        u.wxnickname = "微信用户" + unionid.substring(unionid.length() - 4);
        return withUser(ok("绑定成功"), u);
    }

    JsonObject unbindWx(JsonObject r) {
        User u = byUid(s(r, "uid"));
        if (u == null) return fail("用户不存在");
        if (empty(u.unionid)) return fail("尚未绑定微信");
        u.unionid = null;
        u.wxnickname = null;
        return withUser(ok("解绑成功"), u);
    }

    User newUser() {
        User u = new User();
        do u.uid = randomToken(20); while (users.containsKey(u.uid));
        users.put(u.uid, u);
        return u;
    }

    User byUid(String uid) {
        return uid == null ? null : users.get(lower(uid));
    }

    /** The account holding this 11-digit mobile; a real account wins over a temp one. */
    User byMobile(String m) {
        if (m == null) return null;
        User found = null;
        for (User u : users.values()) {
            if (m.equals(u.mobile) && (found == null || found.temp)) found = u;
        }
        return found;
    }

    JsonObject withUser(JsonObject o, User u) {
        o.add("userinfo", userinfo(u));
        o.add("userInfo", userinfo(u));
        return o;
    }

    /** Both the v2 UserInfo (uid, pwd, mobile, unionid, wxnickname, nickname, email, headimgurl) and the v1 User keys. */
    static JsonObject userinfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("account", u.account == null ? "" : u.account);
        o.addProperty("pwd", u.password == null ? "" : u.password);
        o.addProperty("mobile", u.mobile == null ? "" : "86" + u.mobile);
        o.addProperty("unionid", u.unionid == null ? "" : u.unionid);
        o.addProperty("wxnickname", u.wxnickname == null ? "" : URLEncoder.encode(u.wxnickname, StandardCharsets.UTF_8));
        o.addProperty("nickname", u.nickname == null ? "" : URLEncoder.encode(u.nickname, StandardCharsets.UTF_8));
        o.addProperty("email", u.email == null ? "" : u.email);
        o.addProperty("headimgurl", u.headimgurl == null ? "" : u.headimgurl);
        o.addProperty("status", 0);
        return o;
    }

    // ---------------------------------------------------------------- own cards' metadata

    JsonObject saveCard(JsonObject r) {
        String uuid = s(r, "uuid");
        if (empty(uuid)) return fail("缺少名片uuid");
        JsonObject meta = cards.computeIfAbsent(uuid, k -> new JsonObject());
        String oldBg = str(meta, "backgroundid");
        meta.addProperty("uuid", uuid);
        meta.addProperty("owner", lower(s(r, "uid", "mobile")));
        for (String[] k : new String[][]{{"userid", "userid", "userId", "uid"}, {"lastupdate", "lastupdate"}, {"version", "version"},
                {"headimgurl", "headimgurl"}, {"backgroundid", "backgroundid", "backgroundId", "tempid"}, {"backgroundurl", "backgroundurl"},
                {"yzxid", "yzxid"}, {"reserve1", "reserve1"}, {"reserve2", "reserve2"}, {"reserve3", "reserve3"}, {"reserve4", "reserve4"}}) {
            String v = s(r, java.util.Arrays.copyOfRange(k, 1, k.length));
            if (v != null) meta.addProperty(k[0], v);
        }
        String bg = str(meta, "backgroundid");
        JsonObject b = background(bg);
        if (b != null) {
            meta.addProperty("cardstyleid", str(b, "cardstyleid"));
            if (!bg.equals(oldBg)) backgroundUse.merge(b.get("tempid").getAsInt(), 1, Integer::sum);
        }
        return ok("保存成功");
    }

    JsonObject deleteCard(JsonObject r) {
        String uuid = s(r, "uuid");
        return cards.remove(uuid == null ? "" : uuid) == null ? fail("名片不存在") : ok("删除成功");
    }

    JsonObject queryInfo(JsonObject r) {
        JsonObject meta = cards.get(s(r, "uuid") == null ? "" : s(r, "uuid"));
        if (meta == null) return fail("名片不存在");
        JsonObject ci = new JsonObject();
        for (String k : new String[]{"uuid", "userid", "lastupdate", "version", "headimgurl", "backgroundid", "backgroundurl", "cardstyleid"}) {
            String v = str(meta, k);
            if (!empty(v)) ci.addProperty(k, v);
        }
        if (ci.has("userid")) ci.addProperty("userId", str(ci, "userid"));
        if (ci.has("backgroundid")) ci.addProperty("backgroundId", str(ci, "backgroundid"));
        String yzx = str(meta, "yzxid");
        if (!empty(yzx) && shows.containsKey(yzx)) ci.addProperty("yzxid", yzx);
        JsonObject o = ok("ok");
        o.add("cardinfo", ci);
        return o;
    }

    // ---------------------------------------------------------------- sync (server.md §2.C)

    SyncState syncOf(JsonObject r) {
        String uid = lower(s(r, "uid"));
        return empty(uid) ? null : sync.computeIfAbsent(uid, k -> new SyncState());
    }

    JsonObject getSyncData(JsonObject r) {
        SyncState st = syncOf(r);
        if (st == null) return fail("用户不存在");
        JsonObject o = ok("ok");
        o.addProperty("lastanchor", st.anchor);
        JsonArray list = new JsonArray();
        st.records.values().forEach(list::add);
        o.add("syncdata", list);
        return o;
    }

    JsonObject setSyncLog(JsonObject r) {
        SyncState st = syncOf(r);
        if (st == null) return fail("用户不存在");
        String last = s(r, "lastanchor");
        if (!(empty(last) ? "0" : last).equals(st.anchor)) return result(-1, "同步锚点不一致，请先获取最新日志");
        JsonArray entries = new JsonArray();
        String log = s(r, "synclog");
        for (String rec : log == null ? new String[0] : log.split("\t")) {
            String[] f = rec.split(",", 4);
            if (f.length < 3 || f[0].isBlank()) continue;
            String card = f.length > 3 ? f[3].replaceAll("\\s", "") : "";
            if (card.isEmpty()) card = Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8));
            JsonObject e = new JsonObject();
            e.addProperty("ismycard", f[1].trim());
            e.addProperty("opttype", f[2].trim());
            e.addProperty("carduuid", f[0].trim());
            e.addProperty("card", card);
            entries.add(e);
            String key = f[1].trim() + ":" + f[0].trim();
            if ("3".equals(f[2].trim())) {
                st.records.remove(key);
            } else {
                JsonObject d = new JsonObject();
                d.addProperty("ismycard", f[1].trim());
                d.addProperty("carduuid", f[0].trim());
                d.addProperty("card", card);
                st.records.put(key, d);
            }
        }
        if (entries.size() > 0) { // an empty group would stall the client, so none is stored
            long prev = st.anchor.matches("\\d+") ? Long.parseLong(st.anchor) : 0;
            st.anchor = String.valueOf(Math.max(prev + 1, System.currentTimeMillis()));
            JsonObject g = new JsonObject();
            g.addProperty("lastanchor", st.anchor);
            g.add("synclog", entries);
            st.groups.add(g);
        }
        JsonObject o = ok("ok");
        o.addProperty("lastanchor", st.anchor);
        return o;
    }

    JsonObject getSyncLog(JsonObject r) {
        SyncState st = syncOf(r);
        if (st == null) return fail("用户不存在");
        String last = s(r, "lastanchor");
        last = empty(last) ? "0" : last;
        if (last.equals(st.anchor)) return result(-3, "没有新的同步日志");
        int idx = -1;
        for (int i = 0; i < st.groups.size(); i++) if (last.equals(str(st.groups.get(i), "lastanchor"))) idx = i;
        if (idx < 0) return result(-1, "需要重新同步全部数据");
        JsonArray groups = new JsonArray();
        for (int i = idx + 1; i < st.groups.size(); i++) groups.add(st.groups.get(i));
        JsonObject o = ok("ok");
        o.addProperty("lastanchor", st.anchor);
        o.add("synclogwithanchor", groups);
        return o;
    }

    // ---------------------------------------------------------------- backups (server.md §2.D)

    List<JsonObject> backupsOf(JsonObject r) {
        String uid = lower(s(r, "uid"));
        return empty(uid) ? null : backups.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    JsonObject backupList(JsonObject r) {
        List<JsonObject> list = backupsOf(r);
        if (list == null) return fail("用户不存在");
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) { // newest first
            JsonObject b = list.get(i).deepCopy();
            b.remove("content");
            out.add(b);
        }
        JsonObject o = ok("ok");
        o.add("backupinfolist", out);
        return o;
    }

    JsonObject backupContent(JsonObject r) {
        List<JsonObject> list = backupsOf(r);
        if (list == null) return fail("用户不存在");
        boolean all = "1".equals(s(r, "isreturnalldata"));
        JsonArray out = new JsonArray();
        for (JsonObject b : list) {
            if (str(b, "backupid").equals(s(r, "backupid"))) {
                for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("content").entrySet()) {
                    JsonObject c = e.getValue().getAsJsonObject().deepCopy();
                    if (!all) c.remove("data");
                    out.add(c);
                }
            }
        }
        JsonObject o = ok("ok");
        o.add("backupcontent", out);
        return o;
    }

    JsonObject uploadBackup(JsonObject r) {
        List<JsonObject> list = backupsOf(r);
        if (list == null) return fail("用户不存在");
        JsonObject content = list.isEmpty() ? new JsonObject() : list.get(list.size() - 1).getAsJsonObject("content").deepCopy();
        List<JsonObject> del = backupRecords(s(r, "del")), upd = backupRecords(s(r, "update")), add = backupRecords(s(r, "add"));
        del.forEach(c -> content.remove(str(c, "uuid")));
        upd.forEach(c -> content.add(str(c, "uuid"), c));
        add.forEach(c -> content.add(str(c, "uuid"), c));
        JsonObject b = new JsonObject();
        int id = nextBackupId++;
        b.addProperty("backupid", id);
        b.addProperty("backuptimestamp", System.currentTimeMillis() / 1000);
        b.addProperty("backupcount", content.size());
        b.addProperty("addcount", add.size());
        b.addProperty("updatecount", upd.size());
        b.addProperty("delcount", del.size());
        b.add("content", content);
        list.add(b);
        JsonObject o = ok("备份成功");
        o.addProperty("backupid", id);
        return o;
    }

    /** "uuid,version,type,base64data" records joined by TAB. */
    static List<JsonObject> backupRecords(String s) {
        List<JsonObject> out = new ArrayList<>();
        if (s == null) return out;
        for (String rec : s.split("\t")) {
            String[] f = rec.split(",", 4);
            if (f.length < 1 || f[0].isBlank()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("uuid", f[0].trim());
            c.addProperty("version", f.length > 1 ? toInt(f[1], 1) : 1);
            c.addProperty("type", f.length > 2 ? toInt(f[2], 2) : 2);
            c.addProperty("data", f.length > 3 ? f[3].replaceAll("\\s", "") : "");
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- backgrounds

    JsonObject background(String tempid) {
        for (JsonObject b : backgrounds) if (str(b, "tempid").equals(tempid)) return b;
        return null;
    }

    static JsonObject bgJson(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("tempid", b.get("tempid").getAsInt());
        o.addProperty("name", str(b, "name"));
        o.addProperty("file", str(b, "file"));
        o.addProperty("cardstyleid", str(b, "cardstyleid"));
        return o;
    }

    JsonObject searchBackgrounds(JsonObject r) {
        String kw = s(r, "keyword", "key", "search", "name", "bgname");
        kw = kw == null ? "" : b64text(kw).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : backgrounds) {
            if (kw.isEmpty() || (str(b, "name") + " " + str(b, "tags")).toLowerCase(Locale.ROOT).contains(kw)) hits.add(b);
        }
        // no hit is an empty list (errorcode 1): the app then offers its custom-design button
        return page(hits, s(r, "limit", "page"));
    }

    JsonObject hotBackgrounds(JsonObject r) {
        List<JsonObject> sorted = new ArrayList<>(backgrounds);
        sorted.sort(Comparator.comparing((JsonObject b) -> -backgroundUse.getOrDefault(b.get("tempid").getAsInt(), 0))
                .thenComparing(b -> b.get("tempid").getAsInt()));
        return page(sorted, s(r, "limit", "page"));
    }

    static JsonObject page(List<JsonObject> list, String limit) {
        int off = 0, count = 20;
        if (limit != null) {
            String[] p = limit.split(",");
            if (p.length == 2) { off = toInt(p[0], 0); count = toInt(p[1], 20); } else count = toInt(p[0], 20);
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(off, 0); i < list.size() && out.size() < count; i++) out.add(bgJson(list.get(i)));
        JsonObject o = ok("ok");
        o.add("background", out);
        return o;
    }

    // ---------------------------------------------------------------- business shows

    JsonObject queryShows(JsonObject r) {
        String uid = lower(s(r, "uid"));
        JsonArray out = new JsonArray();
        for (JsonObject sh : shows.values()) {
            if (!str(sh, "owner").equals(uid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(sh, "id"));
            o.addProperty("edittime", sh.get("edittime").getAsLong());
            o.addProperty("name", str(sh, "name"));
            o.addProperty("dtype", str(sh, "dtype"));
            out.add(o);
        }
        JsonObject o = ok("ok");
        o.add("yzxinfo", out);
        return o;
    }

    JsonObject deleteShow(JsonObject r) {
        JsonObject sh = shows.get(s(r, "yzxid", "id") == null ? "" : s(r, "yzxid", "id"));
        if (sh == null || !str(sh, "owner").equals(lower(s(r, "uid")))) return fail("商务秀不存在");
        shows.remove(str(sh, "id"));
        return ok("删除成功");
    }

    JsonObject showTimes(JsonObject r) {
        JsonArray out = new JsonArray();
        String list = s(r, "uuidlist");
        for (String uuid : list == null ? new String[0] : list.split(",")) {
            JsonObject meta = cards.get(uuid.trim());
            JsonObject sh = meta == null ? null : shows.get(str(meta, "yzxid"));
            if (sh == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid.trim());
            o.addProperty("coverurl", absolute(str(sh, "coverurl")));
            o.addProperty("zancount", sh.get("zancount").getAsInt());
            o.addProperty("viewcount", sh.get("viewcount").getAsInt());
            o.addProperty("yzxname", str(sh, "name"));
            o.addProperty("yzxupdatetime", str(sh, "edittime"));
            out.add(o);
        }
        JsonObject o = ok("ok");
        o.add("yzxupdatetimelist", out);
        o.add("yzxUpdateTimeObj", out);
        return o;
    }

    // ---------------------------------------------------------------- sharing

    /** Codes are what MainActivity takes from the clipboard after "bTc": 5+ letters/digits, never containing "bTc". */
    String newShareCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
            String c = sb.toString();
            if (!c.contains("bTc") && !shares.containsKey(c)) return c;
        }
    }

    JsonObject setShare(JsonObject r) {
        String carddata = s(r, "carddata");
        if (empty(carddata)) return fail("名片数据为空");
        JsonObject sh = new JsonObject();
        String code = newShareCode();
        sh.addProperty("code", code);
        sh.addProperty("uid", lower(s(r, "uid")));
        sh.addProperty("uuid", s(r, "uuid"));
        sh.addProperty("carddata", carddata.replaceAll("\\s", ""));
        sh.addProperty("time", System.currentTimeMillis() / 1000);
        shares.put(code, sh);
        JsonObject o = ok("ok");
        o.addProperty("wxshareurl", "/mobile/card/share/" + code);
        return o;
    }

    JsonObject getShare(JsonObject r) {
        String code = s(r, "cardcode", "code");
        if (code != null && code.startsWith("bTc")) code = code.substring(3);
        JsonObject sh = code == null ? null : shares.get(code.trim());
        if (sh == null) return fail("识别码无效或已过期");
        JsonObject o = ok("ok");
        o.addProperty("carddata", str(sh, "carddata"));
        o.addProperty("uuid", str(sh, "uuid"));
        return o;
    }

    // ---------------------------------------------------------------- export, version, start page, meetings

    JsonObject exportCards(JsonObject r) {
        String email = s(r, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
        List<JsonObject> cardsIn = new ArrayList<>();
        for (JsonObject rec : backupRecords(s(r, "card"))) {
            JsonObject card = Backend.parseJson(b64text(str(rec, "data")));
            if (card != null) cardsIn.add(card);
        }
        if (cardsIn.isEmpty()) return fail("没有可导出的名片");
        boolean vcard = "2".equals(s(r, "exporttype"));
        try {
            Path dir = data.resolve("outbox").resolve(email.replaceAll("[^A-Za-z0-9@._-]", "_"));
            Files.createDirectories(dir);
            Path file = dir.resolve(System.currentTimeMillis() + (vcard ? ".vcf" : ".xls"));
            if (vcard) Export.vcard(cardsIn, file); else Export.excel(cardsIn, file);
            JsonObject mail = new JsonObject();
            mail.addProperty("to", email);
            mail.addProperty("subject", "名片导出（" + cardsIn.size() + "张）");
            mail.addProperty("body", "您好，您导出的" + cardsIn.size() + "张名片见附件（" + (vcard ? "vCard" : "Excel") + "格式）。");
            mail.addProperty("attachment", file.toAbsolutePath().toString());
            mail.addProperty("uid", lower(s(r, "uid")));
            mail.addProperty("time", System.currentTimeMillis() / 1000);
            mails.add(mail);
            System.out.println("MAIL to " + email + ": " + str(mail, "subject") + " [" + file.toAbsolutePath() + "]");
        } catch (IOException e) {
            e.printStackTrace();
            return fail("导出失败");
        }
        return ok("已发送到" + email);
    }

    JsonObject appVersion(JsonObject r) {
        String client = s(r, "clientversion", "version", "versionname", "appversion");
        String latest = str(appversion, "version");
        JsonObject o = ok("ok");
        o.addProperty("isupdate", compareVersions(latest, client) > 0 ? 1 : 0);
        o.addProperty("updateversion", latest);
        o.addProperty("updatemessage", str(appversion, "message"));
        o.addProperty("updateurl", str(appversion, "url"));
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? toInt(x[i].replaceAll("\\D", ""), 0) : 0, i < y.length ? toInt(y[i].replaceAll("\\D", ""), 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    JsonObject startPage() {
        if (empty(str(startpage, "url"))) return fail("暂无启动页");
        JsonObject o = ok("ok");
        o.addProperty("url", str(startpage, "url"));
        o.addProperty("uptime", str(startpage, "uptime"));
        return o;
    }

    List<JsonObject> meetingsOf(String mobile11) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : meetings) {
            for (JsonElement a : m.getAsJsonArray("attendees")) if (a.getAsString().equals(mobile11)) out.add(m);
        }
        return out;
    }

    JsonObject queryMeeting(JsonObject r) {
        JsonArray list = new JsonArray();
        for (JsonObject m : meetingsOf(mobile11(s(r, "mobile")))) {
            JsonObject c = m.deepCopy();
            c.remove("attendees");
            c.addProperty("meetingcoverurl", absolute(str(c, "meetingcoverurl")));
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", "ok");
        o.addProperty("errorcode", 1);
        o.add("meetinglist", list);
        return o;
    }

    // ---------------------------------------------------------------- multipart uploads

    JsonObject multipart(String op, Backend.Multipart m) throws IOException {
        String owner = lower(m.value("uid", "mobile"));
        owner = owner == null || !owner.matches("[a-z0-9_.@-]+") ? "anon" : owner;
        switch (op) {
            case "card/upErrorLogv2": case "card/upErrorLog": {
                Backend.Multipart.Part p = m.file("errfile");
                if (p == null) return fail("没有收到日志文件");
                Path dir = data.resolve("errorlogs").resolve(owner);
                Files.createDirectories(dir);
                Path f = dir.resolve(System.currentTimeMillis() + "-" + (p.filename == null ? "error.log" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_")));
                Files.write(f, p.data);
                synchronized (this) {
                    JsonObject rec = new JsonObject();
                    rec.addProperty("uid", owner);
                    rec.addProperty("file", f.toAbsolutePath().toString());
                    rec.addProperty("bytes", p.data.length);
                    errorLogs.add(rec);
                }
                return ok("上传成功");
            }
            case "user/upUserHeadv2": case "user/upUserHead": case "card/upCardHeadv2": case "card/upCardHead": {
                Backend.Multipart.Part p = m.file("icon");
                if (p == null) return fail("没有收到图片");
                String url = store(p.data, (op.startsWith("user/") ? "/mobile/user/image/" : "/mobile/card/image/") + owner + "/");
                JsonObject o = ok("上传成功");
                o.addProperty("iconurl", url);
                o.addProperty("imgurl", url);
                o.addProperty("headimgurl", url);
                if (op.startsWith("user/")) {
                    synchronized (this) {
                        User u = byUid(owner);
                        if (u != null) u.headimgurl = url;
                    }
                }
                return o;
            }
            case "card/cardOcrv2": case "card/cardOcr": {
                Backend.Multipart.Part p = m.file("icon");
                if (p == null) return fail("没有收到图片");
                String url = store(p.data, "/mobile/card/ocr/" + owner + "/");
                JsonObject card = Ocr.read(files.resolve(url.substring(1)), owner);
                if (card == null) {
                    JsonObject o = fail("未能识别名片信息，请重新拍摄清晰的名片");
                    o.addProperty("imgurl", url);
                    return o;
                }
                JsonObject o = ok("识别成功");
                o.addProperty("carddata", Base64.getEncoder().encodeToString(Backend.PRETTY.toJson(card).getBytes(StandardCharsets.UTF_8)));
                o.addProperty("imgurl", url);
                return o;
            }
            default:
                return fail("未知接口: " + op);
        }
    }

    /** Stores an uploaded picture under files/<dir> and returns the path it is served back at. */
    String store(byte[] bytes, String dir) throws IOException {
        String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png" : ".jpg";
        String path = dir + randomToken(16) + ext;
        Path f = files.resolve(path.substring(1));
        Files.createDirectories(f.getParent());
        Files.write(f, bytes);
        return path;
    }

    // ---------------------------------------------------------------- GET pages

    synchronized Backend.Page page(String path, JsonObject q, Path staticDir) throws IOException {
        Path up = files.resolve(path.substring(1)).normalize();
        if (up.startsWith(files) && Files.isRegularFile(up)) return new Backend.Page(mime(path), Files.readAllBytes(up));
        Path st = staticDir.resolve(path.substring(1)).normalize();
        if (st.startsWith(staticDir.normalize()) && Files.isRegularFile(st)) return new Backend.Page(mime(path), Files.readAllBytes(st));
        if (path.startsWith("/mobile/card/share/")) {
            JsonObject sh = shares.get(path.substring("/mobile/card/share/".length()));
            if (sh == null) return null;
            JsonObject card = Backend.parseJson(b64text(str(sh, "carddata")));
            return html("分享的名片", "<p>" + esc(Export.summary(card)) + "</p><p>复制识别码后打开App即可查看：</p><h2>bTc" + esc(str(sh, "code")) + "</h2>");
        }
        if (path.equals("/mobile/yzx.jsp") || path.equals("/bizcard/yzx.jsp") || path.equals("/show/preview")) {
            JsonObject sh = shows.get(str(q, "id"));
            if (sh == null && cards.containsKey(str(q, "uuid"))) sh = shows.get(str(cards.get(str(q, "uuid")), "yzxid"));
            if (sh == null) return html("商务秀", "<p>该商务秀不存在或已删除</p>");
            sh.addProperty("viewcount", sh.get("viewcount").getAsInt() + 1);
            return html(str(sh, "name"), "<p>" + esc(str(sh, "content")) + "</p>");
        }
        if (path.equals("/show/article_edit_login")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject sh : shows.values()) if (str(sh, "owner").equals(lower(str(q, "uid")))) sb.append("<li>").append(esc(str(sh, "name"))).append("</li>");
            return html("我的商务秀", sb.append("</ul>").toString());
        }
        if (path.equals("/mobile/qrjump")) return html("扫描结果", "<p>" + esc(str(q, "img")) + "</p>");
        if (path.equals("/mobile/designApply")) return html("名片模板定制", "<p>请留下您的设计需求和联系方式，设计师会尽快与您联系。</p>");
        if (path.startsWith("/news/news-list/")) {
            String mid = path.substring("/news/news-list/".length());
            StringBuilder sb = new StringBuilder("<ul>");
            for (JsonObject msg : meetingMsgs) if (str(msg, "meetingid").equals(mid)) sb.append("<li>").append(esc(str(msg, "title"))).append(": ").append(esc(str(msg, "msg"))).append("</li>");
            return html("会议消息", sb.append("</ul>").toString());
        }
        if (path.startsWith("/mobile/static/") && path.matches(".*\\.(jpg|jpeg|png)$")) {
            String color = null;
            for (JsonObject b : backgrounds) if (str(b, "file").equals(path)) color = str(b, "color");
            if (str(startpage, "url").equals(path)) color = str(startpage, "color");
            return new Backend.Page(mime(path), Images.render(path, color, path.contains("startpage")));
        }
        return null;
    }

    /** The app shows cover pictures by the address it is given: a path of this server becomes a full address. */
    static String absolute(String path) {
        return path != null && path.startsWith("/") ? "https://cards.example" + path : path;
    }

    static Backend.Page html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Backend.Page("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String mime(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        if (p.endsWith(".css")) return "text/css";
        if (p.endsWith(".js")) return "application/javascript";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- test hooks (/__stub/...)

    JsonObject hook(String name, JsonObject p) {
        switch (name) {
            case "sms": {
                synchronized (this) {
                    JsonObject rec = lastSms.get(mobile11(str(p, "mobile")));
                    if (rec == null) return fail("no code was sent to this mobile");
                    JsonObject o = ok("ok");
                    rec.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
                    return o;
                }
            }
            case "feedback-reply":
                return xmpp.feedbackReply(str(p, "uid"), str(p, "text"));
            case "state": {
                JsonObject x = xmpp.state(); // taken before this lock: the XMPP side locks itself, then this
                synchronized (this) {
                    JsonObject o = state(lower(str(p, "uid")));
                    o.add("xmpp", x);
                    return o;
                }
            }
            case "meeting-message": {
                JsonObject msg = new JsonObject();
                synchronized (this) {
                    if (meetings.stream().noneMatch(m -> str(m, "mid").equals(str(p, "meetingid")))) return fail("unknown meetingid");
                    msg.addProperty("id", "mm" + (meetingMsgs.size() + 1));
                    for (String k : new String[]{"meetingid", "title", "msg", "url", "coverurl"}) msg.addProperty(k, str(p, k));
                    msg.addProperty("msgtype", empty(str(p, "msgtype")) ? "1" : str(p, "msgtype"));
                    msg.addProperty("msgtime", String.valueOf(System.currentTimeMillis() / 1000));
                    meetingMsgs.add(msg);
                }
                int sent = xmpp.deliverMeetingMessages(null);
                JsonObject o = ok("ok");
                o.add("message", msg);
                o.addProperty("deliverednow", sent);
                return o;
            }
            default:
                synchronized (this) {
                    return hookLocked(name, p);
                }
        }
    }

    JsonObject hookLocked(String name, JsonObject p) {
        switch (name) {
            case "background": {
                int tempid = toInt(str(p, "tempid"), 0);
                if (tempid == 0) for (JsonObject b : backgrounds) tempid = Math.max(tempid, b.get("tempid").getAsInt() + 1);
                JsonObject b = new JsonObject();
                b.addProperty("tempid", tempid);
                b.addProperty("name", str(p, "name"));
                b.addProperty("file", empty(str(p, "file")) ? "/mobile/static/bg/b" + tempid + ".jpg" : str(p, "file"));
                b.addProperty("cardstyleid", empty(str(p, "cardstyleid")) ? "1" : str(p, "cardstyleid"));
                b.addProperty("tags", str(p, "tags"));
                b.addProperty("color", str(p, "color"));
                final int id = tempid;
                backgrounds.removeIf(x -> x.get("tempid").getAsInt() == id);
                backgrounds.add(b);
                return withObj("background", b);
            }
            case "meeting": {
                JsonObject m = new JsonObject();
                for (String k : new String[]{"mid", "meetingname", "meetingaddress", "starttime", "endtime", "meetingcoverurl"}) m.addProperty(k, str(p, k));
                if (empty(str(m, "mid"))) return fail("mid is required");
                if (empty(str(m, "starttime"))) m.addProperty("starttime", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
                if (empty(str(m, "endtime"))) m.addProperty("endtime", String.valueOf(Long.parseLong(str(m, "starttime")) + 7200));
                if (empty(str(m, "meetingcoverurl"))) m.addProperty("meetingcoverurl", "/mobile/static/meeting/" + str(m, "mid") + ".jpg");
                JsonArray att = new JsonArray();
                JsonElement a = p.get("attendees");
                if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(x -> att.add(mobile11(x.getAsString())));
                else if (a != null) for (String x : a.getAsString().split(",")) if (!x.isBlank()) att.add(mobile11(x));
                m.add("attendees", att);
                meetings.removeIf(x -> str(x, "mid").equals(str(m, "mid")));
                meetings.add(m);
                return withObj("meeting", m);
            }
            case "appversion":
                for (String k : new String[]{"version", "message", "url"}) if (p.has(k)) appversion.addProperty(k, str(p, k));
                return withObj("appversion", appversion);
            case "startpage":
                for (String k : new String[]{"url", "uptime", "color"}) if (p.has(k)) startpage.addProperty(k, str(p, k));
                return withObj("startpage", startpage);
            case "show": {
                String owner = lower(str(p, "uid"));
                if (byUid(owner) == null) return fail("unknown uid");
                JsonObject sh = new JsonObject();
                String id = String.valueOf(nextShowId++);
                sh.addProperty("id", id);
                sh.addProperty("owner", owner);
                sh.addProperty("name", empty(str(p, "name")) ? "我的商务秀" : str(p, "name"));
                sh.addProperty("content", str(p, "content"));
                sh.addProperty("dtype", empty(str(p, "dtype")) ? "2" : str(p, "dtype"));
                sh.addProperty("coverurl", empty(str(p, "coverurl")) ? "/mobile/static/show/cover" + id + ".jpg" : str(p, "coverurl"));
                sh.addProperty("edittime", System.currentTimeMillis() / 1000);
                sh.addProperty("zancount", 0);
                sh.addProperty("viewcount", 0);
                shows.put(id, sh);
                String carduuid = str(p, "carduuid");
                if (!empty(carduuid)) cards.computeIfAbsent(carduuid, k -> { JsonObject c = new JsonObject(); c.addProperty("uuid", k); c.addProperty("owner", owner); return c; })
                        .addProperty("yzxid", id);
                return withObj("show", sh);
            }
            default:
                return fail("unknown hook " + name + " (sms, background, meeting, appversion, startpage, show, feedback-reply, meeting-message, state)");
        }
    }

    /** Everything the server holds (for one uid's users/sync/backups when uid is given). */
    JsonObject state(String uid) {
        JsonObject o = ok("ok");
        JsonArray us = new JsonArray();
        users.values().stream().filter(u -> empty(uid) || u.uid.equals(uid)).forEach(u -> us.add(Backend.GSON.toJsonTree(u)));
        o.add("users", us);
        JsonObject sy = new JsonObject();
        sync.forEach((k, v) -> { if (empty(uid) || k.equals(uid)) sy.add(k, Backend.GSON.toJsonTree(v)); });
        o.add("sync", sy);
        JsonObject bk = new JsonObject();
        backups.forEach((k, v) -> { if (empty(uid) || k.equals(uid)) bk.add(k, Backend.GSON.toJsonTree(v)); });
        o.add("backups", bk);
        o.add("cards", Backend.GSON.toJsonTree(cards));
        o.add("shares", Backend.GSON.toJsonTree(shares));
        o.add("shows", Backend.GSON.toJsonTree(shows));
        o.add("mails", Backend.GSON.toJsonTree(mails));
        o.add("errorlogs", Backend.GSON.toJsonTree(errorLogs));
        o.add("backgrounduse", Backend.GSON.toJsonTree(backgroundUse));
        o.add("meetingmsgs", Backend.GSON.toJsonTree(meetingMsgs));
        return o;
    }

    static JsonObject withObj(String key, JsonObject v) {
        JsonObject o = ok("ok");
        o.add(key, v);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(String msg) {
        return result(1, msg);
    }

    static JsonObject fail(String msg) {
        return result(0, msg);
    }

    static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("errormessage", msg);
        return o;
    }

    /** First present, non-null value among the given key aliases, as a string. */
    static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        String v = o == null ? null : s(o, key);
        return v == null ? "" : v;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Keeps the digits and drops a leading 86 from a 13-digit number: the 11-digit form mobiles are compared on. */
    static String mobile11(String s) {
        if (s == null) return null;
        String d = s.replaceAll("\\D", "");
        if (d.length() == 13 && d.startsWith("86")) d = d.substring(2);
        return d.isEmpty() ? null : d;
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    /** Text the client sent Base64-encoded (nickname, keyword, card data); line breaks tolerated; raw text if it is no Base64. */
    static String b64text(String s) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(s.replaceAll("\\s", ""));
            return StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString();
        } catch (IllegalArgumentException | java.nio.charset.CharacterCodingException e) {
            return s;
        }
    }

    String randomToken(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(rnd.nextInt(abc.length())));
        return sb.toString();
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Replacement of the app's backend for local runs: the process entry point and the HTTPS side.
 * Serves https://<any host the app names>/... on 127.0.0.1:443 (com.sun.net.httpserver.HttpsServer, key store made
 * by stubs/start-servers.sh), routes on the path alone, answers every API call with HTTP 200 + JSON, checks X-KEY,
 * parses multipart uploads, serves uploaded files and static pages back, and offers test hooks under /__stub/.
 * The API logic lives in Api, the XMPP peers in Xmpp. Not the product's server: a stand-in written from the client.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    /** The two key strings the client signs with (AuthHttpUtil and HttpUtilsV2), used as they are. */
    static final String[] XKEY_KEYS = {"Q1RPV08xMjM=", "YOUR_AUTH_KEY"};

    final Api api;
    final Xmpp xmpp;
    final Path staticDir;

    Backend(Api api, Xmpp xmpp, Path staticDir) {
        this.api = api;
        this.xmpp = xmpp;
        this.staticDir = staticDir;
    }

    /** Arguments are key=value: port, keystore, storepass, catalogue, static, data, componentport; the XEP-0114
     *  component secret comes from the environment (STUB_COMPONENT_SECRET), as prosody's configuration reads it. */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : args) {
            int i = s.indexOf('=');
            if (i > 0) a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path data = Paths.get(a.getOrDefault("data", "stubs/run/data"));
        Files.createDirectories(data);
        Api api = new Api(Paths.get(a.getOrDefault("catalogue", "stubs/backend/catalogue.json")), data);
        Xmpp xmpp = new Xmpp(api, System.getenv().getOrDefault("STUB_COMPONENT_SECRET", "secret"), Integer.parseInt(a.getOrDefault("componentport", "5347")));
        api.xmpp = xmpp;
        xmpp.start();
        if (!xmpp.awaitConnected(30_000)) System.out.println("XMPP components not connected yet; retrying in the background");

        char[] pass = a.getOrDefault("storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(a.getOrDefault("keystore", "stubs/run/server.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(a.getOrDefault("port", "443"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Backend b = new Backend(api, xmpp, Paths.get(a.getOrDefault("static", "stubs/backend/static")));
        server.createContext("/", b::handle);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("backend listening on https://127.0.0.1:" + port);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/__stub/")) {
                JsonObject params = queryParams(ex.getRequestURI().getRawQuery());
                JsonObject json = parseJson(decode(body));
                if (json != null) json.entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
                sendJson(ex, api.hook(path.substring("/__stub/".length()), params));
            } else if ("POST".equals(ex.getRequestMethod()) && (path.startsWith("/mobile/user/") || path.startsWith("/mobile/card/")
                    || path.equals("/mobile/queryMeeting"))) {
                String op = path.substring("/mobile/".length());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                JsonObject resp;
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    resp = api.multipart(op, Multipart.parse(ct, body));
                } else if (!xkeyMatches(ex.getRequestHeaders().getFirst("X-KEY"), body)) {
                    resp = Api.fail("X-KEY mismatch");
                    if (op.equals("queryMeeting")) { resp.addProperty("code", 0); resp.addProperty("message", "X-KEY mismatch"); }
                } else {
                    JsonObject req = parseJson(decode(body));
                    resp = req == null ? Api.fail("请求格式错误") : api.call(op, req);
                }
                System.out.println("POST " + path + " -> " + brief(resp));
                sendJson(ex, resp);
            } else {
                Page page = api.page(path, queryParams(ex.getRequestURI().getRawQuery()), staticDir);
                if (page == null) {
                    System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, page.type, page.bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = Api.fail("服务器内部错误");
            sendJson(ex, err);
        } finally {
            ex.close();
        }
    }

    static String brief(JsonObject resp) {
        String s = resp.has("code") ? "code " + resp.get("code") : "errorcode " + resp.get("errorcode");
        return resp.has("errormessage") ? s + " " + resp.get("errormessage").getAsString() : s;
    }

    /** X-KEY = Base64(HMAC-SHA256(UTF-8 bytes of the key string, raw body bytes)); either key string is accepted. */
    static boolean xkeyMatches(String header, byte[] body) {
        if (header == null) return false;
        for (String key : XKEY_KEYS) {
            if (hmac(key, body).equals(header.trim())) return true;
        }
        return false;
    }

    static String hmac(String key, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client sends its JSON as ISO-8859-1; UTF-8 is tried first so either decodes. */
    static String decode(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    static JsonObject parseJson(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JsonObject queryParams(String raw) {
        JsonObject o = new JsonObject();
        if (raw == null) return o;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            o.addProperty(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A GET answer: bytes and their content type. */
    static final class Page {
        final String type;
        final byte[] bytes;

        Page(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** multipart/form-data parser (the JDK server has none): name -> part. */
    static final class Multipart {
        final Map<String, Part> parts = new HashMap<>();

        static final class Part {
            String name, filename, type;
            byte[] data;

            String text() {
                return new String(data, StandardCharsets.UTF_8).trim();
            }
        }

        String value(String... names) {
            for (String n : names) {
                Part p = parts.get(n);
                if (p != null) return p.text();
            }
            return null;
        }

        Part file(String... names) {
            for (String n : names) {
                Part p = parts.get(n);
                if (p != null && p.data.length > 0) return p;
            }
            for (Part p : parts.values()) {
                if (p.filename != null && p.data.length > 0) return p;
            }
            return null;
        }

        static Multipart parse(String contentType, byte[] body) {
            Multipart m = new Multipart();
            String boundary = null;
            for (String piece : contentType.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
            }
            if (boundary == null) return m;
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                Part p = new Part();
                for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attr(h, "name");
                        p.filename = attr(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.type = h.substring(13).trim();
                    }
                }
                int dataEnd = next - 2; // CRLF before the next delimiter
                p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
                if (p.name != null) m.parts.put(p.name, p);
                pos = next;
            }
            return m;
        }

        static String attr(String header, String key) {
            java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
            return mt.find() ? mt.group(1) : null;
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}

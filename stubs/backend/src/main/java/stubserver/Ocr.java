/*
 * Replacement of the app's backend for local runs: card OCR for cardOcrv2. Reads the uploaded picture with Debian's
 * tesseract-ocr (chi_sim+eng, page segmentation 4: one column of lines, so "label: value" rows stay whole) and sorts the lines it finds into the app's card item types (name 1, mobile 3,
 * telephone 4, fax 5, e-mail 6, company 7, department 8, address 9, zip 10, website 11, title 13, WeChat 14, QQ 15),
 * then writes a card in the exchange JSON format of JsonUtils.createMyCardGsonByDisableHtmlEscaping.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Ocr {
    private Ocr() {
    }

    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    static final Pattern URL = Pattern.compile("(?i)(https?://[^\\s,，]+|www\\.[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+(/[^\\s,，]*)?)");
    static final Pattern URL_LABEL = Pattern.compile("(?i)(网址|网站|web(site)?|url)\\s*:?\\s*([A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+(/\\S*)?)");
    static final Pattern NUMBER = Pattern.compile("\\+?\\d[\\d\\s()（）-]{5,}\\d");
    static final Pattern QQ = Pattern.compile("(?i)QQ\\s*:?\\s*(\\d{5,11})");
    static final Pattern WECHAT = Pattern.compile("(?i)(微信|wechat|weixin)\\s*(号)?\\s*:?\\s*([A-Za-z0-9_-]{5,})");
    static final Pattern ZIP = Pattern.compile("(?i)(邮编|邮政编码|zip|post\\s*code|P\\.?C\\.?)\\s*:?\\s*(\\d{6})");
    static final Pattern FAX = Pattern.compile("(?i)(传真|fax|\\bF\\s*:)");
    static final Pattern TEL = Pattern.compile("(?i)(电话|座机|办公|总机|\\btel|phone|\\bT\\s*:)");
    static final Pattern ADDRESS_LABEL = Pattern.compile("(?i)^(地址|住址|add(ress)?\\b)\\s*:?\\s*");
    static final Pattern ADDRESS_HAN = Pattern.compile("[省市区县镇路街道巷号楼室座层]|大厦|广场|园区|大道");
    static final Pattern ADDRESS_EN = Pattern.compile("(?i)\\b(road|rd\\.|street|st\\.|avenue|ave\\.|floor|building|suite|district|province)\\b");
    static final Pattern COMPANY = Pattern.compile("(?i)(公司|集团|有限|银行|大学|学院|研究院|研究所|事务所|工作室|医院|\\bco\\.|\\bltd\\b|\\binc\\b|\\bcorp|company|\\bgroup\\b|limited|\\bllc\\b)");
    static final Pattern DEPARTMENT = Pattern.compile("(?i)(\\p{IsHan}{1,10}(部|处|科|中心)$|department|\\bdept\\b)");
    static final Pattern TITLE = Pattern.compile("(?i)(经理|总监|总裁|主任|主管|工程师|董事|总经理|顾问|设计师|代表|专员|助理|教授|律师|会计师|创始人|合伙人|秘书|CEO|CTO|CFO|COO|manager|director|engineer|president|consultant|founder|partner|officer|designer|\\blead\\b|\\bhead\\b)");
    static final Pattern HAN_NAME = Pattern.compile("(姓名\\s*:?\\s*)?(\\p{IsHan}{2,4})");
    static final Pattern EN_NAME = Pattern.compile("[A-Z][a-z]+( [A-Z][a-z]+){1,2}");
    static final int[] ORDER = {1, 13, 7, 8, 3, 4, 5, 6, 9, 10, 11, 14, 15};

    /** The card read off the picture, or null when nothing was recognised (or tesseract failed). */
    static JsonObject read(Path image, String owner) {
        String text;
        try {
            ProcessBuilder pb = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim+eng", "--psm", "4")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // one thread: OpenMP's threads spin for minutes on a busy machine, past the app's 10 s timeout
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(120, TimeUnit.SECONDS) || p.exitValue() != 0) return null;
        } catch (IOException | InterruptedException e) {
            System.out.println("tesseract failed: " + e);
            return null;
        }
        System.out.println("OCR " + image.getFileName() + ":\n" + text.trim());
        List<String[]> items = recognise(text);
        if (items.isEmpty()) return null;
        JsonArray carditem = new JsonArray();
        for (String[] it : items) {
            JsonObject o = new JsonObject();
            o.addProperty("type", Integer.parseInt(it[0]));
            o.addProperty("typedescription", Export.TYPES.get(Integer.parseInt(it[0])));
            o.addProperty("value", it[1]);
            carditem.add(o);
        }
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        JsonObject card = new JsonObject(); // key order of MyCardGsonBean
        card.addProperty("owner", owner);
        card.addProperty("uuid", Base64.getUrlEncoder().withoutPadding().encodeToString(id));
        card.addProperty("lastupdate", System.currentTimeMillis() / 1000);
        card.addProperty("version", 1);
        card.addProperty("headimgurl", "");
        card.addProperty("backgroundurl", "m13");
        card.add("carditem", carditem);
        card.addProperty("cardstyleid", "1");
        return card;
    }

    /** {type, value} pairs in the order a card shows them. */
    static List<String[]> recognise(String text) {
        Set<String> seen = new LinkedHashSet<>();
        List<String[]> out = new ArrayList<>();
        List<String> leftovers = new ArrayList<>();
        for (String raw : text.split("\\R")) {
            String line = raw.replace('：', ':').replace('（', '(').replace('）', ')').replaceAll("[|_“”‘’]", " ")
                    .replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "").replaceAll("\\s+", " ").trim();
            if (line.length() < 2) continue;
            String rest = line;
            Matcher m = EMAIL.matcher(rest);
            while (m.find()) add(out, seen, 6, m.group());
            rest = m.replaceAll(" ");
            m = URL.matcher(rest);
            while (m.find()) add(out, seen, 11, m.group());
            rest = m.replaceAll(" ");
            m = URL_LABEL.matcher(rest);
            if (m.find()) { add(out, seen, 11, m.group(3)); rest = m.replaceAll(" "); }
            m = QQ.matcher(rest);
            if (m.find()) { add(out, seen, 15, m.group(1)); rest = m.replaceAll(" "); }
            m = WECHAT.matcher(rest);
            if (m.find()) { add(out, seen, 14, m.group(3)); rest = m.replaceAll(" "); }
            m = ZIP.matcher(rest);
            if (m.find()) { add(out, seen, 10, m.group(2)); rest = m.replaceAll(" "); }
            Matcher lab = ADDRESS_LABEL.matcher(rest.trim());
            if (lab.find()) { add(out, seen, 9, lab.replaceFirst("").trim()); continue; }
            boolean fax = FAX.matcher(rest).find(), tel = TEL.matcher(rest).find();
            m = NUMBER.matcher(rest);
            boolean numbers = false;
            while (m.find()) {
                String digits = m.group().replaceAll("\\D", "");
                if (digits.length() == 13 && digits.startsWith("861")) digits = digits.substring(2);
                if (digits.length() < 7 || digits.length() > 13) continue;
                numbers = true;
                if (!fax && digits.matches("1[3-9]\\d{9}")) add(out, seen, 3, digits);
                else add(out, seen, fax && !tel ? 5 : 4, m.group().replaceAll("[\\s()]", "").replaceAll("^\\+?86-?", ""));
            }
            if (numbers) continue;
            rest = rest.replaceAll("(?i)^(手机|电话|传真|邮箱|电邮|e-?mail|mobile|tel|fax)\\s*:?", "").trim();
            if (rest.length() < 2) continue;
            if (COMPANY.matcher(rest).find()) add(out, seen, 7, rest);
            else if ((ADDRESS_HAN.matcher(rest).results().count() >= 2 && rest.length() >= 6) || ADDRESS_EN.matcher(rest).find()) add(out, seen, 9, rest);
            else if (TITLE.matcher(rest).find()) {
                String[] parts = rest.split(" ", 2); // "张三 销售经理": a name before the title
                if (parts.length == 2 && parts[0].matches("\\p{IsHan}{2,4}") && TITLE.matcher(parts[1]).find()) {
                    add(out, seen, 1, parts[0]);
                    add(out, seen, 13, parts[1]);
                } else add(out, seen, 13, rest);
            } else if (DEPARTMENT.matcher(rest).find() && rest.length() <= 16) add(out, seen, 8, rest);
            else leftovers.add(rest);
        }
        if (out.stream().noneMatch(it -> it[0].equals("1"))) {
            for (String l : leftovers) { // a Chinese name (2-4 characters) first, else an English one
                Matcher m = HAN_NAME.matcher(l);
                if (m.matches()) { add(out, seen, 1, m.group(2)); break; }
            }
        }
        if (out.stream().noneMatch(it -> it[0].equals("1"))) {
            for (String l : leftovers) if (EN_NAME.matcher(l).matches()) { add(out, seen, 1, l); break; }
        }
        out.sort(Comparator.comparingInt(it -> indexOf(Integer.parseInt(it[0]))));
        return out;
    }

    static void add(List<String[]> out, Set<String> seen, int type, String value) {
        value = value.trim().replaceAll("[,，;；]+$", "");
        if (!value.isEmpty() && seen.add(type + "|" + value)) out.add(new String[]{String.valueOf(type), value});
    }

    static int indexOf(int type) {
        for (int i = 0; i < ORDER.length; i++) if (ORDER[i] == type) return i;
        return ORDER.length;
    }
}

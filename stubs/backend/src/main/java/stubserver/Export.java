/*
 * Replacement of the app's backend for local runs: builds the export files that exportCard mails, from the card
 * JSON the app sends (exchange format: carditem [{type, typedescription, value}] or the one-letter form). Excel
 * through Apache POI (.xls), vCard 3.0 through ez-vcard. Item types are the app's carditemdefine defaults.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Export {
    private Export() {
    }

    /** Item type -> column title (db/ContactCartDBOpenHelper.getDefines). */
    static final Map<Integer, String> TYPES = new LinkedHashMap<>();

    static {
        String[] names = {"姓名", "别名", "手机", "电话", "传真", "邮箱", "单位", "部门", "地址", "邮编", "网址", "公众号", "职位", "微信", "QQ", "微博", "自定义信息"};
        for (int i = 0; i < names.length; i++) TYPES.put(i + 1, names[i]);
    }

    /** The card's items as {type, value} pairs, read from either JSON form. */
    static List<Object[]> items(JsonObject card) {
        List<Object[]> out = new ArrayList<>();
        if (card == null) return out;
        boolean shortForm = !card.has("carditem") && card.has("t");
        JsonElement arr = card.get(shortForm ? "t" : "carditem");
        if (arr == null || !arr.isJsonArray()) return out;
        for (JsonElement e : (JsonArray) arr) {
            if (!e.isJsonObject()) continue;
            JsonObject it = e.getAsJsonObject();
            String type = Api.str(it, shortForm ? "t" : "type"), value = Api.str(it, shortForm ? "v" : "value");
            if (!value.isEmpty()) out.add(new Object[]{Api.toInt(type, 17), value});
        }
        return out;
    }

    static List<String> values(JsonObject card, int type) {
        List<String> out = new ArrayList<>();
        for (Object[] it : items(card)) if ((Integer) it[0] == type) out.add((String) it[1]);
        return out;
    }

    static String first(JsonObject card, int type) {
        List<String> v = values(card, type);
        return v.isEmpty() ? "" : v.get(0);
    }

    static String summary(JsonObject card) {
        String s = String.join(" ", first(card, 1), first(card, 13), first(card, 7)).trim();
        return s.isEmpty() ? "名片" : s;
    }

    static void excel(List<JsonObject> cards, Path file) throws IOException {
        try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = wb.createSheet("名片");
            Row head = sheet.createRow(0);
            List<Integer> cols = new ArrayList<>(TYPES.keySet());
            for (int i = 0; i < cols.size(); i++) head.createCell(i).setCellValue(TYPES.get(cols.get(i)));
            int r = 1;
            for (JsonObject card : cards) {
                Row row = sheet.createRow(r++);
                for (int i = 0; i < cols.size(); i++) {
                    List<String> v = values(card, cols.get(i));
                    if (!v.isEmpty()) row.createCell(i).setCellValue(String.join("; ", v));
                }
            }
            wb.write(out);
        }
    }

    static void vcard(List<JsonObject> cards, Path file) throws IOException {
        List<VCard> list = new ArrayList<>();
        for (JsonObject card : cards) {
            VCard v = new VCard();
            String name = first(card, 1);
            v.setFormattedName(name.isEmpty() ? summary(card) : name);
            if (!name.isEmpty()) { // N is required in vCard 3.0
                StructuredName n = new StructuredName();
                int sp = name.lastIndexOf(' ');
                if (name.matches("\\p{IsHan}{2,4}")) { // Chinese: family name first
                    n.setFamily(name.substring(0, 1));
                    n.setGiven(name.substring(1));
                } else if (sp > 0) {
                    n.setFamily(name.substring(sp + 1));
                    n.setGiven(name.substring(0, sp).trim());
                } else n.setFamily(name);
                v.setStructuredName(n);
            }
            values(card, 3).forEach(t -> v.addTelephoneNumber(t, TelephoneType.CELL));
            values(card, 4).forEach(t -> v.addTelephoneNumber(t, TelephoneType.WORK, TelephoneType.VOICE));
            values(card, 5).forEach(t -> v.addTelephoneNumber(t, TelephoneType.WORK, TelephoneType.FAX));
            values(card, 6).forEach(t -> v.addEmail(t, EmailType.INTERNET));
            if (!first(card, 7).isEmpty() || !first(card, 8).isEmpty()) {
                Organization org = new Organization();
                org.getValues().add(first(card, 7));
                if (!first(card, 8).isEmpty()) org.getValues().add(first(card, 8));
                v.setOrganization(org);
            }
            values(card, 13).forEach(v::addTitle);
            for (String a : values(card, 9)) {
                Address adr = new Address();
                adr.setStreetAddress(a);
                if (!first(card, 10).isEmpty()) adr.setPostalCode(first(card, 10));
                v.addAddress(adr);
            }
            values(card, 11).forEach(v::addUrl);
            List<String> notes = new ArrayList<>();
            for (int t : new int[]{2, 12, 14, 15, 16, 17}) for (String x : values(card, t)) notes.add(TYPES.get(t) + ": " + x);
            if (!notes.isEmpty()) v.addNote(String.join("\n", notes));
            list.add(v);
        }
        Files.writeString(file, Ezvcard.write(list).version(VCardVersion.V3_0).go());
    }
}

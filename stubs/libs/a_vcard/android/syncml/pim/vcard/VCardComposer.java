/*
 * Stand-in for the a_vcard library's VCardComposer (not the real library): composes the vCard text
 * of one ContactStruct (N, FN, ORG and TEL lines). The version argument is the vCard major
 * version: 2 gives vCard 2.1 (non-ASCII values as UTF-8 quoted-printable), 3 gives vCard 3.0
 * (RFC 2426: escaped text, folded lines).
 */
package a_vcard.android.syncml.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.nio.charset.Charset;

public class VCardComposer {

    private static final String CRLF = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public VCardComposer() {
    }

    public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
        boolean v30;
        if (vcardversion == 2) {
            v30 = false;
        } else if (vcardversion == 3) {
            v30 = true;
        } else {
            throw new VCardException("unsupported vCard version: " + vcardversion);
        }
        // A null name is written here as an empty N and FN, whereas the library's composer rejects
        // a null or blank name with a VCardException.
        String name = struct.name == null ? "" : struct.name;

        StringBuilder out = new StringBuilder();
        appendLine(out, "BEGIN:VCARD", v30);
        appendLine(out, v30 ? "VERSION:3.0" : "VERSION:2.1", v30);
        // The name is kept whole: it is the family part of N, the other parts stay empty.
        appendProperty(out, "N", "", text(name, v30) + ";;;;", v30);
        appendProperty(out, "FN", "", text(name, v30), v30);
        if (struct.company != null && struct.company.length() > 0) {
            appendProperty(out, "ORG", "", text(struct.company, v30), v30);
        }
        for (ContactStruct.Phone phone : struct.phones) {
            if (phone.data == null || phone.data.length() == 0) {
                continue;
            }
            String types = phoneTypes(phone.type);
            if (phone.isPrimary) {
                types += ",PREF";
            }
            String params = v30 ? ";TYPE=" + types : ";" + types.replace(',', ';');
            appendProperty(out, "TEL", params, phone.data, v30);
        }
        appendLine(out, "END:VCARD", v30);
        return out.toString();
    }

    private static String phoneTypes(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME,VOICE";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK,VOICE";
            case Phone.TYPE_FAX_WORK:
                return "WORK,FAX";
            case Phone.TYPE_FAX_HOME:
                return "HOME,FAX";
            case Phone.TYPE_PAGER:
                return "PAGER";
            default:
                return "VOICE";
        }
    }

    /** A text value: 3.0 escapes '\\', ';', ',' and line breaks; 2.1 escapes ';'. */
    private static String text(String value, boolean v30) {
        if (!v30) {
            return value.replace(";", "\\;");
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case ';':
                    sb.append("\\;");
                    break;
                case ',':
                    sb.append("\\,");
                    break;
                case '\r':
                    if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("\\n");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void appendProperty(StringBuilder out, String name, String params, String value,
                                       boolean v30) {
        if (!v30 && needsEncoding(value)) {
            String head = name + params + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:";
            appendLine(out, head + quotedPrintable(value, head.length()), false);
        } else {
            appendLine(out, name + params + ":" + value, v30);
        }
    }

    private static boolean needsEncoding(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c > 126 || c == '\r' || c == '\n') {
                return true;
            }
        }
        return false;
    }

    /** Quoted-printable of the UTF-8 bytes, with soft line breaks that keep lines within 76 chars. */
    private static String quotedPrintable(String value, int column) {
        byte[] bytes = value.getBytes(UTF_8);
        StringBuilder sb = new StringBuilder();
        int lineLength = column;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean last = i == bytes.length - 1;
            String piece;
            if (b >= 33 && b <= 126 && b != '=' || (b == ' ' || b == '\t') && !last) {
                piece = String.valueOf((char) b);
            } else {
                piece = String.format("=%02X", b);
            }
            if (lineLength + piece.length() > 75) {
                sb.append("=").append(CRLF);
                lineLength = 0;
            }
            sb.append(piece);
            lineLength += piece.length();
        }
        return sb.toString();
    }

    /** Ends a line with CRLF; a 3.0 line longer than 75 octets is folded (CRLF and a space). */
    private static void appendLine(StringBuilder out, String line, boolean v30) {
        if (!v30) {
            out.append(line).append(CRLF);
            return;
        }
        int octets = 0;
        int i = 0;
        while (i < line.length()) {
            int cp = line.codePointAt(i);
            int size = new String(Character.toChars(cp)).getBytes(UTF_8).length;
            if (octets + size > 75) {
                out.append(CRLF).append(' ');
                octets = 1;
            }
            out.appendCodePoint(cp);
            octets += size;
            i += Character.charCount(cp);
        }
        out.append(CRLF);
    }
}

/*
 * Stand-in for the a_vcard library's ContactStruct (not the real library): the contact that
 * VCardComposer turns into vCard text. Only the parts the app fills are here.
 */
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {

    /** Display name; written as FN and as the family part of N. */
    public String name;

    /** Organisation; written as ORG. */
    public String company;

    final List<Phone> phones = new ArrayList<Phone>();

    /**
     * @param type      an android.provider.ContactsContract.CommonDataKinds.Phone TYPE_* value
     *                  (2 = mobile)
     * @param data      the number
     * @param label     the label of a custom-typed number, or null
     * @param isPrimary whether it is the preferred number
     */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        phones.add(new Phone(type, data, label, isPrimary));
    }

    static class Phone {
        final int type;
        final String data;
        final String label;
        final boolean isPrimary;

        Phone(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            this.isPrimary = isPrimary;
        }
    }
}

/*
 * Exports contact cards to a vCard 3.0 file on external storage. vCard loops over the given cards.
 * For each one, writeVCard2 reads the extra fields from the card holder DAO by card id and field
 * type, builds one vCard with cardme and appends it to the same file, and progress is reported
 * after each card. createFileName supplies a time-based name; writeVCard composes a single-phone
 * card with the a_vcard composer.
 */
package com.telvano.contactcard.utils;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telvano.contactcard.bean.VCard;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.manager.DaoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.cardme.io.CompatibilityMode;
import net.sourceforge.cardme.io.VCardWriter;
import net.sourceforge.cardme.vcard.VCardImpl;
import net.sourceforge.cardme.vcard.arch.VCardVersion;
import net.sourceforge.cardme.vcard.exceptions.VCardBuildException;
import net.sourceforge.cardme.vcard.types.AdrType;
import net.sourceforge.cardme.vcard.types.EmailType;
import net.sourceforge.cardme.vcard.types.FNType;
import net.sourceforge.cardme.vcard.types.OrgType;
import net.sourceforge.cardme.vcard.types.RoleType;
import net.sourceforge.cardme.vcard.types.TelType;
import net.sourceforge.cardme.vcard.types.TitleType;
import net.sourceforge.cardme.vcard.types.UrlType;

public class VCardUtil {
    public static Context context;

    /**
     *
     * @param fileName 文件名字
     * @param vcards 要导出的联系人
     */
    public boolean vCard(String fileName, ArrayList<VCard> vcards, ExportContactListener listener) {
        // Becomes true only after every card is written; a failure at any card leaves it false,
        // but the cards before it stay in the file.
        boolean flag = false;
        FileWriter writer = null;
        OutputStreamWriter outWriter = null;
        // When external storage is not mounted, nothing is written, the listener is never called
        // and false is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CardHolderItemDao dao = DaoFactory.createDao(CardHolderItemDao.class);
            // The file goes directly into the external storage root, not into a subfolder.
            File vcardDirectory = new File(Environment.getExternalStorageDirectory().toString());
            if (!vcardDirectory.exists()) {
                vcardDirectory.mkdirs();
            }

            File vcardFile = new File(vcardDirectory, fileName);
            try {
                // Opening the file replaces any existing file with this name.
                writer = new FileWriter(vcardFile);
                outWriter = new OutputStreamWriter(new FileOutputStream(vcardFile),"UTF-8");
                for (int i = 0; i < vcards.size(); i++) {
                    VCard vcard = vcards.get(i);
                    writeVCard2(dao, writer, vcard);
                    // The index is zero-based: for three cards the listener receives 0, 1 and 2,
                    // each after that card has been flushed.
                    listener.onExport(i);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the first writer still lets the
                // second close.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outWriter != null) {
                    try {
                        outWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            LogUtil.i("vcard:e 写入失败");
        }
        return flag;
    }

    /**
     * Builds one vCard 3.0 entry in RFC 2426 mode. The full name and company come from the card
     * object; the rest comes from DAO rows selected by card id and a numeric field type. Types 3
     * and 4 both become TEL, 6 becomes EMAIL, 9 and 10 both become ADR, and 11 becomes URL; for 8
     * and 13 only the first value is used, as ROLE and TITLE. The text is appended to the shared
     * writer and flushed before the next card.
     */
    private void writeVCard2(CardHolderItemDao dao, FileWriter fileWriter, VCard vcard)
            throws IOException,
            VCardBuildException {
        int id = vcard.get_id();
        VCardWriter vCardWriter = new VCardWriter(VCardVersion.V3_0,
                CompatibilityMode.RFC2426);
        VCardImpl vCard = new VCardImpl();

        FNType fNType = new FNType(vcard.getName());
        vCard.setFN(fNType);
        if (!TextUtils.isEmpty(vcard.getCompany())) {
            OrgType orgType = new OrgType(vcard.getCompany());
            vCard.setOrg(orgType);
        }
        List<String> alltelephone = dao.getFieldValueByCardIdAndType(id, 3);
        for (String tel : alltelephone) {
            TelType telType = new TelType(tel);
            vCard.addTel(telType);
        }
        List<String> allphone = dao.getFieldValueByCardIdAndType(id, 4);
        for (String phone : allphone) {
            TelType telType = new TelType(phone);
            vCard.addTel(telType);
        }
        List<String> allemail = dao.getFieldValueByCardIdAndType(id, 6);
        for (String email : allemail) {
            EmailType emailType = new EmailType(email);
            vCard.addEmail(emailType);
        }
        List<String> alladdress = dao.getFieldValueByCardIdAndType(id, 9);
        for (String address : alladdress) {
            AdrType adrType = new AdrType(address);
            vCard.addAdr(adrType);
        }
        List<String> allPostalCode = dao.getFieldValueByCardIdAndType(id, 10);
        for (String code : allPostalCode) {
            AdrType adrType = new AdrType(code);
            vCard.addAdr(adrType);
        }
        List<String> alldepartment = dao.getFieldValueByCardIdAndType(id, 8);
        if (alldepartment != null && alldepartment.size() != 0) {
            RoleType roleType = new RoleType(alldepartment.get(0));
            vCard.setRole(roleType);
        }
        List<String> alltitle = dao.getFieldValueByCardIdAndType(id, 13);
        if (alltitle != null && alltitle.size() != 0) {
            TitleType titleType = new TitleType(alltitle.get(0));
            vCard.setTitle(titleType);
        }
        List<String> allurl = dao.getFieldValueByCardIdAndType(id, 11);
        for (String url : allurl) {
            UrlType urlType = new UrlType(url);
            vCard.addUrl(urlType);
        }
        vCardWriter.setVCard(vCard);
        String builtVCard = vCardWriter.buildVCardString();
        fileWriter.append(builtVCard);
        fileWriter.flush();
    }

    /**
     * A second single-card writer using the a_vcard composer: it fills in a name, company and one
     * phone and writes the composed text to the given stream.
     */
    private void writeVCard(OutputStreamWriter outWriter, VCard vcard) throws IOException, VCardException {
        //第一步：创建VCardComposer
        VCardComposer composer = new VCardComposer();

        //第二步：创建一个ContactStruct（vcard与ContactStruct相似）
        ContactStruct contact = new ContactStruct();

        if (!TextUtils.isEmpty(vcard.getName())) {
            contact.name = vcard.getName();
        } else {
            // With no name, the phone number becomes the name, so the entry still has a label.
            contact.name = vcard.getPhone();
        }

        if (!TextUtils.isEmpty(vcard.getCompany())) {
            contact.company = vcard.getCompany();
        }

        //添加电话号码
        if (!TextUtils.isEmpty(vcard.getPhone())) {
            contact.addPhone(2, vcard.getPhone(), null, true);
        }
        //第三步：创建字符串
        final String vcardString = composer.createVCard(contact, 2);

        outWriter.write(vcardString);
        outWriter.flush();
    }

    /**
     * Receives the zero-based index of each card as soon as that card is written.
     */
    public interface ExportContactListener {
        void onExport(int result);

    }

    /**
     * 创建一个vcard文件名
     *
     * @return 类似名片_HHmmss.vcf的名字
     */
    @SuppressLint("SimpleDateFormat")
    public static String createFileName() {
        // Only hours, minutes and seconds are used, so at 14:05:09 the name is 名片_140509.vcf; two
        // exports in the same second, or at the same time on different days, get the same name.
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HHmmss");
        String name = formatter.format(currentTime);
        return "名片_" + name + ".vcf";
    }
}

/*
 * Reads the device's contacts through the Android ContactsContract content provider, not through
 * the app's own database. getContacts2 walks every phone row and merges rows that share a display
 * name into one Contact. That Contact holds all their numbers, the raw contact id and the pinyin
 * of the name. getContactDetail takes such a raw contact id, reads its data rows, and turns each
 * mapped mimetype into a CardHolderItem. It does this through two lookup maps, which
 * createCardHolderItem builds on first use.
 */
package com.telvano.contactcard.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemContactsDao {
	/**
	 * 
	 * 创建一个数组，包含每条联系人数据的_id,display_name , number and raw_contact_id
	 */
	private static final String[] mContactsProjection = new String[] {
			ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
	private ContentResolver cr;
	// 用于保存从系统联系人中对应的type到本地数据的type的转换
	private Map<Integer, String> localConstruct;
	/**
	 * Maps a provider mimetype to a type key of localConstruct. -1 marks kinds that are dropped,
	 * and 0 has no entry in localConstruct.
	 */
	private Map<String, Integer> sysToLocal;

	@SuppressLint("UseSparseArrays")
	private void initMap() {
		localConstruct = new HashMap<Integer, String>();
		// 0照片 1姓名
		localConstruct.put(1, "姓名");
		localConstruct.put(2, "别名");
		localConstruct.put(3, "手机");
		localConstruct.put(4, "电话");
		localConstruct.put(5, "传真");
		localConstruct.put(6, "邮箱");
		localConstruct.put(7, "单位");
		localConstruct.put(8, "部门");
		localConstruct.put(9, "地址");
		localConstruct.put(10, "邮编");
		localConstruct.put(11, "网址");
		localConstruct.put(12, "公众号");
		localConstruct.put(13, "职位");
		localConstruct.put(14, "微信");
		localConstruct.put(15, "QQ");
		localConstruct.put(16, "新浪微博");
		localConstruct.put(17, "自定义信息");
		sysToLocal = new HashMap<String, Integer>();
		// The "organization_company" and "organization_job" keys below are built in
		// getContactDetail by adding a suffix to the organization mimetype.
		sysToLocal.put("vnd.android.cursor.item/email_v2", 6);
		sysToLocal.put("vnd.android.cursor.item/im", -1);
		sysToLocal.put("vnd.android.cursor.item/nickname", -1);
		sysToLocal.put("vnd.android.cursor.item/organization_company", 7);
		sysToLocal.put("vnd.android.cursor.item/organization_job", 13);
		sysToLocal.put("vnd.android.cursor.item/phone_v2", 3);
		sysToLocal.put("vnd.android.cursor.item/sip_address", 9);
		sysToLocal.put("vnd.android.cursor.item/name", 1);
		sysToLocal.put("vnd.android.cursor.item/identity", -1);
		// Photo rows map to 0, which has no localConstruct entry, so such an item gets a null type
		// description.
		sysToLocal.put("vnd.android.cursor.item/photo", 0);
		sysToLocal.put("vnd.android.cursor.item/group_membership", -1);
	}

	public SystemContactsDao(Context context) {
		cr = context.getContentResolver();
	}

	public List<Contact> getContacts2() {
		// Passes no selection and no sort order, so every phone row of every contact is read, in
		// the order the provider returns them.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mContactsProjection, null, null, null);
		// Stays null when the provider returns no cursor, so the caller gets null rather than an
		// empty list.
		List<Contact> list = null;
		if (cursor != null) {
			int cursorCount = cursor.getCount();
			LogUtil.i("getContact2() cursorCount = " + cursorCount);
			list = new ArrayList<Contact>();
			Map<String, Contact> map = new HashMap<String, Contact>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				String phoneFlag = cursor.getString(2);
				String phone = "";
				if (phoneFlag != null) {
					// Spaces and hyphens are stripped, so "138-0000 1111" becomes "13800001111". A
					// null number is kept as an empty string.
					phone = cursor.getString(2).replace(" ", "").replace("-", "");
				}
				int raw_id = cursor.getInt(3);
				// Rows are grouped by display name. Two separate contacts with the same name
				// become one Contact holding both numbers, with the raw id of whichever row came
				// first.
				Contact contact = map.get(name);
				if (contact == null) {
					Contact cont = new Contact();
					cont.setName(name);
					cont.setId(raw_id);
					List<String> phones = new ArrayList<String>();
					phones.add(phone);
					cont.setPhones(phones);
					cont.setPingyin(PinYinUtils.getPinyin(name));
					cont.setStatus(-1);
					list.add(cont);
					map.put(name, cont);
				} else {
					List<String> phones = contact.getPhones();
					phones.add(phone);
				}
			}
			cursor.close();
		}
		return list;
	}

	public List<CardHolderItem> getContactDetail(int raw_id) {
		// Reads the generic data rows of one raw contact; of the extra columns, only data1 and
		// data4 are used below.
		Cursor dataCur = cr.query(Uri.parse("content://com.android.contacts/data"), new String[] { "mimetype", "data1", "data4", "data15" }, "raw_contact_id = ?",
				new String[] { raw_id + "" }, null);
		List<CardHolderItem> details = new ArrayList<CardHolderItem>();
		while (dataCur.moveToNext()) {
			String mimetype = dataCur.getString(0);
			String data1 = dataCur.getString(1);// 电话号或者公司名称
			String data4 = dataCur.getString(2);// 职位
			// An organization row yields two items through the suffixed keys: the company from
			// data1 and the job title from data4. Both are added even when their value is null.
			if (mimetype.equals("vnd.android.cursor.item/organization")) {
				// 电话号或者公司名称
				details.add(createCardHolderItem(mimetype + "_company", data1));
				// 职位
				details.add(createCardHolderItem(mimetype + "_job", data4));
			} else {
				// Rows with no data1 are skipped. createCardHolderItem returns null for mimetypes
				// that are unmapped or mapped to -1, so those are left out as well.
				if (data1 != null) {
					CardHolderItem item = createCardHolderItem(mimetype, data1);
					if (item != null) {
						details.add(item);
					}
				}
			}
		}
		dataCur.close();
		return details;
	}

	private CardHolderItem createCardHolderItem(String minetype, String data) {
		// The maps are filled on the first call and then reused for the life of this instance.
		if (sysToLocal == null || localConstruct == null) {
			initMap();
		}
		Integer type = sysToLocal.get(minetype);
		CardHolderItem item = null;
		// type is an Integer, so "type != -1" unboxes it and compares by value; the null check
		// must therefore come first.
		if (type != null && type != -1) {// 找不到和-1都跳过
			item = new CardHolderItem();
			String typeDes = localConstruct.get(type);
			item.setType(type);
			item.setTypedescription(typeDes);
			//如果系统的联系人为手机则去掉空格和横杠
			if(type==3){
				item.setValue(data.replace(" ", "").replace("-", ""));
			}else{
				item.setValue(data);
			}
			item.setStatus(0);
		}
		return item;
	}
}

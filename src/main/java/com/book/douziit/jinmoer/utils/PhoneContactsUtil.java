package com.book.douziit.jinmoer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PhoneContactsUtil {
    /**
     * The column order here fixes the cursor indexes below: name 0, number 1, photo id 2, contact
     * id 3. The SIM query reuses this projection.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    /**
     * These are positions in PHONES_PROJECTION; if that array is reordered without updating them,
     * the getString and getLong calls read the wrong columns.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    private Context mContext;

    public PhoneContactsUtil(Context context) {
        mContext = context;
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    public Map<String, Object> getPhoneContacts() {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // This stays null if the query returns no cursor, so the result's "map" entry can be null;
        // getSIMContacts replaces a null map with an empty one.
        Map<String, PhoneContactInfo> map = null;
        ContentResolver resolver = mContext.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        // Each kept number is appended with a trailing comma, so two numbers give
        // "13800000000,13900000000,".
        StringBuffer str = new StringBuffer();
        if (phoneCursor != null) {
            map = new HashMap<String, PhoneContactInfo>();
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Rows without a number are skipped before any object is built, so they appear in
                // neither "str" nor "map".
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                PhoneContactInfo phoneContactInfo = new PhoneContactInfo();
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                // A blank display name falls back to the number itself, and setNameIsPhone(true)
                // records that the name is really a number.
                if (TextUtils.isEmpty(contactName)) {
                    contactName = phoneNumber;
                    phoneContactInfo.setNameIsPhone(true);
                }
                // 得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                // 得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                // 得到联系人头像Bitamp
                Bitmap contactPhoto = null;
                // photoid 大于0 表示联系人有头像
                if (photoid > 0) {
                    // A photo id above zero means a photo exists, but the stream is opened through
                    // the contact's URI, built from the contact id rather than the photo id.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                }
                // 去掉号码中的分隔符和国家区号
                phoneNumber = phoneNumber.replace("-", "");
                // Separators are removed before the number becomes a key. For example, "+86
                // 138-0000-0000" becomes "+86 13800000000", then "+8613800000000", then
                // "13800000000". replace acts on every occurrence, including a "+86" in the middle
                // of the number.
                phoneNumber = phoneNumber.replace(" ", "");
                phoneNumber = phoneNumber.replace("+86", "");
                phoneContactInfo.setName(contactName);
                phoneContactInfo.setInitialLetter(CnToPinyin.cn2py(contactName));
                phoneContactInfo.setPhone(phoneNumber);
                phoneContactInfo.setPhoto(contactPhoto);
                phoneContactInfo.setType(1);
                str.append(phoneNumber + ",");
                // If a number appears twice, the later entry overwrites the earlier one in map,
                // but str still lists the number twice.
                map.put(phoneNumber, phoneContactInfo);
            }
            phoneCursor.close();
        }
        resultMap.put("str", str.toString());
        resultMap.put("map", map);
        return resultMap;
    }

    /**
     * 得到手机SIM卡联系人信息 暂时不要通讯录中已有的
     **/
    public Map<String, Object> getSIMContacts(Map<String, Object> paraMap) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map<String, PhoneContactInfo> map = null;
        StringBuffer str = null;
        // A null paraMap starts from empty collections. Otherwise paraMap must have the shape
        // returned by getPhoneContacts, and its map is mutated and returned as this result's
        // "map".
        if (paraMap == null) {
            map = new HashMap<String, PhoneContactInfo>();
            str = new StringBuffer();
        } else {
            String tmpStr = (String) paraMap.get("str");
            map = (Map<String, PhoneContactInfo>) paraMap.get("map");
            if (!TextUtils.isEmpty(tmpStr))
                str = new StringBuffer(tmpStr);
            else
                str = new StringBuffer();
            if (map == null)
                map = new HashMap<String, PhoneContactInfo>();
        }
        ContentResolver resolver = mContext.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // This skips numbers already in map, such as those from getPhoneContacts. SIM
                // numbers are compared as read, without the separator and "+86" removal applied in
                // getPhoneContacts.
                if (map.containsKey(phoneNumber))
                    continue;
                PhoneContactInfo phoneContactInfo = new PhoneContactInfo();
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if (TextUtils.isEmpty(contactName)) {
                    contactName = phoneNumber;
                    phoneContactInfo.setNameIsPhone(true);
                }
                phoneContactInfo.setName(contactName);
                phoneContactInfo.setInitialLetter(CnToPinyin.cn2py(contactName));
                phoneContactInfo.setPhone(phoneNumber);
                phoneContactInfo.setType(1);
                str.append(phoneNumber + ",");
                map.put(phoneNumber, phoneContactInfo);
            }
            phoneCursor.close();
        }
        resultMap.put("str", str.toString());
        resultMap.put("map", map);
        return resultMap;
    }

    /**
     * 得到手机全部信息（通讯录联系人+sim卡联系人）
     *
     * @return
     */
    public Map<String, Object> contactAllInfo() {
        Map<String, Object> map = getPhoneContacts();
        // The order matters: phone contacts are read first, so a number found in both sources
        // keeps the phone-contact entry along with its photo.
        map = getSIMContacts(map);
        return map;
    }

    /**
     * 根据电话号码查询姓名
     *
     * @param phone
     * @return
     */
    public String queryNameByPhone(String phone) {
        String name = "";
        ContentResolver resolver = mContext.getContentResolver();
        // "data1" is the column behind Phone.NUMBER, so the stored number must match the given
        // text exactly, separators included. String.valueOf turns a null phone into the text
        // "null".
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, "data1=?",
                new String[]{String.valueOf(phone)}, null);
        if (phoneCursor != null) {
            if (phoneCursor.moveToNext()) {
                name = phoneCursor.getString(0);
                // Only the first matching row is used, and a blank name there falls through to the
                // SIM lookup instead of being returned.
                if (!TextUtils.isEmpty(name))
                    return name;
            }
        }

        ContentResolver resoler = mContext.getContentResolver();
        Uri uris = Uri.parse("content://icc/adn");
        Cursor cursor = resoler.query(uris, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, "data1=?",
                new String[]{String.valueOf(phone)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                name = cursor.getString(0);
            }
        }
        // This holds the SIM name when a SIM row was found. Otherwise it holds whatever the
        // contacts lookup left, which is either the initial empty string or a blank name.
        return name;
    }
}

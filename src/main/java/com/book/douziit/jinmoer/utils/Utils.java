/*
 * Stateless static helpers covering toasts, number and date formatting, dp/sp conversion, password
 * rules, the cached profile, sizing images in HTML, the current time-of-day slot, hex parsing and
 * the contacts permission check.
 */
package com.book.douziit.jinmoer.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.book.douziit.jinmoer.bean.InfoBean;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 公共小工具
 */
public class Utils {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保留一位小数：0 -> "0.0"，6.25 -> "6.3"
     */
    public static String formatDecimal(double value) {
        // Locale.US keeps a dot as the decimal mark whatever the device language is.
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * days 天之前的日期，yyyy-MM-dd（style 只有 0 这一种）
     */
    public static String getDateBefore(int days, int style) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls over month and year ends, and a negative days value moves forward in
        // time.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, int spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 密码由6-18位字符组成，包含至少两种以上字母、数字或者半角字符
     */
    public static boolean isPwd(String pwd) {
        // The range \x21-\x7e is printable ASCII without the space, 6 to 18 characters long. After
        // that, letters, digits and anything else count as up to three kinds. "abc123" has two
        // kinds and passes, "abcdef" has one and fails, and "abc 123" fails this first check on
        // the space.
        if (pwd == null || !pwd.matches("[\\x21-\\x7e]{6,18}")) {
            return false;
        }
        int kinds = 0;
        if (pwd.matches(".*[a-zA-Z].*")) kinds++;
        if (pwd.matches(".*[0-9].*")) kinds++;
        if (pwd.matches(".*[^a-zA-Z0-9].*")) kinds++;
        return kinds >= 2;
    }

    /**
     * 缓存的个人信息（GetConstant 的 info），没有时为 null
     */
    public static InfoBean getUserInfo(Context context) {
        try {
            // Reads what was saved under URLConnection.personInfo. A missing value, bad JSON or a
            // Gson mismatch all end in the catch and give null, and so does a response without
            // info.
            String value = CacheUtils.readCache(context, URLConnection.personInfo);
            JSONObject object = new JSONObject(value);
            if (object.has("info")) {
                return new Gson().fromJson(object.getJSONObject("info").toString(), InfoBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 让 html 里的图片适应屏幕宽度
     */
    public static String getNewContent(String htmltext) {
        try {
            // Jsoup returns a full document, so the result gains html, head and body wrappers even
            // when the input is a fragment. On any exception the input is returned unchanged.
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            htmltext = doc.toString();
        } catch (Exception e) {
        }
        return htmltext;
    }

    /**
     * 当前时段：1 早（空腹）、2 午餐、3 晚餐、4 睡前
     */
    public static int getCurrentPeriod() {
        // Hours split as 5-9 gives 1, 10-14 gives 2, 15-19 gives 3, and 20 through 4 wraps past
        // midnight to 4. So 14:59 gives 2 and 3:00 gives 4.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 10) {
            return 1;
        } else if (hour >= 10 && hour < 15) {
            return 2;
        } else if (hour >= 15 && hour < 20) {
            return 3;
        }
        return 4;
    }

    /**
     * 当前时段的名称
     */
    public static String getDuringTime() {
        switch (getCurrentPeriod()) {
            case 1:
                return "空腹";
            case 2:
                return "午餐前";
            case 3:
                return "晚餐前";
            default:
                return "睡前";
        }
    }

    /**
     * 十六进制字符串转十进制
     */
    public static int hexStringToAlgorism(String hex) {
        // Surrounding whitespace is trimmed first, so " 1A" gives 26; text that is not hex throws
        // NumberFormatException.
        return Integer.parseInt(hex.trim(), 16);
    }

    /**
     * 是否可以读取通讯录
     */
    public static boolean checkContacts(Context context) {
        // Only checks whether the permission is already granted; it never asks the user.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}

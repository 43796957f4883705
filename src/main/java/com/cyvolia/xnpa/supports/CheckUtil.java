/*
 * Validates user-entered strings and numbers through static checks. Every check returns true when
 * the input fails, after showing a dialog through MyDialog.quickShow that names the field. It
 * returns false without any dialog when the input passes, so callers can chain checks and stop at
 * the first true.
 */
package com.cyvolia.xnpa.supports;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolia.xnpa.components.common.MyDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 通用检查工具类
 */

public class CheckUtil {

    /**
     * 正则表达式：特殊字符检查
     */
    private static Pattern PATTERN_REGEX_SPECIAL_CHARS = Pattern.compile("[\\+\\$\\-\\|\\,\\/\\\\]");

    /**
     * 正则表达式：纯数字
     */
    private static Pattern PATTERN_REGEX_ALL_NUMBER = Pattern.compile("[0-9]+");

    /**
     * 正则表达式：电话号码
     */
    private static Pattern PATTERN_REGEX_PHONE = Pattern.compile("^\\d{0,11}$");

    /**
     * 正则表达式：手机号码
     */
    private static Pattern PATTERN_REGEX_MOBILE_PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * Null, empty and whitespace-only input all give true; trim drops every character up to the
     * space code, so "   " counts as empty.
     */
    public static boolean isEmpty(Context context, String editString, String name) {
        if (TextUtils.isEmpty(editString)) {
            MyDialog.quickShow(context, name + "不能为空");
            return true;
        } else if (editString.trim().length() == 0) {
            // 仅包含空白字符也视为空
            MyDialog.quickShow(context, name + "不能为空");
            return true;
        } else {
            return false;
        }
    }

    /**
     * find looks for any one of + $ - | , / or backslash anywhere in the string, so "a-b" gives
     * true. A null string throws NullPointerException from matcher.
     */
    public static boolean isSpecialChar(Context context, String editString, String name) {
        if (PATTERN_REGEX_SPECIAL_CHARS.matcher(editString).find()) {
            MyDialog.quickShow(context, name + "不能包含 +、$、-、|、, 等特殊字符");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Length is counted in GBK bytes, where ASCII characters take one byte and Chinese characters
     * two, so "ab中" measures 4. If GBK is unsupported, the length stays 0 and is checked as 0. A
     * null string throws.
     */
    public static boolean isNotInRange(Context context, String editString, int minLength, int maxLength, String name) {
        int length = 0;

        try {
            length = editString.getBytes("GBK").length;
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (length >= minLength && length <= maxLength) {
            return false;
        } else {
            if (minLength == maxLength) {
                MyDialog.quickShow(context, name + "长度错误(必须是：" + minLength + ")");
            } else {
                MyDialog.quickShow(context, name + "长度错误(范围：" + minLength + " - " + maxLength + ")");
            }
            return true;
        }
    }

    /**
     * Same inclusive bounds check applied to a number: value 5 with range 1 to 5 passes, and 6
     * fails.
     */
    public static boolean isNotInRange(Context context, int value, int minRange, int maxRange, String name) {
        if (value >= minRange && value <= maxRange) {
            return false;
        } else {
            if (minRange == maxRange) {
                MyDialog.quickShow(context, name + "长度错误(必须是：" + minRange + ")");
            } else {
                MyDialog.quickShow(context, name + "范围错误(范围：" + minRange + " - " + maxRange + ")");
            }
            return true;
        }
    }

    /**
     * matches needs the whole string to be ASCII digits, at least one, so "" and "12a" fail while
     * "007" passes.
     */
    public static boolean isNotAllNumber(Context context, String editString, String name) {
        if (PATTERN_REGEX_ALL_NUMBER.matcher(editString).matches()) {
            return false;
        } else {
            MyDialog.quickShow(context, name + "不是纯数字");
            return true;
        }
    }

    /**
     * The anchors make find test the whole string, and the count allows 0 to 11 digits, so an
     * empty string passes while 12 digits fail.
     */
    public static boolean isNotPhone(Context context, String editString, String name) {
        if (PATTERN_REGEX_PHONE.matcher(editString).find()) {
            return false;
        } else {
            MyDialog.quickShow(context, name + "不符合电话号码格式！");
            return true;
        }
    }

    /**
     * Accepts exactly eleven digits that start with 1; ten digits, or a leading 2, fail.
     */
    public static boolean isNotMobilePhone(Context context, String editString, String name) {
        if (PATTERN_REGEX_MOBILE_PHONE.matcher(editString).find()) {
            return false;
        } else {
            MyDialog.quickShow(context, name + "不符合手机号格式！");
            return true;
        }
    }

    /**
     * True means the old and new values are equal. newString must be non-null, while a null
     * oldString simply compares unequal.
     */
    public static boolean isEqualString(Context context, String name, String oldString, String newString) {
        if (newString.equals(oldString)) {
            MyDialog.quickShow(context, "新旧" + name + "不可相同");
            return true;
        } else {
            return false;
        }
    }

}

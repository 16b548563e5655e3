/*
 * Checks Chinese resident ID numbers by format, region prefix and birth date, plus a weighted
 * check character for 18 digits, and reads age and gender from the digits. The age and gender
 * methods don't call the validators. They take the birth digits or sequence digit by position from
 * any number of the right length, so callers should validate first if they need a real number.
 */
package com.dg11185.car.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码：18 位（含校验位）与 15 位的校验，从号码取年龄与性别
 */
public class IdcardUtils {

    /** 18 位号码前 17 位的加权因子 */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和模 11 对应的校验码 */
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** 省级行政区代码 */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /** 18 位或 15 位身份证号码是否有效 */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim();
        // Input is trimmed only here; validateIdCard18 called directly does not trim.
        return validateIdCard18(card) || validateIdCard15(card);
    }

    /** 18 位身份证：地区、出生日期与校验位 */
    public static boolean validateIdCard18(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        // Commas on both sides make the lookup match a whole two-digit code, never the end of one
        // code and the start of the next.
        if (!PROVINCES.contains("," + idCard.substring(0, 2) + ",") || !validDate(idCard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weighted sum of the first 17 digits, taken mod 11, indexes CHECK_CODE. A
            // remainder of 2 needs 'X' as the last character, and upper-casing lets a lower-case
            // 'x' pass.
            sum += (idCard.charAt(i) - '0') * POWER[i];
        }
        return CHECK_CODE[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }

    /** 15 位身份证：地区与出生日期（19yyMMdd） */
    private static boolean validateIdCard15(String idCard) {
        // 15-digit numbers carry a 2-digit year, always read as 19xx, and have no check character.
        return idCard != null && idCard.matches("^\\d{15}$")
                && PROVINCES.contains("," + idCard.substring(0, 2) + ",")
                && validDate("19" + idCard.substring(6, 12));
    }

    /** 周岁年龄，号码无效时为 0 */
    public static int getAgeByIdCard(String idCard) {
        String birth = getBirthByIdCard(idCard);
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(birth.substring(0, 4));
        int monthDay = Integer.parseInt(birth.substring(4));
        int age = now.get(Calendar.YEAR) - year;
        // Takes off a year when today's month and day, as month*100+day, still come before the
        // birth's; for example today at 614 against a birth at 615.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        // A birth date in the future would give a negative age, so it is clamped to 0.
        return Math.max(age, 0);
    }

    /** 性别：顺序码奇数为"男"，偶数为"女"；号码无效时为"男" */
    public static String getGenderByIdCard(String idCard) {
        String card = idCard == null ? "" : idCard.trim();
        char c;
        if (card.length() == 18) {
            c = card.charAt(16);
        } else if (card.length() == 15) {
            c = card.charAt(14);
        } else {
            return "男";
        }
        // The gender digit is the one before the check character in 18-digit numbers and the last
        // one in 15-digit numbers.
        return (c - '0') % 2 == 0 ? "女" : "男";
    }

    /** 出生日期 yyyyMMdd */
    private static String getBirthByIdCard(String idCard) {
        String card = idCard == null ? "" : idCard.trim();
        if (card.length() == 18 && card.substring(6, 14).matches("\\d{8}")) {
            return card.substring(6, 14);
        }
        if (card.length() == 15 && card.substring(6, 12).matches("\\d{6}")) {
            return "19" + card.substring(6, 12);
        }
        return null;
    }

    private static boolean validDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as a 30th of February instead of
        // rolling them into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}

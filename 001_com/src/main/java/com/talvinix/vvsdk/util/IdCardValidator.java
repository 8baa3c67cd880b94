package com.talvinix.vvsdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 18位居民身份证号码校验: 格式、地区码、出生日期、校验码(ISO 7064 MOD 11-2)
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82");

    public static boolean isValid(String idCardNo) {
        if (idCardNo == null || !idCardNo.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        if (!PROVINCES.contains(idCardNo.substring(0, 2))) {
            return false;
        }
        if (!isValidBirthday(idCardNo.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCardNo.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCardNo.charAt(17));
    }

    private static boolean isValidBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return !format.parse(birthday).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}

/*
 * Input checks for account, payment and identity forms. Some show a toast on failure, and
 * isPayInfoValid also reports through CrashReporter. Both phone checks pass any input when
 * ChannelChecks.isTwsdk() is true.
 */
package com.talvinix.vvsdk.util;

import android.text.TextUtils;

import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.CrashReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    public static boolean isBlank(String param) {
        // A whitespace-only string counts as blank.
        return param == null || param.trim().length() == 0;
    }

    public static boolean isUpperCode32(String param) {
        // Exactly 32 digits or uppercase letters, the shape that Md5Util.md5Upper produces.
        return !(null == param || !param.matches("^[0-9A-Z]{32}$"));
    }

    public static boolean isLengthBetween6And20(String param) {
        // Any 6 to 20 characters; "." does not match line terminators, so text containing a
        // newline fails.
        return !(null == param || !param.matches(".{6,20}"));
    }

    public static boolean isAlnumLength6To20(String param) {
        return !(null == param || !param.matches("^[A-Za-z0-9]{6,20}$"));
    }

    public static boolean isPhoneNumber(String param) {
        if (ChannelChecks.isTwsdk()) {
            return true;
        }
        if (null == param) return false;
        // Eleven digits starting with 1: "13800000000" passes, while "23800000000" fails and shows
        // a toast.
        if (!param.matches("^1[0-9]{10}$")) {
            ToastUtil.showShort("手机号格式不对!");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isPhoneNumberStrict(String param) {
        if (ChannelChecks.isTwsdk()) {
            return true;
        }
        if (null == param) return false;
        // Same rule as isPhoneNumber, but without a toast.
        return param.matches("^1[0-9]{10}$");
    }

    public static boolean isIdCardValid(String idCardNo) {
        if (TextUtils.isEmpty(idCardNo)) {
            ToastUtil.showShort("身份证号码不能为空!");
            return false;
        }
        boolean isValidateIdCard = IdCardValidator.isValid(idCardNo);
        if (!isValidateIdCard) {
            ToastUtil.showShort("身份证号码格式错误!");
            return false;
        }
        return true;
    }

    public static boolean isHttpUrl(String url) {
        // A prefix test, so "https" URLs pass, and so does any text starting with "http".
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http");
    }

    /**
     * Checks run in order; the first failure shows a toast, reports code 2 and returns false. A
     * null payInfo throws NullPointerException.
     */
    public static boolean isPayInfoValid(PayInfo payInfo) {
        if (isBlank(payInfo.getOrderID())) {
            ToastUtil.showShort("订单Id不能为空!");
            CrashReporter.report(2, "订单Id不能为空!");
            return false;
        }

        // The price must be positive; zero or negative fails.
        if (payInfo.getPrice() <= 0) {
            ToastUtil.showShort("订单金额必须大于0(单位分)");
            CrashReporter.report(2, "订单金额必须大于0(单位分)");
            return false;
        }

        if (isBlank(payInfo.getProductId()) || isBlank(payInfo.getProductName())) {
            ToastUtil.showShort("商品Id和商品名称不能为空!");
            CrashReporter.report(2, "商品Id和商品名称不能为空!");
            return false;
        }

        if (isBlank(payInfo.getServerId()) || isBlank(payInfo.getServerName())) {
            ToastUtil.showShort("区服Id和区服名不能为空!");
            CrashReporter.report(2, "区服Id和区服名不能为空!");
            return false;
        }
        return true;
    }

    public static boolean isNicknameLengthValid(String nickname) {
        // Length counts UTF-16 units, so 1 to 12 units pass and null or empty fails.
        return !(TextUtils.isEmpty(nickname) || nickname.length() > 12);
    }

    public static boolean containsEmoji(String source) {
        // The surrogate-pair ranges cover U+1F000 to U+1F3FF and U+1F400 to U+1F7FF, plus U+2600
        // to U+27FF in the basic plane; a null source throws.
        String regex = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern emoji = Pattern.compile(regex);
        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean isRealNameValid(String name) {

        if (isBlank(name) || isBlank(name.trim())) {
            System.out.print("姓名不能为空");
            return false;
        }
        // Length is measured before trimming, so a leading or trailing space counts toward the
        // minimum of 2.
        if (name.length() < 2) {
            System.out.print("长度最少2");
            return false;
        }

        // The trimmed name may contain only Latin letters, CJK U+4E00 to U+9FA5, the middle dots
        // and whitespace; for example "Ab" passes and "Ab1" fails.
        String pattern = "[a-zA-Z\\u4e00-\\u9fa5·•\\s]+";
        return name.trim().matches(pattern);
    }
}

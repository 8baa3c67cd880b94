/*
 * Builds signature bytes by joining an optional string, a number, a token and a fixed suffix, then
 * digesting a slice.
 */
package com.tencent.wxapi.sign;

import com.tencent.sdk.wxapi.util.DigestUtil;

public final class SignatureCoder {

    public static byte[] encodeToken(String str, int number, String token) {
        StringBuffer encodeString = new StringBuffer();
        if (str != null) {
            encodeString.append(str);
        }
        // With str null, number 5 and token "ab", the text becomes "5abmMcShCsTr" and the slice is
        // "abmMcShC".
        encodeString.append(number);
        encodeString.append(token);
        encodeString.append("mMcShCsTr");

        // only characters 1 to 8 of the combined string are digested
        String signatureString = encodeString.substring(1, 9);
        return DigestUtil.digest(signatureString.getBytes()).getBytes();
    }

}

package com.bramelio.plugin.manager.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bramelio.plugin.crypto.RsaVerifier;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment server's answers are trusted only when their signature covers the sorted non-empty fields. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void signedAnswerVerifiesInAnyFieldOrderAndTamperingFails() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("mhtOrderNo=m1&payVoucher=a=b&responseCode=A001".getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        HashMap answer = MessageManager.parseResponse(
                "responseCode=A001&errorCode=&payVoucher=a=b&signature=" + signature + "&mhtOrderNo=m1");
        assertEquals("a=b", answer.get("payVoucher"));
        assertTrue(RsaVerifier.verify(MessageManager.buildSignContent(answer), (String) answer.get("signature"), publicKey));

        answer.put("mhtOrderNo", "m2");
        assertFalse(RsaVerifier.verify(MessageManager.buildSignContent(answer), (String) answer.get("signature"), publicKey));
    }
}

/*
 * Supplies the RSA public key used for encryption, either read from the native library
 * plugin_phone at class load or taken from an embedded constant, depending on Env.mode.
 */
package com.bramelio.plugin.core;

import com.bramelio.plugin.utils.NativeUtils;

/**
 * sdk加密公私钥
 * 
 */
public final class RsaKeys {
	
	private static final String masterKey;

	private static final String rsaPublicKey;
	
	static {
		String tmpMasterKey = "";
		String tmpRsaPublicKey = "";
		// Any failure, including a missing native library, is swallowed and leaves both keys as
		// empty strings.
		try {
			System.loadLibrary("plugin_phone");
			tmpMasterKey = NativeUtils.getContent("MK");
			tmpRsaPublicKey = NativeUtils.getContent("RSAK");
		} catch (Throwable tr) {

		}
		masterKey = tmpMasterKey;
		rsaPublicKey = tmpRsaPublicKey;
	}

	public static String getPublicKey() {
		String publicKey = "";
		// Mode 0 and any unlisted mode return the natively loaded key, so they get an empty string
		// if loading failed; modes 1 to 3 never depend on it.
		switch (Env.mode) {
		case 0:
			publicKey = rsaPublicKey;
			break;
		// 模式1-3使用内置公钥
		case 1:
		case 2:
		case 3:
			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1MLevZ7IPgEcx9hQANi1s/jqAYSk//uRoXBXixhMBAj/F07g/PgvFOZ79mR0E8pT1Jhyj1WN/HlahIYenieciJ1P/L8KHZoZR0hKeZ4K8g951AaZbL5B1HnrPpggZ8rNgeo0TsoK3uaWC9eSRW6zEhSR8hE/EE7CrI+eUlji8dFm3kw6MwUfbZpfH/+fePLijTMWl9KL8Nmb+kYjYtQdjiaee/IjNdjnrxlMFJ1ymXU0v4BvCn9uc7JL0PiHDwpyjtYZPX+wtimRNzOfuyXrZr/7yElKnsO3q/OmQ6cmC9qUyf0iaIGbtnVknZtVmozvFMLjxQGUK+z/hGk09pZ0SQIDAQAB";
			break;
		default:
			publicKey = rsaPublicKey;
		}
		return publicKey;
	}

}

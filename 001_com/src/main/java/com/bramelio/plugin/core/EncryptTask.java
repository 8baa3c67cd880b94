/*
 * Runnable that RSA-encrypts a stored string with the public key RsaKeys picks for the current
 * mode, then hands the result to CrashReporter.report.
 */
package com.bramelio.plugin.core;

import com.bramelio.plugin.crypto.RsaEncryptor;

/**
 * sdk加密
 * 
 */
final class EncryptTask implements Runnable {
	private final String data;

	EncryptTask(String s) {
		data = s;
	}

	@Override
	public final void run() {
		// getBytes uses the platform default charset; a null string fails here.
		String encrypt = RsaEncryptor.encrypt(RsaKeys.getPublicKey(), data.getBytes());
		CrashReporter.report(encrypt);
	}
}

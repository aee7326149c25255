package com.brivovia.payment.lib.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs request sources with the app's RSA private key (SHA256withRSA).
 */
public class Signer {

	private static final String ALGORITHM = "SHA256withRSA";

	/**
	 * @param source
	 *            the text to sign (UTF-8)
	 * @param privateKeyBase64
	 *            the app's private key, PKCS#8 in Base64
	 * @return the signature in Base64, on one line
	 */
	public static String sign(String source, String privateKeyBase64) throws GeneralSecurityException {
		byte[] keyBytes = Base64.decode(privateKeyBase64, Base64.DEFAULT);
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(key);
		signature.update(source.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}

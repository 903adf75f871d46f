/*
 * Computes SHA-256 hex digests and encrypts text of any length with RSA. digest turns UTF-8 text
 * into 64 lower-case hex characters. hash feeds digest the installation hash followed by a value,
 * so a stored value matches only under the same installation. createEncrypter parses a Base64
 * X.509 key once. The Encrypter it returns cuts the text into chunks that fit the key and
 * Base64-encodes the joined ciphertext.
 */
package com.veldano.apponsor.client.lib.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Digests for the installation and state hashes, and the encryption of profile attributes with
 * the configured public key.
 */
public final class CryptoUtils {

	private CryptoUtils() {
	}

	/**
	 * @param text
	 *            Text to digest.
	 * @return The SHA-256 digest of the UTF-8 text as lower case hex.
	 */
	public static String digest(String text) {
		try {
			// SHA-256 gives 32 bytes, and %02x prints each one as two hex digits of its unsigned
			// value, so a byte of -1 becomes ff.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			// Every Java platform must support SHA-256, so this is not expected to happen;
			// wrapping the exception keeps the method free of checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param apponsorHash
	 *            The installation hash.
	 * @param value
	 *            The value to bind to the installation.
	 * @return The digest of both together.
	 */
	public static String hash(String apponsorHash, String value) {
		// Order matters: the installation hash comes first, then the value, with nothing between
		// them.
		return digest(apponsorHash + value);
	}

	/**
	 * @param publicKey
	 *            Base64 X.509 encoded RSA public key.
	 * @return An encrypter for that key.
	 * @throws GeneralSecurityException
	 *             If the key is not a valid RSA public key.
	 */
	public static Encrypter createEncrypter(String publicKey) throws GeneralSecurityException {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		// The RSA KeyFactory yields an RSAPublicKey, which Encrypter needs to read the modulus
		// length.
		return new Encrypter((RSAPublicKey) key);
	}

	/**
	 * Encrypts texts of any length with RSA, one block for each chunk of the text.
	 */
	public static final class Encrypter {

		private final RSAPublicKey key;

		Encrypter(RSAPublicKey key) {
			this.key = key;
		}

		/**
		 * @param text
		 *            Plain text.
		 * @return The concatenated RSA/PKCS#1 blocks of the UTF-8 text, as Base64 text.
		 * @throws GeneralSecurityException
		 *             If the encryption fails.
		 */
		public String encrypt(String text) throws GeneralSecurityException {
			// A fresh Cipher is made on every call, so no cipher state is kept in the Encrypter
			// between calls.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, this.key);
			// PKCS#1 v1.5 padding takes 11 bytes of every block.
			int chunk = (this.key.getModulus().bitLength() + 7) / 8 - 11;
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Chunks are cut by bytes, so a multi-byte UTF-8 character may span two blocks, and a
			// reader must join all decrypted blocks before decoding them. doFinal resets the
			// cipher, so the same cipher encrypts the next chunk. Empty text runs no blocks and
			// yields empty output.
			for (int i = 0; i < plain.length; i += chunk) {
				byte[] block = cipher.doFinal(plain, i, Math.min(chunk, plain.length - i));
				out.write(block, 0, block.length);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
	}
}

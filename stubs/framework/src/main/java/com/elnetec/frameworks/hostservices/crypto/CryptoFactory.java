/*
 * Stand-in for the maker's crypto library, which no registry serves. The schemes are this
 * stand-in's own, built on javax.crypto; the stand-in host uses these same classes to read
 * what the client sends.
 *   type 1: reversible local encryption of stored secrets (AES/CBC, Base64)
 *   type 3: the password scramble sent to the host (XOR with a SHA-256 key stream, hex)
 *   type 4: AES at a key level (AES/CBC with a key derived from the level, hex)
 */
package com.elnetec.frameworks.hostservices.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoFactory
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoFactory()
	{
	}

	public static ICrypto getInstance(int type) throws Exception
	{
		return getInstance(type, null);
	}

	public static ICrypto getInstance(int type, String level) throws Exception
	{
		switch (type)
		{
			case 1:
				return new AesCrypto("local", null, false);
			case 3:
				return new ScrambleCrypto();
			case 4:
				if (level == null || level.trim().isEmpty())
					throw new IllegalArgumentException("crypto type 4 needs a key level");
				return new AesCrypto("level:" + level.trim(), level.trim(), true);
			default:
				throw new IllegalArgumentException("unknown crypto type " + type);
		}
	}

	static byte[] sha256(String text) throws Exception
	{
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Types 1 and 4: AES/CBC/PKCS5Padding, a random IV in front of the cipher text. */
	private static final class AesCrypto implements ICryptoNPAES
	{
		private final SecretKeySpec key;
		private final String kLevel;
		private final boolean hex;

		AesCrypto(String keyName, String kLevel, boolean hex) throws Exception
		{
			this.key = new SecretKeySpec(Arrays.copyOf(sha256("hostservices-stand-in/" + keyName), 16), "AES");
			this.kLevel = kLevel;
			this.hex = hex;
		}

		public String encrypt(String value) throws Exception
		{
			return encrypt(value, "UTF-8");
		}

		public String encrypt(String value, String encoding) throws Exception
		{
			byte[] iv = new byte[16];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(value.getBytes(encoding));
			byte[] all = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return hex ? HexFormat.of().withUpperCase().formatHex(all) : Base64.getEncoder().encodeToString(all);
		}

		public String decrypt(String value) throws Exception
		{
			byte[] all = hex ? HexFormat.of().parseHex(value.trim()) : Base64.getDecoder().decode(value.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		}

		public String getKLevel()
		{
			return kLevel;
		}
	}

	/** Type 3: the bytes of the text XORed with a key stream of chained SHA-256 blocks, in hex. */
	private static final class ScrambleCrypto implements ICrypto
	{
		public String encrypt(String value) throws Exception
		{
			return encrypt(value, "UTF-8");
		}

		public String encrypt(String value, String encoding) throws Exception
		{
			return HexFormat.of().withUpperCase().formatHex(xor(value.getBytes(encoding)));
		}

		public String decrypt(String value) throws Exception
		{
			return new String(xor(HexFormat.of().parseHex(value.trim())), StandardCharsets.UTF_8);
		}

		private static byte[] xor(byte[] data) throws Exception
		{
			byte[] out = new byte[data.length];
			byte[] block = sha256("hostservices-stand-in/scramble");
			for (int i = 0; i < data.length; i++)
			{
				if (i > 0 && i % block.length == 0)
					block = MessageDigest.getInstance("SHA-256").digest(block);
				out[i] = (byte) (data[i] ^ block[i % block.length]);
			}
			return out;
		}
	}
}

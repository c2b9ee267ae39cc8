/*
 * Stand-in for the maker's crypto library, which no registry serves: the common face of the
 * objects that CryptoFactory hands out.
 */
package com.elnetec.frameworks.hostservices.crypto;

public interface ICrypto
{
	String encrypt(String value) throws Exception;

	String encrypt(String value, String encoding) throws Exception;

	String decrypt(String value) throws Exception;
}

/*
 * Stand-in for the maker's crypto library, which no registry serves: AES encryption at a key level.
 */
package com.elnetec.frameworks.hostservices.crypto;

public interface ICryptoNPAES extends ICrypto
{
	String getKLevel();
}

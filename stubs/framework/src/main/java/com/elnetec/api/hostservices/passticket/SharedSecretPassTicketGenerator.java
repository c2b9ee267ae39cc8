/* Plain stand-in for the maker's pass ticket generator (a sign-in service, not rebuilt). */
package com.elnetec.api.hostservices.passticket;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.elnetec.api.hostservices.passticket.exceptions.PassTicketGenerateException;

/**
 * Registered in META-INF/services. A ticket is 8 letters A-Z from HMAC-SHA256, keyed with the
 * shared secret in the system property hostservices.passticket.secret, over the upper-case user
 * id, the host name as given and the current 10-minute window (currentTimeMillis / 600000). The
 * stand-in host checks a ticket by calling ticket(secret, userId, host, window) itself.
 */
public class SharedSecretPassTicketGenerator implements IPassTicketGenerator
{
	public static final String SECRET_PROPERTY = "hostservices.passticket.secret";
	public static final long WINDOW_MILLIS = 600000L;

	public String generate(String userId, String host, Properties info) throws PassTicketGenerateException
	{
		String secret = System.getProperty(SECRET_PROPERTY);
		if (secret == null || secret.isEmpty())
			throw new PassTicketGenerateException("The system property " + SECRET_PROPERTY + " is not set");
		return ticket(secret, userId, host, System.currentTimeMillis() / WINDOW_MILLIS);
	}

	public static String ticket(String secret, String userId, String host, long window)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] hash = mac.doFinal((userId.toUpperCase(Locale.ROOT) + "\n" + host + "\n" + window).getBytes(StandardCharsets.UTF_8));
			char[] ticket = new char[8];
			for (int i = 0; i < ticket.length; i++)
				ticket[i] = (char) ('A' + (hash[i] & 0xFF) % 26);
			return new String(ticket);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("HmacSHA256 is not available", e);
		}
	}
}

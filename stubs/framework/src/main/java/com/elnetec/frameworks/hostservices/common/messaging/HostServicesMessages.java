/* Stand-in for the maker's common messaging library, which no registry serves; hands on to ResourceBundle and MessageFormat. */
package com.elnetec.frameworks.hostservices.common.messaging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts from HostServicesMessages.properties beside this class. A host error (rc, reason) is
 * looked up under "reason.rc", then "reason", then "rc.rc", else "hostservices_host_error"; rc -1
 * means the reason is the key itself. An unknown key gives the key and its arguments.
 */
public final class HostServicesMessages implements IHostServicesMessages
{
	private static final String BUNDLE = HostServicesMessages.class.getName();
	private static final HostServicesMessages INSTANCE = new HostServicesMessages();

	private HostServicesMessages()
	{
	}

	public static HostServicesMessages getInstance()
	{
		return INSTANCE;
	}

	public String getLocalizedMessage(String key)
	{
		return getLocalizedMessage(key, null);
	}

	public String getLocalizedMessage(String key, String[] args)
	{
		return message(Locale.getDefault(), -1, key, args);
	}

	public String getLocalizedMessage(int rc, String reason, String[] args)
	{
		return message(Locale.getDefault(), rc, reason, args);
	}

	/** The text for rc and reason, followed by the extended reason when it is not zero. */
	public String getLocalizedMessageEx(int rc, String reason, String reasonEx, String[] args)
	{
		String text = message(Locale.getDefault(), rc, reason, args);
		if (reasonEx == null || reasonEx.isBlank() || reasonEx.matches("0+"))
			return text;
		return format(Locale.getDefault(), "hostservices_extended_reason", new String[] { text, reasonEx });
	}

	public String getLocaleUSMessage(String key, String[] args)
	{
		return message(Locale.US, -1, key, args);
	}

	public String getLocaleUSMessage(int rc, String reason, String[] args)
	{
		return message(Locale.US, rc, reason, args);
	}

	private static String message(Locale locale, int rc, String reason, String[] args)
	{
		String[] keys = rc == -1 ? new String[] { reason } : new String[] { reason + "." + rc, reason, "rc." + rc };
		for (String key : keys)
		{
			String text = format(locale, key, args);
			if (text != null)
				return text;
		}
		if (rc == -1)
			return args == null || args.length == 0 ? reason : reason + " " + Arrays.toString(args);
		String joined = args == null ? "" : String.join(", ", args);
		return format(locale, "hostservices_host_error", new String[] { String.valueOf(rc), reason, joined });
	}

	private static String format(Locale locale, String key, Object[] args)
	{
		if (key == null)
			return null;
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale, HostServicesMessages.class.getClassLoader(),
					ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			MessageFormat format = new MessageFormat(bundle.getString(key), locale);
			// Missing arguments show as empty text rather than as their placeholders.
			int given = args == null ? 0 : args.length;
			Object[] filled = Arrays.copyOf(args == null ? new Object[0] : args, Math.max(given, format.getFormatsByArgumentIndex().length), Object[].class);
			Arrays.fill(filled, given, filled.length, "");
			return format.format(filled);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
}

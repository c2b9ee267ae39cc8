/* Stand-in for the maker's common utilities library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feature checks on the host server's CSS API version, "XZ NN.NN.NN". The minimum levels are this
 * stand-in's own (API 07.00.00, binary transfer 08.00.00, fast binary transfer 08.01.00, member
 * record counts 08.02.00); the stand-in host's Hello version "XZ 09.00.00" meets them all.
 */
public final class HostServicesVersion
{
	private static final int CSS_API_MINIMUM = 70000;
	private static final int BINARY_TRANSFER_MINIMUM = 80000;
	private static final int FAST_BINARY_TRANSFER_MINIMUM = 80100;
	private static final int MEMBER_RECORD_COUNT_MINIMUM = 80200;

	private static final Pattern VERSION = Pattern.compile("(\\d{1,2})\\.(\\d{1,2})\\.(\\d{1,2})\\s*$");

	private HostServicesVersion()
	{
	}

	public static boolean isCSSAPICompatible(String version)
	{
		return level(version) >= CSS_API_MINIMUM;
	}

	public static boolean isBinaryTransferSupported(String version)
	{
		return level(version) >= BINARY_TRANSFER_MINIMUM;
	}

	public static boolean isFastBinaryTransferSupported(String version)
	{
		return level(version) >= FAST_BINARY_TRANSFER_MINIMUM;
	}

	public static boolean isMemberRecordCountSupported(String version)
	{
		return level(version) >= MEMBER_RECORD_COUNT_MINIMUM;
	}

	/** "XZ 09.01.02" gives 90102; a missing or malformed version gives 0. */
	private static int level(String version)
	{
		Matcher m = VERSION.matcher(version == null ? "" : version);
		if (!m.find())
			return 0;
		return Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3));
	}
}

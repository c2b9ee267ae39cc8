/* Stand-in for the maker's common messaging library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.messaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A growing list of message substitution arguments. */
public class MessageArgs
{
	private final List<String> args = new ArrayList<String>();

	public MessageArgs()
	{
	}

	public MessageArgs(String[] initial)
	{
		args.addAll(Arrays.asList(initial));
	}

	public void add(String arg)
	{
		args.add(arg);
	}

	public boolean isEmpty()
	{
		return args.isEmpty();
	}

	/** Appends fill until there are at least count arguments. */
	public void padding(int count, String fill)
	{
		while (args.size() < count)
			args.add(fill);
	}

	public String[] toArray()
	{
		return args.toArray(new String[0]);
	}
}

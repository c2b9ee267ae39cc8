/*
 * Part of the stand-in host (see StandInHost): the host's enqueue table (member edit locks, zFS
 * file locks, DDIO locks; delete, rename and compress look at it). A resource is any string the
 * handler chooses, e.g. "DSN(MEMBER)"; each acquire gives a new lock key.
 */
package standin.host;

import java.util.LinkedHashMap;
import java.util.Map;

public class Enqueues
{
	private record Enq(String resource, Session session)
	{
	}

	private final Map<String, Enq> byKey = new LinkedHashMap<>();
	private long next = 1;

	/** A new lock key, or null when another session holds the resource. */
	public synchronized String acquire(String resource, Session s)
	{
		Session holder = holder(resource);
		if (holder != null && holder != s)
			return null;
		String key = String.format("%016X", next++);
		byKey.put(key, new Enq(resource, s));
		return key;
	}

	/** The session holding the resource, or null. */
	public synchronized Session holder(String resource)
	{
		for (Enq e : byKey.values())
			if (e.resource.equals(resource))
				return e.session;
		return null;
	}

	/** The resource a lock key holds, or null for an unknown key. */
	public synchronized String resource(String key)
	{
		Enq e = byKey.get(key);
		return e == null ? null : e.resource;
	}

	/** Releases a key; false when it was not held. */
	public synchronized boolean release(String key)
	{
		return byKey.remove(key) != null;
	}

	public synchronized void releaseAll(Session s)
	{
		byKey.values().removeIf(e -> e.session == s);
	}

	/** The enqownerlist XML of the resource's holder, or "" when it is free. */
	public synchronized String ownerXml(String resource)
	{
		Session s = holder(resource);
		if (s == null)
			return "";
		return "<enqownerlist><enqowner>" + Xml.elem("jobname", s.getJobName()) + Xml.elem("sysid", s.getHost().getSysid())
			+ Xml.elem("tcbaddr", String.format("%08X", 0x6F0000 + s.getTpid() * 0x88)) + Xml.elem("userid", s.getUserId())
			+ "</enqowner></enqownerlist>";
	}
}

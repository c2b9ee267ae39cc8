/* Stand-in for the maker's common utilities library, which no registry serves. */
package com.elnetec.frameworks.hostservices.common.utilities;

import java.util.HashMap;

/** Named extra data carried by an exception; serializable like the exception itself. */
public class HostServicesHashMap extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	public void setObject(String key, Object value)
	{
		put(key, value);
	}
}

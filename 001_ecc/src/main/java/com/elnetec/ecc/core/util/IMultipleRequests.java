package com.elnetec.ecc.core.util;

/**
 * <strong>Description:</strong><br>
 * This interface specifies if there is more data to gather or not.
 */
public interface IMultipleRequests
{
	/**
	 * Every XML response has a lastrec tag in it.
	 * If it is true then there is no more data to gather.
	 * This tag is part of the normalized response.
	 * @return true if there is no more data to gather, false if there is
	 */	
	public boolean isLastRequest();

	
}

/* Stand-in for the maker's pass ticket API, which no registry serves. */
package com.elnetec.api.hostservices.passticket.exceptions;

public class PassTicketGenerateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PassTicketGenerateException(String message)
	{
		super(message);
	}
}
